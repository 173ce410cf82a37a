/*
 * Builds a request that posts comment text for one item and reads the reply's result and msg texts
 * into a Vector. getXML fills in the item id, the mobile number from Constants and the
 * HTML-escaped detail, with the portal and section ids fixed at 1. parse decodes the reply with
 * the default charset into a KXmlParser. myParse then adds the text of each result or msg element
 * in document order.
 */
package com.zalrorix.portals_package1376.parse.comment;

import android.text.TextUtils;

import com.zalrorix.framework.kxml2.io.KXmlParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.BaseParse;
import com.zalrorix.portals_package1376.parse.LocationTest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendCommentParse implements BaseParse,LocationTest {
	
	private String id = "";
	
	
	
	private String comment_id = "";
	
	
	private String detail;
	
	public SendCommentParse (String id,String comment_id,String detail)
	{
		super();
		this.id = id;
		this.comment_id = comment_id;
		this.detail = detail;
	}
	
	private Vector myParse(KXmlParser parser)
			throws  IOException,XmlPullParserException{
		// name of the element whose text is being read; kept across events
		String start_tag = null; 
		Vector vector = null;
		try {
		vector = new Vector(3);
		parser.nextTag();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			String text = null;
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				parser.nextTag();
				break;
			case XmlPullParser.START_TAG:
				start_tag = parser.getName();
				break;
			case XmlPullParser.TEXT:
				text = parser.getText();
				
				// Both names append to the same vector, so positions follow the reply's order:
				// result x then msg y gives [x, y]. An element with no text produces no text event
				// and adds nothing, which moves the later entry down one position.
				if("result".equals(start_tag))
				{
					vector.add(text);
				}
				else if("msg".equals(start_tag))
				{
					vector.add(text);
				}
				
				break;
			case XmlPullParser.END_TAG:
				// Resetting the name stops whitespace after a closed element from being added.
				start_tag = "";
				break;
			}
			type = parser.next();
		}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards the partial vector and returns null.
			vector = null;
		}
		return vector;
	}

	@Override
	public String getXML() {
		
		String sendMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
							+"<dns version=\"\">" 
							+	"<mode>portal1.5</mode>"
							+	"<portal_id>1</portal_id>"
							+	"<section_id>1</section_id>"
							+	"<id>"+id+"</id>"
							+	"<mobile_num>"+Constants.mobileNumber+"</mobile_num>"
							// the comment text is user input and must not break the XML
							+	"<content>"+(detail == null ? null : TextUtils.htmlEncode(detail))+"</content>"
							+	"\t<from>android</from>"
							+"</dns>";
		
		return sendMessage;
	}

	@Override
	public String simulateRemoteReturn() {
		return "";
	}

	@Override
	public Serializable parse(String str) {
		Vector vector = null;
		try {
			ByteArrayInputStream mInputStream = new ByteArrayInputStream(str.getBytes());
			KXmlParser parser = new KXmlParser();
			parser.setInput(new InputStreamReader(mInputStream));
			vector =  myParse(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vector;
	}
	
}
