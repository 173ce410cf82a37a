/*
 * Listener that gets a Serializable with its position and tag, plus an onEnd call.
 */
package com.zalrorix.portals_package1376.net.interfaces;

import java.io.Serializable;

public interface DownLoadSerialize {
	public void onEnd();
	public void onUpload(int position,Object tag,Serializable serialize);
}
