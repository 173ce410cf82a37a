package com.zalrorix.portals_package1376.adpater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 好友列表适配器。The friends page has no data source yet, so the list is empty.
 */
public class FriendListAdapter extends BaseAdapter {
	public FriendListAdapter(Activity activity) {
	}

	@Override
	public int getCount() {
		// Always empty, so the list never calls getView, which may return the view as given.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
