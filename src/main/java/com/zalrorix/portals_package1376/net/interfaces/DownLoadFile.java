/*
 * Listener with onUpload and onEnd callbacks, each taking an untyped Object.
 */
package com.zalrorix.portals_package1376.net.interfaces;

public interface DownLoadFile {
	public void onEnd(Object file);
	public void onUpload(Object num);
}
