/*
 * Checks how portal XML replies are read and how a request is written. A paged news reply is
 * parsed into an IndustryNews entity. A share request from ShareParse is parsed back with the JDK
 * DOM parser to confirm its text survives escaping. Null, empty, non-XML, unbalanced and
 * misplaced-field replies must each make parser return null. Every test builds its own parser, so
 * nothing is shared between tests.
 */
package com.zalrorix.portals_package1376.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.zalrorix.portals_package1376.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package1376.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package1376.parse.share.ShareParse;

/** Replies of the portal read through AbstractBaseParser.parser, as NetTask hands them over; requests as they are sent. */
public class ParserTest {

	/**
	 * Two Information items, where the second writes img_url and comment_url as self-closing
	 * elements, so the test can check what an element with no text reads as.
	 */
	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<dns><mode>portal1.3</mode><page_flag>up/down</page_flag><page_num>2</page_num>"
			+ "<info_list>"
			+ "<Information><id>21</id><title>第21条</title><content>摘要21</content><img_url>http://h/a.png</img_url>"
			+ "<content_url>http://h/n21.html?id=21</content_url><comment_url></comment_url></Information>"
			+ "<Information><id>22</id><title>第22条</title><content>摘要22</content><img_url/>"
			+ "<content_url>http://h/n22.html?id=22</content_url><comment_url/></Information>"
			+ "</info_list></dns>";

	@Test
	public void pagedNewsReplyBecomesItsEntity() {
		// The result of parser needs a cast, so its declared type is wider than IndustryNews.
		IndustryNews news = (IndustryNews) new IndustryNewsParse("1376", "1", "20", "3", "2").parser(PAGE);
		assertEquals("up/down", news.getPage_flag());
		assertEquals("2", news.getPage_num());
		assertEquals(2, news.getInfo_list().size());
		assertEquals("第21条", news.getInfo_list().get(0).getTitle());
		assertEquals("http://h/n22.html?id=22", news.getInfo_list().get(1).getContent_url());
		// The self-closing img_url of the second item must come back as an empty string, not null.
		assertEquals("", news.getInfo_list().get(1).getImg_url());
	}

	@Test
	public void aShareRequestCarriesTheTextAsTyped() throws Exception {
		// The text mixes ampersand, angle brackets and non-ASCII characters, so it only comes back
		// unchanged if getSendXML escapes it as XML character data.
		String text = "Q&A: <新品> 上市";
		String xml = new ShareParse("1", "1", "21", text, "http://h/a.png").getSendXML();
		// A standard DOM builder throws on malformed markup, so this parse also checks that the
		// request is well-formed XML.
		Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		assertEquals(text, sent.getElementsByTagName("content").item(0).getTextContent());
		assertEquals("http://h/a.png", sent.getElementsByTagName("pic").item(0).getTextContent());
	}

	@Test
	public void failedRepliesGiveNull() {
		IndustryNewsParse parse = new IndustryNewsParse("1376", "1", "20");
		assertNull(parse.parser(null));
		assertNull(parse.parser(""));
		assertNull(parse.parser("502 Bad Gateway"));
		// An Information element is opened but never closed, so the document is unbalanced.
		assertNull(parse.parser("<dns><info_list><Information></info_list></dns>"));
		// a field outside its parent
		assertNull(parse.parser("<dns><title>alone</title></dns>"));
	}
}
