/*
 * Builds the request XML and parses the reply for reading or saving a user's profile, with the
 * behaviour chosen by the constructor used. The no-argument constructor selects get mode:
 * getSendXML sends mode 11.1 with ids taken from Constants, and myParser fills a BlogSettingEntity
 * with profile fields and a Category list. The entity constructor selects upload mode: getSendXML
 * sends mode 11.2 with the entity's fields inside user_info, and myParser reads result and msg
 * into a LoginResult. Both getSendXML and myParser branch on the shared mode field and return null
 * for any other value.
 */
package com.zalrorix.portals_package1376.parse.blog.setting;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.login.LoginResult;
import com.zalrorix.portals_package1376.parse.search2_2.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlogSettingParse extends AbstractBaseParser {
	/**
	 * Starts at -1, but both constructors overwrite it with mode_get or mode_upload.
	 */
	private int mode = -1;
	private final int mode_get = 0;
	private final int mode_upload = 1;
	private BlogSettingEntity blogMessage;

	public BlogSettingParse(BlogSettingEntity blogMessage) {
		mode = mode_upload;
		this.blogMessage = blogMessage;
	}

	public BlogSettingParse() {
		mode = mode_get;
	}

	/**
	 * Tag names matched against start tags in the get-mode reply; head_url matches "photo" and
	 * user_name matches "phone".
	 */
	private final String head_url = "photo";
	private final String user_name = "phone";
	private final String nickName = "nick_name";
	private final String tel = "tel";
	private final String email = "email";

	/**
	 * Category list tags: category opens a new Category, cate_id and cate_name fill it, and the
	 * closing category tag appends it.
	 */
	private final String category_list = "entercate_list";
	private final String defaultIndex = "defaultIndex";
	private final String category = "category";
	private final String id = "cate_id";
	private final String name = "cate_name";

	private final String sex = "sex";
	private final String selected = "selected";

	// Escapes XML special characters in user-supplied text
	private static String escapeXml(String text) {
		// Passing null through means the caller's string concatenation writes the text "null"
		// inside the element.
		if (text == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added afterwards are not escaped again,
		// for example "a<b" becomes "a&lt;b" rather than "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		if (mode == mode_get) {
			// Get mode takes every value from static Constants, not from an entity.
			String userId = "<user_id>" + Constants.mobileNumber + "</user_id>";
			String portalId = "<portal_id>" + Constants.companyId
					+ "</portal_id>";
			String infoId = "<info_id>" + Constants.info_id + "</info_id>";
			String appId = "<app_id>" + Constants.app_id + "</app_id>";
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">"
					+ "<mode>11.1</mode>"
					+ userId
					+ portalId
					+ infoId
					+ appId + "<from>android</from></dns>";
		} else if (mode == mode_upload) {
			// Upload mode sends the entity's user name as user_id; sex and cate_id are
			// concatenated without escaping.
			String userId = "<user_id>" + escapeXml(blogMessage.getUserName())
					+ "</user_id>";
			String infoId = "<info_id>" + Constants.info_id + "</info_id>";
			String appId = "<app_id>" + Constants.app_id + "</app_id>";
			// user_info is opened here and closed in the final literal after cate_name.
			String userInfo = "<user_info>";
			String nickName = "<nick_name>" + escapeXml(blogMessage.getNickName())
					+ "</nick_name>";
			String sex = "<sex>" + blogMessage.getSex() + "</sex>";
			String homeTel = "<tel>" + escapeXml(blogMessage.getHomeTel()) + "</tel>";
			String email = "<email>" + escapeXml(blogMessage.getEmail()) + "</email>";

			String categoryId = "<cate_id>" + blogMessage.getCategoryId()
					+ "</cate_id>";
			String categoryName = "<cate_name>"
					+ escapeXml(blogMessage.getCategoryName()) + "</cate_name>";
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\">"
					+ "<mode>11.2</mode>"
					+ userId
					+ infoId
					+ appId
					+ userInfo
					+ nickName
					+ sex
					+ homeTel
					+ email
					+ categoryId
					+ categoryName
					+ "</user_info><from>android</from></dns>";
		}
		// Reached only when mode is neither get nor upload.
		return null;
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		if (mode == mode_get) {
			BlogSettingEntity entity = new BlogSettingEntity();
			// Both stay null until their opening tags (entercate_list, category) are seen.
			List<Category> categories = null;
			Category category = null;
			try {
				// 获取第一个事件
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// Moves to the root start tag; the next() at the bottom of the loop then
						// steps past it, so the root's own name is never matched.
						parser.nextTag();
						break;
					case XmlPullParser.START_TAG:
						String start_tag = parser.getName();
						if (head_url.equals(start_tag)) {
							// nextText leaves the parser on the element's end tag, so the
							// following next() moves on to the next element.
							entity.setHeadUrl(parser.nextText());
						} else if (user_name.equals(start_tag)) {
							entity.setUserName(parser.nextText());
						} else if (nickName.equals(start_tag)) {
							entity.setNickName(parser.nextText());
						} else if (tel.equals(start_tag)) {
							entity.setHomeTel(parser.nextText());
						} else if (email.equals(start_tag)) {
							entity.setEmail(parser.nextText());
						} else if (sex.equals(start_tag)) {
							entity.setSex(parser.nextText());
						} else if (selected.equals(start_tag)) {
							entity.setSelected(parser.nextText());
						}

						else if (category_list.equals(start_tag)) {
							// Each entercate_list tag starts a fresh list and discards any earlier
							// one.
							categories = new ArrayList<Category>();
						} else if (defaultIndex.equals(start_tag)) {
							entity.setDefaultIndex(parser.nextText());
						} else if (this.category.equals(start_tag)) {
							category = new Category();
						} else if (id.equals(start_tag)) {
							category.setCategoryId(parser.nextText());
						} else if (name.equals(start_tag)) {
							category.setCategoryName(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						start_tag = parser.getName();
						if (this.category.equals(start_tag)) {
							// A closing category tag appends the current Category and clears it
							// for the next one.
							categories.add(category);
							category = null;
						} else if (category_list.equals(start_tag)) {
							// The list is attached only when entercate_list closes, so a reply
							// without that tag leaves the entity's list unset.
							entity.setBlogCateList(categories);
						}
						break;
					}
					// 进入下一个元素并触发相应事件
					eventType = parser.next();
				}
			} catch (Exception e) {
				// Any failure, including pull-parser errors, is swallowed and null is returned
				// instead of rethrowing.
				e.printStackTrace();
				return null;
			}
			return entity;
		} else if (mode == mode_upload) {

			// The upload reply carries only result and msg, held in a LoginResult.
			LoginResult entity = new LoginResult();
			try {
				// 获取第一个事件
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						parser.nextTag();
						break;
					case XmlPullParser.START_TAG:
						String start_tag = parser.getName();
						if ("result".equals(start_tag)) {
							entity.setResult(parser.nextText());
						} else if ("msg".equals(start_tag)) {
							entity.setMsg(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						// End tags are read but change nothing in this mode.
						start_tag = parser.getName();
						break;
					}
					// 进入下一个元素并触发相应事件
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return entity;
		}
		return null;
	}

}
