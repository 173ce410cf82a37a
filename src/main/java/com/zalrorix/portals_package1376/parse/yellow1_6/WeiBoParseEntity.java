package com.zalrorix.portals_package1376.parse.yellow1_6;

import com.zalrorix.portals_package1376.parse.share.ShareResult;

/**
 * 微博分享的应答：the same result, msg and url reply as ShareResult.
 */
public class WeiBoParseEntity extends ShareResult {
}
