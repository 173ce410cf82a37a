/*
 * Lists the products of one category, loading pages on demand from the server URL in
 * R.string.mainurl3. The category ID comes from the launching Intent. The first page goes through
 * back, which replaces mCateProduct, and each later page goes through backMore, which appends to
 * it. While the page flag contains "down", the adapter adds a trailing loading row, and drawing
 * that row starts the next request, guarded by isLock. Tapping a product opens ProductIntro with
 * the whole loaded list and the tapped position.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends Activity {
	private MyProgressDialog myProgressDialog;
	private CategoryProduct mCateProduct;
	private ListAdapter mListAdapter;
	
	private String categoryId;
	// 正在加载下一页，避免重复请求
	private boolean isLock = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productcate);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		categoryId = getIntent().getStringExtra("categoryId");
		if(categoryId != null){
			// The first page is requested with an empty page number. The request starts before the
			// adapter exists, which is why back checks mListAdapter for null.
			netWork_25(categoryId, "", false);
		}
		
		ListView listView = (ListView)findViewById(R.id.list_view);
		mListAdapter = new ListAdapter();
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(clickItem);
	}
	
	private void netWork_25(String categoryId, String pageNum, boolean isMore) {
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		CategoryProdParse baseParse = new CategoryProdParse(categoryId,pageNum);
		NetTask task;
		if(isMore){
			task = new NetTask(backMore, baseParse, this);
		}else{
			task = new NetTask(back, baseParse, this);
		}
		myProgressDialog.showProgressDialog(task);
		String url=getString(R.string.mainurl3);
		task.execute(url);
	}
	
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The size check excludes the trailing loading row and the single no-data row.
			if (mCateProduct != null && position < mCateProduct.getProductList().size()) {
				openProDetail(position);
			}
		}
	};
	
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof CategoryProduct) {
				mCateProduct = (CategoryProduct) myBaseEntity;
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Unlocking first lets the trailing row request again even when the reply is not a
			// CategoryProduct.
			isLock = false;
			if (myBaseEntity != null
					&& myBaseEntity instanceof CategoryProduct) {
				CategoryProduct newCateProduct = (CategoryProduct) myBaseEntity;
				// Taking the flag and page number from the new page makes the next request ask for
				// the following page. The loading row disappears once the flag no longer contains
				// "down".
				mCateProduct.setPageFlag(newCateProduct.getPageFlag());
				mCateProduct.setPageNum(newCateProduct.getPageNum());
				List<Product> productList = newCateProduct.getProductList();
				if (productList != null) {
					int len = productList.size();
					for (int i = 0; i < len; i++) {
						mCateProduct.getProductList().add(productList.get(i));
					}
				}
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With 10 products and a flag containing "down", the count is 11 and position 10 is
			// the loading row. With no products the count is 1, for the no-data row.
			int size=0;
			if (mCateProduct == null
					|| mCateProduct.getProductList()==null
					|| mCateProduct.getProductList().size() <= 0) {
				size=1;
			} else {
				if (mCateProduct.getPageFlag().indexOf("down")!=-1) {
					size++;
				}
				size+=mCateProduct.getProductList().size();
			}			
			return size;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (mCateProduct == null
					|| mCateProduct.getProductList()==null
					|| mCateProduct.getProductList().size() <= 0) {
					convertView = getLayoutInflater().inflate(
							R.layout.nodata, null);
			} else {
				// Drawing the loading row is what fetches the next page; isLock stops repeated
				// redraws of that row from sending more requests until backMore runs.
				if (position == getCount()-1
						&& mCateProduct.getPageFlag()
								.indexOf("down") != -1) {
					if (!isLock) {
						isLock = true;
						int pageNum=1;
						try{
							// If the current page number is not numeric, pageNum stays 1, so page
							// 1 is requested.
							pageNum=Integer.parseInt(mCateProduct.getPageNum())+1;
						}catch(Exception e){
							
						}
						netWork_25(categoryId, pageNum+"", true);
					}
					// 多出的一行显示正在加载
					convertView = getLayoutInflater().inflate(
							R.layout.nodata, null);
					((TextView) convertView.findViewById(R.id.nodatatext))
							.setText(R.string.loading);
				} else {
					if (convertView == null)
						convertView = getLayoutInflater().inflate(
								R.layout.prod_list_item, null);
					String prodName = mCateProduct.getProductList().get(position).getProductName();
					TextView productText = (TextView) convertView.findViewById(R.id.prod_name);
					// A recycled view may be a no-data or loading row, which has no prod_name, so
					// a product row is inflated in its place.
					if(productText==null){
						convertView = getLayoutInflater().inflate(
							R.layout.prod_list_item, null);
						productText = (TextView) convertView.findViewById(R.id.prod_name);
					}
					productText.setText(prodName);
					String companyName = mCateProduct.getProductList().get(position).getEnterpriseName();
					if (companyName != null) {
						((TextView) convertView
								.findViewById(R.id.comp_name))
								.setText(companyName);
					}
					// Both visibility states are set because rows are recycled and may still show
					// the badge from an earlier product.
					if (mCateProduct.getProductList().get(position).getIsVip().equals("yes")) {
						((ImageView) convertView
								.findViewById(R.id.isvipid))
								.setVisibility(View.VISIBLE);
					} else {
						((ImageView) convertView
								.findViewById(R.id.isvipid))
								.setVisibility(View.GONE);
						
					}
				}
			}
			return convertView;
		}
	}
	
	private void openProDetail(int position) {
		Intent intent = new Intent(this,ProductIntro.class);
		// The list is copied into an ArrayList because putParcelableArrayListExtra takes one;
		// ProductIntro reads it back under the same key, with the position as its start index.
		ArrayList<Product> newProductList = new ArrayList<Product>();
		List<Product> productList = mCateProduct.getProductList();
		for(int i = 0 ; i < productList.size(); i++){
			newProductList.add(productList.get(i));
		}
		intent.putParcelableArrayListExtra("productList", newProductList);
		intent.putExtra("position", position);
		startActivity(intent);
	}
}
