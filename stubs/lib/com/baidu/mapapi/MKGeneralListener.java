/*
 * Stand-in for the Baidu map SDK (1.x): engine state callbacks given to BMapManager.init.
 * The stand-in engine never calls them.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
