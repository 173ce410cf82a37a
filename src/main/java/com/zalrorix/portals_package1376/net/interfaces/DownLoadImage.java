/*
 * Listener that gets a Bitmap with its position and tag, plus an onEnd call.
 */
package com.zalrorix.portals_package1376.net.interfaces;

import android.graphics.Bitmap;

public interface DownLoadImage {
	public void onEnd();
	public void onUpload(int position,Object tag,Bitmap image);
}
