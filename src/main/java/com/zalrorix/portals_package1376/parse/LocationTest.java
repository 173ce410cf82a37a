package com.zalrorix.portals_package1376.parse;

/**
 * 具备这个接口标识想要处理定位服务的传入数据(定位接口返回的数据或者本地伪定位)
 *
 */
public interface LocationTest {
	/**
	 * 虚拟的返回数据
	 */
	public String simulateRemoteReturn();
}
