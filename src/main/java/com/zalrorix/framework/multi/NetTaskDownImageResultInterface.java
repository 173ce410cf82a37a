package com.zalrorix.framework.multi;

import android.graphics.Bitmap;

/**
 * Callbacks run on the UI thread through AsyncTask: one success call per image, then one fail
 * call.
 */
public interface NetTaskDownImageResultInterface {

	/**
	 * @param id 下载成功的图片
	 * @param bitmap 返回者图片的bitmap
	 */
	public void netTaskDownImageSuccessInterface(String id,Bitmap bitmap);

	/**
	 * 网络请求发生异常后进行返回
	 * @param ids 返回失败请求的id
	 */
	public void netTaskDownImageFailInterface(String[] ids);
}
