package com.zalrorix.portals_package1376.parse.search2_2;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

/**
 * Result of Search2_2_Parser. The section list stays null until the closing dns tag is read.
 */
public class Search_Section_Entity extends BaseEntity {
	private List<Section> sectionList;

	/**
	 * Callers must null-check; an incomplete reply leaves this null.
	 */
	public List<Section> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<Section> sectionList) {
		this.sectionList = sectionList;
	}

}
