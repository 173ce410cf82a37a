/*
 * Drives the circle screens end to end under Robolectric against a test server. Before each test,
 * logIn fills the static Constants fields, so every request goes out as a logged-in member. Tests
 * add posts through post, open screens by clicking and then taking the next started activity with
 * start, and use waitFor to wait for background network work. Expected values come from the
 * server's tables through data, row and nick, so the assertions follow whatever those tables hold.
 * Two ContentProvider classes play the media store and a document provider with no file paths, for
 * picked and camera photos.
 */
package com.zalrorix.portals_package1376.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.multi.NetTaskDownImage;
import com.zalrorix.framework.multi.NetTaskDownImageResultInterface;
import com.zalrorix.framework.utils.MD5Util;
import com.zalrorix.portals_package1376.PortalTestBase;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.net.blog.PublishContent_Pic;
import com.zalrorix.portals_package1376.parse.blog.BlogListParse;
import com.zalrorix.portals_package1376.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package1376.parse.blog.setting.BlogSettingEntity;
import com.zalrorix.portals_package1376.parse.blog.setting.BlogSettingParse;
import com.zalrorix.portals_package1376.utils.ZakiUtil;
import com.zalrorix.portals_package1376.views.sonviews.BlogDescActivity;
import com.zalrorix.portals_package1376.views.sonviews.BlogSetActivity;
import com.zalrorix.portals_package1376.views.sonviews.BlogWriteActivity;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreSunActivity;
import com.zalrorix.portals_package1376.views.sonviews.PersonalBlogActivity;
import com.zalrorix.portals_package1376.views.sonviews.showBigImgAct;

/** The circle (channel 5): timeline, posts, a post and its comments, a member's posts, profile settings. */
public class CircleTest extends PortalTestBase {

	/** Logged in as LoginActivity leaves it, as zhangsan (password 123456, stubs/server/data/users.tsv). */
	@Before
	public void logIn() {
		Application app = RuntimeEnvironment.getApplication();
		Constants.companyId = app.getString(R.string.companyid);
		Constants.app_id = app.getString(R.string.appid);
		Constants.info_id = app.getString(R.string.infoaddress);
		Constants.mobileNumber = "zhangsan";
		// The password is kept as the MD5 of the plain text, the same form the wrong-password case
		// later swaps in.
		Constants.password = MD5Util.StringToMD5("123456");
		Constants.isLogIn = true;
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	@Test
	public void readTheCircleRefreshAndLoadMore() {
		// Together with the posts already in the blogs table, these 20 make more than one page of
		// 20, so the first page must show the load-more footer.
		for (int i = 0; i < 20; i++) {
			post("zhangsan", "circle filler " + i);
		}
		MoreSunActivity circle = openCircle();
		ListView list = blogList(circle);
		assertEquals("a first page of 20", 20, rows(list));
		assertEquals("with the load-more row", 1, list.getFooterViewsCount());
		loadAll(list);
		assertEquals("the last page has no load-more row", 0, list.getFooterViewsCount());
		// Strictly falling ids across all pages prove both newest-first order and that no page
		// repeats a row where two pages meet.
		for (int i = 1; i < rows(list); i++) {
			assertTrue("newest first, no repeats", id(list, i) < id(list, i - 1));
		}

		// the oldest rows are the stand-in's posts, newest first
		List<Map<String, String>> blogs = data("blogs");
		// Matches the table's rows from last to first against the list's last blogs.size() rows;
		// with 25 rows and 5 table rows, k = 0 pairs list row 20 with table row 4.
		for (int k = 0; k < blogs.size(); k++) {
			Map<String, String> b = blogs.get(blogs.size() - 1 - k);
			// Passing a null convertView makes the adapter build a fresh row, so its views hold
			// exactly the item at that position.
			View row = list.getAdapter().getView(rows(list) - blogs.size() + k, null, list);
			Map<String, String> u = row("users", "username", b.get("user"));
			assertEquals(u.get("nickname"), text(row, R.id.nick_name));
			// The VIP mark must be hidden exactly when the author's vip_level column is empty.
			assertEquals("VIP mark", u.get("vip_level").isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.user_level).getVisibility());
			assertEquals(b.get("text"), text(row, R.id.publish_content));
			assertEquals("picture", b.get("media").isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.publish_img).getVisibility());
			if (!b.get("refer_id").isEmpty()) {
				Map<String, String> old = row("blogs", "id", b.get("refer_id"));
				// A repost shows the referred post's author nickname and text in the form
				// "@nick:text".
				assertEquals("@" + nick(old.get("user")) + ":" + old.get("text"), text(row, R.id.refer_other_blog));
			}
			// The refer frame is visible exactly when the post has a refer_id.
			assertEquals(View.VISIBLE == row.findViewById(R.id.refer_frame).getVisibility(), !b.get("refer_id").isEmpty());
			assertEquals(b.get("date"), text(row, R.id.publish_date));
			assertEquals("来自" + b.get("source"), text(row, R.id.publish_from));
			// Repost and comment counts are recomputed from the tables: rows of blogs whose
			// refer_id is this id, and rows of blog_comments whose blog_id is this id.
			assertEquals("转发" + count(blogs, "refer_id", b.get("id")), text(row, R.id.refer_times));
			assertEquals("评论" + count(data("blog_comments"), "blog_id", b.get("id")), text(row, R.id.reply_times));
		}

		// Remembers the full count, so that after a new post and a second full load the list must
		// hold exactly one more row.
		int all = rows(list);
		post("lisi", "circle news after loading");
		circle.findViewById(R.id.refresh_blog).performClick();
		// A refresh replaces the list with a first page, so it drops back to 20 rows with the
		// footer restored.
		waitFor(() -> rows(list) == 20);
		assertEquals("refresh shows the newest post", "circle news after loading", blog(list, 0).getContent());
		assertEquals("and loading more starts again", 1, list.getFooterViewsCount());
		loadAll(list);
		assertEquals(all + 1, rows(list));
	}

	@Test
	public void theShownListStaysAsItIsWhileLoadMoreFetchesTheNextPage() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			post("zhangsan", "circle filler " + i);
		}
		MoreSunActivity circle = openCircle();
		ListView list = blogList(circle);
		// This count includes the footer row, which is the adapter's last position.
		int before = list.getAdapter().getCount();
		View footer = list.getAdapter().getView(before - 1, null, list);
		footer.findViewById(R.id.loadMoreButton).performClick();
		// the fetch runs for a while (3 s: the stand-in's reply is back by then) while the main
		// thread runs nothing, so the reply waits on the main looper
		long end = System.currentTimeMillis() + 3000;
		while (list.getAdapter().getCount() == before && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// a layout pass meanwhile finds the list as it was told of it
		assertEquals(before, list.getAdapter().getCount());
		// A ListView layout pass throws IllegalStateException when the adapter's count changed
		// without a notification on the main thread, so this measure and layout fail if the next
		// page was added off the main thread.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The page queued on the main looper is only applied once waitFor lets the looper run.
		waitFor(() -> list.getAdapter().getCount() > before);
		for (int i = 1; i < rows(list); i++) {
			assertTrue("newest first, no repeats", id(list, i) < id(list, i - 1));
		}
	}

	@Test
	public void postTextOrPhoto() throws IOException {
		MoreSunActivity circle = openCircle();
		ListView list = blogList(circle);

		circle.findViewById(R.id.write_blog).performClick();
		BlogWriteActivity write = start(circle, BlogWriteActivity.class);
		assertEquals("发表博文", text(write.getWindow().getDecorView(), R.id.top_title));
		type(write, "今天天气很好");
		// 140 allowed characters minus the 6 typed leaves 134.
		assertEquals("characters left", "134", text(write.getWindow().getDecorView(), R.id.edit_limit));
		write.findViewById(R.id.publish_blog_btn).performClick();
		waitFor(() -> write.isFinishing());
		assertEquals("微博发布成功！", ShadowToast.getTextOfLatestToast());
		circle.findViewById(R.id.refresh_blog).performClick();
		// The refresh is asynchronous, so the test waits until the new post is the first row.
		waitFor(() -> rows(list) > 0 && "今天天气很好".equals(blog(list, 0).getContent()));
		assertEquals(nick("zhangsan"), blog(list, 0).getNickName());

		// a photo from the camera: it writes the picture behind the Uri it was given (the media store's
		// for the app's file), then the result comes back
		circle.findViewById(R.id.write_blog).performClick();
		BlogWriteActivity write2 = start(circle, BlogWriteActivity.class);
		write2.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(write2).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen names the camera's output through a content Uri; MediaStoreStandIn.path turns
		// its last segment, a 1-based index, back into the file path.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo where the camera app would have put it before returning.
		image(new File(MediaStoreStandIn.path(out)), 880, 660);
		// The result carries no data, as with an EXTRA_OUTPUT capture, so the screen has to read
		// the file it named itself.
		shadowOf(write2).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("the thumbnail shows", View.VISIBLE, write2.findViewById(R.id.img_mblog).getVisibility());
		type(write2, "新设备的照片");
		write2.findViewById(R.id.publish_blog_btn).performClick();
		waitFor(() -> write2.isFinishing());
		assertEquals("微博发布成功！", ShadowToast.getTextOfLatestToast());
		circle.findViewById(R.id.refresh_blog).performClick();
		waitFor(() -> "新设备的照片".equals(blog(list, 0).getContent()));
		assertEquals("with its picture", View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.publish_img).getVisibility());
		// The thumbnail downloads in the background, so the test waits until the row's image view
		// has a drawable.
		waitFor(() -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.publish_img)).getDrawable() != null);
		// the picture sent is the photo scaled to 440 pixels wide
		assertEquals(440, ImageIO.read(new URL(Constants.SERVER_IP_BLOGATTACH + blog(list, 0).getUrl().replace("/s_", "/"))).getWidth());
	}

	@Test
	public void aPictureFromAProviderWithoutAFilePath() throws IOException {
		BlogWriteActivity write = Robolectric.buildActivity(BlogWriteActivity.class, writeIntent()).setup().get();
		// Each of the three picks yields no readable file path, and each must leave the thumbnail
		// hidden without closing the screen.
		for (Uri picked : CloudStandIn.picks()) {
			write.findViewById(R.id.photo).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals("nothing attached from " + picked, View.GONE, write.findViewById(R.id.img_mblog).getVisibility());
		}
		// the screen goes on: a picture from the gallery still comes
		write.findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/post.png"), 600, 450);
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(photo.getPath())));
		assertEquals(View.VISIBLE, write.findViewById(R.id.img_mblog).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreated() throws IOException {
		ActivityController<BlogWriteActivity> screen = Robolectric.buildActivity(BlogWriteActivity.class, writeIntent()).setup();
		screen.get().findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		image(new File(MediaStoreStandIn.path((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 880, 660);
		// the system drops the screen while the camera app is open, and brings it back for the result
		screen.recreate();
		BlogWriteActivity write = screen.get();
		// The new instance never started the camera, so the result is delivered with the request
		// code the old one used.
		shadowOf(write).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals("the thumbnail shows", View.VISIBLE, write.findViewById(R.id.img_mblog).getVisibility());
		assertEquals(66, width((ImageView) write.findViewById(R.id.img_mblog)));
	}

	@Test
	public void aPhotoIsLetGoOnceRead() throws IOException {
		File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 880, 660);
		assertEquals(880, ZakiUtil.getLocalBitmap(photo.getPath()).getWidth());
		// Counts the handles still open on the file; zero means getLocalBitmap closed its stream
		// after decoding.
		assertEquals(0, openFiles(photo.getPath()));
	}

	@Test
	public void thePictureUploadReportsAMissingPictureAndTheRepliesText() throws IOException {
		// made with the text only, it has no picture to send
		String[] result = { null };
		PublishContent_Pic textOnly = new PublishContent_Pic("今天天气很好");
		// The reply reaches the test through this callback, and the one-element array lets the
		// lambda store it.
		textOnly.setBackInterface(r -> result[0] = r);
		textOnly.execute(Constants.SERVER_IP_BLOGPICTURE + "&email=zhangsan&portal_id=" + Constants.companyId
				+ "&content_body=x&term_type=android");
		waitFor(() -> result[0] != null);
		assertEquals("未发现图片", result[0]);

		// a reply in Chinese comes back as the server wrote it, its lines joined
		File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload/photo.png"), 100, 80);
		String page = "http://portal-server.example/files/site.html";
		result[0] = null;
		PublishContent_Pic upload = new PublishContent_Pic("今天天气很好", photo.getPath());
		upload.setBackInterface(r -> result[0] = r);
		upload.execute(page);
		waitFor(() -> result[0] != null);
		// The expected reply is the page with every CRLF or LF removed, so "a\r\nb\n" gives "ab".
		assertEquals(String.join("", get(page).split("\r?\n")), result[0]);
	}

	@Test
	public void aPostItsCommentsAndItsPicture() {
		MoreSunActivity circle = openCircle();
		ListView list = blogList(circle);
		loadAll(list);
		// b is only replaced while still null, so the loop keeps the first row with a non-empty
		// media column.
		Map<String, String> b = null; // the first post with a picture
		for (Map<String, String> r : data("blogs")) {
			b = b == null && !r.get("media").isEmpty() ? r : b;
		}
		int at = 0;
		// Walks the fully loaded list until it finds the row showing that post.
		while (!blog(list, at).getContentID().equals(b.get("id"))) {
			at++;
		}
		BlogDescActivity desc = openPost(circle, list, at);
		assertEquals(nick(b.get("user")), text(desc.getWindow().getDecorView(), R.id.nick_name));
		ListView replies = (ListView) desc.findViewById(R.id.blog_replay_list);
		// Position 0 of the replies list is the post itself; comments start at position 1.
		View head = replies.getAdapter().getView(0, null, replies);
		assertEquals(b.get("text"), text(head, R.id.publish_content));
		assertEquals(b.get("date"), text(head, R.id.publish_date));
		List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : data("blog_comments")) {
			if (c.get("blog_id").equals(b.get("id"))) {
				// Inserting each match at the front reverses the table's order into the
				// newest-first order the screen shows.
				comments.add(0, c); // newest first
			}
		}
		assertEquals("评论" + comments.size(), text(head, R.id.reply_times));
		// The comments load after the header, so the test waits until the count is the header plus
		// every comment.
		waitFor(() -> replies.getCount() == 1 + comments.size());
		for (int k = 0; k < comments.size(); k++) {
			View row = replies.getAdapter().getView(1 + k, null, replies);
			assertEquals(nick(comments.get(k).get("user")), text(row, R.id.user_name));
			assertEquals(comments.get(k).get("date"), text(row, R.id.reply_date));
			assertEquals(comments.get(k).get("text"), text(row, R.id.reply_content));
		}

		// its picture opens full size (the list shows the 66-pixel thumbnail)
		head.findViewById(R.id.publish_img).performClick();
		// The viewer is only started once the full picture has downloaded, so the test waits for
		// the started intent.
		waitFor(() -> shadowOf(desc).peekNextStartedActivity() != null);
		showBigImgAct big = start(desc, showBigImgAct.class);
		ImageView img = (ImageView) big.findViewById(R.id.bigimg);
		waitFor(() -> img.getDrawable() != null);
		assertEquals(120, width(img));
	}

	@Test
	public void aPostsPictureAndItsAuthorsIconEachInTheirPlace() {
		// neither is kept on the phone yet: the screen downloads both
		BlogDescActivity desc = openPost(blogInfo(firstWithPicture().get("id")));
		ImageView icon = (ImageView) desc.findViewById(R.id.user_icon);
		ImageView picture = (ImageView) header(desc).findViewById(R.id.publish_img);
		// A width of 0 means no bitmap yet, so this waits until both views hold a downloaded
		// picture.
		waitFor(() -> width(icon) > 0 && width(picture) == 66);
		// Gives any late download time to land, so a bitmap placed in the wrong view would show up
		// in the asserts below.
		idleFor(300);
		// The icon file is 120 wide and the thumbnail 66 wide, so two swapped downloads would make
		// both asserts fail.
		assertEquals("the author's icon", 120, width(icon));
		assertEquals("the post's thumbnail", 66, width(picture));
	}

	@Test
	public void aPictureThatFailedToLoadLoadsOnTheNextTap() {
		BlogDescActivity desc = openPost(blogInfo(firstWithPicture().get("id")));
		ImageView picture = (ImageView) header(desc).findViewById(R.id.publish_img);
		// Starts the test only after the thumbnail is in place and any loading dialog has closed,
		// so the dialog checked below is the one the tap opens.
		waitFor(() -> width(picture) == 66 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		// Without a network, the tap shows a loading dialog that must close again once the
		// download fails.
		offline(() -> {
			picture.performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			waitFor(() -> !loading.isShowing());
		});
		assertNull("no viewer without the picture", shadowOf(desc).getNextStartedActivity());

		// The same tap, now online, must retry the download instead of keeping the failure.
		picture.performClick();
		waitFor(() -> shadowOf(desc).peekNextStartedActivity() != null);
		showBigImgAct big = start(desc, showBigImgAct.class);
		ImageView img = (ImageView) big.findViewById(R.id.bigimg);
		waitFor(() -> img.getDrawable() != null);
		assertEquals(120, width(img));
		idleFor(300);
		// After a further 300 ms idle, no second start is queued, so one tap opened exactly one
		// viewer.
		assertNull("the viewer opens once", shadowOf(desc).getNextStartedActivity());
	}

	@Test
	public void replyAlsoRepostAndRepost() {
		post("lisi", "回复这一条");
		MoreSunActivity circle = openCircle();
		ListView list = blogList(circle);
		// The newest post is the one just added, so it becomes the reply and repost target.
		String target = blog(list, 0).getContentID();
		BlogDescActivity desc = openPost(circle, list, 0);

		desc.findViewById(R.id.reply_blog).performClick();
		BlogWriteActivity reply = start(desc, BlogWriteActivity.class);
		assertEquals("评论博文", text(reply.getWindow().getDecorView(), R.id.top_title));
		CheckBox also = (CheckBox) reply.findViewById(R.id.check);
		// The check box label ends with the nickname of the post's author.
		assertEquals("同时转发" + nick("lisi"), also.getText().toString());
		type(reply, "说得对");
		also.setChecked(true);
		reply.findViewById(R.id.publish_blog_btn).performClick();
		waitFor(() -> reply.isFinishing());
		assertEquals("微博评论成功！", ShadowToast.getTextOfLatestToast());
		// the same text also went out as a repost (its reply is not waited for by the screen)
		waitFor(() -> target.equals(newest().getReferContentID()));
		circle.findViewById(R.id.refresh_blog).performClick();
		waitFor(() -> target.equals(blog(list, 0).getReferContentID()));
		View repost = list.getAdapter().getView(0, null, list);
		assertEquals(nick("zhangsan"), text(repost, R.id.nick_name));
		assertEquals("说得对", text(repost, R.id.publish_content));
		assertEquals("@" + nick("lisi") + ":回复这一条", text(repost, R.id.refer_other_blog));
		View original = list.getAdapter().getView(1, null, list);
		// The original post now counts one repost and one comment, both made by the single reply
		// above.
		assertEquals("转发1", text(original, R.id.refer_times));
		assertEquals("评论1", text(original, R.id.reply_times));

		BlogDescActivity desc2 = openPost(circle, list, 1);
		ListView replies = (ListView) desc2.findViewById(R.id.blog_replay_list);
		// Two entries: the post header and the one new comment.
		waitFor(() -> replies.getCount() == 2);
		View comment = replies.getAdapter().getView(1, null, replies);
		assertEquals(nick("zhangsan"), text(comment, R.id.user_name));
		assertEquals("说得对", text(comment, R.id.reply_content));

		// repost (mode 3): without text the post says "转发"
		desc2.findViewById(R.id.refer_blog).performClick();
		BlogWriteActivity refer = start(desc2, BlogWriteActivity.class);
		assertEquals("转发博文", text(refer.getWindow().getDecorView(), R.id.top_title));
		// In repost mode the "also repost" check box is hidden.
		assertEquals(View.INVISIBLE, refer.findViewById(R.id.check).getVisibility());
		refer.findViewById(R.id.publish_blog_btn).performClick();
		waitFor(() -> refer.isFinishing());
		assertEquals("微博转发成功！", ShadowToast.getTextOfLatestToast());
		circle.findViewById(R.id.refresh_blog).performClick();
		waitFor(() -> "转发".equals(blog(list, 0).getContent()));
		assertEquals("@" + nick("lisi") + ":回复这一条", text(list.getAdapter().getView(0, null, list), R.id.refer_other_blog));
		// Two reposts now sit above the original, which is at position 2 with a repost count of 2.
		assertEquals("转发2", text(list.getAdapter().getView(2, null, list), R.id.refer_times));
	}

	@Test
	public void aMembersPostsFromTheName() {
		// 21 posts by one member make more than one page of 20 in that member's own list.
		for (int i = 0; i < 21; i++) {
			post("wangfang", "王芳的第" + i + "条");
		}
		MoreSunActivity circle = openCircle();
		// Row 0 is the newest post, so the screen opened belongs to the member who just posted.
		BlogDescActivity desc = openPost(circle, blogList(circle), 0);
		desc.findViewById(R.id.name_frame).performClick();
		PersonalBlogActivity member = start(desc, PersonalBlogActivity.class);
		assertEquals(nick("wangfang"), text(member.getWindow().getDecorView(), R.id.nick_name));
		ListView list = blogList(member);
		waitFor(() -> rows(list) == 20);
		assertEquals(1, list.getFooterViewsCount());
		loadAll(list);
		// At least the 21 new posts plus that member's rows in the blogs table.
		assertTrue(rows(list) >= 22);
		for (int i = 0; i < rows(list); i++) {
			assertEquals(nick("wangfang"), blog(list, i).getNickName());
			assertTrue("newest first, no repeats", i == 0 || id(list, i) < id(list, i - 1));
		}
		// row returns the member's first row in the table, which the newest-first list must show
		// last.
		assertEquals("ending with the oldest", row("blogs", "user", "wangfang").get("text"), blog(list, rows(list) - 1).getContent());
	}

	@Test
	public void aMembersNextPageJoinsTheListOnTheMainThread() throws InterruptedException {
		for (int i = 0; i < 21; i++) {
			post("wangfang", "王芳的又一条" + i);
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PersonalBlogActivity.class)
				.putExtra("nickName", nick("wangfang")).putExtra("mobileNumber", "wangfang");
		PersonalBlogActivity member = Robolectric.buildActivity(PersonalBlogActivity.class, it).setup().get();
		ListView list = blogList(member);
		waitFor(() -> rows(list) == 20);
		int shown = list.getAdapter().getCount();
		list.getAdapter().getView(shown - 1, null, list).findViewById(R.id.loadMoreButton).performClick();
		// the next page is read on another thread (the stand-in answers in milliseconds), and while
		// the main thread is busy the list keeps the rows it was told of
		long end = System.currentTimeMillis() + 2000;
		while (list.getAdapter().getCount() == shown && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("the rows the list was told of, until the main thread takes the page", shown, list.getAdapter().getCount());
		waitFor(() -> rows(list) > 20);
	}

	@Test
	public void profileSettingsLoadedEditedSavedAndLoadedAgain() throws IOException {
		Map<String, String> me = row("users", "username", "zhangsan");
		// The profile as it stood before editing, sent back in the finally block.
		BlogSettingEntity before = profile();
		try {
			MoreActivity more = openMore();
			more.findViewById(R.id.blog_set).performClick();
			BlogSetActivity set = start(more, BlogSetActivity.class);
			View v = set.getWindow().getDecorView();
			waitFor(() -> !text(v, R.id.user_name).isEmpty());
			assertEquals(me.get("mobile"), text(v, R.id.user_name));
			assertEquals(me.get("nickname"), text(v, R.id.user_nick));
			assertEquals(row("categories", "id", me.get("cate_id")).get("name"), text(v, R.id.user_category));
			assertEquals(me.get("sex"), text(v, R.id.user_sex));
			assertEquals(me.get("tel"), text(v, R.id.user_home_tel));
			assertEquals(me.get("email"), text(v, R.id.user_email));
			// The expected width comes from downloading the current head picture directly.
			int photoWidth = ImageIO.read(new URL(before.getHeadUrl())).getWidth();
			waitFor(() -> width((ImageView) set.findViewById(R.id.user_icon)) == photoWidth);

			edit(set, R.id.user_nick, "三哥");
			edit(set, R.id.user_home_tel, "010-12345678");
			edit(set, R.id.user_email, "san@example.com");
			set.findViewById(R.id.user_category).performClick();
			ListView cates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
			List<String> names = categories();
			// The dialog must offer exactly the profile's categories, those of section 2.
			assertEquals(names.size(), cates.getAdapter().getCount());
			cates.getAdapter().getView(2, null, cates).performClick();
			assertEquals(names.get(2), text(v, R.id.user_category));
			set.findViewById(R.id.user_sex).performClick();
			// In the sex dialog the negative button picks the second choice; the idle call runs
			// the posted updates before the assert.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("女", text(v, R.id.user_sex));
			// a photo from the gallery
			set.findViewById(R.id.user_icon).performClick();
			// In the photo dialog the negative button opens the gallery, as the GET_CONTENT action
			// below confirms; the positive one opens the camera.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/head.png"), 600, 600);
			shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(photo.getPath())));
			set.findViewById(R.id.save_blog).performClick();
			waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
			// The toast can come before the server stores the new photo, so the test waits until
			// the stored head URL changes.
			waitFor(() -> !before.getHeadUrl().equals(profile().getHeadUrl()));

			more.findViewById(R.id.blog_set).performClick();
			BlogSetActivity again = start(more, BlogSetActivity.class);
			View w = again.getWindow().getDecorView();
			waitFor(() -> !text(w, R.id.user_name).isEmpty());
			assertEquals("三哥", text(w, R.id.user_nick));
			assertEquals(names.get(2), text(w, R.id.user_category));
			assertEquals("女", text(w, R.id.user_sex));
			assertEquals("010-12345678", text(w, R.id.user_home_tel));
			assertEquals("san@example.com", text(w, R.id.user_email));
			// the uploaded photo: the picked one scaled to 440 pixels wide
			waitFor(() -> width((ImageView) again.findViewById(R.id.user_icon)) == 440);
		} finally {
			// The snapshot's selected category is copied into its category id before the snapshot
			// is sent back.
			before.setCategoryId(before.getSelected());
			postXml(R.string.mainurl4, new BlogSettingParse(before).getSendXML()); // the other tests read zhangsan as users.tsv has him
		}
	}

	@Test
	public void aHeadPhotoFromAProviderWithoutAFilePath() {
		BlogSetActivity set = Robolectric.buildActivity(BlogSetActivity.class).setup().get();
		View v = set.getWindow().getDecorView();
		waitFor(() -> !text(v, R.id.user_name).isEmpty());
		for (Uri picked : CloudStandIn.picks()) {
			set.findViewById(R.id.user_icon).performClick();
			// The negative button leads to the gallery picker, as in the settings test.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
			// None of the three picks may close the screen.
			assertFalse(set.isFinishing());
		}
	}

	@Test
	public void aHeadPhotoTakenWhileTheScreenWasRecreated() throws IOException {
		BlogSettingEntity before = profile();
		ActivityController<BlogSetActivity> screen = Robolectric.buildActivity(BlogSetActivity.class).setup();
		waitFor(() -> !text(screen.get(), R.id.user_name).isEmpty());
		screen.get().findViewById(R.id.user_icon).performClick();
		// The positive button in the photo dialog leads to the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		image(new File(MediaStoreStandIn.path((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 600, 600);
		// the system drops the screen while the camera app is open, and brings it back for the result
		screen.recreate();
		BlogSetActivity set = screen.get();
		// The new instance never started the camera, so the old request code is used; the saved
		// photo must then still be uploaded on save.
		shadowOf(set).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		waitFor(() -> !text(set, R.id.user_name).isEmpty());
		set.findViewById(R.id.save_blog).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !before.getHeadUrl().equals(profile().getHeadUrl()));
	}

	@Test
	public void onMobileDataTheProfileLoadsWithItsPhoto() throws IOException {
		BlogSettingEntity me = profile();
		MoreActivity more = openMore();
		// mobile data whose network info has no extra info
		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the type name directly, so the network reports itself as mobile while its extra
		// info stays empty.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		more.findViewById(R.id.blog_set).performClick();
		BlogSetActivity set = start(more, BlogSetActivity.class);
		View v = set.getWindow().getDecorView();
		waitFor(() -> !text(v, R.id.user_name).isEmpty());
		assertEquals(user("zhangsan").get("mobile"), text(v, R.id.user_name));
		int photoWidth = ImageIO.read(new URL(me.getHeadUrl())).getWidth();
		waitFor(() -> width((ImageView) set.findViewById(R.id.user_icon)) == photoWidth);
	}

	@Test
	public void severalPicturesEachComeFromTheirOwnAddress() {
		String large = "http://portal-server.example/files/head_zhangsan.png";
		String small = "http://portal-server.example/files/s_head_lisi.png";
		Map<String, Integer> widths = new HashMap<String, Integer>();
		String[][] failed = { null };
		// Two ids with different addresses while execute is given only the first, so each id must
		// still get the picture at its own address.
		new NetTaskDownImage(new String[][] { { "zhangsan", large }, { "lisi", small } }, new NetTaskDownImageResultInterface() {
			@Override
			public void netTaskDownImageSuccessInterface(String id, Bitmap bitmap) {
				widths.put(id, bitmap == null ? 0 : bitmap.getWidth());
			}

			@Override
			public void netTaskDownImageFailInterface(String[] ids) {
				failed[0] = ids;
			}
		}, RuntimeEnvironment.getApplication(), false).execute(large);
		// The fail callback is the signal that all downloads are done; an empty array means none
		// failed.
		waitFor(() -> failed[0] != null);
		assertEquals(0, failed[0].length);
		// 120 and 66 are the two files' widths, so a picture taken from the wrong address would
		// show here.
		assertEquals(Integer.valueOf(120), widths.get("zhangsan"));
		assertEquals(Integer.valueOf(66), widths.get("lisi"));
	}

	@Test
	public void rulesLoginTextLimitsAndWrongPassword() {
		// logged out, the circle and the profile settings open the login screen first
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
		Constants.password = "";
		MoreActivity more = openMore();
		more.findViewById(R.id.blog_set).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// View id 5 is the circle's item on More, as openCircle also uses.
		more.findViewById(5).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.login_number)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.isFinishing());
		// The login screen's result comes back as RESULT_CANCELED, and the next started screen
		// must still be the circle.
		shadowOf(more).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
		MoreSunActivity circle = start(more, MoreSunActivity.class);
		ListView list = blogList(circle);
		waitFor(() -> rows(list) > 0);

		// a post needs text, and keeps to 140 characters
		circle.findViewById(R.id.write_blog).performClick();
		BlogWriteActivity write = start(circle, BlogWriteActivity.class);
		write.findViewById(R.id.publish_blog_btn).performClick();
		assertEquals("请输入要发表的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		// 139 characters plus two more make 141; the field keeps 140 and the counter shows 0 left.
		type(write, new String(new char[139]).replace('\0', '好') + "多余");
		assertEquals(140, ((TextView) write.findViewById(R.id.publish_edit)).getText().length());
		assertEquals("0", text(write.getWindow().getDecorView(), R.id.edit_limit));

		// a comment needs text
		BlogDescActivity desc = openPost(circle, list, 0);
		desc.findViewById(R.id.reply_blog).performClick();
		BlogWriteActivity reply = start(desc, BlogWriteActivity.class);
		reply.findViewById(R.id.publish_blog_btn).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());

		// a wrong password: no posts and no load-more row
		Constants.password = MD5Util.StringToMD5("654321");
		ListView none = blogList(openCircle());
		assertEquals(0, rows(none));
		assertEquals(0, none.getFooterViewsCount());
	}

	// ------------------------------------------------------------------ helpers

	/** Taps the row and opens the post as the list does. */
	private static BlogDescActivity openPost(Activity from, ListView list, int at) {
		// The row position doubles as the item id for the click.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		return start(from, BlogDescActivity.class);
	}

	/** Opens the post as a list does, straight from its BlogInfo (nothing downloaded before). */
	private static BlogDescActivity openPost(BlogInfo b) {
		// The post is passed under the "BlogInfo" extra.
		return Robolectric.buildActivity(BlogDescActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BlogDescActivity.class).putExtra("BlogInfo", b)).setup().get();
	}

	/** The post's own part above its comments. */
	private static View header(BlogDescActivity desc) {
		ListView replies = (ListView) desc.findViewById(R.id.blog_replay_list);
		return replies.getAdapter().getView(0, null, replies);
	}

	/** The first post of blogs.tsv with a picture. */
	private static Map<String, String> firstWithPicture() {
		for (Map<String, String> r : data("blogs")) {
			if (!r.get("media").isEmpty()) {
				return r;
			}
		}
		// Fails the test if the blogs table has no row with a picture.
		throw new AssertionError("no post with a picture");
	}

	/** The post with this id as the stand-in lists it, read with the app's parser. */
	private static BlogInfo blogInfo(String id) {
		BlogsParseEntity e = new BlogsParseEntity();
		// Requests the list with content_id one above the id, so the first item must be the post
		// itself: id 7 sends "8" and expects post 7 first.
		new BlogListParse().parserXML(ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGLIST, new ArrayList<String>(Arrays.asList("userName", "password", "content_id")),
				new ArrayList<String>(Arrays.asList(Constants.mobileNumber, Constants.password, String.valueOf(Integer.parseInt(id) + 1)))), e);
		BlogInfo b = e.getBlogInfoList().get(0);
		assertEquals(id, b.getContentID());
		return b;
	}

	/** The write screen as the circle opens it (mode 1, a new post). */
	private static Intent writeIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), BlogWriteActivity.class).putExtra("blogMode", 1);
	}

	/** The newest post as the stand-in lists it now, read with the app's parser. */
	private static BlogInfo newest() {
		BlogsParseEntity e = new BlogsParseEntity();
		new BlogListParse().parserXML(ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGLIST, new ArrayList<String>(Arrays.asList("userName", "password", "content_id")),
				new ArrayList<String>(Arrays.asList(Constants.mobileNumber, Constants.password, "-1"))), e);
		return e.getBlogInfoList().get(0);
	}

	/** The logged-in member's profile as the stand-in has it now (11.1). */
	private static BlogSettingEntity profile() {
		BlogSettingParse p = new BlogSettingParse();
		// The request comes from the parser's own getSendXML, and the reply is read back with the
		// same parser.
		return (BlogSettingEntity) p.parser(postXml(R.string.mainurl4, p.getSendXML()));
	}

	private static int width(ImageView v) {
		// Gives 0 while no bitmap drawable is set, so waiting for a width also waits for the
		// download.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** The profile's categories: those of the companies' section (2). */
	private static List<String> categories() {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> c : data("categories")) {
			// Only rows of section "2" count as profile categories.
			if (c.get("section").equals("2")) {
				names.add(c.get("name"));
			}
		}
		return names;
	}

	/** Taps a field, types into its dialog and confirms. */
	private static void edit(Activity a, int field, String value) {
		a.findViewById(field).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the updates the confirm button posted, so the field shows the new value before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(value, ((TextView) a.findViewById(field)).getText().toString());
	}

	/**
	 * The system's media store as far as the app meets it: a camera's file:// output is scanned into
	 * a content Uri (Intent.migrateExtraStreamToClipData, for targetSdkVersion 16), and a picked
	 * picture's Uri names its file in the _data column.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static and never cleared, so it grows across all tests in the JVM; the Uri number is the
		 * 1-based index, e.g. the first file is .../media/1 and path maps that back to
		 * files.get(0).
		 */
		private static final List<String> files = new ArrayList<String>();

		static Uri add(String path) {
			files.add(path);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		static String path(Uri uri) {
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Registers the path given as arg and returns its new content Uri under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the _data column, holding the file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path(uri) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A documents or cloud provider as the system picker may hand its pictures over: a row with
	 * a display name but no file path (no _data column), or no row; and an authority that answers
	 * no cursor at all.
	 */
	public static class CloudStandIn extends ContentProvider {

		/** The picks: no path column, no row, no cursor. */
		static List<Uri> picks() {
			// Registers the provider on each call, so the picks resolve in whichever test asks.
			Robolectric.setupContentProvider(CloudStandIn.class, "com.example.cloud.documents");
			return Arrays.asList(Uri.parse("content://com.example.cloud.documents/document/photo"),
					Uri.parse("content://com.example.cloud.documents/document/gone"), Uri.parse("content://com.example.nobody/document/photo"));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// "gone" gives a cursor with the requested columns but no rows.
			if (uri.getLastPathSegment().equals("gone")) {
				return new MatrixCursor(projection);
			}
			// Offers only a display name column, so no file path can be found.
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "photo.jpg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types the text at the cursor, one character at a time. */
	private static void type(Activity a, String s) {
		TextView edit = (TextView) a.findViewById(R.id.publish_edit);
		for (char c : s.toCharArray()) {
			Editable e = (Editable) edit.getText();
			// A negative selection start means no cursor, so the character is appended at the end.
			int at = edit.getSelectionStart() < 0 ? e.length() : edit.getSelectionStart();
			// Editable.insert passes through the field's input filters and text watchers, so the
			// length limit and the counter react as to typing.
			e.insert(at, String.valueOf(c));
		}
	}

	private static int count(List<Map<String, String>> rows, String column, String value) {
		int n = 0;
		for (Map<String, String> r : rows) {
			n += r.get(column).equals(value) ? 1 : 0;
		}
		return n;
	}

	/** A post sent straight to the stand-in, as the member would from another phone. */
	private static void post(String user, String text) {
		// The send endpoint answers "0" when the post is stored.
		assertEquals("0", ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGSEND, new ArrayList<String>(Arrays.asList("email", "content_body")),
				new ArrayList<String>(Arrays.asList(user, text))));
	}

	/** A picture file of the given size, as a camera or the gallery leaves it. */
	private static File image(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Fills the top-left quarter, so the picture has content rather than one flat colour.
		img.getGraphics().fillRect(0, 0, w / 2, h / 2);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Opens channel 5 as the app does: More (the channels of raw/info), then the circle's item. */
	private static MoreSunActivity openCircle() {
		MoreActivity more = openMore();
		more.findViewById(5).performClick();
		MoreSunActivity sun = start(more, MoreSunActivity.class);
		// The list gets its adapter only after the first page arrives.
		waitFor(() -> blogList(sun).getAdapter() != null);
		return sun;
	}

	private static ListView blogList(Activity a) {
		return (ListView) a.findViewById(R.id.blog_list);
	}

	private static int rows(ListView list) {
		// The load-more footer is not a post, so it is left out of the count.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static BlogInfo blog(ListView list, int i) {
		return (BlogInfo) list.getItemAtPosition(i);
	}

	private static int id(ListView list, int i) {
		return Integer.parseInt(blog(list, i).getContentID());
	}

	/** Taps "load more" until the list has no load-more row. */
	private static void loadAll(ListView list) {
		// Each pass must add rows, so a page that adds nothing makes the waitFor below fail.
		while (list.getFooterViewsCount() > 0) {
			int before = rows(list);
			// The footer is the adapter's last position.
			View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			footer.findViewById(R.id.loadMoreButton).performClick();
			waitFor(() -> rows(list) > before);
		}
	}
}
