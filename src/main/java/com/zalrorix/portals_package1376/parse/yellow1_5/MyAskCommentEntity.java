package com.zalrorix.portals_package1376.parse.yellow1_5;

import com.zalrorix.portals_package1376.entity.comment.Comment2;

/**
 * 发表评论的应答 of YellowParse1_5：the same result and msg reply as Comment2.
 */
public class MyAskCommentEntity extends Comment2 {
}
