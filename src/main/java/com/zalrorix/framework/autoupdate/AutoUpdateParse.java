/*
 * Builds the XML request body for an update check and turns the server's XML reply into an
 * AutoUpdate entity. getSendXML wraps the four constructor values in a dns element along with
 * fixed mode, phone_model and sort fields. myParser walks the reply with a pull parser and fills
 * update, describe and url from the text of the matching elements. getBackTestXML returns a fixed
 * reply of the same shape.
 */
package com.zalrorix.framework.autoupdate;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoUpdateParse extends AbstractBaseParser {

	private String mVersion = null;
	private String mAppId = "";
	private String mCompanyId = "";
	private String mPackType = "";
	
	public AutoUpdateParse(String version,String appId,String companyid,String packType) {
		mVersion = version;
		mAppId = appId;
		mCompanyId = companyid;
		mPackType = packType;
	}

	@Override
	public String getSendXML() {
		// The element order and the fixed mode, phone_model and sort values make up the request,
		// and the constructor values are appended exactly as given.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<mode>9.1</mode>");
		sb.append("<phone_model>android_1.5_320-480</phone_model>");
		sb.append("<app_id>");
		sb.append(mAppId);
		sb.append("</app_id>");
		sb.append("<version>");
		sb.append(mVersion);
		sb.append("</version>");
		sb.append("<company_id>");
		sb.append(mCompanyId);
		sb.append("</company_id>");
		sb.append("<sort>common</sort>");
		sb.append("<packType>"+mPackType+"</packType>");
		sb.append("</dns>");
		return sb.toString();
	}

	@Override
	public String getBackTestXML() {
		// Canned reply with update set to no, using the same element names that myParser reads.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<update>no</update>");
		sb.append("<describe>我就是不让你更新</describe>");
		sb.append("<url>http://download.example/d/update</url>");
		sb.append("</dns>");
		return sb.toString();
	}

	
	private final String DNS = "dns";
	private final String UPDATE = "update";
	private final String DESCRIBE = "describe";
	private final String URL = "url";
	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		AutoUpdate au = null;
		try {
			parser.nextTag();
			int event = parser.getEventType();
			// Holds the name of the element that is currently open; each end tag clears it, so
			// whitespace text between elements is not assigned to a field.
			String attribute = null; 
			
			while (event != XmlPullParser.END_DOCUMENT){
				switch (event){
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					//获取元素的名称
					attribute = parser.getName();
					if(DNS.equals(attribute)){
						// Each dns start tag creates a new entity, so the reply must open dns
						// before any field text appears.
						au = new AutoUpdate();
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					if(UPDATE.equals(attribute)){
						au.setUpdate(value);
					}else if(DESCRIBE.equals(attribute)){
						au.setDescribe(value);
					}else if(URL.equals(attribute)){
						au.setUrl(value);
					}
					break;
				case XmlPullParser.END_TAG:
					attribute = "";
					break;
				}
				//+ 事件
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// On any parse or read failure, the partly filled entity is dropped and null is
			// returned.
			e.printStackTrace();
			au = null;
		} catch (IOException e) {
			e.printStackTrace();
			au = null;
		}
		return au;
	}

}
