/*
 * Builds an XML request for one page of news and turns the XML reply into a NewsPage. getXML
 * writes the request from the page number, count and type id given to the constructor, plus screen
 * and company values from Constants. Parse feeds the reply text to a pull parser and hands it to
 * myParse, which fills a single NewsPage with headline fields, a list of NewsListItem entries and
 * a list of Type entries. simulateRemoteReturn returns a fixed reply in the same shape that Parse
 * reads.
 */
package com.zalrorix.portals_package1376.parse;

import com.zalrorix.framework.kxml2.io.KXmlParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.news.NewsListItem;
import com.zalrorix.portals_package1376.entity.news.NewsPage;
import com.zalrorix.portals_package1376.entity.news.Type;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsParse implements PoolParse, LocationTest{
	private static final String MODE = "mode";
	
	private static final String PAGE_FLAG = "page_flag";
	
	private static final String PAGE_NUM = "page_num";
	
	private static final String HEADLINE_IMG ="headline_img";
	
	private static final String HEADLINE_URL ="headline_url";
	
	private static final String HEADLINE_TITLE = "headline_title";
	
	private static final String HEADLINE_COMMENT_URL ="headline_comment_url";
	
	private static final String HEADLINE_ID ="headline_id";
	
	private static final String NEWS_LIST = "news_list";
	
	private static final String NEWS = "news";
	
	private static final String COMMENT_URL = "comment_url";
	
	private static final String ID = "id";
	
	/**
	 * NEWS_TYPE matches each <type> element inside <type_list>, while ID and NAME are read inside
	 * it as well as inside <news>.
	 */
	private static final String NEWS_TYPE = "type";
	
	private static final String TYPE_LIST = "type_list";
	
	private static final String IMG = "img";
	
	private static final String TITLE = "title";

	private static final String CONTENT = "content";

	private static final String DATE = "date";

	private static final String URL = "url";
	
	/**
	 * Request values set once by the constructor and written into the getXML body; type_id is also
	 * copied into the parsed NewsPage.
	 */
	private String pageNum = "";
	
	private String preInfoNum= "";
	
	private String  type_id = "";
	
	private static final String NAME = "name";

	/**
	 * Values are stored as given; a null would be written into the request as the text null by the
	 * string concatenation in getXML.
	 */
	public NewsParse(String pageNum,String preInfoNum,String type_id){
		this.pageNum = pageNum;
		this.preInfoNum = preInfoNum;
		this.type_id = type_id;
	}
	
	/**
	 * Returns a Vector holding the NewsPage, or null if reading fails; the text is encoded with
	 * the platform default charset and decoded by an InputStreamReader with that same default, so
	 * both steps use one charset.
	 */
	@Override
	public Vector Parse(String result) {
		Vector vec = null;
		try {
			ByteArrayInputStream is=new ByteArrayInputStream(result.getBytes());
			KXmlParser parser=new KXmlParser();
			parser.setInput(new InputStreamReader(is));
			vec = myParse(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vec;
	}
	
	private Vector<Object> myParse(KXmlParser parser) throws IOException,
			XmlPullParserException {
		String name = null;
		String text;
		Vector<Object> vec = null;
		ArrayList<NewsListItem> news_list = null;
		NewsPage newsPage = null;
		ArrayList<Type> newsTypes = null;
		Type type = null;
		try {
			// The capacity of 3 is only a starting size; the lists grow as entries are added.
			vec = new Vector<Object>(3);
			news_list = new ArrayList<NewsListItem>(3);
			newsTypes = new ArrayList<Type>(3);
			NewsListItem item = null;
			// Moves past the prolog and any whitespace to the root start tag, so the loop begins
			// on a START_TAG event.
			parser.nextTag();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_DOCUMENT) {
					parser.nextTag();
				} else if (event == XmlPullParser.START_TAG) {
					// name keeps the last start tag so the following TEXT event can be routed by
					// it; start tags only create the holder objects for mode, news and type.
					name = parser.getName();
					if (MODE.equals(name)) {
						newsPage = new NewsPage();
						newsPage.setType_id(type_id);
					} else if (NEWS.equals(name)){
						item = new NewsListItem();
					}else if (NEWS_TYPE.equals(name)){
						type = new Type();
					}
				} else if (event == XmlPullParser.TEXT) {
					// Whitespace between tags, such as the tabs in the sample reply, arrives
					// either under a container name like type or news_list, or under the empty
					// name set at the last end tag, and matches no branch.
					text = parser.getText();
					if (PAGE_FLAG.equals(name)) {
						newsPage.setPage_Flag(text);
					} else if (PAGE_NUM.equals(name)) {
						newsPage.setPage_Num(text);
					}else if (HEADLINE_IMG.equals(name)){
						newsPage.setHeadline_img_url(text);
					}else if (HEADLINE_URL.equals(name)){
						newsPage.setHeadline_url(text);
					}else if (HEADLINE_TITLE.equals(name)){
						newsPage.setHeadline_title(text);
					}else if (HEADLINE_COMMENT_URL.equals(name)){
						newsPage.setHeadline_comment_url(text);
					}else if (HEADLINE_ID.equals(name)){
						newsPage.setHeadline_id(text);
					}else if (NAME.equals(name)) {
						type.name = text;
					}else if (ID.equals(name)) {
						// an id inside <type> belongs to the type, otherwise to the news item
						if (type != null){
							type.id = text;
						}else{
							item.id = text;
						}
					}else if (TITLE.equals(name)) {
						item.setTitle(text);
					}else if (CONTENT.equals(name)) {
						item.setContent(text);
					}else if (DATE.equals(name)) {
						item.setDate(text);
					}else if (URL.equals(name)) {
						item.setUrl(text);
					}else if (IMG.equals(name)) {
						item.setImg_url(text);
					}else if (COMMENT_URL.equals(name)) {
						item.setComment_url(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					// Resetting name afterwards stops text that follows a closing tag from being
					// written into the field just closed.
					name = parser.getName();
					if (NEWS_LIST.equals(name)){
						// The list object is handed over at </news_list>; items already added are
						// all that it holds.
						newsPage.setNewsListItems(news_list);
					}else if (NEWS.equals(name)) {
						// Each </news> adds the item built since the matching <news>; the next
						// <news> creates a fresh object, so entries are not shared.
						news_list.add(item);
					} else if (NEWS_TYPE.equals(name)){
						newsTypes.add(type);
						type = null;
					}else if (TYPE_LIST.equals(name)){
						newsPage.setNewsTypts(newsTypes);
					}
					name = "";
				}
				event = parser.next();
			}
			// Exactly one NewsPage is added, so callers read element 0; it is null if the reply
			// had no <mode> element.
			vec.add(newsPage);
		} catch (Exception e) {
			e.printStackTrace();
			vec = null;
		}
		return vec;
	}

	@Override
	public void setXML(ArrayList<String> xml_list) {
	}

	@Override
	public String getXML() {
		// Thumbnail size follows the screen width: 240 gives 86x59, 480 gives 165x113, and 320 or
		// any other width keeps the 110x75 default.
		int screenwidth = 110;
		int screenheight = 75;
		if(Constants.screenWidth == 240){
			screenwidth = 86;
			screenheight = 59;
		}else if(Constants.screenWidth == 320){
			screenwidth = 110;
			screenheight = 75;
		}else if(Constants.screenWidth == 480){
			screenwidth = 165;
			screenheight = 113;
		}
		
		// Requests mode 10.1 and sends pageNum as page_num and preInfoNum as count; values are
		// joined without escaping, so they must already be valid XML text.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>"
				+ "10.1</mode>"
				+ "<type_id>"+type_id+"</type_id>"
				+ "<screenwidth>"
				+ screenwidth 
				+ "</screenwidth>"
				+ "<screenheight>"
				+ screenheight
				+ "</screenheight>"
				+ "<head_img_width>" + Constants.screenWidth
				+ "</head_img_width>" + "<from>android</from>"
				+ "<list_info><page_num>" + pageNum
				+ "</page_num><count>" + preInfoNum
				+ "</count></list_info><company_id>" + Constants.companyId
				+ "</company_id></dns>";
		return xml;
	}

	/**
	 * Fixed reply with mode 10.1, page 0, two types and six news items, in the element layout that
	 * myParse expects.
	 */
	@Override
	public String simulateRemoteReturn() {
		
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>10.1</mode><page_num>0</page_num><page_flag>down</page_flag><headline_img></headline_img><headline_title>红十字会逐条回应质疑 称已就郭美美事件报案</headline_title><headline_url>http://news.qq.com/a/20110629/000033.htm</headline_url><type_list><type><id>0</id><name>新闻</name></type><type><id>1</id>\t<name>科技</name>\t</type></type_list><news_list> \t<news><id></id><title>中铁建沙特轻轨项目净亏41.48亿将由国家埋单</title>\t<content>近年来，央企海外投资渐成风潮，因为风险控制不到位，或者是责任心的缺位，一些项目产生了亏损。在过去，亏损几乎都是由国家买单，由于缺少刚性的问责制度，央企领导人很少为此承担责任，由此互为因果、循环往复，海外投资的风控制度往往形同虚设。近日国务院国资委出台相关规定，加大了对央企海外投资的监管，我们希望此制度能够进一步细化，为央企更具效率地“走出去”保驾护航。</content><url>http://news.qq.com/a/20110629/000603.htm</url>\t\t<img></img></news><news><id></id><title>猪肉批发价逼近每公斤25元 相比去年同期上涨68%</title><content>本报讯 （记者王明）商务部网站昨日公布的数据显示，在6月20日至26日期间，全国肉类价格继续上涨，其中猪肉平均批发价格比前一周上涨4.5%。目前猪肉批发价已经逼近每公斤25元，比今年年初上涨了30%，也比去年同期大涨68%</content><url>http://news.qq.com/a/20110629/000096.htm</url><img></img></news><news><id></id><title>中铁建沙特轻轨项目净亏41.48亿将由国家埋单</title>\t<content>近年来，央企海外投资渐成风潮，因为风险控制不到位，或者是责任心的缺位，一些项目产生了亏损。在过去，亏损几乎都是由国家买单，由于缺少刚性的问责制度，央企领导人很少为此承担责任，由此互为因果、循环往复，海外投资的风控制度往往形同虚设。近日国务院国资委出台相关规定，加大了对央企海外投资的监管，我们希望此制度能够进一步细化，为央企更具效率地“走出去”保驾护航。</content><url>http://news.qq.com/a/20110629/000603.htm</url>\t\t<img></img></news><news><id></id><title>猪肉批发价逼近每公斤25元 相比去年同期上涨68%</title><content>本报讯 （记者王明）商务部网站昨日公布的数据显示，在6月20日至26日期间，全国肉类价格继续上涨，其中猪肉平均批发价格比前一周上涨4.5%。目前猪肉批发价已经逼近每公斤25元，比今年年初上涨了30%，也比去年同期大涨68%</content><url>http://news.qq.com/a/20110629/000096.htm</url><img></img></news><news><id>0</id><title>中铁建沙特轻轨项目净亏41.48亿将由国家埋单</title>\t<content>近年来，央企海外投资渐成风潮，因为风险控制不到位，或者是责任心的缺位，一些项目产生了亏损。在过去，亏损几乎都是由国家买单，由于缺少刚性的问责制度，央企领导人很少为此承担责任，由此互为因果、循环往复，海外投资的风控制度往往形同虚设。近日国务院国资委出台相关规定，加大了对央企海外投资的监管，我们希望此制度能够进一步细化，为央企更具效率地“走出去”保驾护航。</content><url>http://news.qq.com/a/20110629/000603.htm</url>\t\t<img></img></news><news><id>1</id><title>猪肉批发价逼近每公斤25元 相比去年同期上涨68%</title><content>本报讯 （记者王明）商务部网站昨日公布的数据显示，在6月20日至26日期间，全国肉类价格继续上涨，其中猪肉平均批发价格比前一周上涨4.5%。目前猪肉批发价已经逼近每公斤25元，比今年年初上涨了30%，也比去年同期大涨68%</content><url>http://news.qq.com/a/20110629/000096.htm</url><img></img></news></news_list></dns>";
		return str;
	}
}
