/*
 * Holds one page of comment results: the page number and page flag strings from the reply, plus
 * the EntityGenTie items that GenTieParse collects in document order.
 */
package com.zalrorix.portals_package1376.parse.gentie;

import com.zalrorix.framework.entity.BaseEntity;

import java.io.Serializable;
import java.util.Vector;

public class EntityGenTies extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String page_num;
    private String page_flag;
    /**
     * GenTieParse sets this only when it reaches the closing evaluation_list tag, so a reply
     * without that list leaves it null.
     */
    private Vector<EntityGenTie> genTies;

    public String getPage_num() {
        return page_num;
    }

    public void setPage_num(String page_num) {
        this.page_num = page_num;
    }

    public String getPage_flag() {
        return page_flag;
    }

    public void setPage_flag(String page_flag) {
        this.page_flag = page_flag;
    }

    public Vector<EntityGenTie> getGenTies() {
        return genTies;
    }

    public void setGenTies(Vector<EntityGenTie> genTies) {
        this.genTies = genTies;
    }

}
