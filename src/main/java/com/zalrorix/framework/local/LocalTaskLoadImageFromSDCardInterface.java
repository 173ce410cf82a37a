/*
 * Callback receiving the loaded Bitmap, or null when none was decoded.
 */
package com.zalrorix.framework.local;

import android.graphics.Bitmap;


public interface LocalTaskLoadImageFromSDCardInterface {
	public void localTaskLoadImageFromSDCardInterface(Bitmap bitmap);
}
