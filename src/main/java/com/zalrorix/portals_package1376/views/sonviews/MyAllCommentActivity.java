/*
 * Lists the user's own comments, twenty per page, fetched through Constants.netWork with a
 * Yellow10_mycomment request. The first page is requested with an empty page number, and its
 * response goes to the back callback, which replaces evaList. Later pages are requested from
 * getView when the last row is bound and pageFlag contains "down". Those responses land in
 * backMore, which appends to the list. pageFlag and pageNum hold the paging state from the latest
 * response. Tapping a row opens a detail screen chosen by the comment's section ID; section "2"
 * first fetches enterprise data, and the enterprise callback then opens the yellow-page screen.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.parse.yellow10_mycomment.MyCommentEntity;
import com.zalrorix.portals_package1376.parse.yellow10_mycomment.Yellow10_mycomment;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.parse.yellow1_9.Evaluation;

import java.util.List;

/**
 * 我的评论界面
 *	
 */
public class MyAllCommentActivity extends Activity {
	/**
	 * Every initData call creates a new dialog and stores it here; each callback closes whichever
	 * dialog this field holds when its response arrives.
	 */
	private MyProgressDialog myProgressDialog = null;
	private ListView mListView = null;
	private ListAdapter mListAdapter = null;
	private List<Evaluation> evaList = null;
	private TextView noData;
	/**
	 * While this is empty, indexOf("down") returns -1, so no extra page is requested before the
	 * first response arrives.
	 */
	private String pageFlag = "";
	private String pageNum = "1";
	/** A next page is on its way: the last row asks for it once. */
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myall_comment);
		initView();
		// An empty page number asks for the first page, and false sends the response to back
		// rather than backMore.
		initData("", false);
	}
	/**
	 * 初始化UI
	 */
	private void initView(){
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noData = (TextView) findViewById(R.id.nodatatext);
		TextView title = (TextView) findViewById(R.id.titlestr);
		title.setText(getString(R.string.mycomment));
		mListView = (ListView) findViewById(R.id.list_view);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(clickItem);
	}
	private void initData(String pageNum , boolean isMore){
		myProgressDialog = new MyProgressDialog(this,getString(R.string.loading));
		// Arguments are the company id, the mobile number, the page number and a page size of
		// "20".
		Yellow10_mycomment baseParse = new Yellow10_mycomment(Constants.companyId, Constants.mobileNumber, pageNum, "20");
		// isMore picks the callback: backMore appends rows, back replaces the list.
		Constants.netWork(isMore ? backMore : back, baseParse, myProgressDialog, this);
	}
	/**
	 * 请求企业相关信息
	 * @param portalId 门户ID
	 * @param enterpriseId 企业ID
	 */
	private void netWork1_7(String portalId, String enterpriseId) {
		YellowParser1_7 baseParse = new YellowParser1_7(portalId, enterpriseId);
		// No new dialog is made here; the request reuses the one stored by the latest initData.
		Constants.netWork(enterprise, baseParse, myProgressDialog, this);
	}
	private NetTaskResultInterface back = new NetTaskResultInterface(){
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof MyCommentEntity) {
					MyCommentEntity entity = (MyCommentEntity) myBaseEntity;
					// The adapter reads this field directly, so replacing it and calling
					// notifyDataSetChanged is enough to show the new rows.
					evaList = entity.getEvaluationList();
					if(evaList != null && evaList.size() > 0){
						pageFlag = entity.getPageFlag();
						pageNum = entity.getPageNum();
						mListAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
					}else{
						mListView.setVisibility(View.GONE);
						noData.setText(R.string.no_mycomm);
						// Clearing the listener stops an earlier retry handler from firing on the
						// "no comments" text.
						noData.setOnClickListener(null);
					}
				}
			}else{
				// A null entity is treated as a network error, and the no-data text becomes a
				// retry button that asks for the first page again.
				mListView.setVisibility(View.GONE);
				noData.setText(R.string.neterror2);
				noData.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initData("", false);
					}
				});
			}
			// The dialog is closed on every path, including a response that is not a
			// MyCommentEntity.
			myProgressDialog.closeProgressDialog();
		}
	};
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (evaList != null && evaList.size() > 0) ? evaList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return evaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Binding the last row while more pages exist triggers the next request here, so
			// scrolling to the bottom is what loads more. A rebind of that row before the
			// response comes sends no second request.
			if(evaList != null && evaList.size() > 0){
				if(position == getCount() - 1 && pageFlag.indexOf("down") != -1 && !isLoading){
					String pageNo = "2";
					try{
						// The next page is pageNum plus one, so "3" gives "4"; a pageNum that
						// cannot be parsed falls back to "2".
						pageNo = (Integer.parseInt(pageNum) + 1) + "";
					}catch(Exception e){
					}
					isLoading = true;
					initData(pageNo, true);
				}
				View view = convertView;
				if(convertView == null){
					view = getLayoutInflater().inflate(R.layout.myallcomm_list_item, null);
				}
				TextView content = (TextView) view.findViewById(R.id.comm_content);
				content.setText(evaList.get(position).getPubContent());
				TextView title = (TextView) view.findViewById(R.id.comm_title);
				title.setText(evaList.get(position).getComTitle());
				return view;
			}
			return convertView;
		}
	}
	
	private NetTaskResultInterface backMore = new NetTaskResultInterface(){
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// The flag is cleared before anything is checked, so after a failed response, binding
			// the last row again sends a new request.
			isLoading = false;
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof MyCommentEntity) {
					MyCommentEntity entity = (MyCommentEntity) myBaseEntity;
					List<Evaluation> newEvaList = entity.getEvaluationList();
					for(int i = 0; i < newEvaList.size(); i++){
						// New rows are added in order onto the existing evaList object.
						evaList.add(newEvaList.get(i));
					}
					// A pageFlag without "down" stops any further page requests from getView.
					pageFlag = entity.getPageFlag();
					pageNum = entity.getPageNum();
					mListAdapter.notifyDataSetChanged();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	/**
	 * 企业详情数据
	 */
	private NetTaskResultInterface enterprise = new NetTaskResultInterface(){
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof EnterpriseIntro) {
					EnterpriseIntro entity = (EnterpriseIntro) myBaseEntity;
					Intent it = new Intent(MyAllCommentActivity.this,YelloPageActivity.class);
					// putExtra takes the entity only as a Serializable or Parcelable, so
					// EnterpriseIntro must be one of these.
					it.putExtra("enterpriseIntro", entity);
					startActivity(it);
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Section IDs are compared as strings; values other than "1" to "4" start nothing.
			String sectionId = evaList.get(position).getSectionID();
			if(sectionId.equals("1")){//头条
				Intent intent = new Intent(MyAllCommentActivity.this,
						NewsDetail.class);
				InformationItem newsEntity = new InformationItem();
				// Each detail item built here gets collection state "news", whatever its section.
				newsEntity.setCollectionState("news");
				newsEntity.setComment_url(evaList.get(position).getComment_url());
				newsEntity.setContent(evaList.get(position).getPubContent());
				newsEntity.setContent_url(evaList.get(position).getContent_url());
				newsEntity.setId(evaList.get(position).getId());
				newsEntity.setTitle(evaList.get(position).getComTitle());
				intent.putExtra("news", newsEntity);
				MyAllCommentActivity.this.startActivity(intent);
			}else if(sectionId.equals("2")){//黄页
				// No screen starts here; the enterprise callback opens it once the data arrives.
				netWork1_7(Constants.companyId, evaList.get(position).getId());
			}else if(sectionId.equals("3")){//机遇
				Intent intent = new Intent(MyAllCommentActivity.this,
						OppertunityDetail.class);
				OpportunityItem mOpportunity = new OpportunityItem();
				mOpportunity.setCollectionState("news");
				mOpportunity.setComment_url(evaList.get(position).getComment_url());
				mOpportunity.setContent(evaList.get(position).getPubContent());
				mOpportunity.setContent_url(evaList.get(position).getContent_url());
				mOpportunity.setId(evaList.get(position).getId());
				// Unlike the news and exhibition items, no title is copied into the opportunity
				// item.
				intent.putExtra("opportunity", mOpportunity);
				MyAllCommentActivity.this.startActivity(intent);
			}else if(sectionId.equals("4")){//展会
				Intent intent = new Intent(MyAllCommentActivity.this,
						ExhibitionDetail.class);
				Exhibition mExhibition = new Exhibition();
				mExhibition.setCollectionState("news");
				mExhibition.setCommentUrl(evaList.get(position).getComment_url());
				mExhibition.setContentUrl(evaList.get(position).getContent_url());
				mExhibition.setId(evaList.get(position).getId());
				mExhibition.setTitle(evaList.get(position).getComTitle());
				intent.putExtra("mExhibition", mExhibition);
				MyAllCommentActivity.this.startActivity(intent);
			}
		}
	};
}
