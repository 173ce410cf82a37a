/*
 * Fills one list row per BlogInfo and keeps each row's child views in a ViewHolder so recycled
 * rows skip the lookups. Avatar and attached images go through setImage. setImage looks first in a
 * soft-reference memory cache keyed by cache file name, then in the cache directory, and otherwise
 * starts one download per URL. The imgBack callback stores the downloaded bitmap under the task's
 * tag and notifies the adapter field, so getView runs again and can find the bitmap in memory.
 * Replacing the data with setBlogInfoList does not refresh the list by itself.
 */
package com.zalrorix.portals_package1376.adpater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 微博列表适配器：第i行显示列表中的第i条微博，行的内容与微博详情页的头部一致
 */
public class BlogHomeListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read the label strings and start downloads.
	 */
	private Activity activity = null;
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private ArrayList<BlogInfo> blogInfoList = null;
	/** 图片下载完成后刷新的适配器 */
	private BlogHomeListAdapter adapter = this;
	// 图片缓存，与详情页共用目录
	private FileManager blogHomeImgFM = new FileManager("portals_package1376/blog/home");
	/**
	 * Keyed by cache file name, not URL. Because these are soft references, the system can reclaim
	 * bitmaps under memory pressure, and setImage then rereads them from the file.
	 */
	private HashMap<String, SoftReference<Bitmap>> imgCache = new HashMap<String, SoftReference<Bitmap>>();
	/** 已请求下载的图片地址，以防重复下载 */
	private HashSet<String> requestedUrls = new HashSet<String>();

	public BlogHomeListAdapter(Activity activity, ArrayList<BlogInfo> blogInfoList) {
		this.activity = activity;
		this.blogInfoList = blogInfoList;
	}

	/**
	 * Sets which adapter imgBack notifies after a download; by default that is this adapter.
	 */
	public void setAdapter(BlogHomeListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do that for the new entries to
	 * appear.
	 */
	public void setBlogInfoList(ArrayList<BlogInfo> blogInfoList) {
		this.blogInfoList = blogInfoList;
	}

	@Override
	public int getCount() {
		return blogInfoList == null ? 0 : blogInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return blogInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids shift when the list is replaced or reordered.
		return position;
	}

	/**
	 * Holds the row's child views so that a recycled row needs no findViewById calls.
	 */
	static class ViewHolder {
		ImageView userIcon;
		TextView nickName;
		ImageView userLevel;
		TextView publishContent;
		ImageView publishImg;
		LinearLayout referFrame;
		TextView referOtherBlog;
		ImageView referPublishImg;
		TextView publishDate;
		TextView publishFrom;
		TextView referTimes;
		TextView replyTimes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.blog_home_list_item, null);
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.userLevel = (ImageView) convertView.findViewById(R.id.user_level);
			holder.publishContent = (TextView) convertView.findViewById(R.id.publish_content);
			holder.publishImg = (ImageView) convertView.findViewById(R.id.publish_img);
			holder.referFrame = (LinearLayout) convertView.findViewById(R.id.refer_frame);
			holder.referOtherBlog = (TextView) convertView.findViewById(R.id.refer_other_blog);
			holder.referPublishImg = (ImageView) convertView.findViewById(R.id.refer_publish_img);
			holder.publishDate = (TextView) convertView.findViewById(R.id.publish_date);
			holder.publishFrom = (TextView) convertView.findViewById(R.id.publish_from);
			holder.referTimes = (TextView) convertView.findViewById(R.id.refer_times);
			holder.replyTimes = (TextView) convertView.findViewById(R.id.reply_times);
			// The holder is stored as the tag so that the else branch can take it back from a
			// recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each view below is set on every call, in every branch of each test, because a recycled
		// row still shows the values of the entry it last held.
		BlogInfo blogInfo = blogInfoList.get(position);

		// 头像，没有头像地址时用默认头像
		if (isBlank(blogInfo.getUserPic())) {
			holder.userIcon.setImageResource(R.drawable.user_icon);
		} else {
			// The default avatar shows until the image loads, so a recycled row does not keep the
			// previous user's picture.
			setImage(holder.userIcon, blogInfo.getUserPic(), R.drawable.user_icon);
		}
		holder.nickName.setText(blogInfo.getNickName());
		// Only "person" and "enter" have a badge; other levels show none.
		if ("person".equals(blogInfo.getVip_level())) {
			holder.userLevel.setImageResource(R.drawable.v_orange);
			holder.userLevel.setVisibility(View.VISIBLE);
		} else if ("enter".equals(blogInfo.getVip_level())) {
			holder.userLevel.setImageResource(R.drawable.v_blue);
			holder.userLevel.setVisibility(View.VISIBLE);
		} else {
			holder.userLevel.setVisibility(View.GONE);
		}
		holder.publishContent.setText(blogInfo.getContent());
		// 微博图片，地址是服务器附件目录下的相对路径
		if (isBlank(blogInfo.getUrl())) {
			holder.publishImg.setVisibility(View.GONE);
		} else {
			holder.publishImg.setVisibility(View.VISIBLE);
			// A url of a/b.jpg loads SERVER_IP_BLOGATTACH followed by a/b.jpg. A default of 0
			// leaves the view empty until the image arrives.
			setImage(holder.publishImg, Constants.SERVER_IP_BLOGATTACH + blogInfo.getUrl(), 0);
		}
		// 根据ReferContentID是否为空来界定是否存在引用
		if (!isBlank(blogInfo.getReferContentID())) {
			holder.referFrame.setVisibility(View.VISIBLE);
			// A null nickname becomes empty and gives "@:". The prefix is built as its own string
			// so its length marks where the blue span ends.
			String referUserName = "@" + trim(blogInfo.getReferNickName()) + ":";
			SpannableString ss = new SpannableString(referUserName + trim(blogInfo.getReferContent()));
			// For nickname amy the prefix "@amy:" has length 5, so characters 0 to 4 turn blue and
			// the quoted text keeps the default colour.
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, referUserName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.referOtherBlog.setVisibility(View.VISIBLE);
			holder.referOtherBlog.setText(ss);
			if (isBlank(blogInfo.getReferUrl())) {
				holder.referPublishImg.setVisibility(View.GONE);
			} else {
				holder.referPublishImg.setVisibility(View.VISIBLE);
				setImage(holder.referPublishImg, Constants.SERVER_IP_BLOGATTACH + blogInfo.getReferUrl(), 0);
			}
		} else {
			holder.referFrame.setVisibility(View.GONE);
		}
		holder.publishDate.setText(blogInfo.getPublishDate());
		// Each label is a string resource followed by the raw value, so an empty value shows the
		// label alone.
		holder.publishFrom.setText(activity.getString(R.string.from) + blogInfo.getPublishType());
		holder.referTimes.setText(activity.getString(R.string.referstr) + blogInfo.getReferTimes());
		holder.replyTimes.setText(activity.getString(R.string.replystr) + blogInfo.getReplyTimes());
		return convertView;
	}

	private static boolean isBlank(String s) {
		// Whitespace-only strings count as blank, so a URL of spaces shows no image and starts no
		// download.
		return s == null || s.trim().equals("");
	}

	private static String trim(String s) {
		// Null becomes an empty string so that concatenation never prints "null".
		return s == null ? "" : s.trim();
	}

	/**
	 * Shows the image at url: from memory, else from the cache file, else downloads it once and
	 * refreshes the list when it arrives. Until then the row shows defaultRes (0 for nothing).
	 */
	private void setImage(ImageView iv, String url, int defaultRes) {
		// The file name derived from url is the key for both the memory cache and the file on
		// disk.
		String fileName = blogHomeImgFM.getFileName(url);
		SoftReference<Bitmap> ref = imgCache.get(fileName);
		// A cleared soft reference gives null here and falls through to the disk check.
		Bitmap bitmap = ref != null ? ref.get() : null;
		if (bitmap == null) {
			String path = blogHomeImgFM.getDirPath() + "/" + fileName;
			if (new File(path).exists()) {
				// If the file fails to decode, bitmap stays null, nothing is cached and the row
				// shows the default. Because the file exists, no download is tried either.
				bitmap = Constants.getLoacalBitmap(path);
				if (bitmap != null) {
					imgCache.put(fileName, new SoftReference<Bitmap>(bitmap));
				}
			} else if (!requestedUrls.contains(url)) {
				requestedUrls.add(url);
				List<NetTask> netTasks = new ArrayList<NetTask>(1);
				// imgBack caches the result under the task's tag, which must match this fileName
				// for setImage to find the bitmap later.
				netTasks.add(new NewsImageBack(fileName, url, null, blogHomeImgFM));
				// The bitmap comes back through imgBack, not as a return value, so the row shows
				// the default until the list is redrawn.
				new MultiNetConnection(imgBack, netTasks, activity).execute("");
			}
		}
		// A bitmap from memory or disk shows at once. Otherwise the row shows defaultRes, or
		// nothing when it is 0, which also clears any image left on a recycled row.
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else if (defaultRes != 0) {
			iv.setImageResource(defaultRes);
		} else {
			iv.setImageDrawable(null);
		}
	}

	private MultiNetResultInterface imgBack = new MultiNetResultInterface() {
		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			// A null task or null result is ignored and triggers no redraw.
			if (successTask != null && successTask.getResult() != null) {
				// The tag is the cache file name, the key setImage looks up.
				imgCache.put(successTask.getTag().toString(), new SoftReference<Bitmap>(
						(Bitmap) successTask.getResult()));
				// The redraw calls getView again, and setImage then finds the bitmap in imgCache.
				adapter.notifyDataSetChanged();
			}
		}

		// Failures are ignored. The URL stays in requestedUrls, so its rows keep the default
		// image.
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {
		}
	};
}
