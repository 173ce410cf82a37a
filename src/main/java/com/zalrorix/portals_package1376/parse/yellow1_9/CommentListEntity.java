/*
 * Holds one page of evaluations as the parser sets it; unlike the other page entities, all three
 * fields start null rather than "" or an empty list.
 */
package com.zalrorix.portals_package1376.parse.yellow1_9;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

/**
 * Result of YellowParse1_9: one page of an enterprise's evaluations.
 */
public class CommentListEntity extends BaseEntity {
	private String pageNum;
	private String pageFlag;
	private List<Evaluation> evaList;

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public void setEvaList(List<Evaluation> evaList) {
		this.evaList = evaList;
	}

}
