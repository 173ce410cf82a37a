/*
 * Callback through which the picture upload task delivers its final result string.
 */
package com.zalrorix.portals_package1376.net.blog;

public interface PublishContent_Pic_Interface {
	
	public void uploadResult(String result);

}
