package com.zalrorix.portals_package1376.messbase.message.util;

/**
 * Base64 of the push messages' Cnt field, same as utils.Base64 (UTF-8 text).
 */
public class Base64 extends com.zalrorix.portals_package1376.utils.Base64 {
}
