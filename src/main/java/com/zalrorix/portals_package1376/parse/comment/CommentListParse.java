/*
 * Builds a paged comment-list request and parses the reply into a Vector of CommentList objects,
 * one per data_list block. Parse turns the string into bytes, feeds a KXmlParser and hands it to
 * myParse. myParse tracks the last opened element name and routes each text event by it: page
 * fields go to the current CommentList and comment fields to the current CommentItem. Closing a
 * data element moves the item into a pending vector, and closing data_list attaches that vector to
 * the CommentList, adds the list to the result and starts fresh ones. simulateRemoteReturn gives a
 * sample reply in the shape myParse reads.
 */
package com.zalrorix.portals_package1376.parse.comment;

import android.util.Log;

import com.zalrorix.framework.kxml2.io.KXmlParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.comment.CommentItem;
import com.zalrorix.portals_package1376.entity.comment.CommentList;
import com.zalrorix.portals_package1376.parse.LocationTest;
import com.zalrorix.portals_package1376.parse.PoolParse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommentListParse implements PoolParse,LocationTest {
	private  final String TAG = "CommentParse";

	private final String PAGE_FLAG = "page_flag";
	
	private final String PAGE_NUM = "page_num";
	
	private final String DATA_LIST = "data_list";
	
	private final String DATA = "data";
	
	private final String ID = "id";
	
	private final String NAME = "username";
	
	private final String DATE = "date";
	
	private final String TITLE = "title";
	
	private final String CONTENT = "comment";
	
	private final String COUNT = "count";
	
	private final String URL = "url";
	
	private final String MODE = "mode";
	
	private String mode;
	
	/**
	 * Page number and per-page count from the constructor, written into the list_info block of the
	 * request.
	 */
	private String pageNum = ""; 
	
	private String preInfoNum = "";
	
	public CommentListParse(String pagenum, String count,String mode){
		super();
		this.pageNum = pagenum;
		this.preInfoNum = count;
		this.mode = mode;
	}
	private void sysout(Object str){
		Log.e(TAG,"CommentParse-" +  str.toString());
	}
	@Override
	public Vector Parse(String str) {
		Vector vector = null;
		try {
			// getBytes and the InputStreamReader both use the platform default charset to encode
			// and decode the text.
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
	
	@SuppressWarnings("unused")
	private Vector myParse(KXmlParser parser)
			throws  IOException,XmlPullParserException{
		Vector list = null;
		try {
		// name of the element whose text is being read; kept across events
		String start_tag = null; 
		CommentItem item = null; 
		Vector items = new Vector(3); 
		CommentList list_item = null;
		list = new Vector(3);
		// Moves to the root start tag before the loop; the next() at the loop bottom then skips
		// it.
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
				if (MODE.equals(start_tag)) {
					list_item = new CommentList();
					// The CommentList takes the mode passed to the constructor, not the mode text
					// in the reply, which no text branch reads.
					list_item.setMode(mode);
				}
				else if (DATA.equals(start_tag)) {
					item = new CommentItem();
				} 
				break;
			case XmlPullParser.TEXT:
				// Text is used only while start_tag names a field. Whitespace after a container
				// tag such as data falls under no branch, and whitespace after an end tag sees the
				// empty name set below.
				text = parser.getText();
				//CommentList
				if (PAGE_FLAG.equals(start_tag)) {
					 // page_flag or page_num before the mode element, or an item field outside a
					 // data element, finds its target null; the exception is caught below and the
					 // whole result becomes null.
					 list_item.setPage_Flag(text);
				} else if (PAGE_NUM.equals(start_tag)) {
					list_item.setPage_Num(text);
				}
				//CommentItem
				else if (ID.equals(start_tag)) {
					 item.setId(text);
				} else if (NAME.equals(start_tag)) {
					item.setUserName(text);
				}  else if (DATE.equals(start_tag)) {
					item.setDate(text);
				} else if (TITLE.equals(start_tag)) {
					item.setTitle(text);
				}else if (URL.equals(start_tag)){
					item.setUrl(text);
				}else if (CONTENT.equals(start_tag)){
					item.setContent(text);
				}else if (COUNT.equals(start_tag)){
					item.setCount(text);
				}

				break;
			case XmlPullParser.END_TAG:
			
				
				// Each data_list closes into one CommentList added to the result; the next
				// data_list starts a CommentList and items of its own.
				if (DATA_LIST.equals(parser.getName())) {
					list_item.setCommentItems(items);
					list.add(list_item);
					items = new Vector(3);
					// The fresh CommentList starts with only the mode; page_flag and page_num read
					// earlier stay with the list just added. Example: the sample reply, one
					// data_list holding two data elements, yields a vector of one CommentList with
					// two items, page number 1 and page flag down.
					list_item = new CommentList();
					list_item.setMode(mode);
				} else if (DATA.equals(parser.getName())) {
					if (item != null) {
						items.add(item);
						item = null;
					}
				}
				
				// Clearing the name stops later whitespace text from being written into the field
				// that just closed.
				start_tag = "";
				break;
			}
			type = parser.next();
		}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	@Override
	public void setXML(ArrayList<String> arr) {
	
	}
	
	@Override
	public String getXML() {
		// Values are concatenated as given, without escaping, and a null field appears as the text
		// null.
		String sendMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<dns version=\"\">" +
				
				"<mode>"+mode+"</mode>" +
				
				
				"<from>android/iphone</from>" +
				
				"<list_info>" +
					"<page_num>"+pageNum+"</page_num>" +
					"<count>"+preInfoNum+"</count>" +
				"</list_info>" +
				
				"<company_id>"+Constants.companyId+"</company_id>"
				+ "</dns>";
		return sendMessage;
	}
	@Override
	public String simulateRemoteReturn() {
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>32.1</mode><page_num>1</page_num><page_flag>down</page_flag><data_list><data><id>1</id><title>张三说看李四的</title><comment>张撒谎你说的哈萨克和规范地方还会看见啊哈房贷负的火箭</comment><url>http://www.haha.mx</url><count>156</count><username>monkey</username></data>"
				+"<data><id>2</id><title>看李四的</title><comment>施工队施工方电话多少发送给大股东</comment><url>http://www.haha.mx</url><count>156</count><username>崽崽</username></data></data_list></dns>";
		return str;
	}
	
}
