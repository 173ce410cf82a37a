/*
 * Browses a product category tree loaded from the server, then lists and pages the products of a
 * leaf category. onCreate reads the categoryId and categoryName extras, requests the first level
 * and builds two list views that share one screen, with one visible at a time. Each step deeper
 * pushes the current category entity on productStack. The back button or back key pops it to show
 * that level again, and leaves the activity only when the stack is empty. Category replies and
 * first product pages share the callback back, which tells them apart by entity type; later pages
 * go to backMore and are appended.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.parse.cate_product.CategoryProdParse;
import com.zalrorix.portals_package1376.parse.cate_product.CategoryProduct;
import com.zalrorix.portals_package1376.parse.prod_category.ProCategory;
import com.zalrorix.portals_package1376.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package1376.parse.prod_category.ProductCategoryParser;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SubProductCategory extends Activity {
	private MyProgressDialog myProgressDialog = null;
	private String categoryId = "";
	private String categoryName = "";

	private ListView mcategoryListView = null;
	private ListAdapter mListAdapter;

	private ProductListAdapter mProductListAdapter;
	private ListView mproductListView;

	/**
	 * 从值栈里面读到的产品分类
	 */
	private ProductCateEntity mProductCate;
	/**
	 * 所有的分类包括子分类
	 */
	private Stack<ProductCateEntity> productStack = new Stack<ProductCateEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_product_page);
		categoryId = this.getIntent().getStringExtra("categoryId");
		categoryName = this.getIntent().getStringExtra("categoryName");
		// The request starts before initView builds the adapters. The reply callback checks the
		// adapter for null, and the adapter reads mProductCate whenever it is drawn, so the data
		// appears in either order.
		netWork_prodCateList(categoryId);
		initView();
	}

	/**
	 * 提交请求获取产品分类
	 */
	private void netWork_prodCateList(String categoryId) {
		// Each category request puts a new dialog in the field. netWork_25 reuses whatever dialog
		// is there, and both callbacks close the one the field holds.
		myProgressDialog = new MyProgressDialog(this,
				getString(R.string.loading));
		myProgressDialog.showProgressDialog(null);
		ProductCategoryParser baseParse = new ProductCategoryParser(categoryId);
		NetTask task = new NetTask(back, baseParse, this);
		// Both request kinds use this same URL and differ only in the parser passed to NetTask.
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}

	private void initView() {
		// back区域
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Popping restores the level saved before the last step deeper. After a
				// subcategory that is the parent level; after a product list it is the same level,
				// and the product list is hidden again.
				if (!productStack.empty()) {
					mProductCate = productStack.pop();
					if (mProductCate != null && mListAdapter != null) {
						if (mproductListView != null) {
							mproductListView.setVisibility(View.GONE);
						}
						if (mcategoryListView != null) {
							mcategoryListView.setVisibility(View.VISIBLE);
							mListAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// An empty stack means the first level is showing, so back leaves the
					// activity.
					finish();
				}
			}

		});
		Button homeBack = (Button) findViewById(R.id.home_back);
		homeBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SubProductCategory.this.finish();
			}

		});
		TextView cateview = (TextView) findViewById(R.id.subcategory);
		cateview.setText(categoryName);

		// 分类列表
		mcategoryListView = (ListView) findViewById(R.id.listview);
		mListAdapter = new ListAdapter();
		mcategoryListView.setAdapter(mListAdapter);
		mcategoryListView.setOnItemClickListener(clickItem);
		// 产品列表
		mproductListView = (ListView) findViewById(R.id.product_list_view);
		mProductListAdapter = new ProductListAdapter();
		mproductListView.setAdapter(mProductListAdapter);
		mproductListView.setOnItemClickListener(clickProductList);

	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position indexes the entity's category list directly, since the adapter
			// draws one row per entry in the same order.
			if (mProductCate != null && mProductCate.getProCategoryList() != null
					&& mProductCate.getProCategoryList().size() > 0) {

				String subSection = mProductCate.getProCategoryList().get(position)
						.getSubSection();
				// "yes" marks a category with children, which are fetched and replace the list.
				// "no" marks a leaf, whose products are shown. Any other value is ignored.
				if (subSection.equals("yes")) {
					String cateId = mProductCate.getProCategoryList()
							.get(position).getCategoryId();
					if (cateId != null) {
						// The level is pushed before the request so back returns here; the reply
						// in back then overwrites mProductCate with the child level.
						productStack.push(mProductCate);
						netWork_prodCateList(cateId);
					}
				} else if (subSection.equals("no")) {
					String categoryID = mProductCate.getProCategoryList()
							.get(position).getCategoryId();
					initProductListView(categoryID);
				}
			}

		}

	};

	/**
	 * 初始化产品列表页
	 */
	private void initProductListView(String categoryID) {
		// mProductCate is pushed but not replaced, so popping it later puts back the same category
		// list that was showing.
		productStack.push(mProductCate);
		// Kept for paging: the more row in ProductListAdapter requests further pages of this id.
		productCategoryId = categoryID;
		mcategoryListView.setVisibility(View.GONE);
		mproductListView.setVisibility(View.VISIBLE);
		// An empty page number with isMore false sends the reply to back, which replaces
		// mCateProduct with the first page rather than appending to it.
		netWork_25(categoryID, "", false);
	}

	private AdapterView.OnItemClickListener clickProductList = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getProductList() is not checked for null here, unlike in the adapters. A tap on the
			// trailing "more" row is skipped, because its position is past the list.
			if (mCateProduct != null && position < mCateProduct.getProductList().size()) {
				openProDetail(position);
			}

		}
	};

	private void openProDetail(int position) {
		Intent intent = new Intent(this, ProductIntro.class);
		// putParcelableArrayListExtra needs an ArrayList, so the products are copied into one.
		// ProductIntro receives the whole list plus the tapped index.
		ArrayList<Product> newProductList = new ArrayList<Product>();
		List<Product> productList = mCateProduct.getProductList();
		for (int i = 0; i < productList.size(); i++) {
			newProductList.add(productList.get(i));
		}
		intent.putParcelableArrayListExtra("productList", newProductList);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			// With no entity, or an empty list, the count is 0 and the category list shows no
			// rows.
			return (mProductCate != null
					&& mProductCate.getProCategoryList() != null && mProductCate
					.getProCategoryList().size() > 0) ? mProductCate
					.getProCategoryList().size() : 0;
		}

		/**
		 * No item or id is needed, because the click listener reads the entity list by position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mProductCate != null
					&& mProductCate.getProCategoryList() != null
					&& mProductCate.getProCategoryList().size() > 0) {
				// A recycled row is reused as is, since every category row uses the same layout.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.product_cate_text, null);
				}
				if (mProductCate.getProCategoryList().get(position) != null) {
					String name = mProductCate.getProCategoryList()
							.get(position).getCategoryName();
					if (name != null) {
						TextView tv = ((TextView) convertView
								.findViewById(R.id.text));
						tv.setText(name);
					}
				}
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.nodata, null);
			}
			return convertView;
		}

	}

	/**
	 * 产品数据
	 */
	private CategoryProduct mCateProduct;
	/** 当前显示产品的分类（翻页用） */
	private String productCategoryId;
	/** 正在加载下一页，避免重复请求 */
	private boolean isLock = false;

	private class ProductListAdapter extends BaseAdapter {

		/**
		 * One trailing "more" row is added when the page flag contains "down". For example, 10
		 * products with flag "down" give 11 rows, and the last one is the loading row. With no
		 * products the count is 1, for the single nodata row.
		 */
		public int getCount() {
			int size = 0;
			if (mCateProduct != null && mCateProduct.getProductList()!=null&& mCateProduct.getProductList().size() > 0) {
				if (mCateProduct.getPageFlag().indexOf("down") != -1) {
					size++;
				}
				size += mCateProduct.getProductList().size();
			} else {
				size = 1;
			}
			return size;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			 if (mCateProduct != null && mCateProduct.getProductList()!=null  && mCateProduct.getProductList().size() > 0) 
			{
				// Drawing the trailing "more" row when more pages exist fires the next-page
				// request, once until its reply, and shows the row as loading.
				if (position == getCount() - 1
						&& mCateProduct.getPageFlag().indexOf("down") != -1) {
					if (!isLock) {
						isLock = true;
						// Next page number: a page number of "3" gives 4. If the page number can't
						// be parsed, the request falls back to page 1.
						int pageNum = 1;
						try {
							pageNum = Integer.parseInt(mCateProduct.getPageNum()) + 1;
						} catch (Exception e) {
						}
						// The next page of the leaf category that initProductListView loaded.
						netWork_25(productCategoryId, pageNum + "", true);
					}
					// Inflated fresh each time to hold the loading text. When such a view is later
					// passed back as convertView for a product position, it has no prod_name and
					// is replaced below.
					convertView = getLayoutInflater().inflate(
							R.layout.nodata, null);
					((TextView) convertView.findViewById(R.id.nodatatext))
							.setText(R.string.loading);
				} else {
					if(convertView==null)
					{
				
					convertView=   getLayoutInflater().inflate(
							R.layout.prod_list_item, null);}		
					String prodName = mCateProduct.getProductList()
							.get(position).getProductName();
				
					TextView productText = ((TextView) convertView
							.findViewById(R.id.prod_name));
					
	                 // 复用的视图不是产品项时重新加载
	                 if(productText==null){
	                	 convertView=getLayoutInflater().inflate( R.layout.prod_list_item, null);
	                	 productText = ((TextView) convertView
							.findViewById(R.id.prod_name));
	                 }
	                
	                 productText.setText(prodName);
					
					String  companyName= mCateProduct.getProductList().get(position).getEnterpriseName();
					if(companyName!=null){
						TextView  compView=((TextView) convertView.findViewById(R.id.comp_name));
				    	compView.setText(companyName);
					}

					// Both branches set the badge, because a recycled row may still show it from
					// the product drawn there before.
					if(mCateProduct.getProductList().get(position).getIsVip().equals("yes"))
					{
						ImageView isvipView = ((ImageView) convertView
								.findViewById(R.id.isvipid));
						isvipView.setVisibility(View.VISIBLE);						
					}else{
						ImageView isvipView = ((ImageView) convertView
								.findViewById(R.id.isvipid));
						isvipView.setVisibility(View.GONE);			
					}
				}
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.nodata, null);
			}
			return convertView;
		}

	}

	/**
	 * 获取分类下的产品列表
	 */
	private void netWork_25(String categoryId, String pageNum, boolean isMore) {
		// The dialog from the category request is normally still in the field and is reused; a new
		// one is made only if none exists.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		}
		CategoryProdParse baseParse = new CategoryProdParse(categoryId, pageNum);
		NetTask task;
		// isMore picks backMore, which appends the page, instead of back, which replaces the whole
		// product data.
		if (isMore) {
			task = new NetTask(backMore, baseParse, this);
		} else {
			task = new NetTask(back, baseParse, this);
		}
		// This call passes the task to the dialog, unlike the category request, which passes null.
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}

	private NetTaskResultInterface back = new NetTaskResultInterface() {

		// Serves both the category requests and the first product page; the entity type decides
		// which field and adapter are updated.
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
				if (myBaseEntity != null) {
					if (myBaseEntity instanceof ProductCateEntity) {
						mProductCate = (ProductCateEntity) myBaseEntity;
						if (mListAdapter != null) {
							mListAdapter.notifyDataSetChanged();
						}
					} else if (myBaseEntity instanceof CategoryProduct) {
						mCateProduct = (CategoryProduct) myBaseEntity;
						if (mProductListAdapter != null) {
							mProductListAdapter.notifyDataSetChanged();
						}
					}
			} 
			// The dialog is closed even when the reply is null, and in that case the data on
			// screen stays as it was.
			myProgressDialog.closeProgressDialog();
		}
	};

	private NetTaskResultInterface backMore = new NetTaskResultInterface() {

		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Unlocked first, so that after a failed or null reply the next drawing of the more
			// row asks again.
			isLock = false;
			if (myBaseEntity != null && myBaseEntity instanceof CategoryProduct) {
				CategoryProduct newCateProduct = (CategoryProduct) myBaseEntity;
				// Taking the new flag and page number drops the more row once the flag lacks
				// "down", and makes the next request ask for the following page.
				mCateProduct.setPageFlag(newCateProduct.getPageFlag());
				mCateProduct.setPageNum(newCateProduct.getPageNum());
				List<Product> productList = newCateProduct.getProductList();
				int len = productList.size();
				for (int i = 0; i < len; i++) {
					// New products are appended in place to the list already shown, so earlier
					// rows keep their positions.
					mCateProduct.getProductList().add(productList.get(i));
				}
				if (mProductListAdapter != null) {
					mProductListAdapter.notifyDataSetChanged();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the back button while the stack holds a level; with an empty stack the key
		// goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !productStack.empty()) {
			mProductCate = productStack.pop();
			if (mProductCate != null && mListAdapter != null) {
				if (mcategoryListView != null) {
					mcategoryListView.setVisibility(View.VISIBLE);
				}
				if (mproductListView != null) {
					mproductListView.setVisibility(View.GONE);
				}
				mListAdapter.notifyDataSetChanged();
			}
			// Returning true consumes the key, so the activity stays open.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
