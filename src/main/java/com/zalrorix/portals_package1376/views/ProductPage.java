/*
 * Shows the top-level product categories as a clickable list inside the content_view of the news
 * layout. loadView either displays a category entity it is given or, when it holds none, asks the
 * server through Constants.netWork. The answer comes back in netTaskResultInterface, which hands a
 * ProductCateEntity back to loadView or, on null, shows a no-network view that retries when
 * tapped. isLock keeps a second request from starting until that callback runs, and the callback
 * closes the progress dialog. Tapping a row opens either the subcategory screen or the product
 * list for that category.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.prod_category.ProCategory;
import com.zalrorix.portals_package1376.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package1376.parse.prod_category.ProductCategoryParser;
import com.zalrorix.portals_package1376.views.sonviews.ProductListActivity;
import com.zalrorix.portals_package1376.views.sonviews.SubProductCategory;

/**
 * 类说明：产品展示（栏目6），显示产品的顶级分类
 */
public class ProductPage extends BaseView implements NetTaskResultInterface {
	/** 顶级分类没有父分类，请求时分类id为空 */
	private static final String TOP_CATEGORY_ID = "";

	private Activity activity = null;
	private LayoutInflater inflater = null;
	private LinearLayout ContentView = null;
	private ListView mListView = null;
	private ListAdapter mListAdapter = null;
	/**
	 * Last category list received. The adapter and the click listener read it by position, and
	 * while it is non-null loadView(null) sends no request.
	 */
	private ProductCateEntity mProductCate = null;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Set when a request starts and cleared in netTaskResultInterface, so repeated loadView(null)
	 * calls or retry taps during a request start no second one.
	 */
	private boolean isLock = false;

	public ProductPage(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.news, null);
		ContentView = (LinearLayout) mainView.findViewById(R.id.content_view);
		myProgressDialog = new MyProgressDialog(activity,
				activity.getString(R.string.loading));
	}

	/**
	 * A supplied entity is shown directly. With null, the top level is requested unless it is
	 * already held.
	 */
	public BaseView loadView(ProductCateEntity entity) {
		if (entity != null) {
			mProductCate = entity;
			// Each call rebuilds the list, so a new entity replaces whatever was shown.
			initView();
		} else if (mProductCate == null) {
			getNetDataFirst();
		}
		return this;
	}

	/**
	 * 此接口用来从服务器获取顶级分类
	 * */
	private void getNetDataFirst() {
		if (!isLock) {
			isLock = true;
			Constants.netWork(this, new ProductCategoryParser(TOP_CATEGORY_ID),
					myProgressDialog, activity);
		}
	}

	/**
	 * 初始化分类列表
	 * */
	private void initView() {
		View productPage = inflater.inflate(R.layout.product_page, null);
		mListView = (ListView) productPage.findViewById(R.id.listview);
		// Clearing first makes the list replace what was there before, such as the no-network view
		// or an earlier list.
		ContentView.removeAllViews();
		ContentView.addView(productPage);
		// The adapter holds no copy of the data; it reads mProductCate each time the list asks for
		// rows.
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(clickItem);
	}

	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		/** myBaseEntity为null，说明是没网络 */
		if (myBaseEntity != null) {
			// Other entity types show nothing, but they still reach the unlock and the dialog
			// close below.
			if (myBaseEntity instanceof ProductCateEntity) {
				loadView((ProductCateEntity) myBaseEntity);
			}
		} else {
			View noNetWork = inflater.inflate(R.layout.nodata, null);
			TextView tv = (TextView) noNetWork.findViewById(R.id.nodatatext);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.networkimg, 0, 0);
			tv.setText(R.string.neterror2);
			// The whole no-network view is the retry target. By the time it can be tapped, the
			// lock below has been cleared.
			noNetWork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getNetDataFirst();
				}
			});
			ContentView.removeAllViews();
			ContentView.addView(noNetWork);
		}
		isLock = false;
		myProgressDialog.closeProgressDialog();
	}

	private boolean hasCategory() {
		return mProductCate != null && mProductCate.getProCategoryList() != null
				&& mProductCate.getProCategoryList().size() > 0;
	}

	/**
	 * 有子分类的进入下一级分类，没有的直接显示该分类的产品
	 * */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no categories the only row is the no-data row, so a click on it does nothing.
			if (hasCategory()) {
				ProCategory category = mProductCate.getProCategoryList().get(position);
				Intent intent;
				// Any other subSection value, null included, opens the product list. Only the
				// subcategory screen also receives the name.
				if ("yes".equals(category.getSubSection())) {
					intent = new Intent(activity, SubProductCategory.class);
					intent.putExtra("categoryId", category.getCategoryId());
					intent.putExtra("categoryName", category.getCategoryName());
				} else {
					intent = new Intent(activity, ProductListActivity.class);
					intent.putExtra("categoryId", category.getCategoryId());
				}
				activity.startActivity(intent);
			}
		}
	};

	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			// An empty category list shows a single "no data" row.
			return hasCategory() ? mProductCate.getProCategoryList().size() : 1;
		}

		/**
		 * Rows are identified only by position; the click listener reads the category list by
		 * position itself.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (hasCategory()) {
				// A recycled view may be the no-data row, which has no R.id.text, so a fresh row
				// is inflated instead.
				if (convertView == null || convertView.findViewById(R.id.text) == null) {
					convertView = inflater.inflate(R.layout.product_cate_text, null);
				}
				if (mProductCate.getProCategoryList().get(position) != null) {
					String name = mProductCate.getProCategoryList().get(position)
							.getCategoryName();
					if (name != null) {
						TextView tv = ((TextView) convertView.findViewById(R.id.text));
						tv.setText(name);
					}
				}
			} else {
				convertView = inflater.inflate(R.layout.nodata, null);
			}
			return convertView;
		}

	}
}
