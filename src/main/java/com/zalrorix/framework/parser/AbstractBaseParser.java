package com.zalrorix.framework.parser;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.kxml2.io.KXmlParser;

/**
 * A request of the portal's XML protocol: the text to send, and the parser of the reply.
 */
public abstract class AbstractBaseParser {

	/** The request body to post. */
	public abstract String getSendXML();

	/** A sample reply for trying the parser offline. */
	public abstract String getBackTestXML();

	/** Reads the reply from a parser positioned at START_DOCUMENT. */
	public abstract BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException;

	/**
	 * Parses the reply text. Any failure, a malformed reply included, gives null, which callers
	 * take for a failed request.
	 */
	public BaseEntity parser(String str) {
		// Null text gives null directly, the same result as a parse failure.
		if (str == null) {
			return null;
		}
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new StringReader(str));
			return myParser(parser);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
