/*
 * Shows a search form for one of several numbered channels, switching which filter fields are
 * visible and which tab is highlighted as the channel changes. On start it reads the channel and
 * channel list from the launching intent, builds the tab strip, and requests the category lists of
 * the sections. That reply fills the per-channel Section fields that the category picker and the
 * name and id lookups read. The search button checks the input, sends a channel-specific request
 * through NetTask, and one of four result callbacks opens SearchResultActivity with the parsed
 * entity and the filters. The shared progress dialog is created by the first request and closed by
 * each callback.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package1376.entity.opportunity.Opportunity;
import com.zalrorix.portals_package1376.parse.blog.BlogListParse;
import com.zalrorix.portals_package1376.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package1376.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package1376.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package1376.parse.search2_2.Search2_2_Parser;
import com.zalrorix.portals_package1376.parse.search2_2.Search_Section_Entity;
import com.zalrorix.portals_package1376.parse.search2_2.Section;
import com.zalrorix.portals_package1376.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_4.YellowParse1_4;
import com.zalrorix.portals_package1376.views.wheelwidget.NumericWheelAdapter;
import com.zalrorix.portals_package1376.views.wheelwidget.WheelView;

import java.util.Calendar;
import java.util.List;

public class SearchActivity extends Activity {
	/**
	 * Set to this in onCreate; netWork reads it, so netWork must not run before onCreate.
	 */
	private Activity activity;
	// 加载框
	private MyProgressDialog myProgressDialog = null;
	// back
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		// Receives the replies of the category request and of the news, enterprise and opportunity
		// searches, telling them apart only by the entity's runtime type. A SubSectionListEntity
		// here is always treated as an enterprise result (section "2"), which is why the
		// exhibition and product searches, whose parsers also produce that type, report to their
		// own callbacks.
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				// The keyword is read from the edit box when the reply arrives and is not trimmed
				// here, unlike the value beginSearch sent.
				String keyWord = keyEdit.getText().toString();
				if (myBaseEntity instanceof Search_Section_Entity) {
					Search_Section_Entity mSearch = (Search_Section_Entity) myBaseEntity;
					// 处理search2.2cate接口返回的数据
					handleSectionBack(mSearch);
				} else if (myBaseEntity instanceof IndustryNews) {
					IndustryNews entity = (IndustryNews) myBaseEntity;
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "1");
					// The category id is looked up again from the displayed name under the current
					// channel rather than carried over from beginSearch; a name with no match
					// gives "".
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("keyWord", keyWord);
					it.putExtra("entity", entity);
					startActivity(it);
				} else if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "2");
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("keyWord", keyWord);
					it.putExtra("entity", entity);
					startActivity(it);
				} else if (myBaseEntity instanceof Opportunity) {
					Opportunity entity = (Opportunity) myBaseEntity;
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "3");
					it.putExtra("keyWord", keyWord);
					// The VIP flag is taken from the checkbox state at reply time and passed on as
					// "yes" or "no".
					String isVip;
					if (checkBox.isChecked()) {
						isVip = "yes";
					} else {
						isVip = "no";
					}

					it.putExtra("isVip", isVip);
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("entity", entity);
					startActivity(it);
				}
			}
			// Reached for null and unrecognised entities too, so the dialog opened with the
			// request is dismissed either way; it relies on myProgressDialog having been created
			// by netWork_category.
			myProgressDialog.closeProgressDialog();
		}
	};
	private ChannelList mChannelList;
	private LinearLayout subMenuView = null;
	/**
	 * Current channel number as a string, compared against "1" to "6" throughout and against each
	 * tab's tag; set from the intent, then by tab clicks.
	 */
	private String channel;
	/**
	 * Every section from the category reply; the per-channel Section fields below point into this
	 * list.
	 */
	private List<Section> sectionList;
	// 产品新闻栏目类
	private Section newsCateList;
	// 中小企业栏目类
	private Section yellowCateList;
	// 招标信息栏目类
	private Section oppCateList;
	// 展会栏目类
	private Section exhibitionCateList;
	// 产品/服务栏目类
	private Section productCateList;

	private EditText keyEdit;
	/**
	 * The three frames are shown or hidden per channel by switchChannelView.
	 */
	private LinearLayout categoryFrame;
	private TextView categoryName;
	/**
	 * Shows the chosen category's name; searches map this text back to an id, so the displayed
	 * name is the only record of the selection.
	 */
	private TextView category;
	private LinearLayout vipFrame;
	private LinearLayout dateFrame;
	private TextView dateFrom;
	private TextView dateTo;
	/**
	 * Visible only for channel "3"; its state becomes the "yes"/"no" VIP flag.
	 */
	private CheckBox checkBox;

	// 菜单栏单击事件
	private View.OnClickListener clickItem = new View.OnClickListener() {

		// Tab tags hold the section id set in initSectionView. The field is updated before
		// switchChannelView because changeSectionState and the name lookups inside it read the
		// field, not the parameter.
		@Override
		public void onClick(View v) {
			channel = v.getTag().toString();
			switchChannelView(v.getTag().toString());
		}
	};

	// 子控件单击事件
	private View.OnClickListener clickView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same listener is registered in initView on the back button, the category label,
			// both date labels and the search button.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.category: // 栏目分类选择
				categoryDialog();
				break;
			// true fills the start date label, false the end date label.
			case R.id.datefrom: // 日期选择
				showDateDialog(true);
				break;
			case R.id.dateto:
				showDateDialog(false);
				break;

			case R.id.searchbtn: // 开始查询
				beginSearch();
				break;

			}
		}
	};

	// back_展会,招展信息
	private NetTaskResultInterface backExhibition = new NetTaskResultInterface() {
		// Exhibition results arrive as SubSectionListEntity like enterprise ones, so this separate
		// callback tags them as section "4" and adds the date range; a null or other reply opens
		// nothing.
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof SubSectionListEntity) {
				SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
				Intent it = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				it.putExtra("section", "4");
				String categoryID = getCategoryIdFromName(category.getText()
						.toString());
				it.putExtra("categoryID", categoryID);
				it.putExtra("keyWord", keyEdit.getText().toString());
				// A date label still shows the datebtn placeholder when no date was picked; that
				// text is mapped to "" so it is not passed on as a date.
				String beginTime = dateFrom.getText().toString();
				if (beginTime.equals(getString(R.string.datebtn)))
					beginTime = "";
				String endTime = dateTo.getText().toString();
				if (endTime.equals(getString(R.string.datebtn)))
					endTime = "";
				it.putExtra("beginTime", beginTime);
				it.putExtra("endTime", endTime);
				it.putExtra("entity", entity);
				startActivity(it);
			}
			// Closed whether or not a result screen was opened.
			myProgressDialog.closeProgressDialog();
		}
	};

	// back_产品/服务
	private NetTaskResultInterface backProduct = new NetTaskResultInterface() {
		// Same shape as the exhibition callback, but tags the result as section "6" and sends no
		// dates.
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof SubSectionListEntity) {
				SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
				Intent it = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				it.putExtra("section", "6");
				String categoryID = getCategoryIdFromName(category.getText()
						.toString());
				it.putExtra("categoryID", categoryID);
				it.putExtra("keyWord", keyEdit.getText().toString());
				it.putExtra("entity", entity);
				startActivity(it);
			}
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * Replies are cast straight to BlogsParseEntity with no type check, so this callback must only
	 * be paired with a parser yielding that type, as beginSearch does through netWork. The result
	 * screen gets section "5" and no category.
	 */
	private NetTaskResultInterface backCircleSearch = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			Debug.out("backCircleSearch");
			if (myBaseEntity != null) {
				BlogsParseEntity entity = (BlogsParseEntity) myBaseEntity;
				Intent it = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				it.putExtra("section", "5");
				it.putExtra("keyWord", keyEdit.getText().toString());
				it.putExtra("entity", entity);
				startActivity(it);
			}
			myProgressDialog.closeProgressDialog();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_home);
		activity = this;
		// initView must run before initData, because initData's switchChannelView writes to the
		// filter views that initView finds.
		initView();
		initData();
	}

	/**
	 * 初始化菜单页数据
	 */
	private void initData() {
		// channel is the tab to open first; mChannelList supplies the tabs themselves.
		channel = getIntent().getStringExtra("channel");
		mChannelList = (ChannelList) getIntent().getSerializableExtra(
				"mChannelList");
		// Without either extra no tabs are built, no channel layout is applied and subMenuView
		// stays null; the category request below is still sent.
		if (mChannelList != null && channel != null) {
			initSectionView();
			switchChannelView(channel);
		}

		// 请求各栏目的分类列表
		netWork_category();

	}

	/**
	 * 选中Tab标题动态改变搜索界面
	 * 
	 * @param channel
	 */
	private void switchChannelView(String channel) {
		// Each numbered branch shows or hides the three filter frames: "3" shows category and VIP,
		// "4" category and dates, "1", "2" and "6" category only. The default category is filled
		// in only when that channel's list has already arrived; otherwise the label keeps its
		// previous text.
		if (channel.equals("1")) {
			categoryFrame.setVisibility(View.VISIBLE);
			categoryName.setText(getString(R.string.newscategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
			if (newsCateList != null && newsCateList.getCategoryList() != null
					&& newsCateList.getCategoryList().size() > 0) {
				// getCategoryNameFromId reads the field channel, which callers set before calling
				// here. A default id with no match gives "", which shows the pleasechoose prompt
				// instead.
				String categoryName = this.getCategoryNameFromId(newsCateList
						.getDefaultIndex());
				if (categoryName != null && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("2")) {
			categoryFrame.setVisibility(View.VISIBLE);
			categoryName.setText(getString(R.string.enterprisecategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
			if (yellowCateList != null
					&& yellowCateList.getCategoryList() != null
					&& yellowCateList.getCategoryList().size() > 0) {
				String categoryName = this
						.getCategoryNameFromId(yellowCateList.getDefaultIndex());
				if (categoryName != null && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("3")) {
			categoryFrame.setVisibility(View.VISIBLE);
			categoryName.setText(getString(R.string.opportunitycategory));
			vipFrame.setVisibility(View.VISIBLE);
			dateFrame.setVisibility(View.GONE);
			if (oppCateList != null && oppCateList.getCategoryList() != null
					&& oppCateList.getCategoryList().size() > 0) {
				String categoryName = this
						.getCategoryNameFromId(oppCateList.getDefaultIndex());
				if (categoryName != null && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("4")) {
			categoryFrame.setVisibility(View.VISIBLE);
			categoryName.setText(getString(R.string.exhitioncategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.VISIBLE);
			if (exhibitionCateList != null
					&& exhibitionCateList.getCategoryList() != null
					&& exhibitionCateList.getCategoryList().size() > 0) {
				String categoryName = this
						.getCategoryNameFromId(exhibitionCateList
								.getDefaultIndex());
				if (categoryName != null && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("6")) {
			categoryFrame.setVisibility(View.VISIBLE);
			categoryName.setText(getString(R.string.productcategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
			if (productCateList != null
					&& productCateList.getCategoryList() != null
					&& productCateList.getCategoryList().size() > 0) {
				String categoryName = this
						.getCategoryNameFromId(productCateList
								.getDefaultIndex());
				if (categoryName != null && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("5")) {
			// Channel "5" searches by keyword only, so every filter frame is hidden; the category
			// label keeps whatever text it had.
			categoryFrame.setVisibility(View.GONE);
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
		}
		// Runs for any channel value, including one that matches no branch above.
		changeSectionState();
	}

	/**
	 * 选中标题颜色状态改变
	 */
	private void changeSectionState() {
		// Highlights the tab whose tag equals channel and resets every other one; requires
		// subMenuView to have been filled by initSectionView.
		for (int i = 0; i < subMenuView.getChildCount(); i++) {
			TextView tv = (TextView) subMenuView.getChildAt(i);
			if (tv.getTag().equals(channel)) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(0);
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Requests the section category lists at mainurl3; the reply goes to back and then to
	 * handleSectionBack. It also creates the progress dialog that the later search methods show
	 * without a null check, so it must run before any of them.
	 */
	private void netWork_category() {

		Search2_2_Parser baseParse = new Search2_2_Parser();

		NetTask netTask = new NetTask(back, baseParse, this);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(this.getString(R.string.mainurl3));

	}

	/**
	 * 处理search2.2cate接口返回的数据
	 * 
	 * @param mSearch
	 */
	private void handleSectionBack(Search_Section_Entity mSearch) {
		// Stores each known section by its id, "1" to "4" and "6". Sections with other ids or a
		// null id are skipped, and a later entry with the same id replaces an earlier one.
		sectionList = mSearch.getSectionList();
		if (sectionList != null) {
			int len = sectionList.size();
			for (int i = 0; i < len; i++) {
				Section section = sectionList.get(i);
				if (section != null && section.getSectionId() != null) {
					if (section.getSectionId().equals("1")) { // 产品新闻栏目
						newsCateList = section;
						// switchChannelView ran before this list existed, so the current channel's
						// default category is filled in here once it arrives; an empty default
						// name leaves the label unchanged.
						if (channel.equals("1")) {
							String defaultName = this
									.getCategoryNameFromId(newsCateList
											.getDefaultIndex());
							if (defaultName != null && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("2")) { // 中小企业栏目
						yellowCateList = section;
						if (channel.equals("2")) {
							String defaultName = this
									.getCategoryNameFromId(yellowCateList
											.getDefaultIndex());
							if (defaultName != null && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}

					} else if (section.getSectionId().equals("3")) { // 招标信息栏目
						oppCateList = section;
						if (channel.equals("3")) {
							String defaultName = this
									.getCategoryNameFromId(oppCateList
											.getDefaultIndex());
							if (defaultName != null && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("4")) { // 展会栏目分类
						exhibitionCateList = section;
						if (channel.equals("4")) {
							String defaultName = this
									.getCategoryNameFromId(exhibitionCateList
											.getDefaultIndex());
							if (defaultName != null && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("6")) {
						// The product list is only stored; its default name appears the next time
						// channel "6" is selected through switchChannelView.
						productCateList = section;
					}
				}
			}
		}

	}

	/**
	 * 初始化界面子控件
	 */
	private void initView() {
		// This local Button hides the callback field named back for the rest of this method only.
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(clickView);

		keyEdit = (EditText) findViewById(R.id.key_endit);

		categoryFrame = (LinearLayout) findViewById(R.id.category_frame);
		// Sub-views are looked up inside their frames, so hiding a frame hides its label and field
		// together.
		categoryName = (TextView) categoryFrame.findViewById(R.id.categoryname);
		category = (TextView) categoryFrame.findViewById(R.id.category);
		category.setOnClickListener(clickView);

		vipFrame = (LinearLayout) findViewById(R.id.vip_frame);
		checkBox = (CheckBox) vipFrame.findViewById(R.id.vip);

		dateFrame = (LinearLayout) findViewById(R.id.date_frame);
		dateFrom = (TextView) dateFrame.findViewById(R.id.datefrom);
		dateFrom.setOnClickListener(clickView);
		dateTo = (TextView) dateFrame.findViewById(R.id.dateto);
		dateTo.setOnClickListener(clickView);

		Button searchbtn = (Button) findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(clickView);

	}

	/**
	 * 添加顶部选择菜单栏
	 */
	private void initSectionView() {
		// Adds one tab per channel entry whose trimmed section id parses to a number below 7: ids
		// "1", "5" and "8" give two tabs. A non-numeric id makes Integer.valueOf throw
		// NumberFormatException.
		subMenuView = (LinearLayout) findViewById(R.id.inner_layout);
		if (mChannelList != null && mChannelList.getChannelVec().size() > 0) {
			int cateSize = mChannelList.getChannelVec().size();
			for (int i = 0; i < cateSize; i++) {
				String idString = mChannelList.getChannelVec().get(i)
						.getSectionId();
				 if(Integer.valueOf(idString.trim())<7){
					TextView textView = (TextView) getLayoutInflater().inflate(
							R.layout.buttontext, null);
					textView.setText(mChannelList.getChannelVec().get(i)
							.getSectionName());
					// The tag carries the id to clickItem and is compared with channel in
					// changeSectionState.
					textView.setTag(idString);
					textView.setOnClickListener(clickItem);
					// The starting channel's tab is highlighted here; later changes go through
					// changeSectionState.
					if (channel.equals(mChannelList.getChannelVec().get(i)
							.getSectionId())) {
						textView.setTextColor(Color.WHITE);
						textView.setBackgroundResource(R.drawable.buttonbg);
					} else {
						textView.setBackgroundResource(0);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are in pixels: five on the left and right of each tab, none above or
					// below.
					lp.setMargins(5, 0, 5, 0);
					textView.setLayoutParams(lp);
					subMenuView.addView(textView);
				 }
				
			}
		}
	}

	/***
	 * 栏目分类列表
	 */
	private void categoryDialog() {

		// Builds the picker from the current channel's category names in list order; nothing opens
		// for channel "5", an unknown channel, or a list that has not arrived yet or is empty.
		if (channel.equals("1")) {
			if (newsCateList != null && newsCateList.getCategoryList().size() > 0) {
				String[] newsArray = new String[newsCateList.getCategoryList()
						.size()];
				for (int i = 0; i < newsCateList.getCategoryList().size(); i++) {
					newsArray[i] = newsCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(newsArray);
			}
		} else if (channel.equals("2")) {
			if (yellowCateList != null
					&& yellowCateList.getCategoryList().size() > 0) {
				String[] yellowArray = new String[yellowCateList
						.getCategoryList().size()];
				for (int i = 0; i < yellowCateList.getCategoryList().size(); i++) {
					yellowArray[i] = yellowCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(yellowArray);
			}

		} else if (channel.equals("3")) {
			if (oppCateList != null && oppCateList.getCategoryList().size() > 0) {
				String[] oppArray = new String[oppCateList.getCategoryList()
						.size()];
				for (int i = 0; i < oppCateList.getCategoryList().size(); i++) {
					oppArray[i] = oppCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(oppArray);
			}
		} else if (channel.equals("4")) {
			if (exhibitionCateList != null
					&& exhibitionCateList.getCategoryList().size() > 0) {
				String[] exhibitionArray = new String[exhibitionCateList
						.getCategoryList().size()];
				for (int i = 0; i < exhibitionCateList.getCategoryList().size(); i++) {
					exhibitionArray[i] = exhibitionCateList.getCategoryList()
							.get(i).getCategoryName();
				}
				showCategoryDialog(exhibitionArray);
			}

		} else if (channel.equals("6")) {
			if (productCateList != null
					&& productCateList.getCategoryList().size() > 0) {
				String[] productArray = new String[productCateList
						.getCategoryList().size()];
				for (int i = 0; i < productCateList.getCategoryList().size(); i++) {
					productArray[i] = productCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(productArray);
			}

		}
	}

	/***
	 * 栏目分类选择框
	 * 
	 * @param array
	 *            分类名称列表
	 */
	private void showCategoryDialog(final String[] array) {
		// The chosen index is looked up in the same array, so the label always ends up showing one
		// of the listed names; cancel leaves it unchanged.
		new AlertDialog.Builder(this)
				.setTitle(R.string.catebtn)
				.setItems(array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ChooseCateResult(array[which]);
					}
				}).setNegativeButton(R.string.cancel, null).show();

	}

	/***
	 * 展示选中结果
	 * 
	 * @param cateName
	 *            选中菜单值
	 */
	private void ChooseCateResult(String cateName) {
		// Only the name is stored; getCategoryIdFromName turns it back into an id at search time.
		category.setText(cateName);
	}

	// 选中的开始日期和结束日期
	private Calendar mFromDate;
	/**
	 * Set together with the date labels when the date dialog is confirmed; beginSearch and
	 * backExhibition read the label text.
	 */
	private Calendar mEndDate;

	/**
	 * 选择日期界面
	 * 
	 * @param from
	 *            是否开始日期
	 */
	private void showDateDialog(final boolean from) {
		// Adds year, month and day wheels to the exhibition_search_date layout and preselects
		// today. The year wheel spans 1970 to ten years past the current year, so the current year
		// sits at index nowYear - 1970.
		final LinearLayout dateView = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.exhibition_search_date, null);
		final WheelView yearView = new WheelView(SearchActivity.this);
		dateView.addView(yearView);
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);

		final NumericWheelAdapter yearAdapter = new NumericWheelAdapter(1970,
				nowYear + 10);
		yearView.setAdapter(yearAdapter);
		yearView.setCurrentItem(nowYear - 1970);

		final WheelView monthView = new WheelView(SearchActivity.this);
		dateView.addView(monthView);
		final NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
		monthView.setAdapter(monthAdapter);
		int nowMonth = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based while the wheel starts at 1, so the raw value is already
		// the right index: a MONTH of 2 selects index 2, the third entry of 1 to 12, which is
		// month 3.
		monthView.setCurrentItem(nowMonth);

		final WheelView dayView = new WheelView(SearchActivity.this);
		dateView.addView(dayView);
		final NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, 31);
		dayView.setAdapter(dayAdapter);
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_MONTH is one-based, so it is shifted down by one: day 15 selects index 14.
		dayView.setCurrentItem(nowDay - 1);

		new AlertDialog.Builder(SearchActivity.this)
				.setView(dateView)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Reads the wheels only when OK is pressed and joins their labels
								// as year-month-day; dismissing the dialog any other way changes
								// neither label.
								int yearIndex = yearView.getCurrentItem();
								String year = yearAdapter.getItem(yearIndex);
								int monthIndex = monthView.getCurrentItem();
								String month = monthAdapter.getItem(monthIndex);
								int dayIndex = dayView.getCurrentItem();
								String day = dayAdapter.getItem(dayIndex);
								String date = year + "-" + month + "-" + day;
								if (from) {
									mFromDate = Calendar.getInstance();
									mFromDate.set(Integer.parseInt(year),
											Integer.parseInt(month),
											Integer.parseInt(day));
									dateFrom.setText(date);
								} else {
									mEndDate = Calendar.getInstance();
									mEndDate.set(Integer.parseInt(year),
											Integer.parseInt(month),
											Integer.parseInt(day));
									dateTo.setText(date);
								}

							}
						}).show();

	}

	/**
	 * 获取每种频道选择条件后的搜索
	 */
	private void beginSearch() {
		// A name that is not in the current list, including the pleasechoose prompt, yields ""
		// here.
		String categoryId = getCategoryIdFromName(category.getText().toString());
		if (categoryId == null) {
			categoryId = "";
		}
		// Trimmed, so a keyword of only spaces counts as empty.
		String keyWord = keyEdit.getText().toString().trim();
		// For channels "1", "2" and "6" a search needs a category or a keyword; with neither, the
		// nosearch toast is shown and no request is sent.
		if (channel.equals("1")) { // 产品新闻
			if (categoryId.equals("") && keyWord.equals("")) {
				Toast.makeText(SearchActivity.this,
						this.getString(R.string.nosearch), Toast.LENGTH_SHORT)
						.show();
			} else {
				this.newsSearch(categoryId, keyWord);
			}
		} else if (channel.equals("2")) { // 中小企业
			if (categoryId.equals("") && keyWord.equals("")) {
				Toast.makeText(SearchActivity.this,
						this.getString(R.string.nosearch), Toast.LENGTH_SHORT)
						.show();
			} else {
				this.enterPriseSearch(categoryId, keyWord);
			}
		} else if (channel.equals("3")) { // 招标信息
			// The checkbox becomes "yes" or "no" and is sent along with the category and keyword.
			String isVip;
			if (checkBox.isChecked()) {
				isVip = "yes";
			} else {
				isVip = "no";
			}

			if (categoryId.equals("") && keyWord.equals("") && isVip.equals("")) {
				Toast.makeText(SearchActivity.this,
						this.getString(R.string.nosearch), Toast.LENGTH_SHORT)
						.show();
			} else {
				this.opportunitySearch(categoryId, keyWord, isVip);
			}
		} else if (channel.equals("4")) { // 展会
			// Unpicked dates still show the datebtn placeholder and are turned into "", so any one
			// of category, keyword, start date or end date is enough to search.
			String beginTime = dateFrom.getText().toString();
			if (beginTime.equals(getString(R.string.datebtn)))
				beginTime = "";
			String endTime = dateTo.getText().toString();
			if (endTime.equals(getString(R.string.datebtn)))
				endTime = "";
			if (categoryId.equals("") && keyWord.equals("")
					&& beginTime.equals("") && endTime.equals("")) {
				Toast.makeText(SearchActivity.this,
						this.getString(R.string.nosearch), Toast.LENGTH_SHORT)
						.show();
			} else {
				this.exhibitionSearch(categoryId, keyWord, beginTime, endTime);
			}

		} else if (channel.equals("6")) { // 产品服务
			if (categoryId.equals("") && keyWord.equals("")) {
				Toast.makeText(SearchActivity.this,
						this.getString(R.string.nosearch), Toast.LENGTH_SHORT)
						.show();
			} else {
				this.productSearch(categoryId, keyWord);
			}
		} else if (channel.equals("5")) { // 圈中圈
			// Circle search needs a login; without one the login screen opens and no search runs.
			// With one, only the keyword counts, and "-1" is passed as the content id.
			if (Constants.isLogIn) {
				if (keyWord.equals("")) {
					Toast.makeText(SearchActivity.this,
							this.getString(R.string.nosearch),
							Toast.LENGTH_SHORT).show();
				} else {

					netWork(backCircleSearch, keyWord, "-1");
				}
			} else {
				Intent it = new Intent(SearchActivity.this, LoginActivity.class);
				startActivity(it);
			}

		}
	}

	/**
	 * 根据name获取栏目id
	 * 
	 * @return
	 */
	private String getCategoryIdFromName(String categoryName) {
		// Linear search by name in the current channel's list; the first match wins, so repeated
		// names resolve to the earliest entry. "" is returned when nothing matches, for channel
		// "5", and when that channel's list has not arrived.
		String categoryId = "";
		// Each branch reads its own section list, once the server's reply held that section.
		if (channel.equals("1") && newsCateList != null) { // 产品新闻
			int len = newsCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (newsCateList.getCategoryList().get(i)
						.getCategoryName().equals(categoryName)) {
					categoryId = newsCateList.getCategoryList().get(i)
							.getCategoryId();
					break;
				}
			}
		} else if (channel.equals("2") && yellowCateList != null) { // 中小企业
			int len = yellowCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (yellowCateList.getCategoryList().get(i)
						.getCategoryName().equals(categoryName)) {
					categoryId = yellowCateList.getCategoryList().get(i)
							.getCategoryId();
					break;
				}
			}
		} else if (channel.equals("3") && oppCateList != null) { // 招标信息
			int len = oppCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (oppCateList.getCategoryList().get(i).getCategoryName()
						.equals(categoryName)) {
					categoryId = oppCateList.getCategoryList().get(i)
							.getCategoryId();
					break;
				}
			}
		} else if (channel.equals("4") && exhibitionCateList != null) { // 展会
			int len = exhibitionCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (exhibitionCateList.getCategoryList().get(i)
						.getCategoryName().equals(categoryName)) {
					categoryId = exhibitionCateList.getCategoryList().get(i)
							.getCategoryId();
					break;
				}
			}

		} else if (channel.equals("6") && productCateList != null) { // 产品服务
			int len = productCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (productCateList.getCategoryList().get(i)
						.getCategoryName().equals(categoryName)) {
					categoryId = productCateList.getCategoryList().get(i)
							.getCategoryId();
					break;
				}
			}

		}

		return categoryId;
	}

	/**
	 * 由栏目id获取栏目name
	 * 
	 * @return
	 */
	private String getCategoryNameFromId(String categoryId) {
		// Reverse of getCategoryIdFromName, matched by id, returning "" when nothing matches. It
		// reads the channel's Section without a null check, so it may only be called once that
		// Section is stored, as switchChannelView and handleSectionBack ensure before calling.
		String categoryName = "";
		if (channel.equals("1")) { // 产品新闻
			int len = newsCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (newsCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = newsCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("2")) { // 中小企业
			int len = yellowCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (yellowCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = yellowCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("3")) { // 招标信息
			int len = oppCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (oppCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = oppCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("4")) { // 展会
			int len = exhibitionCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (exhibitionCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = exhibitionCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}

		} else if (channel.equals("6")) { // 产品服务
			int len = productCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (productCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = productCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}

		}
		return categoryName;
	}

	/**
	 * Sends a blog list request for the keyword to mainurl4 and reports to ntri. It uses the
	 * activity field, so it works only after onCreate, and it creates the progress dialog itself
	 * if none exists yet.
	 */
	public void netWork(NetTaskResultInterface ntri, String keyWord,
			String contentid) {

		BlogListParse mParse = new BlogListParse(keyWord, contentid);

		final String url = activity.getString(R.string.mainurl4);
		NetTask netTask = new NetTask(ntri, mParse, activity);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(url);
	}

	/**
	 * 产品新闻栏目搜索请求
	 * 
	 * @param categoryId
	 *            栏目分类id
	 * @param keyWord
	 *            关键字
	 */
	private void newsSearch(String categoryId, String keyWord) {
		// The IndustryNews reply goes to back, which opens it as section "1". The dialog is shown
		// without a null check, relying on netWork_category having created it.
		IndustryNewsParse mParse = new IndustryNewsParse(Constants.companyId, "1",
				"20", categoryId, "", keyWord, "", "");
		NetTask netTask = new NetTask(back, mParse, SearchActivity.this);
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(this.getString(R.string.mainurl3));
	}

	/**
	 * 中小企业栏目搜索请求
	 * 
	 * @param categoryId
	 *            栏目分类id
	 * @param keyWord
	 *            关键字
	 */
	private void enterPriseSearch(String categoryId, String keyWord) {
		// The first parser argument is this channel's number, "2"; the SubSectionListEntity reply
		// goes to back, which opens it as section "2".
		YellowParse1_4 baseParse = new YellowParse1_4("2", "", "", keyWord,
				categoryId, "", "", "");
		NetTask task = new NetTask(back, baseParse, SearchActivity.this);
		myProgressDialog.showProgressDialog(task);
		task.execute(this.getString(R.string.mainurl3));
	}

	/**
	 * 招标信息栏目搜索请求
	 * 
	 * @param categoryId
	 *            栏目分类id
	 * @param keyWord
	 *            关键字
	 * @param isVip
	 *            分类
	 */
	private void opportunitySearch(String categoryId, String keyWord,
			String isVip) {
		// The Opportunity reply goes to back, which reads the VIP checkbox again and opens the
		// result as section "3".
		OpportunityParse baseParse = new OpportunityParse(Constants.companyId, "3", "",
				categoryId, "", keyWord, isVip);
		NetTask task = new NetTask(back, baseParse, SearchActivity.this);
		myProgressDialog.showProgressDialog(task);
		task.execute(this.getString(R.string.mainurl3));
	}

	/**
	 * 展会栏目搜索请求
	 * 
	 * @param categoryId
	 *            栏目分类id
	 * @param keyWord
	 *            关键字
	 * @param beginTime
	 *            展会开始时间
	 * @param endTime
	 *            展会结束时间
	 */
	private void exhibitionSearch(String categoryId, String keyWord,
			String beginTime, String endTime) {
		// Routed to backExhibition rather than back, because back would label this
		// SubSectionListEntity reply as section "2"; beginTime and endTime are "" when unset.
		YellowParse1_4 baseParse = new YellowParse1_4("4", "", "", keyWord,
				categoryId, "", beginTime, endTime);
		NetTask task = new NetTask(backExhibition, baseParse,
				SearchActivity.this);
		myProgressDialog.showProgressDialog(task);
		task.execute(this.getString(R.string.mainurl3));
	}

	/**
	 * 产品/服务栏目搜索请求
	 * 
	 * @param categoryId
	 *            栏目分类id
	 * @param keyWord
	 *            关键字
	 */
	private void productSearch(String categoryId, String keyWord) {
		// Routed to backProduct for the same reason, so the result opens as section "6" rather
		// than "2".
		YellowParse1_4 baseParse = new YellowParse1_4("6", "", "", keyWord,
				categoryId, "", "", "");
		NetTask task = new NetTask(backProduct, baseParse, SearchActivity.this);
		myProgressDialog.showProgressDialog(task);
		task.execute(this.getString(R.string.mainurl3));
	}

}
