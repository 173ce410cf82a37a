/*
 * Shows the user's saved items of four kinds (news, yellow-page enterprises, supply/demand
 * opportunities and exhibitions) in one shared ListView, switched by four tab buttons. Each tab's
 * load method reads every row from its DbProvider, orders the rows newest collection date first,
 * and installs a fresh adapter and click handlers on the list. It then shows a no-data text when
 * the list is empty. A tap opens the item's detail activity with the item as an extra. A long
 * press asks to delete the item through showDeleteDialog, which removes it from both the database
 * and the in-memory list. The providers are opened by initDB and closed by closeDB, which follow
 * the resume, pause and destroy callbacks.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * @ClassName: CollectionDetail
 * @Description: (收藏内容，查询结果加载界面)
 */
public class CollectionDetail extends Activity {
	/**
	 * Tab indices that double as positions in buttons and title_array, so they must match the
	 * order in which initBtns adds the views: news 0, yellow page 1, opportunity 2, exhibition 3.
	 */
	private int news = 0;
	private int yellowpage = 1;
	private int opportunity = 2;
	private int exhibition = 3;

	private TextView nodataTv;
	private ListView list;

	/**
	 * Backing lists for the four adapters. Each is replaced by its load method, and the adapter of
	 * the same kind reads it by position, so the visible rows follow whichever list the current
	 * adapter points at.
	 */
	private List<OpportunityItem> opportunity_list;
	private List<Exhibition> exhibition_list;
	private List<EnterpriseIntro> enterprise_list;
	private List<InformationItem> news_list;

	/**
	 * 展会
	 */
	private DbProvider<Exhibition> exhibitionDB;
	private ExhibitionAdapter exhibitionAdapter;
	/**
	 * 供求
	 */
	private OppertunityAdapter oppertAdapter;
	private DbProvider<OpportunityItem> opportunityDB;

	/**
	 * 黄页
	 */
	private DbProvider<EnterpriseIntro> enterpriseDB;
	private EnterpriseAdapter enterpriseAdapter;

	/**
	 * 新闻
	 */
	private MyAdapter myAdapter;
	private DbProvider<InformationItem> newsDB;

	/**
	 * Collection layout that is inflated and placed inside mainView by initMainView.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_view);
		// The views must exist before initBtns and loadNewsData touch them, and initDB must run
		// before loadNewsData because that method reads newsDB; the news tab is shown and
		// highlighted first.
		initMainView();
		initBtns();
		// 初始化数据库
		initDB();
		loadNewsData();
		changeBtn(news);
	}

	/**
	 * 
	 * @Title: initDB
	 * @Description: (初始化数据库)
	 * @return void 返回类型
	 */
	private void initDB() {
		// Builds a new provider for each entity type and overwrites the fields; this runs from
		// both onCreate and onResume, while closeDB runs on pause and on destroy.
		newsDB = new DbProvider<InformationItem>(this, InformationItem.class);
		// 黄页
		enterpriseDB = new DbProvider<EnterpriseIntro>(this,
				EnterpriseIntro.class);
		// 供求
		opportunityDB = new DbProvider<OpportunityItem>(this,
				OpportunityItem.class);
		exhibitionDB = new DbProvider<Exhibition>(this, Exhibition.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDB();
	}

	/**
	 * 
	 * @Title: closeDB
	 * @Description: (关闭数据库)
	 * @return void 返回类型
	 */
	private void closeDB() {
		// Each provider is closed only if it has been created.
		if (newsDB != null) {
			newsDB.close();
		}
		if (enterpriseDB != null) {
			enterpriseDB.close();
		}
		if (opportunityDB != null) {
			opportunityDB.close();
		}
		if (exhibitionDB != null) {
			exhibitionDB.close();
		}
	}

	/**
	 * 按钮
	 */
	ArrayList<TextView> buttons = new ArrayList<TextView>(3);

	/**
	 * Registers the four tab views in index order and labels them from title_array; each click
	 * reloads that tab's data and then highlights the tab.
	 */
	private void initBtns() {
		buttons.add((TextView) findViewById(R.id.btn_news));
		buttons.add((TextView) findViewById(R.id.btn_yellowpage));
		buttons.add((TextView) findViewById(R.id.btn_opportunity));
		buttons.add((TextView) findViewById(R.id.btn_exhibition));
		// title[i] pairs with button i, so the array needs at least four entries, in the order
		// news, yellow page, opportunity, exhibition.
		String[] title = getResources().getStringArray(R.array.title_array);
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setText(title[i]);
		}
		buttons.get(news).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNewsData();
				changeBtn(news);
			}
		});
		buttons.get(opportunity).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadOppertunityData();
				changeBtn(opportunity);
			}
		});
		buttons.get(yellowpage).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadYellowData();
				changeBtn(yellowpage);
			}
		});
		buttons.get(exhibition).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadExhibitionData();
				changeBtn(exhibition);
			}
		});
	}

	/**
	 * Highlights tab k with buttonbg and white text and resets every other tab to no background
	 * and black text; a k outside 0 to 3 leaves every tab unhighlighted.
	 */
	private void changeBtn(int k) {
		for (int i = 0; i < buttons.size(); i++) {
			if (i == k) {
				buttons.get(i).setBackgroundResource(R.drawable.buttonbg);
				buttons.get(i).setTextColor(
						getResources().getColor(R.color.white));
			} else {
				buttons.get(i).setBackgroundDrawable(null);
				buttons.get(i).setTextColor(
						getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * 
	 * @Title: changeView
	 * @Description: (listview中数据为空，修改界面)
	 * @param listView
	 * @return void 返回类型
	 */
	private void changeView(ListView listView) {
		// Reads the count from whichever adapter is currently set, so this must run after
		// setAdapter; a count of 0 shows no_collect, otherwise the text is hidden.
		if (listView.getAdapter().getCount() == 0) {
			nodataTv.setText(R.string.no_collect);
			nodataTv.setVisibility(View.VISIBLE);
		} else {
			nodataTv.setVisibility(View.GONE);
		}
	}

	private void initMainView() {

		((TextView) findViewById(R.id.coll_id)).setVisibility(View.VISIBLE);
		LinearLayout mainView = (LinearLayout) this
				.findViewById(R.id.mainView);
		// Inflated with a null parent, so explicit fill-parent layout params are set before it
		// replaces everything inside mainView.
		view = this.getLayoutInflater().inflate(R.layout.collection, null);
		view.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		mainView.removeAllViews();
		mainView.addView(view);
		TextView btnBack = (TextView) this.findViewById(R.id.back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionDetail.this.finish();
			}
		});
		// Looked up only after the collection layout has been added, so that ids from it resolve.
		list = (ListView)this.findViewById(R.id.list);
		nodataTv = (TextView) findViewById(R.id.nodatatext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the providers that onPause closed; on first start this runs after onCreate's
		// initDB and replaces those providers with new ones.
		initDB();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeDB();
	}

	private void loadNewsData() {
		// Copies findAll into a mutable ArrayList so it can be sorted, reversed and later shrunk
		// by the delete dialog.
		news_list = new ArrayList<InformationItem>(newsDB.findAll());
		// An ascending sort on collectionData followed by reverse gives descending order: dates
		// d1<d2<d3 come out as d3, d2, d1. Because Collections.sort is stable, items with equal
		// dates end up in the reverse of their findAll order.
		Collections.sort(news_list, new Comparator<InformationItem>() {

			@Override
			public int compare(InformationItem obj1, InformationItem obj2) {
				return obj1.collectionData.compareTo(obj2.collectionData);
			}
		});
		Collections.reverse(news_list);
		myAdapter = new MyAdapter();
		list.setAdapter(myAdapter);
		// The listeners are replaced on each tab switch, so they always index the list of the tab
		// that was loaded last.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(CollectionDetail.this,
						NewsDetail.class);
				if (news_list != null) {

					intent.putExtra("news", news_list.get(position));
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String str = news_list.get(position).getTitle();
				// Tab code "1" tells showDeleteDialog to delete from newsDB and news_list;
				// position indexes the sorted list as shown.
				showDeleteDialog("1", str, position);
				changeView(list);
				// Returning true consumes the long press, so the normal click does not follow it
				// when the finger lifts.
				return true;
			}
		});
		changeView(list);
	}

	private void loadYellowData() {

		enterprise_list = new ArrayList<EnterpriseIntro>(enterpriseDB.findAll());
		// Same newest-first ordering as the news tab, keyed on getCollectionDate.
		Collections.sort(enterprise_list, new Comparator<EnterpriseIntro>() {

			@Override
			public int compare(EnterpriseIntro obj1, EnterpriseIntro obj2) {
				return obj1.getCollectionDate().compareTo(
						obj2.getCollectionDate());
			}
		});
		Collections.reverse(enterprise_list);
		enterpriseAdapter = new EnterpriseAdapter();
		list.setAdapter(enterpriseAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(CollectionDetail.this,
						YelloPageActivity.class);
				if (enterprise_list != null) {

					intent.putExtra("enterpriseIntro",
							enterprise_list.get(position));
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String str = enterprise_list.get(position).getEnterpriseName();
				// Tab code "2" selects the enterprise list and provider.
				showDeleteDialog("2", str, position);
				return true;
			}
		});
		changeView(list);
	}

	private void loadOppertunityData() {
		opportunity_list = new ArrayList<OpportunityItem>(
				opportunityDB.findAll());
		// Same newest-first ordering, keyed on the opportunity's collectionData.
		Collections.sort(opportunity_list, new Comparator<OpportunityItem>() {

			@Override
			public int compare(OpportunityItem obj1, OpportunityItem obj2) {
				return obj1.collectionData.compareTo(obj2.collectionData);
			}
		});
		Collections.reverse(opportunity_list);
		oppertAdapter = new OppertunityAdapter();
		list.setAdapter(oppertAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(CollectionDetail.this,
						OppertunityDetail.class);
				if (opportunity_list != null) {

					intent.putExtra("opportunity", opportunity_list.get(position));
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String str = opportunity_list.get(position).getContent();
				// Tab code "3" selects the opportunity list and provider.
				showDeleteDialog("3", str, position);
				return true;
			}
		});
		changeView(list);
	}

	private void loadExhibitionData() {
		exhibition_list = new ArrayList<Exhibition>(exhibitionDB.findAll());
		Collections.sort(exhibition_list, new Comparator<Exhibition>() {

			@Override
			public int compare(Exhibition obj1, Exhibition obj2) {
				return obj1.collectionData.compareTo(obj2.collectionData);
			}
		});
		Collections.reverse(exhibition_list);
		exhibitionAdapter = new ExhibitionAdapter();
		list.setAdapter(exhibitionAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(CollectionDetail.this,
						ExhibitionDetail.class);
				if (exhibition_list != null) {
					Exhibition mExhibition = exhibition_list.get(position);
					// Overwrites the collection state on the listed object itself before it is put
					// into the intent.
					mExhibition.setCollectionState("news");
					intent.putExtra("mExhibition", mExhibition);
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String str = exhibition_list.get(position).getTitle();
				// Tab code "4" selects the exhibition list and provider.
				showDeleteDialog("4", str, position);
				return true;
			}
		});
		changeView(list);
	}

	private void showDeleteDialog(final String tabCode, String str,
			final int position) {
		// The message is collectionstr1, the item text and collectionstr2 joined by spaces;
		// deletion happens only on the positive button, and cancel just closes the dialog.
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.collectionstr1));
		builder.append(" ");
		builder.append(str);
		builder.append(" ");
		builder.append(getString(R.string.collectionstr2));
		String string = builder.toString();
		new AlertDialog.Builder(this).setTitle(R.string.dialogtip)
				.setMessage(string)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// tabCode picks the list and provider. remove(position) returns the
						// removed item, which is then deleted from the database, so the list and
						// the database drop the same row.
						if (tabCode.equals("1")) {
							newsDB.delete(news_list.remove(position));
							// Only the news tab re-reads the database and re-sorts after a delete;
							// MyAdapter reads the news_list field, so it sees the new list when
							// notified.
							news_list = new ArrayList<InformationItem>(newsDB
									.findAll());
							Collections.sort(news_list,
									new Comparator<InformationItem>() {

										@Override
										public int compare(InformationItem obj1,
												InformationItem obj2) {
											return obj1.collectionData
													.compareTo(obj2.collectionData);
										}
									});
							Collections.reverse(news_list);
							myAdapter.notifyDataSetChanged();
						} else if (tabCode.equals("2")) {
							// This tab keeps its in-memory list with the item removed and only
							// refreshes the adapter.
							enterpriseDB.delete(enterprise_list.remove(position));
							enterpriseAdapter.notifyDataSetChanged();
						} else if (tabCode.equals("3")) {
							opportunityDB.delete(opportunity_list
									.remove(position));
							
							oppertAdapter.notifyDataSetChanged();
						} else if (tabCode.equals("4")) {
							exhibitionDB.delete(exhibition_list.remove(position));
							exhibitionAdapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Each row shows one text from exhibition_list and reuses convertView when one is given; the
	 * item id is the position, and getCount returns 0 when the list is null.
	 */
	private class ExhibitionAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (TextView) getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView) convertView).setText(exhibition_list.get(position)
					.getTitle());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return exhibition_list.get(position);
		}

		@Override
		public int getCount() {
			return exhibition_list != null && exhibition_list.size() > 0 ? exhibition_list.size()
					: 0;
		}
	}

	/**
	 * Same row scheme as the exhibition adapter, showing each opportunity's content.
	 */
	private class OppertunityAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (TextView) getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView) convertView).setText(opportunity_list.get(position)
					.getContent());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return opportunity_list.get(position);
		}

		@Override
		public int getCount() {
			return opportunity_list != null && opportunity_list.size() > 0 ? opportunity_list
					.size() : 0;
		}
	}

	/**
	 * Same row scheme, showing each enterprise's name.
	 */
	private class EnterpriseAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (TextView) getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView) convertView).setText(enterprise_list.get(position)
					.getEnterpriseName());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return enterprise_list.get(position);
		}

		@Override
		public int getCount() {
			return enterprise_list != null && enterprise_list.size() > 0 ? enterprise_list
					.size() : 0;
		}
	}

	/**
	 * Same row scheme for news titles, but getCount calls news_list.size() with no null check, so
	 * news_list must be set before this adapter is attached, as loadNewsData does.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (TextView) getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView) convertView).setText(news_list.get(position).getTitle());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return news_list.get(position);
		}

		@Override
		public int getCount() {
			return news_list.size();
		}
	}
}
