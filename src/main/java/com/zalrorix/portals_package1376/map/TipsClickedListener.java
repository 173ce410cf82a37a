/*
 * Callback interface that receives the int position of a clicked tip bubble.
 */
package com.zalrorix.portals_package1376.map;

/**
 * 气泡点击事件监听接口
 * 
 */
public interface TipsClickedListener {
	public void onTipsClickedListener(int pos);
}
