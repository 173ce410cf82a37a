/*
 * Single-method callback that receives one finished NetTask.
 */
package com.zalrorix.framework.multi;

public interface NetResultInterface {
	public void NetResultInterface(NetTask task);
}
