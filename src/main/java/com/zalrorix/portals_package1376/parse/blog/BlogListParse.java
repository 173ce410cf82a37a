/*
 * Builds the search request for a blog list and parses the reply into a BlogsParseEntity holding a
 * count and a list of BlogInfo items. getSendXML combines the keyword and content id passed to the
 * constructor with ids from Constants. myParser walks the pull-parser events of the reply, and
 * parserXML runs the same walk over a raw string into an entity the caller provides. In both walks
 * a blog start tag opens a new BlogInfo, child tags fill it, and the blog end tag appends it to
 * the list, which is attached to the entity only at the blogs end tag.
 */
package com.zalrorix.portals_package1376.parse.blog;

import android.text.TextUtils;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlogListParse extends AbstractBaseParser {

	/**
	 * These default to empty strings, so the no-argument constructor yields empty portal_id,
	 * content_id and keyword elements.
	 */
	private String portalId = "";
	private String contentId = "";
	private String keyword = "";

	public BlogListParse() {
	}

	public BlogListParse(String keyword, String contentId) {
		this.keyword = keyword;
		this.portalId = Constants.companyId;
		this.contentId = contentId;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// The mode value is sent as it stands; info_id and app_id come straight from Constants,
		// while the other ids come from this instance.
		String mode = "11.4";
		String content_id = "<content_id>" + contentId + "</content_id>";
		String portal_id = "<portal_id>" + portalId + "</portal_id>";
		String info_id = "<info_id>" + Constants.info_id + "</info_id>";
		String app_id = "<app_id>" + Constants.app_id + "</app_id>";
		// escape the user's search text so it cannot alter the request XML
		String mkeyword = "<keyword>" + (keyword == null ? null : TextUtils.htmlEncode(keyword)) + "</keyword>";

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<dns version=\"\"><mode>" + mode + "</mode>")
				.append(content_id).append(portal_id).append(info_id)
				.append(app_id).append(mkeyword).append("<from>android</from></dns>");
		return strBuff.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// The entity is created up front and returned even if parsing throws, so callers may get a
		// count without a list, or whichever fields were set before the failure.
		BlogsParseEntity mBlogsParseEntity = new BlogsParseEntity();
		try {

			ArrayList<BlogInfo> blogInfoList = new ArrayList<BlogInfo>();
			BlogInfo mBlogInfo = null;
			// There is no START_DOCUMENT branch: that event matches no case and the loop simply
			// advances with next().
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
					case XmlPullParser.START_TAG:
						start_tag = parser.getName();
						if (count.equals(start_tag)) {
							// nextText reads the element's text and leaves the parser on its
							// END_TAG, so the next() below steps past it and leaf end tags never
							// reach the END_TAG branch.
							mBlogsParseEntity.setCount(parser.nextText());
						} else if (blog.equals(start_tag)) {
							mBlogInfo = new BlogInfo();
						} else if (content_id.equals(start_tag)) {
							// Child tags are only handled inside a blog element; outside one,
							// mBlogInfo is null, the setter throws, and the catch ends parsing
							// with the entity as filled so far.
							mBlogInfo.setContentID(parser.nextText());
						} else if (user_head.equals(start_tag)) {
							mBlogInfo.setUserPic(parser.nextText());
						} else if (nick_name.equals(start_tag)) {
							mBlogInfo.setNickName(parser.nextText());
						} else if (user_name.equals(start_tag)) {
							mBlogInfo.setUserName(parser.nextText());
						} else if (vip_level.equals(start_tag)) {
							mBlogInfo.setVip_level(parser.nextText());
						} else if (media_body.equals(start_tag)) {
							mBlogInfo.setUrl(parser.nextText());
						} else if (publish_type.equals(start_tag)) {
							mBlogInfo.setPublishType(parser.nextText());
						} else if (replytimes.equals(start_tag)) {
							mBlogInfo.setReplyTimes(parser.nextText());
						} else if (zftimes.equals(start_tag)) {
							// Repost data lives in the same BlogInfo: zftimes fills setReferTimes,
							// and each old-prefixed tag fills the matching refer field, for
							// example oldnickname goes to setReferNickName.
							mBlogInfo.setReferTimes(parser.nextText());
						} else if (oldContent.equals(start_tag)) {
							mBlogInfo.setReferContent(parser.nextText());
						} else if (oldmediabody.equals(start_tag)) {
							mBlogInfo.setReferUrl(parser.nextText());
						} else if (oldusername.equals(start_tag)) {
							mBlogInfo.setReferUserName(parser.nextText());
						} else if (oldnickname.equals(start_tag)) {
							mBlogInfo.setReferNickName(parser.nextText());
						} else if (oldcontentid.equals(start_tag)) {
							mBlogInfo.setReferContentID(parser.nextText());
						} else if (oldreplytimes.equals(start_tag)) {
							mBlogInfo.setReferReplyTimes(parser.nextText());
						} else if (oldzftimes.equals(start_tag)) {
							mBlogInfo.setReferReferTimes(parser.nextText());
						} else if (content_body.equals(start_tag)) {
							mBlogInfo.setContent(parser.nextText());
						} else if (post_time.equals(start_tag)) {
							mBlogInfo.setPublishDate(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						start_tag = parser.getName();
						if (blog.equals(start_tag)) {
							// Appending at the end tag rather than the start keeps partly read
							// blogs out of the list; mBlogInfo is then cleared so stray child tags
							// cannot write into an item already listed.
							blogInfoList.add(mBlogInfo);
							mBlogInfo = null;
						} else if (blogs.equals(start_tag)) {
							// The list is attached only when blogs closes; a reply without a blogs
							// element leaves the entity's list unset even if blog items were read.
							mBlogsParseEntity.setBlogInfoList(blogInfoList);
						}
						break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBlogsParseEntity;
	}

	private final String blogs = "blogs";

	private final String blog = "blog";

	private final String count = "count";
	private final String content_id = "content_id";

	private final String user_head = "user_head";
	/**
	 * The nickname tag read here is nickname, without the underscore used by the comment parser.
	 */
	private final String nick_name = "nickname";
	private final String vip_level = "vip_level";
	private final String user_name = "user_name";
	private final String content_body = "content_body";
	private final String media_body = "media_body";
	private final String post_time = "post_time";
	private final String publish_type = "publish_type";
	private final String replytimes = "replytimes";
	private final String zftimes = "zftimes";

	private final String oldContent = "oldContent";
	private final String oldmediabody = "oldmediabody";
	private final String oldusername = "oldusername";
	private final String oldnickname = "oldnickname";
	private final String oldcontentid = "oldcontentid";
	private final String oldreplytimes = "oldreplytimes";
	private final String oldzftimes = "oldzftimes";

	/**
	 * @param Result
	 *            , 用于解析的xml String数据
	 */
	public void parserXML(String Result, BlogsParseEntity mBlogsParseEntity) {
		// Parses a reply held in a string into the caller's entity using the same tag rules as
		// myParser. Nothing is returned; on any exception the stack trace is printed and the
		// entity keeps whatever was set before it.
		try {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// The string is encoded by getBytes and decoded by the InputStreamReader with the same
			// platform default charset.
			ByteArrayInputStream in = new ByteArrayInputStream(
					Result.getBytes());
			InputStreamReader reader = new InputStreamReader(in);
			parser.setInput(reader);

			ArrayList<BlogInfo> blogInfoList = new ArrayList<BlogInfo>();
			BlogInfo mBlogInfo = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String start_tag;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					start_tag = parser.getName();
					if (count.equals(start_tag)) {
						mBlogsParseEntity.setCount(parser.nextText());
					} else if (blog.equals(start_tag)) {
						mBlogInfo = new BlogInfo();
					} else if (content_id.equals(start_tag)) {
						mBlogInfo.setContentID(parser.nextText());
					} else if (user_head.equals(start_tag)) {
						mBlogInfo.setUserPic(parser.nextText());
					} else if (nick_name.equals(start_tag)) {
						mBlogInfo.setNickName(parser.nextText());
					} else if (user_name.equals(start_tag)) {
						mBlogInfo.setUserName(parser.nextText());
					} else if (vip_level.equals(start_tag)) {
						mBlogInfo.setVip_level(parser.nextText());
					} else if (media_body.equals(start_tag)) {
						mBlogInfo.setUrl(parser.nextText());
					} else if (publish_type.equals(start_tag)) {
						mBlogInfo.setPublishType(parser.nextText());
					} else if (replytimes.equals(start_tag)) {
						mBlogInfo.setReplyTimes(parser.nextText());
					} else if (zftimes.equals(start_tag)) {
						mBlogInfo.setReferTimes(parser.nextText());
					} else if (oldContent.equals(start_tag)) {
						mBlogInfo.setReferContent(parser.nextText());
					} else if (oldmediabody.equals(start_tag)) {
						mBlogInfo.setReferUrl(parser.nextText());
					} else if (oldusername.equals(start_tag)) {
						mBlogInfo.setReferUserName(parser.nextText());
					} else if (oldnickname.equals(start_tag)) {
						mBlogInfo.setReferNickName(parser.nextText());
					} else if (oldcontentid.equals(start_tag)) {
						mBlogInfo.setReferContentID(parser.nextText());
					} else if (oldreplytimes.equals(start_tag)) {
						mBlogInfo.setReferReplyTimes(parser.nextText());
					} else if (oldzftimes.equals(start_tag)) {
						mBlogInfo.setReferReferTimes(parser.nextText());
					} else if (content_body.equals(start_tag)) {
						mBlogInfo.setContent(parser.nextText());
					} else if (post_time.equals(start_tag)) {
						mBlogInfo.setPublishDate(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					start_tag = parser.getName();
					if (blog.equals(start_tag)) {
						blogInfoList.add(mBlogInfo);
						mBlogInfo = null;
					} else if (blogs.equals(start_tag)) {
						mBlogsParseEntity.setBlogInfoList(blogInfoList);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
