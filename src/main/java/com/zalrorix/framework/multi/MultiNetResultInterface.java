/*
 * Callbacks: one per succeeded task, then once with the failed tasks.
 */
package com.zalrorix.framework.multi;

import java.util.List;

public interface MultiNetResultInterface {
	public void NetResultSuccessInterface(NetTask task);
	public void NetResultOverInterface(List<NetTask> failNetTask);
}
