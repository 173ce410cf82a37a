/*
 * Shows each comment of a microblog as a row with the author, date and text, taken in order from a
 * list of BlogInfo. A recycled convertView is reused, but its three text views are looked up again
 * on every call.
 */
package com.zalrorix.portals_package1376.adpater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;

import java.util.ArrayList;

/**
 * 微博评论列表适配器：评论人、时间、内容
 */
public class BlogReplyListAdapter extends BaseAdapter {
	private Activity activity = null;
	private ArrayList<BlogInfo> commentList = null;

	public BlogReplyListAdapter(Activity activity, ArrayList<BlogInfo> commentList) {
		this.activity = activity;
		this.commentList = commentList;
	}

	/**
	 * Does not notify the list, so call notifyDataSetChanged after replacing it.
	 */
	public void setCommentList(ArrayList<BlogInfo> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.blog_desc_reply_list_item, null);
		}
		BlogInfo comment = commentList.get(position);
		// 昵称为空时显示用户名
		String name = comment.getNickName();
		// A nickname that is null or only spaces falls back to the user name, which is shown as it
		// is, even when empty.
		if (name == null || name.trim().equals("")) {
			name = comment.getUserName();
		}
		((TextView) convertView.findViewById(R.id.user_name)).setText(name);
		((TextView) convertView.findViewById(R.id.reply_date)).setText(comment.getPublishDate());
		((TextView) convertView.findViewById(R.id.reply_content)).setText(comment.getContent());
		return convertView;
	}
}
