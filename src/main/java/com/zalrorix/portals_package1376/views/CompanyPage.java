/*
 * Yellow-page screen showing a row of category tabs over a paged list of enterprises. loadView
 * either draws an entity it is given or fetches one, and backFirst passes the fetched entity back
 * into loadView. Tapping a tab fetches page 1 of that category through clickItemBack, which
 * replaces the list. Reaching the last row fetches the next page through backMore, which appends
 * to the list. Tapping a row fetches that enterprise's details through back and opens
 * YelloPageActivity. The isLock flag allows one request at a time, and each callback clears it and
 * closes the progress dialog.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowCategory;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package1376.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_3.YellowParse1_3;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.views.sonviews.AroundMapActivity;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyPage extends BaseView {
	private Activity activity = null;
	private LayoutInflater inflater = null;;
	//滚动栏
	private HorizontalScrollView hsView = null;
	private LinearLayout subMenuView = null;
	//列表
	private ListView mListView = null;
	/**
	 * The adapter reads enterpriseList directly, so replacing or extending that field and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private ListAdapter mListAdatper = null;
	private List<Enterprise> enterpriseList;
	private Button nearbyButton;
	private TextView nodatatv;
	private View subMenuLayout;
	int indexspinner;
	//网络返回默认选中Id
	private String defaultIndex = "";
	//分类列表
	private List<YellowCategory> ycList = new ArrayList<YellowCategory>();
	//页码相关参数
	private String pageFlag = "";
	/**
	 * Stored as text; netWork_More parses it and adds one, so "3" requests page "4".
	 */
	private String pageNum = "1";
	
	//是否显示地图形式
	private boolean showModeMap = false;
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Holds the tag of the last tapped tab or the entity's default index; it starts as Integer 1
	 * and is turned into text when a request is built.
	 */
	public Object selectedIndex = 1;
	
	private View.OnClickListener clickItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views without a tag are ignored.
			if(v != null && v.getTag() != null){
				selectedIndex = v.getTag();
				getSelectNetData();
				loadNewsSectionStyle();
			}
		}
	};
	
	private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// When the list is empty the adapter shows one placeholder row, and this check ignores
			// taps on it.
			if(enterpriseList.size() > 0){
				YellowParser1_7 baseParse = new YellowParser1_7(Constants.companyId, enterpriseList.get(position).getId());
				Constants.netWork(back, baseParse, myProgressDialog,activity);
			}
		}
	};
	
	/**
	 * Set before each request and cleared in every callback; while it is true, getDataFirst,
	 * getSelectNetData and netWork_More send nothing.
	 */
	private boolean isLock = false;
	/**
	 * 获取第一次列表数据
	 */
	private NetTaskResultInterface backFirst = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// A null entity means the request failed, so a tappable retry message is shown
			// instead.
			if (myBaseEntity != null) {
				if (nodatatv != null) {
					nodatatv.setVisibility(View.GONE);
				}
				if (myBaseEntity instanceof YellowPageListEntity) {
					YellowPageListEntity entity = (YellowPageListEntity) myBaseEntity;
					loadView(entity);
				}
			}else{
				// Looked up here because this callback can run before initView has stored the
				// view.
				if (nodatatv == null) {
					nodatatv = (TextView) mainView.findViewById(R.id.nodatatext);
				}
				nodatatv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.networkimg, 0, 0);
				nodatatv.setText(R.string.neterror2);
				nodatatv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDataFirst();
					}
				});
				nodatatv.setVisibility(View.VISIBLE);
			}
			// Runs on both success and failure, so the dialog never stays open and the lock is
			// always released.
			myProgressDialog.closeProgressDialog();
			isLock = false;
		}

	};
	/**
	 * change tab
	 */
	private NetTaskResultInterface clickItemBack = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (nodatatv != null) {
					nodatatv.setVisibility(View.GONE);
				}
				if (myBaseEntity instanceof SubSectionListEntity) {
					handleResult(myBaseEntity);
				}
			}else{
				nodatatv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.networkimg, 0, 0);
				nodatatv.setText(R.string.neterror2);
				nodatatv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retrying asks again for the current tab from page 1.
						getSelectNetData();
					}
				});
				nodatatv.setVisibility(View.VISIBLE);
			}
			myProgressDialog.closeProgressDialog();
			isLock = false;
		}

	};
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Results other than an EnterpriseIntro only close the dialog and release the lock.
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof EnterpriseIntro) {
					EnterpriseIntro intro = (EnterpriseIntro) myBaseEntity;
					openActivity(intro);
				}
			}
			myProgressDialog.closeProgressDialog();
			isLock = false;
		}
	};
	/**
	 * listview底部，更多功能的实现
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// The dialog is closed first; a null result shows a no-data toast and leaves the list
			// unchanged.
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					handleMoreEnterList(entity);
				}
			} else {
				Toast.makeText(activity, activity.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
			}
			isLock = false;
		}

	};
	
	public List<YellowCategory> getYcList(){
		return ycList;
	}
	
	/**
	 * The root view is inflated at once, so mainView exists before loadView runs.
	 */
	public CompanyPage(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.company_yellow_page, null);
		myProgressDialog = new MyProgressDialog(activity,activity.getString(R.string.loading));
	}
	
	/**
	 * Passing true selects map mode, which hides the tab row and skips tab restyling.
	 */
	public CompanyPage(Activity activity,boolean showMode) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.company_yellow_page, null);
		myProgressDialog = new MyProgressDialog(activity,activity.getString(R.string.loading));
		this.showModeMap = showMode;
	}
	
	/**
	 * Returns at once; without an entity the data arrives later through backFirst, which calls
	 * this method again with it.
	 */
	public BaseView loadView(YellowPageListEntity entity){
		if(entity != null ){
			initData(entity);
			// After initView, a return to this page only restyles the tabs and redraws the list
			// with the data initData put back.
			selectedIndex = entity.getDefaultIndex();
			// hsView is set only in the tab branch of initView, so in map mode every call here
			// goes through initView.
			if (hsView == null) {//未初始化页面展示状态也未加载时
				initView();
			}else{//若切换回此界面则只改变tab的展示
				//默认选择页面状态 
				if(!showModeMap)
					loadNewsSectionStyle();
				mListAdatper.notifyDataSetChanged();
			}
		}else{//没有数据时从网络加载
			getDataFirst();
		}
		return this;
	}
	
	private void getDataFirst(){
		if(!isLock){
			isLock = true;
			YellowParse1_2 baseParse = new YellowParse1_2(Constants.companyId,"2","");
			Constants.netWork(backFirst, baseParse, myProgressDialog,activity);
		}
	}
	/**
	 * 当tab被选择时展示数据内容
	 */
	private void getSelectNetData(){
		if(!isLock){
			isLock = true;
			pageNum = "1";//默认从第一页开始加载，加载更多页数依次累加
			// Concatenating with an empty string turns Integer 1 into "1".
			YellowParse1_3 baseParse = new YellowParse1_3(Constants.companyId, "2", selectedIndex+"", pageNum, "");
			Constants.netWork(clickItemBack, baseParse, myProgressDialog,activity);
		}
	}
	
	private void loadNewsSectionStyle() {
		// 设置每个button的默认状态，将选中button的样式改变
		for (int i = 0; i < subMenuView.getChildCount(); i++) {
			TextView tv = (TextView) subMenuView.getChildAt(i);
			// equals depends on type, so a tag matches only when it and selectedIndex are the same
			// type; Integer 0 matches only the first tab.
			if (tv.getTag().equals(selectedIndex)|| (i==0 && selectedIndex.equals(0))) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT);
				// Removes the background drawable as well, so no highlight is left on a tab that
				// is not selected.
				tv.setBackgroundDrawable(null);
			}
		}
	}
	
	private void initData(YellowPageListEntity entity) {
		if (entity != null) {
			defaultIndex = entity.getDefaultIndex();
			ycList = entity.getYcList();
			enterpriseList = entity.getEnterpriseList();
			// Empty paging fields keep the previous values, e.g. an empty page number leaves "1"
			// in place.
			if(!"".equals(entity.getPageFlag()))pageFlag = entity.getPageFlag();
			if(!"".equals(entity.getPageNum()))pageNum = entity.getPageNum();
		}
	}
	
	/**
	 * Always sets up the list; builds the tab row only when map mode is off.
	 */
	private void initView() {
		subMenuLayout = mainView.findViewById(R.id.submenu);
		nodatatv  = (TextView) mainView.findViewById(R.id.nodatatext);
		mListView = (ListView) mainView.findViewById(R.id.listview);
		mListAdatper = new ListAdapter();
		mListView.setAdapter(mListAdatper);
		mListView.setOnItemClickListener(clickListItem);
			
			if(!showModeMap){
				//附近按钮，打开周边地图
				if(activity.getString(R.string.merber_version).equals("member_18000") && "1".equals("1")){
					nearbyButton = (Button) mainView.findViewById(R.id.nearbybtn);
					nearbyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shares the category list through a static field on PortalsActivity
							// before starting the map screen.
							PortalsActivity.ycList = ycList;
							Intent intent = new Intent(activity, AroundMapActivity.class);
							activity.startActivity(intent);
						}
					});
					if(ycList!=null)nearbyButton.setVisibility(View.VISIBLE);
				}
			subMenuLayout.setVisibility(View.VISIBLE);
			subMenuView = (LinearLayout) mainView.findViewById(R.id.inner_layout);
			hsView = (HorizontalScrollView) subMenuView.getParent();
			
			if(ycList != null && ycList.size() > 0){
				int cateSize = ycList.size();
				for (int i = 0; i <cateSize; i++) {
					TextView textView = (TextView)inflater.inflate(R.layout.buttontext, null);
					textView.setText(ycList.get(i).getCategoryName());
					// The tag is the category id that clickItem copies into selectedIndex.
					textView.setTag(ycList.get(i).getCategoryId());
					textView.setOnClickListener(clickItem);
					if(defaultIndex.equals(ycList.get(i).getCategoryId())){
						textView.setTextColor(Color.WHITE);
						textView.setBackgroundResource(R.drawable.buttonbg);
					}else{
						// Resource id 0 clears the background.
						textView.setBackgroundResource(0X0);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// setMargins takes pixels, so the gap between tabs does not scale with screen
					// density.
					lp.setMargins(5, 0, 5, 0);
					textView.setLayoutParams(lp);
					subMenuView.addView(textView);
				}
			}
		}else{
			// Map mode hides the tab row.
			subMenuLayout.setVisibility(View.GONE);
		}
	}
	
	private void netWork_More(){
		int pageInt = 1;
		try{
			// If pageNum is not a number, pageInt stays 1 and page 1 is requested.
			pageInt = Integer.parseInt(pageNum)+1;
		}catch(NumberFormatException e){
		}
		// Only the request is guarded; the page number is computed either way.
		if (!isLock) {
			isLock = true;
			YellowParse1_3 baseParse = new YellowParse1_3(Constants.companyId,
					"2", selectedIndex.toString(), ""+pageInt, "");
			Constants.netWork(backMore, baseParse, myProgressDialog,activity);
		}
	}
	
	private void handleMoreEnterList(SubSectionListEntity entity) {
		// Takes the paging state from the response so the next netWork_More asks for the page
		// after this one.
		pageFlag = entity.getPageFlag();
		pageNum = entity.getPageNum();
		List<Enterprise> newEnterList = entity.getEnterpriseList();
		for (int i = 0; i < newEnterList.size(); i++) {
			enterpriseList.add(newEnterList.get(i));
		}
		mListAdatper.notifyDataSetChanged();
	}
	
	private void openActivity(EnterpriseIntro intro) {
		Intent intent = new Intent(activity, YelloPageActivity.class);
		intent.putExtra("enterpriseIntro",intro);
		activity.startActivity(intent);
	}

	private void handleResult(BaseEntity myBaseEntity) {
		if (myBaseEntity instanceof SubSectionListEntity) {
			SubSectionListEntity subSection = (SubSectionListEntity) myBaseEntity;
			// Replaces the list instead of appending, since a new tab starts again from page 1.
			enterpriseList = subSection.getEnterpriseList();
			pageFlag = subSection.getPageFlag();
			pageNum = subSection.getPageNum();
			mListAdatper.notifyDataSetChanged();
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		public int getCount() {
			// n enterprises give n rows, an empty list gives one placeholder row and a null list
			// gives none; e.g. 0 items give 1.
			return (enterpriseList != null && enterpriseList.size() > 0) ? enterpriseList.size()
					: (enterpriseList != null && enterpriseList.size() <= 0 ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return enterpriseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (enterpriseList.size() <= 0) {
				// The placeholder is inflated fresh each time instead of reusing convertView.
				convertView = inflater.inflate(R.layout.nodata, null);
				TextView tvNodata = (TextView)convertView.findViewById(R.id.nodatatext);
				tvNodata.setText(R.string.no_listdata);
			} else {
				// The last row also starts loading the next page; isLock stops repeat requests while
				// one is pending.
				if (position == getCount() - 1 && ("down".equals(pageFlag) || "up/down".equals(pageFlag))) {
					// 滑到最后一项且还有下一页时加载更多
					netWork_More();
				}
				TextView name;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.yellowpage_listitem,
							null);
				}
				
				name = (TextView) convertView.findViewById(R.id.company_name);
				// A reused convertView may be the placeholder layout, which has no company_name,
				// so a new item layout is inflated.
				if (name == null&&convertView!=null) {
					convertView = inflater.inflate(R.layout.yellowpage_listitem,
							null);
					name = (TextView) convertView.findViewById(R.id.company_name);
				}
				if(enterpriseList.get(position)!=null && enterpriseList.get(position).getName()!=null){
					name.setText(enterpriseList.get(position).getName());
				}
				// Only "yes" shows the VIP badge; every other value hides it, which also clears
				// the badge on a reused row.
				if (enterpriseList.get(position).getIsVip().equals("yes")) {
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.VISIBLE);
				} else {
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.GONE);
				}
				TextView content = (TextView) convertView.findViewById(R.id.content);
				// The intro text is set on every call, so a reused row never keeps another
				// enterprise's text.
				content.setText(enterpriseList.get(position).getIntro());
			}
			return convertView;
		}
	}
	
}
