/*
 * Shows search results handed over by the launching screen and loads further pages into the same
 * list. initData reads the search criteria and a serialized result entity from the Intent, and the
 * entity's type depends on the section string; initView then builds the matching adapter and click
 * handler. News, enterprise, opportunity and product adapters request the next page from getView
 * when the last row is drawn, exhibitions from a scroll listener, and blogs from a load-more
 * footer button. Replies arrive in backMore or backCircleSearch, which append to the entity the
 * adapter reads and redraw the list. The isLoading flag and one lazily created progress dialog are
 * shared across requests.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.adpater.BlogHomeListAdapter;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.entity.opportunity.Opportunity;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.parse.blog.BlogListParse;
import com.zalrorix.portals_package1376.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package1376.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package1376.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_4.YellowParse1_4;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SearchResultActivity extends Activity{
	private MyEnterAdapter mEnterAdapter;
	private BlogHomeListAdapter homeBlogListAdapter;
	private MyOpporAdapter mOpporAdapter;
	private MyNewsAdapter mNewsAdapter;
	private MyExhibitionAdapter mExhibitionAdapter;
	private MyProductAdapter mProductAdapter;
	/**
	 * The single list for every section; initView gives it at most one adapter.
	 */
	private ListView mListView;
	/**
	 * keyWord, categoryID and isVip are the original search criteria, reused unchanged in every
	 * page request so later pages match the first.
	 */
	private String keyWord;
	private String categoryID;
	private String isVip;
	private BlogsParseEntity mBlogsParseEntity;
	private ArrayList<BlogInfo> blogInfoList;
	private View loadMoreView;
	/**
	 * beginTime and endTime reach only the exhibition page request in netWork_More.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * Chooses the result type by the branches below: "1" news, "2" enterprises, "3" opportunities,
	 * "4" exhibitions, "5" blogs, "6" products.
	 */
	private String section;
	/**
	 * initData sets at most one of these entity fields, the one matching section; the others stay
	 * null.
	 */
	private IndustryNews mNews;
	private SubSectionListEntity mEnterprise;
	private Opportunity mOpportunity;
	private SubSectionListEntity mExhibition;
	private SubSectionListEntity mProduct;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// initData must run first, because initView reads section and the entity fields it fills.
		initData();
		initView();
	}
	private void initData() {
		// A missing extra leaves its field null; a null section leaves every entity null and the
		// list without an adapter.
		section=getIntent().getStringExtra("section");
		keyWord=getIntent().getStringExtra("keyWord");
		categoryID=getIntent().getStringExtra("categoryID");
		isVip=getIntent().getStringExtra("isVip");
		beginTime=getIntent().getStringExtra("beginTime");
		endTime=getIntent().getStringExtra("endTime");
		
		
		// The cast must match the section: an entity of another type under "entity" throws
		// ClassCastException.
		if(section!=null){ 
			if(section.equals("1")){   
				//返回行业新闻列表集合
				mNews=(IndustryNews) getIntent().getSerializableExtra("entity");
			
			}else if (section.equals("2")) {
				//返回企业黄页列表集合
				mEnterprise=(SubSectionListEntity) getIntent().getSerializableExtra("entity");
				
			}else if (section.equals("3")) {
				//返回商机列表集合
				mOpportunity=(Opportunity) getIntent().getSerializableExtra("entity");
				
			}else if (section.equals("4")) {
				//返回展会列表集合
				mExhibition=(SubSectionListEntity) getIntent().getSerializableExtra("entity");
				
			}else if (section.equals("6")) {
				//返回产品列表集合
				mProduct=(SubSectionListEntity) getIntent().getSerializableExtra("entity");
				
			}else if (section.equals("5")) {
				//返回微博列表集合
				mBlogsParseEntity=(BlogsParseEntity) getIntent().getSerializableExtra("entity");
				
			}
		}
		
		
	}
	private void initView() {
		
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView=(ListView) findViewById(R.id.list_view);
		// Each branch builds its adapter only when the matching entity arrived; otherwise the list
		// stays empty with no adapter.
		if(section!=null){ 
			if(section.equals("1")){   
				//创建行业新闻适配器
				if(mNews!=null){
					mNewsAdapter=new MyNewsAdapter();
					mListView.setAdapter(mNewsAdapter);
					mListView.setOnItemClickListener(itemClickNews);
				}
			}else if (section.equals("2")) {
				//创建企业黄页适配器
				if(mEnterprise!=null){
					mEnterAdapter=new MyEnterAdapter();
					mListView.setAdapter(mEnterAdapter);
					mListView.setOnItemClickListener(itemClickEnter);
				}
			}else if (section.equals("3")) {
				//创建商机适配器
				if(mOpportunity!=null){
					mOpporAdapter=new MyOpporAdapter();
					mListView.setAdapter(mOpporAdapter);
					// 单项点击
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// With an empty list the adapter draws one no-data row, so this guard
							// makes tapping that row do nothing.
							if(mOpportunity.getmOpportunityList().size()>0){
								Intent intent = new Intent(SearchResultActivity.this, OppertunityDetail.class);
								// position indexes the same list the adapter draws, which grows as
								// pages are appended.
								intent.putExtra("opportunity", mOpportunity.getmOpportunityList().get(position));
								startActivity(intent);
							}
						}
					});			
				}
			}else if (section.equals("4")) {
				//创建展会适配器
				if(mExhibition!=null){
					mExhibitionAdapter=new MyExhibitionAdapter();
					// This section pages through scrollListenerExhibition rather than getView.
					mListView.setOnScrollListener(scrollListenerExhibition);
					mListView.setAdapter(mExhibitionAdapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
					// Same guard as the other sections: the lone no-data row of an empty list
					// opens nothing.
					if(mExhibition.getExhibitionList().size()>0){
						Intent it=new Intent(SearchResultActivity.this,ExhibitionDetail.class);
						Exhibition mEntity=mExhibition.getExhibitionList().get(position);
						it.putExtra("mExhibition", mEntity);
						startActivity(it);
							  			}
								}
							});
				}
			}else if (section.equals("6")) {
				//创建产品适配器
				if(mProduct!=null){
					mProductAdapter=new MyProductAdapter();
					// Products page from getView, so no scroll listener is kept.
					mListView.setOnScrollListener(null);
					mListView.setAdapter(mProductAdapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(mProduct.getProductList().size()>0){
								openProDetail(position);
		     				}				
							
						}
					});
				}
			}else if (section.equals("5")) {
				//创建微博适配器
				
				if(mBlogsParseEntity!=null){
					
					// blogInfoList is the list object the adapter holds; backCircleSearch appends
					// later pages to it.
					blogInfoList = (ArrayList<BlogInfo>) mBlogsParseEntity.getBlogInfoList();
					
					homeBlogListAdapter = new BlogHomeListAdapter(this, blogInfoList);

					mListView.setDivider(getResources().getDrawable(R.drawable.divider));

					// The footer holds the load-more button and is added or removed by the count
					// test below.
					loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);

					Button loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

					loadMoreButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// isLoading blocks repeat taps while a request is running.
							// refreshBlogs sets it back to false when a result arrives, and
							// backCircleSearch when none does.
							if (!isLoading) {
								isLoading = true;
								pageNum += 1;
								// The next request is keyed by the contentid at index 19, the
								// twentieth entry of the current page entity, matching Max_Number;
								// after each reply mBlogsParseEntity holds the newest page, so the
								// key moves forward.
								String contentid = mBlogsParseEntity.getBlogInfoList().get(19).getContentID();

								netWork(backCircleSearch, keyWord, contentid);

							}
						}
					});

					// count is the total reported for the search; Integer.valueOf throws
					// NumberFormatException on a non-numeric string. Example: count 45 and pageNum
					// 1 give 45 - 20 = 25 > 0, so the footer is added.
					count = Integer.valueOf(mBlogsParseEntity.getCount());
					if (count - pageNum * Max_Number > 0) {
						// The footer is added before setAdapter, which older ListView versions
						// require.
						mListView.addFooterView(loadMoreView);
					}

					mListView.setAdapter(homeBlogListAdapter);

					// listview点击事件
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent it = new Intent(SearchResultActivity.this, BlogDescActivity.class);
							// position maps straight onto blogInfoList, which holds all loaded
							// pages in order.
							it.putExtra("BlogInfo", blogInfoList.get(position));
							startActivity(it);
						}
					});
				
			}
				
			}
		}
		
	}
	/**
	 * Draws products from mProduct's list, read on each call, so appended pages show after
	 * notifyDataSetChanged.
	 */
	private class MyProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Yields the size for a non-empty list, 1 for an empty list so the no-data row shows,
			// and 0 when mProduct or its list is null. Example: 20 products give 20, none give 1.
			return mProduct != null && mProduct.getProductList()!=null && mProduct.getProductList().size() > 0 ? mProduct.getProductList().size() : (mProduct != null && mProduct.getProductList()!=null && mProduct.getProductList().size() <= 0 ? 1 : 0);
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
			// The no-data layout is always inflated fresh, since a recycled view would be an item
			// row.
			if (mProduct.getProductList().size() <= 0) {
				/** 如果当前条目的量为0，那么就显示无数据界面 */
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);

			} else {
				// The last position also loads the next page, once until its reply, while the
				// page flag contains "down". StringToInt asks for the page after the current one.
				if (position == this.getCount() - 1 && mProduct.getPageFlag().indexOf("down") != -1) {
					/** 获取当前界面list条目的总条目数，若比该值还大，表明已经坠底 */
					if (!isLoading) {
						isLoading = true;
						// Example: page number "2" makes the request ask for page "3"; an
						// unparseable number asks for "1".
						netWork_More("6",StringToInt(mProduct.getPageNum()));
					}
				}
				if(convertView == null ){
					convertView = getLayoutInflater().inflate(R.layout.prod_list_item, null);
				}
				// 项目名称
				String prodName = mProduct.getProductList().get(position).getProductName();
				TextView productText = (TextView) convertView.findViewById(R.id.prod_name);
				// A recycled view may be the no-data layout, which has no prod_name, so a fresh
				// item row replaces it.
				if (productText == null) {
					convertView = getLayoutInflater().inflate(R.layout.prod_list_item, null);
					productText = (TextView) convertView.findViewById(R.id.prod_name);
				}
				productText.setText(prodName);

				// 公司名称
				String compname = mProduct.getProductList().get(position).getEnterpriseName();
				if(null!=compname)
					((TextView) convertView.findViewById(R.id.comp_name)).setText(compname);

				// Any value other than exactly "no" shows the VIP badge; GONE hides it and frees
				// its space.
				boolean isvip = !mProduct.getProductList().get(position).getIsVip().equals("no");

				if (isvip){
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.VISIBLE);
				}else{
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.GONE);
				}	
				
			}
			return convertView;
		}

	}
	/**
	 * Draws exhibitions from mExhibition; this adapter never starts a page load itself.
	 */
	private class MyExhibitionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Same rule as products: size, 1 for an empty list, 0 for a null list; mExhibition
			// itself is non-null whenever this adapter exists.
			return mExhibition.getExhibitionList() != null && mExhibition.getExhibitionList().size() > 0 ? mExhibition.getExhibitionList().size() : (mExhibition.getExhibitionList() != null && mExhibition.getExhibitionList().size() <= 0 ? 1 : 0);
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

			if (mExhibition.getExhibitionList().size() <= 0) {
				/** 如果当前条目的量为0，那么就显示无数据界面 */
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);

			} else {
				// Exhibitions never use the last row as a load trigger. Their paging is done by
				// scrollListenerExhibition.
				if(convertView == null ){
					convertView = getLayoutInflater().inflate(R.layout.exhibition_list_item, null);
				}
				// 展会名称
				String title = mExhibition.getExhibitionList().get(position).getTitle();
				((TextView) convertView.findViewById(R.id.extitle)).setText(title);

				// 展会时间
				String date = mExhibition.getExhibitionList().get(position).getDate();
				((TextView) convertView.findViewById(R.id.exdate)).setText(date);		
			}
			return convertView;
		}

	}

	/**
	 * 商机列表适配器
	 */
	private class MyOpporAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Tests the empty case first but gives the same results as the other adapters: 1 when
			// empty, the size otherwise, 0 for a null list.
			return mOpportunity.getmOpportunityList() != null && mOpportunity.getmOpportunityList().size() <= 0 ? 1 : (mOpportunity.getmOpportunityList() != null && mOpportunity.getmOpportunityList().size() > 0 ? mOpportunity.getmOpportunityList().size() : 0);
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

			if (mOpportunity.getmOpportunityList().size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else {
				// The last row also loads the next page of the search when page_flag is exactly
				// "down" or "up/down".
				if (position == this.getCount() - 1 && ("down".equals(mOpportunity.getPage_flag()) || "up/down".equals(mOpportunity.getPage_flag()))) {
					/** 获取当前界面list条目的总条目数，若比该值还大，表明已经坠底 */
					if (!isLoading) {
						isLoading = true;
						// Example: page_num "4" asks for page "5".
						netWork_More("3",StringToInt(mOpportunity.getPage_num()));
					}
				}
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opportunity_item, null);
				}
				TextView img = (TextView) convertView.findViewById(R.id.newstext_img);
				ImageView vip = (ImageView) convertView.findViewById(R.id.vip);
				TextView company = (TextView) convertView.findViewById(R.id.newstext_title);
				TextView content = (TextView) convertView.findViewById(R.id.newstext_content);
				OpportunityItem opportunityItem = mOpportunity.getmOpportunityList().get(position);
				// The row view carries the item's content URL as its tag.
				convertView.setTag(opportunityItem.getContent_url());
				// belong_id "1" picks the opportunity1 badge with the Opportunity_gy label; any
				// other value picks opportunity2 with Opportunity_qg.
				if (!opportunityItem.getBelong_id().equals("1")) {
					img.setBackgroundResource(R.drawable.opportunity2);
					img.setText(getString(R.string.Opportunity_qg));
				} else {
					img.setBackgroundResource(R.drawable.opportunity1);
					img.setText(getString(R.string.Opportunity_gy));
				}
	
				// Only the exact string "yes" shows the VIP mark here, whereas product and
				// enterprise rows treat anything but "no" as VIP.
				if (opportunityItem.getIsVip().equals("yes")) {
					vip.setVisibility(View.VISIBLE);
				} else {
					vip.setVisibility(View.GONE);
				}
	
				// The view found as company gets the item's content text, and the view found as
				// content gets its company.
				company.setText(opportunityItem.getContent());
				String contentText = opportunityItem.getCompany();
	
				content.setText(contentText);
			}
			return convertView;

		}

	}
	/**
	 * 企业黄页列表适配器
	 */
	private class MyEnterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Size for a non-empty list, 1 for an empty one (the no-data row), 0 when the list is
			// null.
			return mEnterprise.getEnterpriseList() != null && mEnterprise.getEnterpriseList().size() > 0 ? mEnterprise.getEnterpriseList().size() : (mEnterprise.getEnterpriseList() != null && mEnterprise.getEnterpriseList().size() <= 0 ? 1 : 0);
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

			if (mEnterprise.getEnterpriseList().size() <= 0) {
				/** 如果当前条目的量为0，那么就显示无数据界面 */
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);

			} else {
				// The page flag need only contain "down", so "down" and "up/down" both trigger,
				// and isLoading allows one request until backMore clears it.
				if (position == this.getCount() - 1 && mEnterprise.getPageFlag().indexOf("down") != -1) {
					/** 获取当前界面list条目的总条目数，若比该值还大，表明已经坠底 */
					if (!isLoading) {
						isLoading = true;
						// Example: pageNum "1" requests page "2" with 20 entries and the original
						// keyword and category.
						netWork_More("2",StringToInt(mEnterprise.getPageNum()));
					}
				}
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.yellowpage_listitem, null);
				}
				// 公司名称
				TextView name = (TextView) convertView.findViewById(R.id.company_name);
				// A recycled no-data view lacks company_name, so a fresh item row is inflated
				// instead.
				if (name == null && convertView != null) {
					convertView = getLayoutInflater().inflate(R.layout.yellowpage_listitem, null);
					name = (TextView) convertView.findViewById(R.id.company_name);
				}

				name.setText(mEnterprise.getEnterpriseList().get(position).getName());

				boolean isvip = !mEnterprise.getEnterpriseList().get(position).getIsVip().equals("no");

				if (isvip)
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.VISIBLE);
				else
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.GONE);

				// 简介
				TextView content = (TextView) convertView.findViewById(R.id.content);

				content.setText(mEnterprise.getEnterpriseList().get(position).getIntro());

				// 背景色
				if (position % 2 == 0) {
					// Colours alternate by position, even rows such as 0 and 2 getting list2 and
					// odd rows list1; setting it on every bind stops reused rows keeping an old
					// colour.
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
			}

			return convertView;
		}
	}	
	
	
	/**
	 * 行业新闻列表适配器
	 */
	private class MyNewsAdapter extends BaseAdapter {
		/**
		 * Builds the image loader with multiImgBack as its callback and an empty task list of
		 * initial capacity 3.
		 */
		public MyNewsAdapter() {
			netTasks = new ArrayList<NetTask>(3);
			multiImgDown = new MultiNetConnection(multiImgBack, netTasks, SearchResultActivity.this);
		}

		MultiNetConnection multiImgDown = null;

		List<NetTask> netTasks = null;

		@Override
		public int getCount() {

			// Size for a non-empty list, 1 for an empty one, 0 when mNews is null.
			return mNews != null && mNews.getInfo_list().size() > 0 ? mNews.getInfo_list().size() : (mNews != null && mNews.getInfo_list().size() <= 0 ? 1 : 0);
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

			if (mNews.getInfo_list().size() <= 0) {
				/** 如果当前条目的量为0，那么就显示无数据界面 */
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);

			} else {
				// The last row also requests the next news page when page_flag is "down" or "up/down".
				if (position == this.getCount() - 1 && ("down".equals(mNews.getPage_flag()) || "up/down".equals(mNews.getPage_flag()))) {

					/** 获取当前界面list条目的总条目数，若比该值还大，表明已经坠底 */
					if (!isLoading) {
						isLoading = true;
						// Example: page_num "1" requests page "2".
						netWork_More("1",StringToInt(mNews.getPage_num()));
					}
				}
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.news_item, null);
				}

				/** 列表不显示图片，直接隐藏 */
				((ImageView) convertView.findViewById(R.id.newstext_img)).setVisibility(View.GONE);

				TextView title = (TextView) convertView.findViewById(R.id.newstext_title);
				TextView content = (TextView) convertView.findViewById(R.id.newstext_content);
				InformationItem newsListItem = mNews.getInfo_list().get(position);
				title.setText(newsListItem.getTitle());
				// trim removes leading and trailing whitespace from the summary before display.
				String contentText = newsListItem.getContent().trim();
				
				content.setText(contentText);
			}
			return convertView;
		}
	}	
		/** 下载多张图片回调 */
		private MultiNetResultInterface multiImgBack = new MultiNetResultInterface() {

			@Override
			public void NetResultSuccessInterface(NetTask successTask) {
				// Each finished download is stored under its task tag as a SoftReference, which
				// the garbage collector may clear under memory pressure, and the news list is
				// redrawn.
				if (successTask != null) {
					/** 根据NetTask取得对应tag，根据tag取得图片 */
					String fileName = (String) successTask.getTag();
					Bitmap bm = (Bitmap) successTask.getResult();
					SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bm);
					/** 图片放入缓存 */
					listImgCache.put(fileName, softRef);
					// mNewsAdapter exists only in the news section, the only place a
					// MultiNetConnection is created.
					mNewsAdapter.notifyDataSetChanged();
				}
			}

			// The list of failed tasks is not used.
			@Override
			public void NetResultOverInterface(List<NetTask>  failTask) {

			}
		};
		/**图屏蔽多线程加载图片*/
		private HashMap<String, SoftReference<Bitmap>> listImgCache = new HashMap<String, SoftReference<Bitmap>>();
		/**图屏蔽多线程获取图片的FileManager，存储目录*/
		private FileManager fm_industry = new FileManager("portals_package1376/fm_industrynews");
	
	private AdapterView.OnItemClickListener itemClickNews=new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// An empty result shows only the no-data row, so nothing opens.
			if(mNews.getInfo_list().size()>0){
				Intent intent =new Intent(SearchResultActivity.this, NewsDetail.class);
				intent.putExtra("news", mNews.getInfo_list().get(position));
				startActivity(intent);		
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickEnter=new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list item supplies only the enterprise id; the detail screen opens later, from
			// the reply handled in back.
			if(mEnterprise!=null && mEnterprise.getEnterpriseList()!=null && mEnterprise.getEnterpriseList().size()>0){
				String companyID=Constants.companyId;
				String enterpriseId = mEnterprise
						.getEnterpriseList().get(position).getId();
				// 启动1.7接口
				netWork1_7(companyID, enterpriseId);

			}
		}
	};
	/**
	 * 1.7黄页详情接口
	 * @param companyID
	 * @param entID
	 */
	private void netWork1_7(String companyID, String entID) {
		
		YellowParser1_7 baseParse = new YellowParser1_7(companyID, entID);
		
		// Created once and reused by every request in this activity.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(SearchResultActivity.this, getString(R.string.loading));
		}
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(back, baseParse, SearchResultActivity.this);

		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}
	
	/**
	 * 1.7黄页详情接口回调，打开企业黄页详情
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {

			// The dialog closes whatever the result; a null or non-EnterpriseIntro reply leaves
			// the user on this list.
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null && myBaseEntity instanceof EnterpriseIntro) {
				EnterpriseIntro e = (EnterpriseIntro) myBaseEntity;
				
				Intent it = new Intent(SearchResultActivity.this, YelloPageActivity.class);
				it.putExtra("enterpriseIntro", e);
				startActivity(it);
				
			} 

		}
	};
	private AbsListView.OnScrollListener scrollListenerExhibition=new AbsListView.OnScrollListener() {
		
		// Count of rows up to the bottom of the visible area, refreshed on every scroll event.
		int lastItem = 0;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible 15 with 5 visible gives lastItem 20.
			lastItem = firstVisibleItem + visibleItemCount;
			
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when scrolling stops with the last row showing, e.g. lastItem 20
			// against a count of 20; this path neither checks nor sets isLoading.
			if (lastItem == mExhibitionAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				/** 获取当前界面list条目的总条目数，若比该值还大，表明已经坠底 */
				
				if (mExhibition.getPageFlag().indexOf("down") != -1) {
					netWork_More("4",StringToInt(mExhibition.getPageNum()));
				}
					
			}
			
		}
	};
	
	/** 下载多页数据 触发事件*/
	private void netWork_More(String section,String pageNum) {
		// Builds the request for the section with page size "20" and the original criteria, then
		// runs it against mainurl3, with backMore getting the reply; pageNum is already the page
		// wanted.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(SearchResultActivity.this, getString(R.string.loading));
		}
		AbstractBaseParser baseParse=null;

		// Only sections 1, 2, 3, 4 and 6 have a branch here; for any other value baseParse stays
		// null.
		if(section.equals("1")){	
			baseParse = new IndustryNewsParse(Constants.companyId,"1", "20",categoryID, pageNum+"",keyWord,"","");
		}else if (section.equals("2")) {
			
			baseParse= new YellowParse1_4("2",pageNum,"20",keyWord,categoryID,"","","");
		}else if (section.equals("3")) {
			
			baseParse=new OpportunityParse(Constants.companyId,"3", "20",categoryID, pageNum,keyWord,isVip);
		}else if (section.equals("4")) {
			
			// Exhibitions alone also pass the date range from the Intent.
			baseParse=new YellowParse1_4("4",pageNum,"20",keyWord,categoryID,"",beginTime,endTime);
		}else if (section.equals("6")) {
			
			baseParse=new YellowParse1_4("6",pageNum,"20",keyWord,categoryID,"","","");
		}
		
		
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(backMore, baseParse, SearchResultActivity.this);

		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}

	/** 下载商机下一页数据 */
	private void netWork() {
		// Requests the opportunity page after page_num, with backMore getting the reply; an
		// unparseable page_num, null included, leaves pageNumber at 1. Example: page_num "2" gives
		// 3.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(SearchResultActivity.this, getString(R.string.loading));
		}
		int pageNumber = 1;
		try {
			pageNumber = Integer.parseInt(mOpportunity.getPage_num()) + 1;
		} catch (NumberFormatException e) {
			// 页码无法解析时请求第一页
		}
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(backMore,
				new OpportunityParse(Constants.companyId, "3", "20", categoryID, pageNumber + "", keyWord, isVip), SearchResultActivity.this);

		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}
	
	/**
	 * 下载多页接口返回数据·网络接口回调
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {

			// The dialog closes and isLoading clears before the null check, so after a failed page
			// the next last-row draw may try again.
			myProgressDialog.closeProgressDialog();
			isLoading = false;
			if (myBaseEntity != null) {
				if(myBaseEntity instanceof SubSectionListEntity){
					SubSectionListEntity entity=(SubSectionListEntity) myBaseEntity;
					
					// SubSectionListEntity serves three sections, so the reply is routed by which
					// list it carries, checked in order: enterprises, exhibitions, products.
					if(entity.getEnterpriseList()!=null){
						handleMoreCompanyList(entity);
					}else if (entity.getExhibitionList()!=null) {
			 
						handleMoreExhibitionList(entity);
					}else if (entity.getProductList()!= null) {
					
						handleMoreProductList(entity);
					}
				}else if (myBaseEntity instanceof IndustryNews) {
					IndustryNews entity =(IndustryNews) myBaseEntity;
					handleMoreNewsList(entity);
				}else if (myBaseEntity instanceof Opportunity) {
					
					Opportunity entity=(Opportunity) myBaseEntity;
					handleMoreOpportunityList(entity);
				}
			}
		}
	};
	
	/**
	 * Returns the next page number as a String: the parsed value plus one, or "1" when parsing
	 * throws, null input included. Example: "7" gives "8".
	 */
	private String StringToInt(String pageNum){
		int pageNumInt=1;
		try {
			pageNumInt=Integer.parseInt(pageNum);
			pageNumInt++;
		} catch (Exception e) {
		}
		return pageNumInt+"";
	}
	/**
	 * 打开产品详情
	 */
	private void openProDetail(int position) {
		Intent intent = new Intent(SearchResultActivity.this, ProductIntro.class);
		// putParcelableArrayListExtra needs an ArrayList of Parcelable, so the list, typed only as
		// List, is copied element by element into one.
		ArrayList<Product> newProductList = new ArrayList<Product>();
		List<Product> productList=mProduct.getProductList();
		for (int i = 0; i < productList.size(); i++) {
			newProductList.add(productList.get(i));
		}
		intent.putParcelableArrayListExtra("productList", newProductList);
		// The detail screen receives the whole list plus the tapped index.
		intent.putExtra("position", position);
		startActivity(intent);
	}
	/**
	 * Replaces mBlogsParseEntity with the new page, so count and the next contentid come from it.
	 * New items are appended to the shared list. The dialog closes even when the result is null,
	 * and the load-more button then asks for the same page again.
	 */
	private NetTaskResultInterface backCircleSearch = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			Debug.out("backCircleSearch");
			if (myBaseEntity != null) {
				mBlogsParseEntity = (BlogsParseEntity) myBaseEntity;
				// The adapter shows blogInfoList rather than the replaced entity's list, so each
				// page is appended to it.
				blogInfoList.addAll(mBlogsParseEntity.getBlogInfoList());
				refreshBlogs();
			} else {
				pageNum -= 1;
				isLoading = false;
			}
			
			myProgressDialog.closeProgressDialog();
		}

	};
	/**
	 * Set when a paging request starts; refreshBlogs, backMore and backCircleSearch's null branch
	 * clear it, and the getView paths and the load-more button check it.
	 */
	private boolean isLoading = false;
	/**
	 * Blog pages loaded so far; starts at 1 for the page passed in the Intent.
	 */
	private int pageNum = 1;
	/**
	 * BlogListParse takes the keyword and the contentid given by the caller; the request runs
	 * against mainurl4 and its reply goes to ntri.
	 */
	public void netWork(NetTaskResultInterface ntri, String keyWord, String contentid) {
		BlogListParse mParse = new BlogListParse(keyWord, contentid);
		String url = getString(R.string.mainurl4);
		com.zalrorix.framework.net.NetTask netTask = new com.zalrorix.framework.net.NetTask(ntri, mParse, this);
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(new String[] { url });
	}
	/**
	 * Total blog results from the latest reply, compared with pageNum * Max_Number to decide on
	 * the footer.
	 */
	private int count = 0;
	private void refreshBlogs() {

		homeBlogListAdapter.setBlogInfoList(blogInfoList);

		// Removing the footer first and re-adding it only when more results remain keeps at most
		// one footer. Example: count 45 after page 2 gives 45 - 40 = 5 > 0, so it returns; after
		// page 3 it gives -15 and stays removed.
		if (mListView.getFooterViewsCount() != 0)
			mListView.removeFooterView(loadMoreView);

		count = Integer.valueOf(mBlogsParseEntity.getCount());

		if (count - pageNum * Max_Number > 0)
			mListView.addFooterView(loadMoreView);

		isLoading = false;
		// setAdapter already ran in initView in the blog section, so normally only
		// notifyDataSetChanged is needed.
		if (mListView.getAdapter() != null) {
			homeBlogListAdapter.notifyDataSetChanged();
		} else {
			mListView.setAdapter(homeBlogListAdapter);
		}
	}
	/**
	 * Created on first use by whichever request runs first, then shared by all of them.
	 */
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Blog page size, used only in the footer test; the other sections pass "20" as a string.
	 */
	final private int Max_Number=20;
	private Map<Integer, String> listImageUrlCache = new HashMap<Integer, String>();
	private void handleMoreNewsList(IndustryNews entity) {
		
			// Copying the reply's page flag and number makes the next last-row test and request
			// use them.
			mNews.setPage_flag(entity.getPage_flag());
			
			mNews.setPage_num(entity.getPage_num());
			
			Vector<InformationItem> newList=entity.getInfo_list();

			for (int i = 0; i < newList.size(); i++) {
				
				// New items are appended to the list the adapter reads, so earlier rows keep their
				// positions.
				mNews.getInfo_list().add(newList.get(i));
				
			}
			mNewsAdapter.notifyDataSetChanged();
			
	}
		
	private void handleMoreCompanyList(SubSectionListEntity entity) {
		
			// Takes the reply's paging state so the next last-row test uses it, then appends the
			// new enterprises in order.
			mEnterprise.setPageFlag(entity.getPageFlag());
			mEnterprise.setPageNum(entity.getPageNum());
			List<Enterprise> newEnterList=entity.getEnterpriseList();

			for (int i = 0; i < newEnterList.size(); i++) {
				
				mEnterprise.getEnterpriseList().add(newEnterList.get(i));
				
			}
			mEnterAdapter.notifyDataSetChanged();
		
	}
	private void handleMoreOpportunityList(Opportunity entity) {
		
			// Items are added to the existing Vector in place, and that same Vector is set back on
			// the entity.
			mOpportunity.setPage_flag(entity.getPage_flag());
			mOpportunity.setPage_num(entity.getPage_num());
			Vector<OpportunityItem> oldList=mOpportunity.getmOpportunityList();
			Vector<OpportunityItem> newList=entity.getmOpportunityList();

			for (int i = 0; i < newList.size(); i++) {
				
				oldList.add(newList.get(i));
				
			}
			mOpportunity.setmOpportunityList(oldList);
			mOpporAdapter.notifyDataSetChanged();
		
	}

	private void handleMoreExhibitionList(SubSectionListEntity entity) {
		
			// Paging state from the reply feeds the next check in scrollListenerExhibition.
			mExhibition.setPageFlag(entity.getPageFlag());
			
			mExhibition.setPageNum(entity.getPageNum());
			
			List<Exhibition> newExhibitionList=entity.getExhibitionList();

			for (int i = 0; i < newExhibitionList.size(); i++) {
				
				mExhibition.getExhibitionList().add(newExhibitionList.get(i));
				
				
			}
			mExhibitionAdapter.notifyDataSetChanged();
		
	}
	private void handleMoreProductList(SubSectionListEntity entity) {
		
			// Takes the reply's paging state, appends the new products and redraws; openProDetail
			// copies this grown list.
			mProduct.setPageFlag(entity.getPageFlag());
			
			mProduct.setPageNum(entity.getPageNum());
			
			List<Product> newProductList=entity.getProductList();

			for (int i = 0; i < newProductList.size(); i++) {
				
				mProduct.getProductList().add(newProductList.get(i));
			}
			mProductAdapter.notifyDataSetChanged();
		
	}


	

}
