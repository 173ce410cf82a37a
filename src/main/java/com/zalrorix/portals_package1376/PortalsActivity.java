/*
 * Main screen of a portal app. On first launch it shows a guide view, and otherwise goes straight
 * to a loading screen. It then builds a tab bar from a channel list parsed from a raw XML
 * resource, and swaps one content container between section pages that are created on first use
 * and kept afterwards. AppState holds the current section number, which drives tab highlighting,
 * the search button and the ad banner. The loading screen is dropped either by a timer (15 s when
 * autoLogin() returns true, 2 s otherwise) or by a login broadcast, and the first channel's
 * section is opened then.
 */
package com.zalrorix.portals_package1376;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.Channel;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.messbase.MessageBrowser;
import com.zalrorix.portals_package1376.messbase.MessageManager;
import com.zalrorix.portals_package1376.messbase.MsgManagerView;
import com.zalrorix.portals_package1376.parse.channel.ChannelParse;
import com.zalrorix.portals_package1376.parse.on_line_statistical.OnLineParse;
import com.zalrorix.portals_package1376.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowCategory;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.utils.Utils;
import com.zalrorix.portals_package1376.views.BaseActivity;
import com.zalrorix.portals_package1376.views.BaseView;
import com.zalrorix.portals_package1376.views.CircleView;
import com.zalrorix.portals_package1376.views.CompanyPage;
import com.zalrorix.portals_package1376.views.ExhibitionPage;
import com.zalrorix.portals_package1376.views.IndustryNews;
import com.zalrorix.portals_package1376.views.MyWebView;
import com.zalrorix.portals_package1376.views.Opportunity;
import com.zalrorix.portals_package1376.views.ProductPage;
import com.zalrorix.portals_package1376.views.guide.GuideView;
import com.zalrorix.portals_package1376.views.sonviews.LoginActivity;
import com.zalrorix.portals_package1376.views.sonviews.MoreActivity;
import com.zalrorix.portals_package1376.views.sonviews.SearchActivity;
import com.jallatix.android.IJallaTixAdViewListener;
import com.jallatix.android.JallaTixAdBanner;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PortalsActivity extends BaseActivity {
	/**
	 * Section numbers. They match the tab tags and the section ids in the channel list, written as
	 * the strings "1" to "8", so a tab's tag, AppState and a section id must stay in step.
	 */
	public static final int AppState_News = 1;
	public static final int AppState_YellowPage = 2;
	public static final int AppState_Opportunity = 3;
	public static final int AppState_Exhibition = 4;
	public static final int AppState_Circle = 5;
	public static final int AppState_ProductPage = 6;
	public static final int AppState_OfficialSite = 7;
	public static final int AppState_More = 8;
	/** 当前频道 */
	private int AppState = 0;
	private LinearLayout mainView = null;
	private TextView TabView_more;
	private LinearLayout mTabView;
	private ProductPage mProductPage;
	private MyWebView mWebViewPage;
	/**
	 * Count of channels from the list that become tabs in loadView. The list must hold at least
	 * this many entries, or get(i) throws.
	 */
	public static final int tabCount = 4;
	private ChannelList mChannelList;
	private ImageView mLogoiv;
	private TextView mTitletv;
	private JallaTixAdBanner adv;
	private LinearLayout banner;
	private Timer mTimer;
	/**
	 * Delays in ms before the timer drops the loading screen: 15000 while an auto login runs, 2000
	 * otherwise.
	 */
	private final int LODING_TIME_MAX = 15 * 1000;
	private final int LODING_TIME_MIN = 2 * 1000;
	private TextView Btn_Login = null;
	private TextView Btn_Search = null;
	private TextView Btn_Msg = null;
	private View adLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is written at once by firstRun, so the guide shows only on the first launch
		// even if the user leaves before tapping through it.
		ranBefore = hasRunBefore();
		if (ranBefore == false) {
			GuideView guideView = new GuideView(this);
			setContentView(guideView.getView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guideView.end();
					// The main screen is built only when the guide's button is tapped.
					initMain();
					// Called by hand because the real onResume already ran while Btn_Msg was still
					// null, so the message badge view would not be built otherwise.
					onResume();
				}
			}));
			firstRun();
		} else {
			initMain();
		}
	}

	/**
	 * Returns false when the preference has never been written, so a fresh install counts as not
	 * run before.
	 */
	private boolean hasRunBefore() {
		SharedPreferences preferences = getSharedPreferences(ISFIRSTRUN, MODE_PRIVATE);
		return preferences.getBoolean("first", false);
	}

	private void firstRun() {
		SharedPreferences sharedPreferences = getSharedPreferences(ISFIRSTRUN, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("first", true);
		editor.commit();
	}

	private View loadingView;
	/**
	 * Created in a field initializer on the main thread, so the message sent from the Timer thread
	 * is handled on the UI thread, where views may be changed.
	 */
	private Handler loadPage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				removeLoadingView();
			}
		}
	};
	/**
	 * Set in onCreate and also read by onLineStatistical to report "yes" or "no" for a first run.
	 */
	boolean ranBefore = false;
	private String ISFIRSTRUN = "isFristRun";

	/**
	 * Order matters: init inflates mMainView and finds the tab bar before loadView adds tabs, and
	 * initAd looks up the banner inside mMainView. The main layout is only shown later, by
	 * removeLoadingView.
	 */
	private void initMain() {
		loadingView = getLayoutInflater().inflate(R.layout.main_loading, null);
		setContentView(loadingView);
		// The receiver calls removeLoadingView on a login broadcast, which can end the loading
		// screen before the timer does.
		registBroadCast();
		if (autoLogin()) {
			// Whichever comes first, the broadcast or the timer, swaps the screen; the later one
			// does nothing because of the visibility check in removeLoadingView.
			loadingView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					loadPage.sendEmptyMessage(0);
				}
			}, LODING_TIME_MAX);
		} else {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					loadPage.sendEmptyMessage(0);
				}
			}, LODING_TIME_MIN);
		}
		init();
		loadView();
		initAd();
		onLineStatistical();
	}

	/**
	 * After the first call loadingView is GONE, so a second trigger (timer after broadcast or the
	 * reverse) skips. It shows the main layout and opens the section of the first channel in the
	 * list.
	 */
	private void removeLoadingView() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
			setContentView(mMainView);
			beginLoadSection(mChannelList.getChannelVec().get(0).getSectionId());
		}
	}

	/**
	 * Sends a usage report made of the first-run flag, the phone line number ("" when the platform
	 * returns null), the device model and the OS release. The result goes to onLine_nri, whose
	 * callback is empty.
	 */
	private void onLineStatistical() {
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String mobile_num = "";
		if (phoneMgr.getLine1Number() == null) {
			mobile_num = "";
		} else {
			mobile_num = phoneMgr.getLine1Number();
		}
		String isFirstRun = "no";
		if (ranBefore == false) {
			isFirstRun = "yes";
		}
		OnLineParse mParse = new OnLineParse(isFirstRun, mobile_num, Build.MODEL, Build.VERSION.RELEASE);

		Constants.netWork(onLine_nri, mParse, null, this);
	}

	/**
	 * Handles the three header buttons by their tags.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if (tag.equals("login")) {
				showInputPassWordDialog();
			} else if (tag.equals("search")) {
				// No search on the official site section, where the button is also hidden. The
				// section number goes as a string, e.g. 3 becomes "3".
				if (AppState != AppState_OfficialSite)
					startSearch(AppState + "");
			} else if (tag.equals("message")) {
				Intent it = new Intent(PortalsActivity.this, MessageBrowser.class);
				startActivity(it);
			}
		}
	};
	public static List<YellowCategory> ycList;
	private View mMainView;
	/**
	 * The tag is the section id. Each branch calls changeAppState to move the highlight, then
	 * reuses the page already built or builds it. isShowAd at the end recomputes the banner for
	 * the new section.
	 */
	private View.OnClickListener clickTabChannel = new View.OnClickListener() {
		public void onClick(View v) {
			// Shown again on every tab click because the official site branch hides it.
			if (Btn_Search.getVisibility() == View.GONE) {
				Btn_Search.setVisibility(View.VISIBLE);
			}
			String tag = v.getTag().toString();
			if (tag.equals("1")) {
				if (changeAppState(AppState_News, AppState)) {
					if (mViewNews != null) {
						addViewToMainContent(mViewNews);
					} else {
						loadIndustryNewsView(null);
					}
				}
			} else if (tag.equals("2")) {
				if (changeAppState(AppState_YellowPage, AppState)) {
					if (mYellowPage != null) {
						addViewToMainContent(mYellowPage);
					} else {
						loadCompanyPage(null);
					}
				}
			} else if (tag.equals("6")) {
				if (changeAppState(AppState_ProductPage, AppState)) {
					if (mProductPage != null) {
						addViewToMainContent(mProductPage);
					} else {
						loadProdCateListPage(null);
					}
				}
			} else if (tag.equals("3")) {
				if (changeAppState(AppState_Opportunity, AppState)) {
					if (mOpportunity != null) {
						addViewToMainContent(mOpportunity);
					} else {
						loadOpportunityView(null);
					}
				}
			} else if (tag.equals("5")) {
				// The circle section needs a login. Otherwise LoginActivity opens with request
				// code AppState_Circle, and onActivityResult finishes the switch.
				if (Constants.isLogIn) {
					if (changeAppState(AppState_Circle, AppState)) {
						if (mCirclePage != null) {
							addViewToMainContent(mCirclePage);
						} else {
							loadCirclePage();
						}
					}

				} else {
					Intent it = new Intent(PortalsActivity.this, LoginActivity.class);
					startActivityForResult(it, AppState_Circle);
				}
			} else if (tag.equals("7")) {
				// Hidden before the state change, so the official site never offers search.
				Btn_Search.setVisibility(View.GONE);
				if (changeAppState(AppState_OfficialSite, AppState)) {
					if (mWebViewPage != null) {
						addViewToMainContent(mWebViewPage);
					} else {
						// The page is built only when loadView found a URL for section 7 in the
						// channel list.
						if (!Constants.official_website.equals("")) {
							loadWebView(Constants.official_website);
						}
					}
				}
			} else if (tag.equals("4")) {
				if (changeAppState(AppState_Exhibition, AppState)) {
					if (mExhibitionPage != null) {
						addViewToMainContent(mExhibitionPage);
					} else {
						loadExhibitionPage();
					}
				}
			}
			isShowAd();
		}
	};
	private TextView msgNum;

	@Override
	protected void onResume() {
		super.onResume();
		// Builds the message badge view once the header buttons exist, reading the current message
		// count. Later resumes only call Visible() on the view already made.
		if (msgManagerView == null && Btn_Msg != null && Btn_Login != null) {
			int num = MessageManager.messages.size();
			msgManagerView = new MsgManagerView(Btn_Msg, msgNum, num, Btn_Login);
			msgManager.setMsgManagerView(msgManagerView);
		} else if (msgManagerView != null) {
			msgManagerView.Visible();
		}
	}

	/**
	 * Copies ids and addresses from string resources into static Constants read elsewhere. It must
	 * run before anything reads them, so init calls it first.
	 */
	private void initConfig() {
		Constants.companyId = getString(R.string.companyid);
		Constants.app_id = getString(R.string.appid);
		Constants.info_id = getString(R.string.infoaddress);
		Constants.infoAddress = getString(R.string.infoaddress);
		Constants.shareUrl = getString(R.string.soft_download_ur);
	}

	private View.OnClickListener clickMore = new View.OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent(PortalsActivity.this, MoreActivity.class);
			// Hands the whole parsed channel list to the "more" screen.
			it.putExtra("mChannelList", mChannelList);
			startActivity(it);
		}
	};
	private ExhibitionPage mExhibitionPage;

	/**
	 * Reopens the company page with the entity kept by the last loadCompanyPage. Nothing happens
	 * while that entity is null, which includes after a loadCompanyPage(null).
	 */
	public void showCompanyView() {
		if (companyEntity != null) {
			loadCompanyPage(companyEntity);
		}
	}

	/**
	 * Opens the starting section. It is posted to the handler, so it runs on the UI thread after
	 * the current message. A null id instead shows the main layout and a dialog whose OK button
	 * closes the activity.
	 */
	private void beginLoadSection(final String sectionId) {
		if (sectionId != null) {
			loadPage.post(new Runnable() {

				@Override
				public void run() {
					Constants.isFull = true;
					Constants.isTurn = false;
					if (sectionId.equals("1")) {
						AppState = AppState_News;
						// Both arguments equal the new state, so the tab is highlighted without
						// clearing another one.
						changeAppState(AppState, AppState_News);
						loadIndustryNewsView(null);
					} else if (sectionId.equals("2")) {
						AppState = AppState_YellowPage;
						changeAppState(AppState, AppState_YellowPage);
						loadCompanyPage(null);
					} else if (sectionId.equals("3")) {
						AppState = AppState_Opportunity;
						changeAppState(AppState, AppState_Opportunity);
						loadOpportunityView(null);
					} else if (sectionId.equals("4")) {
						AppState = AppState_Exhibition;
						changeAppState(AppState, AppState_Exhibition);
						loadExhibitionPage();
					} else if (sectionId.equals("5")) {
						AppState = AppState_Circle;
						changeAppState(AppState, AppState_Circle);
						loadCirclePage();
					} else if (sectionId.equals("7")) {
						AppState = AppState_OfficialSite;
						changeAppState(AppState, AppState_OfficialSite);
						loadWebView(Constants.official_website);
						Btn_Search.setVisibility(View.GONE);
					} else if (sectionId.equals("6")) {
						AppState = AppState_ProductPage;
						changeAppState(AppState, AppState_ProductPage);
						// Ids such as "8" or unknown values match no branch, so no page loads.
						loadProdCateListPage(null);
					}
				}
			});
		} else {
			loadingView.setVisibility(View.GONE);
			setContentView(mMainView);
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialogtip)).setMessage(getString(R.string.login_message_failure)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}

	}

	private IndustryNews mViewNews;
	private Opportunity mOpportunity;
	private CompanyPage mYellowPage;
	/**
	 * Each load method creates its page object once and keeps it in a field, so later visits reuse
	 * it, and loadView builds that page's view from the given entity.
	 */
	public void loadIndustryNewsView(com.zalrorix.portals_package1376.entity.industrynews.IndustryNews mNews) {
		if (mViewNews == null) {
			mViewNews = new IndustryNews(this);
		}
		addViewToMainContent(mViewNews.loadView(mNews));
	}

	private void loadOpportunityView(com.zalrorix.portals_package1376.entity.opportunity.Opportunity mOpp) {
		if (mOpportunity == null) {
			mOpportunity = new Opportunity(this);
		}
		addViewToMainContent(mOpportunity.loadView(mOpp));
	}

	private YellowPageListEntity companyEntity;
	private CircleView mCirclePage;
	private MyProgressDialog myProgressDialog = null;
	private void loadCompanyPage(YellowPageListEntity entity) {
		// Kept for showCompanyView.
		companyEntity = entity;
		if (mYellowPage == null) {
			mYellowPage = new CompanyPage(this);
		}
		addViewToMainContent(mYellowPage.loadView(entity));
	}

	private void loadProdCateListPage(ProductCateEntity entity) {
		if (mProductPage == null) {
			mProductPage = new ProductPage(this);
		}
		addViewToMainContent(mProductPage.loadView(entity));
	}

	private void loadCirclePage() {
		if (mCirclePage == null) {
			mCirclePage = new CircleView(this);
		}
		addViewToMainContent(mCirclePage.loadView());
	}

	private void loadExhibitionPage() {
		if (mExhibitionPage == null) {
			mExhibitionPage = new ExhibitionPage(this);
		}
		addViewToMainContent(mExhibitionPage.loadView(null));
	}
	private void loadWebView(String url) {
		if (mWebViewPage == null) {
			mWebViewPage = new MyWebView(this);
		}
		addViewToMainContent(mWebViewPage.loadView(url));
	}

	/**
	 * The page currently shown, so it can be told through leaveView before it is replaced.
	 */
	private BaseView oldBaseView = null;

	/**
	 * Swaps the single content container: it notifies the old page, empties the container, then
	 * adds the new page's root view. With a null page or root view the container stays empty, a
	 * load error toast shows, and oldBaseView still points at the previous page.
	 */
	public void addViewToMainContent(BaseView newBaseView) {
		if (oldBaseView != null) {// 隐藏旧的
			oldBaseView.leaveView();
		}

		// mainView is read here directly, so init must have set it before any call.
		if (mainView.getChildCount() > 0) {
			mainView.removeAllViews();
		}
		if (newBaseView != null && newBaseView.mainView != null) {
			if (mainView == null)
				mainView = (LinearLayout) mMainView.findViewById(R.id.view);
			mainView.addView(newBaseView.mainView);
			oldBaseView = newBaseView;
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.loaderror), 5000).show();
		}
	}

	// ===========开始基本view设置====================================
	private void init() {
		// Screen size stored at the end of init is read by addTabText, so init must run before
		// loadView.
		initConfig();
		mMainView = getLayoutInflater().inflate(R.layout.main, null);
		if (mainView == null)
			mainView = (LinearLayout) mMainView.findViewById(R.id.view);
		if (mTabView == null)
			mTabView = (LinearLayout) mMainView.findViewById(R.id.tabview);
		if (Btn_Login == null) {
			Btn_Login = (TextView) mMainView.findViewById(R.id.logoin);
			Btn_Login.setTag("login");
			Btn_Login.setOnClickListener(clickBtn);
		}
		if (Btn_Search == null) {
			Btn_Search = (TextView) mMainView.findViewById(R.id.search);
			Btn_Search.setTag("search");
			Btn_Search.setOnClickListener(clickBtn);
		}
		if (Btn_Msg == null) {
			Btn_Msg = (TextView) mMainView.findViewById(R.id.message);
			Btn_Msg.setTag("message");
			Btn_Msg.setOnClickListener(clickBtn);
		}
		mLogoiv = (ImageView) mMainView.findViewById(R.id.logo);
		mTitletv = (TextView) mMainView.findViewById(R.id.appname);
		// A non-empty app name string becomes the title and hides the logo image. An empty one
		// keeps the logo.
		if (!getString(R.string.appName).equals("")) {
			mTitletv.setText(getString(R.string.appName));
			mLogoiv.setVisibility(View.GONE);
		}
		msgNum = (TextView) mMainView.findViewById(R.id.msgNum);
		myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeigth = dm.heightPixels;
	}

	/**
	 * Parses the raw info XML resource into the channel list and adds a tab plus a divider for
	 * each of the first tabCount channels, then a fixed "more" tab. The first channel decides both
	 * the starting AppState and the section that removeLoadingView opens.
	 */
	private void loadView() {
		InputStream input = this.getResources().openRawResource(R.raw.info);
		String infoXml = Utils.inputStream2String(input);
		ChannelParse parse = new ChannelParse(null);
		mChannelList = (ChannelList) parse.parser(infoXml);
		Vector<Channel> channelVec = mChannelList.getChannelVec();
		for (int i = 0; i < tabCount; i++) {
			Channel mChannel = channelVec.get(i);
			String sectionId = mChannel.getSectionId();
			// The channel with id "7" supplies the official site URL.
			if (sectionId.equals(String.valueOf(AppState_OfficialSite))) {
				Constants.official_website = mChannel.getSection_url();
			}
			mTabView.addView(addTabText(sectionId, mChannel.getSectionName()));
			View mv = new View(this);
			// Divider 2 px wide and as tall as the bar.
			mv.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
			mv.setBackgroundResource(R.drawable.tab_div);
			mTabView.addView(mv);
		}
		// Tag "8" (AppState_More). Its click goes to clickMore, replacing the tab listener set in
		// addTabText.
		TabView_more = addTabText(AppState_More + "", "更多内容");
		TabView_more.setOnClickListener(clickMore);
		mTabView.addView(TabView_more);
		// E.g. a first id of "1" gives 1. A non-numeric id throws NumberFormatException.
		AppState = Integer.valueOf(channelVec.get(0).getSectionId());
	}

	/**
	 * Called on the login broadcast. INVISIBLE keeps the login button's space in the header.
	 */
	private void LoginSuccess() {
		Btn_Login.setVisibility(View.INVISIBLE);
		Btn_Msg.setVisibility(View.VISIBLE);
	}

	private void startSearch(String channel) {
		Intent it = new Intent(PortalsActivity.this, SearchActivity.class);
		it.putExtra("mChannelList", mChannelList);
		it.putExtra("channel", channel);
		startActivity(it);
	}

	/**
	 * Builds one tab button whose tag is the section id, used by clickTabChannel and by
	 * findViewWithTag in changeAppState. The icon is chosen by id, and ids outside 1 to 8 get no
	 * icon.
	 */
	private TextView addTabText(String sectionId, String name) {
		// A fifth of the screen width, e.g. 480 px gives 96 px, leaving room for four channel tabs
		// plus "more". The height is taken from the decoded tab background bitmap.
		int buttonWidth = Constants.screenWidth / 5;
		Bitmap button = BitmapFactory.decodeResource(getResources(), R.drawable.tab_itembg);
		int buttonHight = button.getHeight();
		Button mView = (Button) getLayoutInflater().inflate(R.layout.tabtextview, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHight);
		lp.topMargin = 4;
		mView.setLayoutParams(lp);
		mView.setText(name);
		mView.setTag(sectionId);
		mView.setOnClickListener(clickTabChannel);
		if (sectionId.equals("1")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_news), null, null);
		} else if (sectionId.equals("2")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_yellow), null, null);
		} else if (sectionId.equals("3")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_opp), null, null);
		} else if (sectionId.equals("4")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_exhibition), null, null);
		} else if (sectionId.equals("8")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_more), null, null);

		} else if (sectionId.equals("5")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_circle), null, null);
		} else if (sectionId.equals("7")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_website), null, null);
		} else if (sectionId.equals("6")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pro), null, null);
		}
		mView.setCompoundDrawablePadding(4);
		mView.setGravity(Gravity.CENTER);
		return mView;
	}

	/**
	 * Gives the old tab the unselected background and the new tab the selected one, then stores
	 * newState in AppState. It returns false only when the tab bar does not exist, and callers
	 * load pages only on true. Both states must have a tab in the bar, or findViewWithTag returns
	 * null.
	 */
	private boolean changeAppState(int newState, int oldState) {
		if (mTabView == null) {
			return false;
		}
		// -1 means there is no old tab to clear, and states above AppState_OfficialSite are left
		// as they are.
		if (oldState != -1) {
			if (oldState <= AppState_OfficialSite) {
				Button oldItem = (Button) mTabView.findViewWithTag(String.valueOf(oldState));
				oldItem.setBackgroundResource(R.drawable.tab_itembg2);
			}
		}
		// A new state of -1 falls back to the news section.
		if (newState == -1) {
			newState = PortalsActivity.AppState_News;
		}
		AppState = newState;
		Button newItem = (Button) mTabView.findViewWithTag(String.valueOf(newState));
		newItem.setBackgroundResource(R.drawable.tab_itembg);
		return true;
	}

	// ================调用接口============================

	private NetTask netTask = null;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	public final int DIALOG_EXITAPP_MESSAGE = -1;

	/**
	 * Runs a NetTask against the main URL string resource. baseparser parses the response and ntri
	 * receives the result. With isShowLoading true the progress dialog shows first.
	 */
	public void netWork(NetTaskResultInterface ntri, AbstractBaseParser baseparser, boolean isShowLoading) {
		if (isShowLoading) {
			myProgressDialog.showProgressDialog(null);
		}
		if (netTask != null) {
			netTask = null;
		}
		String url = getString(R.string.mainurl3);
		netTask = new NetTask(ntri, baseparser, this);
		netTask.execute(url);
	}

	/**
	 * Same as the other overload, but with the URL given by the caller.
	 */
	public void netWork(String url, NetTaskResultInterface ntri, AbstractBaseParser baseparser, boolean isShowLoading) {
		if (isShowLoading) {
			myProgressDialog.showProgressDialog(null);
		}
		if (netTask != null) {
			netTask = null;
		}

		netTask = new NetTask(ntri, baseparser, this);
		netTask.execute(url);
	}

	/**
	 * Stops the news page timer, asks ActivityManager to restart this package, and clears the ad
	 * banner's views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mViewNews != null) {
			mViewNews.cancelTimer();
		}
		ActivityManager am = ((ActivityManager) PortalsActivity.this.getSystemService(Context.ACTIVITY_SERVICE));
		am.restartPackage(getPackageName());
		if (adv != null) {
			adv.destroyDrawingCache();
			adv.clearDisappearingChildren();
			adv.removeAllViews();
		}
	}

	/**
	 * A back key press is consumed and opens the exit dialog instead of finishing the activity.
	 * Other keys and key-up events go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					exitApp();
					bRet = true;
					break;
			}
		}
		if (bRet == false) {
			bRet = super.dispatchKeyEvent(event);
		}
		return bRet;
	}

	public void exitApp() {
		showDialog(DIALOG_EXITAPP_MESSAGE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_EXITAPP_MESSAGE :
				String title = this.getResources().getString(R.string.exitapp) + this.getResources().getString(R.string.app_name) + "?";
				dialog = new AlertDialog.Builder(PortalsActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Kills the whole process rather than just finishing this activity.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
				break;
			default :
				break;
		}
		return dialog;
	}

	/**
	 * For each cache directory in turn (yellow page photos, news, enterprise, products, large and
	 * small message images), it creates the directory if missing, then deletes its files.
	 */
	private void CreateCacheFileDir() {
		FileManager yellow = new FileManager(getString(R.string.portalphoto) + File.separator + getString(R.string.yellowphoto));
		if (FileManager.isExistDir(getString(R.string.portalphoto) + File.separator + getString(R.string.yellowphoto)) == false) {
			yellow.createDir(getString(R.string.portalphoto) + File.separator + getString(R.string.yellowphoto));
		}
		yellow.deleteAllFile();
		FileManager fm_industry = new FileManager("portals_package1376/fm_industrynews");
		if (FileManager.isExistDir("portals_package1376/fm_industrynews") == false) {
			fm_industry.createDir("portals_package1376/fm_industrynews");
		}
		fm_industry.deleteAllFile();
		FileManager fileManager = new FileManager("portals_package1376/enterprise");
		if (FileManager.isExistDir("portals_package1376/enterprise") == false) {
			fileManager.createDir("portals_package1376/enterprise");
		}
		fileManager.deleteAllFile();
		FileManager productManager = new FileManager("portals_package1376/mh_product");
		if (FileManager.isExistDir("portals_package1376/mh_product") == false) {
			fileManager.createDir("portals_package1376/mh_product");
		}
		productManager.deleteAllFile();
		FileManager messageManager = new FileManager(getString(R.string.portalphoto) + File.separator + getString(R.string.messagebig));
		if (FileManager.isExistDir(getString(R.string.portalphoto) + File.separator + getString(R.string.messagebig)) == false) {
			fileManager.createDir(getString(R.string.portalphoto) + File.separator + getString(R.string.messagebig));
		}
		messageManager.deleteAllFile();
		FileManager mesInfoManager = new FileManager(getString(R.string.portalphoto) + File.separator + getString(R.string.messagesmall));
		if (FileManager.isExistDir(getString(R.string.portalphoto) + File.separator + getString(R.string.messagesmall)) == false) {
			fileManager.createDir(getString(R.string.portalphoto) + File.separator + getString(R.string.messagesmall));
		}
		mesInfoManager.deleteAllFile();
	}

	// =========远程接口调用回调=======================================
	private NetTaskResultInterface onLine_nri = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
		}
	};

	/**
	 * Each call registers a new receiver instance, and initMain calls it once per build of the
	 * main screen.
	 */
	private void registBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.dns.login.broadcast");
		this.registerReceiver(new MyBroadcastReciver(), intentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On the login action it updates the header buttons and drops the loading screen if it
			// is still showing.
			if (action.equals("cn.com.dns.login.broadcast")) {
				LoginSuccess();
				removeLoadingView();
			}
		}
	}

	public void advertiseBanner() {

		// The publisher id comes from resources. The refresh interval and animation type are
		// passed as given, and the banner is added to the banner container.
		adv = new JallaTixAdBanner(this, getString(R.string.jallatix_publishID), null, null);
		adv.setJallaTixAdViewListener(new NoBannerListener());
		adv.setAdRefreshInterval(1);
		adv.setAnimeType(67);
		banner.addView(adv);

	}

	/**
	 * Only tracks whether an ad is showing, through isloaded, and recomputes banner visibility.
	 * Update, error and click events are ignored.
	 */
	private class NoBannerListener implements IJallaTixAdViewListener {
		@Override
		public void onJallaTixAdViewUpdate(Object adView) {
		}

		@Override
		public void onJallaTixAdViewShow(Object adView) {
			isloaded = true;
			isShowAd();
		}

		@Override
		public void onJallaTixAdViewHide(Object adView) {
			isloaded = false;
			isShowAd();
		}

		@Override
		public void onJallaTixAdViewError(Object adView) {
		}

		@Override
		public void onJallaTixAdViewClick(Object adView) {
		}
	}

	/**
	 * A section's ad switch is on when its resource string equals "show". The banner is built only
	 * on API 7 (ECLAIR_MR1) or newer and when at least one section has ads on. Older platforms
	 * hide the layout.
	 */
	private void initAd() {
		adLayout = mMainView.findViewById(R.id.bannerlayout);
		Constants.isShowAD_News = getString(R.string.ad_lable1).equals("show");
		Constants.isShowAD_Yellowpage = getString(R.string.ad_lable2).equals("show");
		Constants.isShowAD_Opportunity = getString(R.string.ad_lable3).equals("show");
		Constants.isShowAD_Exhibition = getString(R.string.ad_lable4).equals("show");
		Constants.isShowAD_Circle = getString(R.string.ad_lable5).equals("show");
		Constants.isShowAD_ProductPage = getString(R.string.ad_lable6).equals("show");
		Constants.isShowAD_OfficialSite = getString(R.string.ad_lable7).equals("show");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			if (Constants.isShowAD_Circle || Constants.isShowAD_Exhibition || Constants.isShowAD_News || Constants.isShowAD_Opportunity || Constants.isShowAD_Circle || Constants.isShowAD_ProductPage || Constants.isShowAD_OfficialSite || Constants.isShowAD_Yellowpage) {
				banner = (LinearLayout) mMainView.findViewById(R.id.banner);
				Button mclose = (Button) mMainView.findViewById(R.id.bannerclose);
				mclose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing hides the banner and turns ads off for the current section only.
						// Because the switch lives in static Constants, it stays off for the rest
						// of the process.
						adLayout.setVisibility(View.GONE);
						switch (AppState) {
							case AppState_News :
								Constants.isShowAD_News = false;
								break;
							case AppState_YellowPage :
								Constants.isShowAD_Yellowpage = false;
								break;
							case AppState_Opportunity :
								Constants.isShowAD_Opportunity = false;
								break;
							case AppState_Exhibition :
								Constants.isShowAD_Exhibition = false;
								break;
							case AppState_Circle :
								Constants.isShowAD_Circle = false;
								break;
							case AppState_ProductPage :
								Constants.isShowAD_ProductPage = false;
								break;
							case AppState_OfficialSite :
								Constants.isShowAD_OfficialSite = false;
								// The official site page also drops its own ad label.
								if (mWebViewPage != null) {
									mWebViewPage.closeAdLable();
								}
								break;
						}
					}
				});
				advertiseBanner();
				isShowAd();
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * True while the ad listener reports a shown ad. It starts false, so the banner stays hidden
	 * until an ad appears.
	 */
	boolean isloaded = false;

	/**
	 * The banner shows only when the current section's switch is on and an ad is loaded. E.g. news
	 * with its switch on but no ad yet gives GONE, and after onJallaTixAdViewShow the same state
	 * gives VISIBLE. The "more" state and unknown states always hide it.
	 */
	private void isShowAd() {
		if (adLayout != null) {
			boolean isShow = false;
			switch (AppState) {
				case AppState_News :
					isShow = Constants.isShowAD_News;
					break;
				case AppState_YellowPage :
					isShow = Constants.isShowAD_Yellowpage;
					break;
				case AppState_Opportunity :
					isShow = Constants.isShowAD_Opportunity;
					break;
				case AppState_Exhibition :
					isShow = Constants.isShowAD_Exhibition;
					break;
				case AppState_Circle :
					isShow = Constants.isShowAD_Circle;
					break;
				case AppState_ProductPage :
					isShow = Constants.isShowAD_ProductPage;
					break;
				case AppState_OfficialSite :
					isShow = Constants.isShowAD_OfficialSite;
					break;
			}
			adLayout.setVisibility(isShow && isloaded ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Handles the return from LoginActivity started by the circle tab. The result code is not
	 * checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppState_Circle) {
			// Opens the circle page only if the login flag is set and a mobile number was stored.
			if (Constants.isLogIn && !Constants.mobileNumber.equals("")) {
				if (changeAppState(AppState_Circle, AppState)) {
					if (mCirclePage != null) {
						addViewToMainContent(mCirclePage);
					} else {
						loadCirclePage();
					}
					isShowAd();
				}
			}
		}
	}
}
