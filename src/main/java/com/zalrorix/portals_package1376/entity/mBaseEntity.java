package com.zalrorix.portals_package1376.entity;

import com.zalrorix.portals_package1376.login.LoginResult;

/**
 * 状态应答（result、msg），same shape as LoginResult.
 */
public class mBaseEntity extends LoginResult {
}
