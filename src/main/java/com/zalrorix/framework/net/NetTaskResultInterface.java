package com.zalrorix.framework.net;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * Callback of a NetTask, called on the UI thread with the parsed entity, an ErrorCode, or null when
 * the request failed.
 */
public interface NetTaskResultInterface {
	/**
	 * Implementations must accept null, and an ErrorCode in place of the expected entity.
	 */
	public void netTaskResultInterface(BaseEntity myBaseEntity);
}
