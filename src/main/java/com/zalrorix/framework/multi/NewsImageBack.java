/*
 * Network task that sends no body, decodes the response bytes as a bitmap, saves it through the
 * FileManager under the tag's string form when decoding succeeds, and keeps it for getResult.
 */
package com.zalrorix.framework.multi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrorix.portals_package1376.utils.FileManager;

/**
 * 带图片的返回
 */
public class NewsImageBack extends NetTask {
	private FileManager fileManager = null;
	/**
	 * Holds the constructor tag as the file name key; tag.toString() needs a non-null tag.
	 */
	private Object tag = null;
	private Bitmap bitmap = null;

	public NewsImageBack(Object tag, String url, NetResultInterface nri,
			FileManager fileManager) {
		super(tag, url, nri);
		this.fileManager = fileManager;
		this.tag = tag;
	}

	@Override
	public String getSendString() {
		return null;
	}

	@Override
	public Object resultProcess(byte[] temp) {
		// Bytes that do not decode give null, and then nothing is saved.
		bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
		if (bitmap != null) {
			fileManager.SaveFile(tag.toString(), bitmap);
		}
		// 返回的图片可能还是null
		return bitmap;
	}

	@Override
	public Object getResult() {
		// Null until resultProcess has run, or when decoding failed.
		return bitmap;
	}

}
