package com.zalrorix.framework.kxml2.io;

/**
 * The kXML2 pull parser under the framework's package name.
 */
public class KXmlParser extends org.kxml2.io.KXmlParser {
}
