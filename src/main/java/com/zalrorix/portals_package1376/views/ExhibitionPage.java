/*
 * Shows a paged list of exhibitions under a row of category buttons, loading data from the server
 * through Constants.netWork and three callbacks. loadView either takes a ready entity or fetches
 * the first page through backfirst. Both paths end in initData, which stores the paging state and
 * categories and builds the list and buttons. A category click refetches through back, which
 * replaces the list, and drawing the last row fetches the next page through backMore, which
 * appends to it. These paths share the list, pageFlag, pageNum and the static selectedIndex.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowCategory;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package1376.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_3.YellowParse1_3;
import com.zalrorix.portals_package1376.views.sonviews.ExhibitionDetail;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionPage extends BaseView{
	private Activity activity = null;
	private  LayoutInflater inflater = null;
	/**
	 * Paging state from the last response: pageFlag "down" or "up/down" means more pages exist,
	 * and pageNum is the current page, parsed as an integer when the next page is requested.
	 */
	private String pageFlag = "";
	private String pageNum = "";
	private  View subMenuLayout=null;
	private LinearLayout subMenuView=null;
	/**
	 * Category id highlighted when the buttons are first built; later clicks change only
	 * selectedIndex.
	 */
	private String defaultIndex="";
	/**
	 * Static, so all instances share it; each initData resets it to the server's default category,
	 * and it chooses the category for refetch, paging and the detail page.
	 */
	public static String selectedIndex="1";
	private List<YellowCategory> ycList = new ArrayList<YellowCategory>();
	private List<Exhibition> mExhibitionList;
	private ListView mListView = null;
	private ListAdapter mListAdatper = null;
	/** Set while a next page is being fetched; backMore clears it. */
	private boolean isLoading = false;
	/**
	 * Holds either the list or a no-data retry view; each path that shows one removes the other
	 * first.
	 */
	private LinearLayout ContentView=null;
	public ExhibitionPage(Activity _activity) {
		activity = _activity;
		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.news, null);
		
		subMenuLayout=mainView.findViewById(R.id.hslide);
		ContentView=(LinearLayout)mainView.findViewById(R.id.content_view);
	}

	/**
	 * Returns this in both cases; with a null entity the content stays unfilled until backfirst
	 * arrives.
	 */
	public BaseView loadView(YellowPageListEntity entity) {
		if(entity!=null){
			initData(entity);
		}else{
			getNetDataFirst();
		}
		return this;
	}

	/**
	 * 此接口用来从服务器获取初始化数据
	 * */
	private void getNetDataFirst() {
		YellowParse1_2 baseParse = new YellowParse1_2(Constants.companyId,Constants.ExhibitionSection,"");
		Constants.netWork(backfirst, baseParse,true, activity);
	}
	
	/**
	 * 此接口用来从服务器点击小类获取初始化数据
	 * */
	private void getNetDataOther() {
		YellowParse1_3 baseParse = new YellowParse1_3(Constants.companyId,Constants.ExhibitionSection,selectedIndex,"","");
		Constants.netWork(back, baseParse,true, activity);
	}
	
	/**
	 * 初始化数据
	 * */
	private void initData(YellowPageListEntity entity) {
		pageFlag=entity.getPageFlag();
		pageNum=entity.getPageNum();
		mExhibitionList=entity.getExhibitionList();
		defaultIndex=entity.getDefaultIndex();
		selectedIndex=entity.getDefaultIndex();
		ycList=entity.getYcList();
		initView();
	}
	
	/**
	 * 初始化View
	 * */
	private void initView() {
		// A new ListView and adapter are made on every call, so a later initData discards the old
		// list and its scroll position.
		mListView = (ListView) inflater.inflate(R.layout.listview, null);
		ContentView.removeAllViews();
		ContentView.addView(mListView);
		
		
		// Each initData call builds the category buttons anew, in place of the previous set.
		subMenuView=(LinearLayout)mainView.findViewById(R.id.news_section);
		subMenuView.removeAllViews();
		subMenuLayout.setVisibility(View.VISIBLE);
		if(ycList!=null&&ycList.size()>0){
			int cateSize = ycList.size();
			for (int i = 0; i < cateSize; i++) {

				TextView textView = (TextView) inflater.inflate(R.layout.buttontext, null);
				textView.setText(ycList.get(i).getCategoryName());
				textView.setTag(ycList.get(i).getCategoryId());
				textView.setOnClickListener(clickItem);
				// Only the default category gets white text and the button background; the others
				// just clear their background.
				if (defaultIndex.equals(ycList.get(i).getCategoryId())) {
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.buttonbg);
				} else {
					textView.setBackgroundResource(0);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				textView.setLayoutParams(lp);
				subMenuView.addView(textView);
			}
		}
		
		mListAdatper = new ListAdapter();
		mListView.setAdapter(mListAdatper);
		mListView.setOnItemClickListener(clickListItem);
	}
	
	/**
	 * 切换栏目的点击监听事件 选中的时点击的栏目的位置
	 * */
	private View.OnClickListener clickItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the category id set in initView; the new rows arrive later through
			// back, while the highlight changes at once.
			if(v!=null&&v.getTag()!=null){
				selectedIndex = v.getTag().toString();
				getNetDataOther();
				loadNewsSectionStyle(); 
			}
		}
	};
	
	/**
	 * 切换栏目后样式的控制
	 * */
	private void loadNewsSectionStyle() {
		for (int i = 0; i < subMenuView.getChildCount(); i++) { 
			TextView tv = (TextView) subMenuView.getChildAt(i); 
			// Highlights the button whose tag equals the new selectedIndex and resets the others
			// to black text with no background.
			if(!tv.getTag().equals(selectedIndex)&& !(i==0 && selectedIndex.equals(0))){
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT); 
				tv.setBackgroundDrawable(null);
			}else{
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			}
		}
	}
	
	/**
	 * 初始化数据完成后的回调函数
	 * */
	private NetTaskResultInterface backfirst = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity)
		{
			// A non-null result of another type changes nothing, but the progress dialog is still
			// closed below.
			if (myBaseEntity != null) {
				if(myBaseEntity instanceof  YellowPageListEntity){
					YellowPageListEntity entity = (YellowPageListEntity) myBaseEntity;
					
					initData(entity);
				}
			} else {
				// On a failed request the content area shows a no-data view that retries the first
				// fetch when tapped.
				View noNetWork  = inflater.inflate(R.layout.nodata, null);
				TextView tv=(TextView)noNetWork.findViewById(R.id.nodatatext);
				tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.networkimg, 0, 0);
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
			Constants.myProgressDialog.closeProgressDialog();
		}
	};
	
	/**
	 * 点击切换不同的部类后获取新的数据
	 * */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity)
		{
			// Unlike backfirst, this closes the dialog before handling the result; a failure shows
			// a retry view that repeats the fetch for the current selectedIndex.
			Constants.myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					handleResult(myBaseEntity);
				}
			} else {
				View noNetWork  = inflater.inflate(R.layout.nodata, null);
				TextView tv=(TextView)noNetWork.findViewById(R.id.nodatatext);
				tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.networkimg, 0, 0);
				tv.setText(R.string.neterror2);
				noNetWork.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getNetDataOther();
					}
				});
				ContentView.removeAllViews();
				ContentView.addView(noNetWork); 
			}
		}
	};
	
	/**
	 * 初始化列表数据
	 * */
	private void handleResult(BaseEntity myBaseEntity) {
		if (myBaseEntity instanceof SubSectionListEntity) {
			SubSectionListEntity subSection = (SubSectionListEntity) myBaseEntity;
			mExhibitionList = subSection.getExhibitionList();
			pageFlag = subSection.getPageFlag();
			pageNum = subSection.getPageNum();
			// The adapter reads mExhibitionList directly, so swapping the field and notifying
			// redraws the rows with the new category's items.
			if (mListAdatper != null) {
				mListAdatper.notifyDataSetChanged();
			}
			if (mListView == null) {
				mListView = (ListView) inflater.inflate(R.layout.listview, null);
			}
			// Re-adding the list restores it if a retry view had replaced it after an earlier
			// failure.
			ContentView.removeAllViews();
			ContentView.addView(mListView);
		}
	}
	
	/**
	 * 设置Adapter
	 * */
	private class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A non-empty list gives one row per item, an empty list one row for the no-data
			// placeholder, and a null list no rows, so getView is not reached with a null list.
			return mExhibitionList != null && mExhibitionList.size() > 0 ? mExhibitionList.size()
					: mExhibitionList != null && mExhibitionList.size() <= 0 ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mExhibitionList.size() > 0) {
				// When the last row is drawn and more pages exist, it also requests the next page;
				// isLoading keeps a re-bind from asking for the same page again.
				if (position == getCount() - 1 && ("down".equals(pageFlag) || "up/down".equals(pageFlag)) && !isLoading) {
					isLoading = true;
					// pageNum must parse as an integer or parseInt throws NumberFormatException;
					// for pageNum "2" this requests page "3".
					int pageInt = Integer.parseInt(pageNum) + 1;
					YellowParse1_3 baseParse = new YellowParse1_3(Constants.companyId,Constants.ExhibitionSection,selectedIndex.toString(), ""+pageInt,"");
					Constants.netWork(backMore, baseParse,true, activity);
				}
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.exhibition_list_item, null);
				}
				TextView title = (TextView) convertView.findViewById(R.id.extitle);
				// A recycled view without the title, such as an earlier no-data row, is replaced
				// by a fresh item layout.
				if (title == null) {
					if (convertView != null) {
						convertView = inflater.inflate(R.layout.exhibition_list_item, null);
						title = (TextView) convertView.findViewById(R.id.extitle);
					}
				}
				title.setText(mExhibitionList.get(position).getTitle());
				TextView dateNews = (TextView) convertView.findViewById(R.id.exdate);
			
				dateNews.setText(mExhibitionList.get(position).getDate());
			} else {
				// The single row of an empty list is the no-data placeholder.
				convertView = inflater.inflate(R.layout.nodata, null);
			}

			return convertView;
		}
		
	}
	/**
	 * 加载更多
	 * */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity)
		{
			if (myBaseEntity != null) {

				if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					handleMoreExhibitionList(entity);
				}

			}
			// Cleared on success and on failure alike so the last row can request again; a null
			// result leaves the list unchanged.
			isLoading = false;
			Constants.myProgressDialog.closeProgressDialog();
		}
	};
	/**
	 * 处理加载更多数据
	 * */
	private void handleMoreExhibitionList(SubSectionListEntity entity) {

		pageFlag = entity.getPageFlag();
		pageNum = entity.getPageNum();
		List<Exhibition> newExhibitionList = entity.getExhibitionList();
		// Appends into the list already held, so 10 rows plus 10 new items give 20, and the next
		// page is requested when position 19 is drawn.
		for (int i = 0; i < newExhibitionList.size(); i++) {
			mExhibitionList.add(newExhibitionList.get(i));
		}
		mListAdatper.notifyDataSetChanged();
	}

	/**
	 * 点击列表项的响应事件，跳转到相应的详细页面
	 * */
	private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long value) {
			// Ignores taps on the placeholder row of an empty list.
			if (mExhibitionList.size() > 0) {
				Intent it = new Intent(activity, ExhibitionDetail.class);
				Exhibition mExhibition = mExhibitionList.get(position);
				String categoryName=null;
				if (ycList!=null && ycList.size()>0) {
					// The loop does not stop at a match, so the last category whose id equals
					// selectedIndex wins; with no match the first category's name is used, and
					// with no categories it stays null.
					for (int i = 0; i < ycList.size(); i++) {
						if (selectedIndex != null && selectedIndex.equals(ycList.get(i).getCategoryId())) {
							categoryName = ycList.get(i).getCategoryName();
						}
					}
					if (categoryName==null) {
						categoryName=ycList.get(0).getCategoryName();
					}
				}
				mExhibition.setCategoryName(categoryName);
				// The chosen category name travels with the exhibition under the extra key
				// "mExhibition" to ExhibitionDetail.
				it.putExtra("mExhibition", mExhibition);
				activity.startActivity(it);
			}
		}
	};
	

}
