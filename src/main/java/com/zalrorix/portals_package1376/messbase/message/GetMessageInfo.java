/*
 * Callback through which InstantMessage delivers received messages and "yes" or "no" login
 * results.
 */
package com.zalrorix.portals_package1376.messbase.message;

import java.util.Vector;

public interface GetMessageInfo {
	
	public void getMessageInfo_GetMessage(Vector<String[]> messages);
	
	public void getMessageInfo_Login(String isSuccess);

}
