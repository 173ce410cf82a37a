/*
 * Shows one of seven content pages inside a single screen, chosen by the integer "id" extra passed
 * to the screen when it opens. onCreate must call init before whichView, because whichView writes
 * to the title and content layout that init looks up. whichView builds the page object for the id
 * if it is missing and asks it for a BaseView through loadView. It then hands that view to
 * addViewToMainContent, which tells the previous page it is leaving, clears the layout and inserts
 * the new page's mainView. The title text comes from the title_array resource, indexed by id minus
 * one.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.views.BaseView;
import com.zalrorix.portals_package1376.views.CircleView;
import com.zalrorix.portals_package1376.views.CompanyPage;
import com.zalrorix.portals_package1376.views.ExhibitionPage;
import com.zalrorix.portals_package1376.views.IndustryNews;
import com.zalrorix.portals_package1376.views.MyWebView;
import com.zalrorix.portals_package1376.views.Opportunity;
import com.zalrorix.portals_package1376.views.ProductPage;

/**
 * 更多页
 */
public class MoreSunActivity extends Activity {

	/**
	 * 显示的主内容，随着选择状态改变
	 * */
	private LinearLayout contentLayout;
	/**
	 * The page now on screen; it is set only after a successful insert, so a failed load leaves
	 * the earlier page here.
	 */
	private BaseView oldBaseView = null;
	/**
	 * 行业新闻
	 * */
	private IndustryNews mViewNews;
	/**
	 * 黄页
	 * */
	private CompanyPage mYellowPage;
	/**
	 * 商机
	 * */
	private Opportunity mOpportunity;
	/**
	 * 展会
	 * */
	private ExhibitionPage mExhibitionPage;
	/**
	 * 圈子
	 * */
	private CircleView mCirclePage;
	/**
	 * 产品展示
	 * */
	private ProductPage mProductPage;
	/**
	 * 门户官网
	 * */
	private MyWebView mWebViewPage;
	
	/**
	 * 标题
	 * */
	private TextView title;
	/**
	 * 标题字符串数组
	 * */
	private String[] titleStrs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_sun);
		init();
		// A missing extra gives 0, and ids outside 1 to 7 match no case, so no page is loaded.
		int id = getIntent().getIntExtra("id", 0);
		whichView(id);
	}
	/**
	 * 根据选择的id，切换不同的View
	 * @param id
	 */
	private void whichView(int id){
		switch(id){
		case 1:
			// 行业新闻信息
			if (mViewNews == null) {
				mViewNews = new IndustryNews(MoreSunActivity.this);
			}
			// Each page object is created once and kept in its field, but loadView runs again on
			// every call.
			addViewToMainContent(mViewNews.loadView(null));
			break;
		case 2:
			// 黄页
			if (mYellowPage == null) {
				mYellowPage = new CompanyPage(MoreSunActivity.this);
			}
			addViewToMainContent(mYellowPage.loadView(null));
			break;
		case 3:
			// 查看机遇信息
			if (mOpportunity == null) {
				mOpportunity = new Opportunity(MoreSunActivity.this);
			}
			addViewToMainContent(mOpportunity.loadView(null));
			break;
		case 4:
			// 查看展会相关信息
			if (mExhibitionPage == null) {
				mExhibitionPage = new ExhibitionPage(MoreSunActivity.this);
			}
			addViewToMainContent(mExhibitionPage.loadView(null));
			break;
		case 5:
			// 圈子
			if (mCirclePage == null) {
				mCirclePage = new CircleView(MoreSunActivity.this);
			}
			// CircleView's loadView takes no argument, unlike the other pages.
			addViewToMainContent(mCirclePage.loadView());
			break;
		case 6:
			// 产品
			if (mProductPage == null) {
				mProductPage = new ProductPage(MoreSunActivity.this);
			}
			addViewToMainContent(mProductPage.loadView(null));
			break;
		case 7:
			// 门户官网
			if (mWebViewPage == null) {
				mWebViewPage = new MyWebView(MoreSunActivity.this);
			}
			// The web page is the only one given a real argument, the official website constant;
			// the other pages get null.
			addViewToMainContent(mWebViewPage.loadView(Constants.official_website));
			break;
		}
		// The array order must match the case numbers; for example id 3 shows element 2 of
		// title_array.
		title.setText(titleStrs[id - 1]);
	}
	/**
	 * 初始化
	 * */
	private void init(){
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentLayout = (LinearLayout) findViewById(R.id.contentlayout);
		title = (TextView) findViewById(R.id.titlestr);
		titleStrs = getResources().getStringArray(R.array.title_array);
	}
	/**
	 * 将要显示的view插入到contentLayout中
	 * @param newBaseView
	 */
	public void addViewToMainContent(BaseView newBaseView) {
		// The old page is told it is leaving before its view is removed from the layout.
		if (oldBaseView != null) {
			oldBaseView.leaveView();
		}
		if (contentLayout.getChildCount() > 0) {
			contentLayout.removeAllViews();
		}
		// If the page or its mainView is null, the layout stays empty and an error toast is shown
		// instead.
		if (newBaseView != null && newBaseView.mainView != null) {
			contentLayout.addView(newBaseView.mainView);
			oldBaseView = newBaseView;
		} else {
			Toast.makeText(MoreSunActivity.this,
					getString(R.string.loaderror),5000).show();
		}
	}
}
