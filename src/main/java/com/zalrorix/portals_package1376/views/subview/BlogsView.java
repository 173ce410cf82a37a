/*
 * Shows a paged blog list with a "load more" footer. loadView inflates the layout once, then
 * initView wires the list, the footer button and item clicks, and fetches the first page.
 * refreshBlog posts the stored credentials and a content id to the blog list address on an
 * AsyncTask, parses the XML reply into BlogInfo items and a total count, then messages
 * refreshHandler. The handler, on the main thread, appends or replaces the list, updates the
 * adapter and shows the footer while more pages remain. isLoading and pageNum are shared between
 * the button, the task and the handler.
 */
package com.zalrorix.portals_package1376.views.subview;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.adpater.BlogHomeListAdapter;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.parse.blog.BlogListParse;
import com.zalrorix.portals_package1376.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package1376.utils.ZakiUtil;
import com.zalrorix.portals_package1376.views.sonviews.BlogDescActivity;

import java.util.ArrayList;

public class BlogsView extends SubBaseView{
	private Activity activity = null;
	private  ArrayList<BlogInfo> blogInfoList=new ArrayList<BlogInfo>();
	private  boolean isLoading =false;
	private ListView blogLv = null;
	private BlogHomeListAdapter homeBlogListAdapter;
	private MyProgressDialog  myProgressDialog = null;
	/**
	 * One-based page counter; reset on refresh and increased before each load-more.
	 */
	private int pageNum = 1;
    private View   loadMoreView;
    private Button loadMoreButton;
    /**
     * Total number of blogs reported by the server; keeps its last value when the reply's count
     * does not parse.
     */
    private int count=0;
    
    public BlogsView(Activity activity){
    	this.activity = activity;
    }
    
	public SubBaseView loadView() {
		// Later calls reuse the inflated view, so the first page is fetched only once.
		if(mainView==null){
			mainView = activity.getLayoutInflater().inflate(R.layout.blog_list, null);
			initView();
		}
		return this;
	}

	
	/**
	 * Page size used only to decide whether the footer is shown.
	 */
	private    final int Max_Number = 20;
	
	private void initView(){
		blogLv = (ListView)mainView.findViewById(R.id.blog_list);
		homeBlogListAdapter = new BlogHomeListAdapter(activity,blogInfoList);
		homeBlogListAdapter.setAdapter(homeBlogListAdapter);
		
		loadMoreView = activity.getLayoutInflater().inflate(R.layout.loadmore,null);  
		loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton); 
		
		loadMoreButton.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                		// Ignores taps while a page is loading; the handler clears isLoading when
                		// the reply arrives.
                		if(!isLoading){
                			isLoading=true;
                			pageNum++;
                			// The last loaded item's content id is sent so the server returns the
                			// items after it.
                			refreshBlog(blogInfoList.get(blogInfoList.size()-1).getContentID(),true);
                		}
            }  
        });  
		
		blogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no items loaded, a tap refetches the first page instead of opening a detail
				// screen.
				if(blogInfoList.size()>0){
		    		Intent it = new Intent(activity,BlogDescActivity.class);
		    		it.putExtra("BlogInfo", blogInfoList.get(position));
		    		activity.startActivity(it);
				}else{
					refreshBlog("-1",false);
				}
			}
		});
		
		// Initial load uses content id "-1" as the first-page request.
		refreshBlog("-1",false);
	}
	
	
	public void refreshBlog(final String contentId,final boolean isMore) {
		if(!isMore){
			this.pageNum = 1;// 刷新从第一页重新计页
		}
		if(myProgressDialog==null){
			myProgressDialog = new MyProgressDialog(activity,activity.getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(null);
		try{
			new AsyncTask<String, Void, Integer>(){
				@Override
				protected Integer doInBackground(String... params) {
					ArrayList<String> arrParamName = new ArrayList<String>();
					arrParamName.add("userName");
					arrParamName.add("password");
					arrParamName.add("content_id");
					ArrayList<String> arrParamValue = new ArrayList<String>();
					arrParamValue.add(Constants.mobileNumber);
					arrParamValue.add(Constants.password);
					arrParamValue.add(contentId);

					String strRsp = ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGLIST, arrParamName,arrParamValue);

					BlogsParseEntity parseEntity = new BlogsParseEntity();
					BlogListParse listParse = new BlogListParse();
					listParse.parserXML(strRsp, parseEntity);
					ArrayList<BlogInfo> listBlogs = (ArrayList<BlogInfo>) parseEntity.getBlogInfoList();
					try{
						count = Integer.parseInt(parseEntity.getCount());
					}catch(NumberFormatException ex){
						ex.printStackTrace();
					}
					if(listBlogs!=null && listBlogs.size()>0){
						Message msg = refreshHandler.obtainMessage();
						if(isMore){
							// Parsed into a list of its own; the handler adds it to the adapter's
							// list on the main thread.
							msg.obj = listBlogs;
						}else{
							// A refresh replaces the list; msg.obj stays null so the handler hands
							// this new list to the adapter.
							blogInfoList = listBlogs;
						}
						msg.what = COMM_BLOG_LIST_REFRESH;
						msg.sendToTarget();
						myProgressDialog.closeProgressDialog();
					}else{
						// An empty reply still sends the message so the handler clears isLoading
						// and recomputes the footer.
						Message msg = refreshHandler.obtainMessage();
						msg.what = COMM_BLOG_LIST_REFRESH;
						msg.sendToTarget();
						myProgressDialog.closeProgressDialog();
					}
					return 0;
				}
			}.execute("");
		}catch(Exception ex){
			ex.printStackTrace();
			myProgressDialog.closeProgressDialog();
		}
	}
	
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == COMM_BLOG_LIST_REFRESH){
				if(msg.obj != null){
					blogInfoList.addAll((ArrayList<BlogInfo>) msg.obj);
				}
				homeBlogListAdapter.setBlogInfoList(blogInfoList);
				// The footer is removed before the check below so at most one copy is attached.
				if(blogLv.getFooterViewsCount()!=0){
					blogLv.removeFooterView(loadMoreView);
				}
				// Example: count 45 on page 2 gives 45 - 40 = 5, so the footer stays; on page 3 it
				// is 45 - 60, so it is removed.
				if(count-pageNum*Max_Number>0){
					blogLv.addFooterView(loadMoreView);
				}
				isLoading=false;
				// The adapter is attached on the first reply, after the footer decision; later
				// replies only notify it.
				if(blogLv.getAdapter()==null){
					blogLv.setAdapter(homeBlogListAdapter);
				}else{
					homeBlogListAdapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	private final int COMM_BLOG_LIST_REFRESH=2;
	
}
