/*
 * Builds the map engine manager once per process in onCreate and initialises it with the key field
 * and a listener. The listener only forwards network and key error codes to the debug log.
 */
package com.zalrorix.portals_package1376;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zalrorix.framework.log.Debug;

/**
 * 应用程序类：创建并初始化地图管理器，供地图页面使用
 */
public class MyApp extends Application {
	/** 地图引擎管理器，地图页面在其onResume中启动、onPause中停止 */
	public BMapManager mBMapMan = null;
	/** 百度地图授权Key */
	public String mStrKey = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Built from the Application object, so the manager lives for the whole process and is not
		// tied to one activity.
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
	}

	/**
	 * 地图引擎的网络与授权错误只记录日志
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
			Debug.out("map network error: " + error);
		}

		@Override
		public void onGetPermissionState(int error) {
			Debug.out("map key error: " + error);
		}
	}
}
