/*
 * Holds one page of comments: a page count, a flag for middle pages, a mode string and the comment
 * items.
 */
package com.zalrorix.portals_package1376.entity.comment;

import java.io.Serializable;
import java.util.Vector;

public class CommentList implements Serializable {
	
	private String page_Num = "";//页的个数
	
	private String page_Flag = "";//本页是否有中间页 有为1 无为0
	
	private String mode = "";

	public final static String WELL_COMMENT = "31.1"; //精彩评论
	public final static String WEEK_COMMENT = "32.1"; //一周热评
	
	/**
	 * The initial capacity of 3 only sizes the Vector. The setter below stores the caller's Vector
	 * reference as is.
	 */
	private Vector<CommentItem> commentItems = new Vector<CommentItem>(3);//评论列表项
	

	public String getPage_Num() {
		return page_Num;
	}

	public void setPage_Num(String page_Num) {
		this.page_Num = page_Num;
	}

	public String getPage_Flag() {
		return page_Flag;
	}

	public void setPage_Flag(String page_Flag) {
		this.page_Flag = page_Flag;
	}

	public Vector<CommentItem> getCommentItems() {
		return commentItems;
	}

	public void setCommentItems(Vector<CommentItem> commentItems) {
		this.commentItems = commentItems;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	
}
