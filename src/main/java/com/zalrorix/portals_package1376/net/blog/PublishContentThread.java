/*
 * Sends text to one of three server endpoints on a background thread and passes the raw response
 * to a Handler. The constructor used sets the mode: two arguments for a new post, three for a
 * redirect of another item, four for a comment. run builds matching name and value lists that
 * start with the email field, posts them with ZakiUtil.postHttpContent, then sends the result
 * string to the Handler.
 */
package com.zalrorix.portals_package1376.net.blog;

import android.os.Handler;
import android.os.Message;

import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.utils.ZakiUtil;

import java.util.ArrayList;

public class PublishContentThread extends Thread{
	
	private String content;
	private String referContentID;
	private final int mode_redirect = 1;
	private final int mode_send = 2;
	private final int mode_comment = 3;
	/**
	 * All three modes report with this same what code, so the receiver cannot tell the modes apart
	 * from the message alone.
	 */
	private final int PUBLISH_REDIRECT_RESULT = 8;
	private int mode = 0;
	
	private Handler mHandler;
	
	public PublishContentThread(String content, Handler hd) {
		super();
		this.mode = mode_send;
		this.content = content;
		this.mHandler = hd;
	}
	
	public PublishContentThread(String content, String referContentID, Handler hd) {
		super();
		this.mode = mode_redirect;
		this.content = content;
		this.referContentID = referContentID;
		this.mHandler = hd;
	}
	
	/**
	 * The fourth argument is never read; it only gives this constructor a different signature from
	 * the redirect one, which takes the same first three types.
	 */
	public PublishContentThread(String content, String commentedContendId, Handler hd,String donothing) {
		super();
		this.mode = mode_comment;
		this.content = content;
		this.referContentID = commentedContendId;
		this.mHandler = hd;
	}
	
	public void run()
	{
		// Names and values are matched by index, so each add to one list needs a matching add to
		// the other.
		ArrayList<String> arrParamName = new ArrayList<String>();
		arrParamName.add("email");
		ArrayList<String> arrParamValue = new ArrayList<String>();
		arrParamValue.add(Constants.mobileNumber);
		
		// Stays empty only if no branch runs, and every constructor sets one of the three modes.
		String postContentResult = "";
		if(this.mode == mode_redirect){
			arrParamName.add("content_body");
			arrParamValue.add(this.content);
			arrParamName.add("content_id");
			arrParamValue.add(this.referContentID);
			postContentResult = ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGREDIRECT, arrParamName, arrParamValue);
			
		}else if(this.mode == mode_send){
			arrParamName.add("content_body");
			arrParamValue.add(this.content);
			postContentResult = ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGSEND, arrParamName, arrParamValue);
			
		}else if(this.mode == mode_comment){
			arrParamName.add("content_body");
			arrParamValue.add(this.content);
			arrParamName.add("content_id");
			arrParamValue.add(this.referContentID);
			postContentResult = ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGCOMMENT, arrParamName, arrParamValue);
		}
		
		// With a null handler the request is still sent and its result is dropped.
		if(this.mHandler != null){
			Message msgCurr = this.mHandler.obtainMessage();
			msgCurr.what = PUBLISH_REDIRECT_RESULT;
			msgCurr.obj = postContentResult;
			msgCurr.sendToTarget();
		}
	}	
}
