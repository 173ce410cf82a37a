/*
 * Builds the friends screen: inflates the friend list layout, attaches FriendListAdapter to its
 * list view and wires the friend and category buttons to one shared listener. The listener tells
 * the buttons apart by view id.
 */
package com.zalrorix.portals_package1376.views.subview;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.adpater.FriendListAdapter;

public class FriendsView extends SubBaseView{
	private Activity activity = null;
	private FriendListAdapter mfriendListAdpater = null;

	public FriendsView(Activity activity){
		this.activity = activity;
	}

	public SubBaseView loadView() {
		// Unlike BlogsView, every call inflates and wires a fresh view.
		mainView = activity.getLayoutInflater().inflate(R.layout.friend_list, null);
		initView();
		return this;
	}

	private void initView(){
		Button friendBtn = (Button)mainView.findViewById(R.id.friend_btn);
		friendBtn.setOnClickListener(clickBtn);
		Button categoryBtn = (Button)mainView.findViewById(R.id.category_btn);
		categoryBtn.setOnClickListener(clickBtn);
		ListView friendLv = (ListView)mainView.findViewById(R.id.friend_list);
		mfriendListAdpater = new FriendListAdapter(activity);
		friendLv.setAdapter(mfriendListAdpater);
		friendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
	
	/**
	 * One listener serves both buttons, branching on the clicked view's id.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.friend_btn){
				
			}else if(v.getId()==R.id.category_btn){
				
			}
		}
	};
}
