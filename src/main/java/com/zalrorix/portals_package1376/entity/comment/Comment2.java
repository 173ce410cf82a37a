package com.zalrorix.portals_package1376.entity.comment;

import com.zalrorix.portals_package1376.login.LoginResult;

/**
 * 发表评论的应答（result、msg），same shape as LoginResult.
 */
public class Comment2 extends LoginResult {
}
