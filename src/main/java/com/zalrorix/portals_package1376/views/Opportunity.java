/*
 * Shows the supply-and-demand list: the first page is requested through Constants.netWork and
 * drawn by initView, and each later page is requested when the adapter draws the last row while
 * the page flag allows more, then appended by backMore. isLock is the one gate shared by both
 * requests, so only one runs at a time. mOpportunity is the shared data that the adapter, the item
 * click and the append all read.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package1376.views.sonviews.OppertunityDetail;

import java.util.Vector;

/**
 * 类说明：供求商机（栏目3）
 */
public class Opportunity extends BaseView implements NetTaskResultInterface {
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private LinearLayout ContentView = null;
	private ListView mListView = null;
	private OpporListAdapter mListAdapter = null;
	/** 服务器返回的商机数据，翻页时在此基础上追加 */
	private com.zalrorix.portals_package1376.entity.opportunity.Opportunity mOpportunity = null;
	private MyProgressDialog myProgressDialog = null;
	/** 首次请求不限分类，翻页沿用同一分类 */
	private String categoryId = "";
	/**
	 * True while a request is out; set by getNetDataFirst and by the last-row check, cleared by
	 * both result callbacks.
	 */
	private boolean isLock = false;

	public Opportunity(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.news, null);
		ContentView = (LinearLayout) mainView.findViewById(R.id.content_view);
		myProgressDialog = new MyProgressDialog(activity,
				activity.getString(R.string.loading));
	}

	/**
	 * A supplied entity is shown directly. With null, the first page is requested unless data is
	 * already held, in which case the page keeps what it shows.
	 */
	public BaseView loadView(com.zalrorix.portals_package1376.entity.opportunity.Opportunity entity) {
		// An entity from the first-page callback replaces the held data and rebuilds the list from
		// scratch.
		if (entity != null) {
			mOpportunity = entity;
			initView();
		} else if (mOpportunity == null) {
			getNetDataFirst();
		}
		return this;
	}

	/**
	 * 此接口用来从服务器获取初始化数据，默认一次取20条
	 * */
	private void getNetDataFirst() {
		if (!isLock) {
			isLock = true;
			// The lock stays set until netTaskResultInterface runs, which also closes the progress
			// dialog handed over here.
			Constants.netWork(this, new OpportunityParse(Constants.companyId,
					"3", "20", categoryId, "1"), myProgressDialog, activity);
		}
	}

	/**
	 * 初始化列表
	 * */
	private void initView() {
		// A reply without items leaves the list null; an empty Vector keeps the adapter's size
		// calls and the append in backMore from failing.
		if (mOpportunity.getmOpportunityList() == null) {
			mOpportunity.setmOpportunityList(new Vector<OpportunityItem>());
		}
		mListView = (ListView) inflater.inflate(R.layout.listview, null);
		ContentView.removeAllViews();
		ContentView.addView(mListView);
		mListAdapter = new OpporListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(clickListItem);
	}

	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		/** myBaseEntity为null，说明是没网络 */
		if (myBaseEntity != null) {
			if (myBaseEntity instanceof com.zalrorix.portals_package1376.entity.opportunity.Opportunity) {
				loadView((com.zalrorix.portals_package1376.entity.opportunity.Opportunity) myBaseEntity);
			}
		} else {
			// No data: a no-network view replaces the content, and tapping it retries the first
			// page through the same lock.
			View noNetWork = inflater.inflate(R.layout.nodata, null);
			TextView tv = (TextView) noNetWork.findViewById(R.id.nodatatext);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.networkimg, 0, 0);
			tv.setText(R.string.neterror2);
			noNetWork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getNetDataFirst();
				}
			});
			ContentView.removeAllViews();
			ContentView.addView(noNetWork);
		}
		// Cleared after either branch; loadView with an entity never requests, so the lock is free
		// again for paging or a retry.
		isLock = false;
		myProgressDialog.closeProgressDialog();
	}

	/**
	 * 商机列表适配器，行的画法与搜索结果页一致
	 */
	private class OpporListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per item; an empty list gives a single "no data" row.
			return mOpportunity.getmOpportunityList().size() > 0 ? mOpportunity
					.getmOpportunityList().size() : 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows are found by position in mOpportunity, so no item object or id is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// An empty list gives the single row counted by getCount, drawn with the nodata
			// layout.
			if (mOpportunity.getmOpportunityList().size() <= 0) {
				convertView = inflater.inflate(R.layout.nodata, null);
			} else {
				// The last row starts the next-page request when more pages exist.
				if (position == this.getCount() - 1
						&& ("down".equals(mOpportunity.getPage_flag()) || "up/down"
								.equals(mOpportunity.getPage_flag()))) {
					// getView runs on the UI thread, so redrawing the last row while a page is
					// loading starts no second request.
					if (!isLock) {
						isLock = true;
						netWork_More();
					}
				}
				// 复用的视图不是商机行时重新加载
				if (convertView == null
						|| convertView.findViewById(R.id.vip) == null) {
					convertView = inflater.inflate(R.layout.opportunity_item, null);
				}
				TextView img = (TextView) convertView.findViewById(R.id.newstext_img);
				ImageView vip = (ImageView) convertView.findViewById(R.id.vip);
				TextView company = (TextView) convertView.findViewById(R.id.newstext_title);
				TextView content = (TextView) convertView.findViewById(R.id.newstext_content);
				OpportunityItem item = mOpportunity.getmOpportunityList().get(position);
				convertView.setTag(item.getContent_url());
				// belong_id "1" 为供应，其余为求购
				if (!"1".equals(item.getBelong_id())) {
					img.setBackgroundResource(R.drawable.opportunity2);
					img.setText(activity.getString(R.string.Opportunity_qg));
				} else {
					img.setBackgroundResource(R.drawable.opportunity1);
					img.setText(activity.getString(R.string.Opportunity_gy));
				}
				// Only the exact string "yes" shows the VIP badge; null or anything else hides it,
				// which also resets recycled rows.
				if ("yes".equals(item.getIsVip())) {
					vip.setVisibility(View.VISIBLE);
				} else {
					vip.setVisibility(View.GONE);
				}
				company.setText(item.getContent());
				content.setText(item.getCompany());
			}
			return convertView;
		}

	}

	/** 滑到底部时加载下一页 */
	private void netWork_More() {
		// Falls back to page 1 when page_num is null or not a number. Example: page_num "2"
		// requests page "3".
		int pageNum = 1;
		try {
			pageNum = Integer.parseInt(mOpportunity.getPage_num()) + 1;
		} catch (Exception e) {
		}
		OpportunityParse baseParse = new OpportunityParse(Constants.companyId,
				"3", "20", categoryId, pageNum + "");
		// This builds its own NetTask so the reply goes to backMore instead of this view's
		// callback; the dialog gets the task before it starts.
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(
				backMore, baseParse, activity);
		myProgressDialog.showProgressDialog(task);
		task.execute(activity.getString(R.string.mainurl3));
	}

	/**
	 * 加载更多：仅更新页码状态，并在原数据上追加
	 * */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof com.zalrorix.portals_package1376.entity.opportunity.Opportunity) {
				com.zalrorix.portals_package1376.entity.opportunity.Opportunity entity = (com.zalrorix.portals_package1376.entity.opportunity.Opportunity) myBaseEntity;
				// Example: a held page of 20 rows plus a reply of 20 gives 40 rows; a reply flag
				// without "down" stops further requests.
				mOpportunity.setPage_flag(entity.getPage_flag());
				mOpportunity.setPage_num(entity.getPage_num());
				Vector<OpportunityItem> newList = entity.getmOpportunityList();
				if (newList != null) {
					mOpportunity.getmOpportunityList().addAll(newList);
				}
				// The redraw reaches a new last row, which starts the next page if the flag still
				// allows it.
				mListAdapter.notifyDataSetChanged();
			}
			// Released even on failure, so a later scroll can retry.
			isLock = false;
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * 点击列表项，跳转到商机详细页面
	 * */
	private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With an empty list the only row is the nodata placeholder, so tapping it opens
			// nothing; otherwise the row position picks the item passed as the extra.
			if (mOpportunity.getmOpportunityList().size() > 0) {
				Intent intent = new Intent(activity, OppertunityDetail.class);
				intent.putExtra("opportunity",
						mOpportunity.getmOpportunityList().get(position));
				activity.startActivity(intent);
			}
		}
	};
}
