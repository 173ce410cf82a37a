/*
 * Home screen for blogs: it inflates the layout once, wires the write and refresh buttons and puts
 * a BlogsView list into a container. Write starts BlogWriteActivity with blogMode 1, and refresh
 * asks the existing list to reload.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.views.sonviews.BlogWriteActivity;
import com.zalrorix.portals_package1376.views.subview.BlogsView;
import com.zalrorix.portals_package1376.views.subview.SubBaseView;

/**
 * 描述：圈子首页展示界面
 */
public class CircleView extends BaseView {

	private Activity activity = null;
	
	private LinearLayout threeViewParent = null;
	private BlogsView mBlogsView = null;
	public CircleView(Activity activity){
		this.activity = activity;
	}
	/**
	 * Inflates the layout only on the first call; later calls return the same instance unchanged.
	 */
	public BaseView loadView(){
		if(mainView == null){
			mainView = activity.getLayoutInflater().inflate(R.layout.blog_home, null);
			initView();
			loadBlogsView();// 默认加载博客列表
		}
		return this;
	}
	private void initView(){
		((ImageButton)mainView.findViewById(R.id.write_blog)).setOnClickListener(clickBtn);
		((ImageButton)mainView.findViewById(R.id.refresh_blog)).setOnClickListener(clickBtn);
		
		threeViewParent = (LinearLayout)mainView.findViewById(R.id.three_view_parent);
	}
	
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.write_blog){// 写博客,直接展示编辑界面
				Intent it = new Intent(activity, BlogWriteActivity.class);
				it.putExtra("blogMode", 1);
				activity.startActivity(it);
			} else if(v.getId() == R.id.refresh_blog) {// 刷新列表
				// mBlogsView is created by loadView, which also attaches this listener, so it is
				// set before any click.
				mBlogsView.refreshBlog("-1", false);
			}
		}
	};
	
	private void loadBlogsView(){
		if(mBlogsView == null){
			mBlogsView = new BlogsView(activity);
		}
		addViewToMainContent(mBlogsView.loadView());
	}
	private void addViewToMainContent(SubBaseView mBaseView) {
		// Clears the container so that it holds one child at most.
		if(threeViewParent.getChildCount() > 0){
			threeViewParent.removeAllViews();
		}
		// A sub view without a root view is not added; a load-error toast is shown instead.
		if(mBaseView != null && mBaseView.mainView != null){
			threeViewParent.addView(mBaseView.mainView);
		}else{
			Toast.makeText(activity, activity.getString(R.string.loaderror), Toast.LENGTH_SHORT).show();
		}
	}
}
