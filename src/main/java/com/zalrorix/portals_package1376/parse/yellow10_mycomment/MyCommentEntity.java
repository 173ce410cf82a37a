package com.zalrorix.portals_package1376.parse.yellow10_mycomment;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package1376.parse.yellow1_9.Evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of Yellow10_mycomment: one page of the user's comments. The page fields start as "" and
 * the list starts empty, because the "more" callback appends from it without a null check.
 */
public class MyCommentEntity extends BaseEntity {
	/**
	 * Page number as server text; parse it before doing page arithmetic.
	 */
	private String pageNum = "";
	/**
	 * Pass "" rather than null; the default lets the flag be read without a null check.
	 */
	private String pageFlag = "";
	private List<Evaluation> evaluationList = new ArrayList<Evaluation>();

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public List<Evaluation> getEvaluationList() {
		return evaluationList;
	}

	/**
	 * Keep this non-null: the "more" callback appends from it directly.
	 */
	public void setEvaluationList(List<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
	}

}
