/*
 * Shows one user's blog posts in a paged list, fetched from the blog server by login name.
 * onCreate reads the nickname and mobile number from the launching Intent and requests the first
 * page. The load-more footer requests each later page, using the content ID of the last post shown
 * as the cursor. Each request parses the XML reply on a background thread and hands the new posts
 * to the main thread, where refreshHandler redraws the list, decides whether the footer stays and
 * clears isLoading.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.adpater.BlogHomeListAdapter;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.parse.blog.BlogListParse;
import com.zalrorix.portals_package1376.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package1376.utils.ZakiUtil;

import java.util.ArrayList;

/**
 * 个人博客活动列表
 */
public class PersonalBlogActivity extends Activity {

	private TextView nickNameView;				//昵称
	private ListView blogLv;
	private ArrayList<BlogInfo> blogInfoList = new ArrayList<BlogInfo>();
	private BlogHomeListAdapter adapter;
	private boolean isLoading = false;			//是否正在加载数据
	private MyProgressDialog myProgressDialog = null; // 网络等待提示框
	/**
	 * Number of pages requested so far; it feeds only the footer test in refreshHandler, while the
	 * server request itself is keyed by content ID.
	 */
	private int pageNum = 1;
	/**
	 * Total post count from the last reply; if the reply's count is not a number, the previous
	 * value is kept.
	 */
	private int count = 0;
	private View loadMoreView;					//加载更多部分
	private Button loadMoreButton;
	String nickName;
	String mobileNumber;
	private final int Max_Number = 20;
	/**
	 * 博客列表刷新
	 */
	private final int COMM_BLOG_LIST_REFRESH = 2;
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case COMM_BLOG_LIST_REFRESH: {
				Debug.out(blogInfoList.size());
				adapter.setBlogInfoList(blogInfoList);
				//如果加载更多显示未被消除，则移除footer显示加载更多
				if (blogLv.getFooterViewsCount() != 0)
					blogLv.removeFooterView(loadMoreView);
				//如果数据还有
				if (count - pageNum * Max_Number > 0) {
					// The footer stays while posts remain beyond the pages loaded. With count 45,
					// page 1 leaves 45 - 20 = 25 and page 2 leaves 5, so it shows; page 3 gives
					// -15 and it is left off. It is removed just above so it is never added twice.
					blogLv.addFooterView(loadMoreView);
				}
				// Clearing the flag here, after the list is updated, lets the footer button start
				// the next request.
				isLoading = false;
				// The adapter is attached on the first refresh; later refreshes only notify it.
				if (blogLv.getAdapter() == null)
					blogLv.setAdapter(adapter);
				else
					adapter.notifyDataSetChanged();
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalblog_list);

		initView();
		nickName = getIntent().getStringExtra("nickName");
		mobileNumber = getIntent().getStringExtra("mobileNumber");
		if(nickName!=null){
			nickNameView.setText(nickName);
		}
		// The first request sends "-1" as the content ID with isMore false, so its posts go to the
		// front of the list.
		netWork_personBlogs("-1", false);
	}

	private void initView() {
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nickNameView = (TextView) findViewById(R.id.nick_name);
		blogLv = (ListView) findViewById(R.id.blog_list);
		adapter = new BlogHomeListAdapter(this, blogInfoList);

		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLoading == false) {
					isLoading = true;
					pageNum++;
					// Advances the page counter and asks for posts after the last one shown; this
					// reads the last element, so the list must hold at least one post.
					netWork_personBlogs(
							blogInfoList.get(blogInfoList.size() - 1)
									.getContentID(), true);
				}
			}

		});
		blogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(PersonalBlogActivity.this,BlogDescActivity.class);
				it.putExtra("BlogInfo", blogInfoList.get(position));
				startActivity(it);
			}

		});

	}

	
	
	/**
	 *  网络请求活动列表
	 * @param contentId
	 * @param isMore 是否加载更多
	 */
	private void netWork_personBlogs(final String contentId, final boolean isMore) {
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		myProgressDialog.showProgressDialog(null);
		try {

			new AsyncTask<String, Void, Integer>() {
				protected Integer doInBackground(String... urls) {

					ArrayList<String> arrParamName = new ArrayList<String>();
					arrParamName.add("loginname");
					arrParamName.add("content_id");
					ArrayList<String> arrParamValue = new ArrayList<String>();
					arrParamValue.add(mobileNumber);
					// Names and values are matched by index, so loginname gets mobileNumber and
					// content_id gets contentId.
					arrParamValue.add(contentId);
					String strRsp = ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGBUDDYLIST,
			        		arrParamName,arrParamValue);
					BlogsParseEntity parseEntity = new BlogsParseEntity();			
					BlogListParse listParse = new BlogListParse();
					listParse.parserXML(strRsp, parseEntity);
					
					final ArrayList<BlogInfo> listBlogs = (ArrayList<BlogInfo>) parseEntity.getBlogInfoList();
					try{
						count = Integer.parseInt(parseEntity.getCount());
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
			        // An empty reply still sends the refresh message, so the footer is rechecked
			        // and isLoading is cleared.
			        if (listBlogs.size()<= 0){
						Message msg = refreshHandler.obtainMessage();
						msg.what = COMM_BLOG_LIST_REFRESH;
						msg.sendToTarget();
						myProgressDialog.closeProgressDialog();
			        	return 0;
			        }
					// The Runnable and the message go to the same handler queue in that order, so
					// the posts are inserted before the refresh reads blogInfoList.
					if (listBlogs != null && listBlogs.size() > 0) {
						// The adapter's list changes on the main thread only, before the refresh message.
						refreshHandler.post(new Runnable() {
							public void run() {
								int end = blogInfoList.size();// 下一页接在末尾，仍按新到旧排列
								// Walking the reply backwards while inserting at a fixed index
								// keeps the reply's order. With existing [X] and reply [A,B,C] in
								// more mode, end is 1 and the inserts give [X,C], [X,B,C], then
								// [X,A,B,C]. Otherwise each goes to index 0, giving [A,B,C,X].
								for (int i = listBlogs.size() - 1; i >= 0; i--) {
									BlogInfo tempBlog = listBlogs.get(i);
									if (tempBlog != null) {
										if (isMore)
											blogInfoList.add(end, tempBlog);
										else
											blogInfoList.add(0,tempBlog);
									}
								}
							}
						});
						Message msg = refreshHandler.obtainMessage();
						msg.what = COMM_BLOG_LIST_REFRESH;
						msg.sendToTarget();
					}
					myProgressDialog.closeProgressDialog();
					return 0;
				}

			}.execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
