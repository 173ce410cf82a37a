/*
 * Base for switchable views, holding the root view and a leaveView hook that does nothing here.
 */
package com.zalrorix.portals_package1376.views;

import android.view.View;

/**
 * 说明：各切换View的基类
 */
public class BaseView {
	public View mainView = null;
	
	//切换view时触发leaveView
	public void leaveView(){
	}
}
