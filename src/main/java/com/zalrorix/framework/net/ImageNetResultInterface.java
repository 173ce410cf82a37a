/*
 * Callbacks: each downloaded image's bytes, then the ids that failed.
 */
package com.zalrorix.framework.net;

public interface ImageNetResultInterface {
	public void imageNetResultSuccessInterface(String id,byte [] imageBytes);
	public void imageNetResultFailInterface(String [] failImagesIds);
}
