/*
 * Shows one of three yellow-page screens, chosen by the integer "what" extra: an enterprise
 * introduction text, a paged product list, or a list of product categories. On the category screen
 * a tap fetches page one of that category's products. When the result arrives, a new instance of
 * this activity starts in product mode with the result entity, the enterprise id and the category
 * id. In product mode, scrolling to the end while the server's page flag contains "down" requests
 * the next page, which is appended to the shared product list before the adapter refreshes.
 * Tapping a product opens the detail screen with the whole loaded list.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.Channel;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;
import com.zalrorix.portals_package1376.parse.yellow1_8.ProductListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_8.YellowParse1_8;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/*
 * 黄页子页面, 根据 what 显示企业简介、产品列表或产品分类
 */
public class YelloPageActivitySon extends Activity{
	/**
	 * Product list view, inflated once and re-added to partLayout on later calls to
	 * switchToProdView.
	 */
	private View yellowProduView;
	/**
	 * Products loaded so far: set from the first entity, grown by handleMore, and read by both the
	 * adapter and openProDetail.
	 */
	private List<Product> mProductList;
	public static final int INTRO = 0;
	public static final int PRO = 1;
	public static final int PRO_CATEGORY = 2;
	private TextView titletv;
	private MyProgressDialog myProgressDialog;
	private String enterpriseId;
     /**
      * Paging state from the latest server reply; pageFlag starts empty, so no paging request is
      * made before an entity has set it.
      */
     private String pageFlag="";
    private String pageNum="1";
    /**
     * Sent as the count argument of the first-page request that follows a category tap.
     */
    private String count = "";
    /**
     * Section id of the last tapped category, forwarded to the product screen as its category_id
     * extra.
     */
    String categoryId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellowpage_detail2);
		titletv = (TextView) findViewById(R.id.titlestr);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent it = getIntent();
		// A missing extra falls back to the introduction screen.
		int what = it.getIntExtra("what", INTRO);
		switch (what) {
		case INTRO:
			titletv.setText(R.string.title_str_qyjj);
			findViewById(R.id.introlayout).setVisibility(View.VISIBLE);
			intro = (TextView) findViewById(R.id.intro);
			intro.setText(it.getStringExtra("intro"));
			break; 
		case PRO:
			titletv.setText(R.string.title_str_cpxm);
			
	        // Only the two list modes create the dialog and partLayout; in introduction mode both
	        // stay null, and the switch methods skip their view work when partLayout is null.
	        myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
	        partLayout = (LinearLayout)findViewById(R.id.partLayout);
			enterpriseId = it.getStringExtra("enterpriseId");
			category_id = it.getStringExtra("category_id");
			// The entity extra must be present, since its page flag, page number and product list
			// seed the paging state.
			switchToProdView((ProductListEntity)it.getSerializableExtra("entity"));
			break;
		case PRO_CATEGORY:
			titletv.setText("");
	        myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
	        partLayout = (LinearLayout)findViewById(R.id.partLayout);
			// The category extra must be a ChannelList; its vector backs both the category adapter
			// and the click handler.
			categoryList = ((ChannelList) it.getSerializableExtra("category")).getChannelVec();
			enterpriseId = it.getStringExtra("enterpriseId");
			switchToProdCategory();
			break;
		default:
			break;
		}
	}
	private LinearLayout partLayout;
	private TextView intro;
	private ListView produListView;
	private ProduListAdapter produListAdapter;
	/**
	 * Category sent with every next-page request; in product mode it comes from the category_id
	 * extra.
	 */
	private String category_id;
	private Vector<Channel> categoryList;
	
	/**
	 * Replaces whatever partLayout holds with a freshly inflated category list on each call.
	 */
	private void switchToProdCategory(){
		if (partLayout!=null){
			partLayout.removeAllViews();
			View produListCategoryLayout = getLayoutInflater().inflate(R.layout.product_page, null);
			ListView produListCategoryView = (ListView)produListCategoryLayout.findViewById(R.id.listview);
			CategoryListAdapter adapter = new CategoryListAdapter();
			produListCategoryView.setAdapter(adapter );
			produListCategoryView.setOnItemClickListener(clickItem);
			partLayout.addView(produListCategoryLayout);
		}
	}
	
	private void switchToProdView(ProductListEntity entity){
		pageFlag = entity.getPageFlag();
		pageNum  = entity.getPageNum();
		mProductList = entity.getProductList();
		if (partLayout!=null){
			partLayout.removeAllViews();
			// Inflating only the first time means a later call reuses the same view, adapter and
			// scroll listener.
			if (yellowProduView == null) {
				yellowProduView = getLayoutInflater().inflate(R.layout.yellow_product, null);
				produListView = (ListView)yellowProduView.findViewById(R.id.listview);
				produListAdapter = new ProduListAdapter();
				produListView.setAdapter(produListAdapter);
				// The listener starts with the first page's item count and follows the list's
				// count as pages are appended, so each page's end triggers paging.
				ScrollListener listener = new ScrollListener(produListAdapter.getCount(),true);
				produListView.setOnScrollListener(listener);
				produListView.setOnItemClickListener(clickProductItem);
			}
			partLayout.addView(yellowProduView);
		}
	}
	
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The guard ignores taps on the single no-data row that the category adapter shows
			// when the list is empty.
			if (categoryList != null && categoryList.size() > 0) {
                  categoryId = categoryList.get(position).getSectionId();
					netWork1_8(categoryList.get(position).getSectionId());
			}	
		}
	};

	  private  void  netWork1_8(String  category){
		  // A category tap always starts from page one.
		  pageNum = "1";
			YellowParse1_8 baseParse = new YellowParse1_8(
					Constants.companyId, enterpriseId, category,
					pageNum+"", count );
			Constants.netWork(back, baseParse, myProgressDialog, this);
	  }
	  
		/**
		 * Result of a category's first page: rather than being shown here, it opens a new
		 * product-mode instance, so the category list stays on the back stack. A null result shows
		 * the no-data toast, and the dialog closes in both cases.
		 */
		private NetTaskResultInterface back = new NetTaskResultInterface() {
			@Override
			public void netTaskResultInterface(BaseEntity myBaseEntity) {
				if (myBaseEntity != null) {
					ProductListEntity entity = (ProductListEntity)myBaseEntity;
					Intent it = new Intent(YelloPageActivitySon.this, YelloPageActivitySon.class);
					it.putExtra("what", PRO);
					it.putExtra("enterpriseId", enterpriseId);
					it.putExtra("category_id", categoryId);
					it.putExtra("entity", entity);
					startActivity(it);
				} else {
					Toast.makeText(YelloPageActivitySon.this, getString(R.string.nodata), Toast.LENGTH_SHORT).show();
				}
				myProgressDialog.closeProgressDialog();
			}
		};
	private AdapterView.OnItemClickListener clickProductItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			openProDetail(position);
		}
	};
	
	/**
	 * Copies the products into an ArrayList because putParcelableArrayListExtra takes that type,
	 * and passes the tapped position so the detail screen can start at that product.
	 */
	private void openProDetail(int position) {
		Intent intent = new Intent(this, ProductIntro.class);
		ArrayList<Product> productList = new ArrayList<Product>();
		for(int i=0;i<mProductList.size();i++){
			productList.add(mProductList.get(i));
		}
		intent.putParcelableArrayListExtra("productList", productList);
		intent.putExtra("position", position);
		startActivity(intent);
	}
	
	private class ProduListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = 0;
			if (mProductList != null && mProductList.size() > 0) {
				count = mProductList.size();
			} else {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; the click handlers index mProductList by position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (mProductList.size() > 0) {
				// Reuses convertView when one is given; otherwise inflates a new product row.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.yellow_product_item, null);
				}
						
				TextView pNameTv = (TextView) view.findViewById(R.id.produ_name);
				pNameTv.setText(mProductList.get(position).getProductName());
				
				TextView pPrice = (TextView) view.findViewById(R.id.produ_price);
				pPrice.setText(mProductList.get(position).getProductPrice());
				
			} else {
				view = getLayoutInflater().inflate(R.layout.nodata, null);
			}
			return view;
		}
	}
	
	/**
	 * Sends a next-page request when the list comes to rest with its last item visible.
	 */
	public class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * lastItem is one past the last visible position; count is the list's total item count and
		 * is overwritten on every scroll.
		 */
		int lastItem = 0;
		private int count;
		private boolean isProductList = false;

		public ScrollListener(int adapterCount, boolean isProductList) {
			count = adapterCount;
			this.isProductList = isProductList;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With 20 items, first visible 15 and 5 visible, lastItem is 20, which equals count;
			// on idle, with pageFlag containing "down" and pageNum "1", page "2" is requested.
			if (lastItem == count) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (YelloPageActivitySon.this.pageFlag.indexOf("down")!=-1){
						// 需要分页处理.
						int pageInt = 1;
						// If pageNum is not a number, the request falls back to page 1.
						try{
							 pageInt= Integer.parseInt(YelloPageActivitySon.this.pageNum) + 1;
						}catch(NumberFormatException e){
						}
						
						// Only a listener built for the product list sends requests; the
						// constructor call in this class passes true.
						if(isProductList){
							netWork1_8More(Constants.companyId, enterpriseId,
									pageInt + "", "");
						}
					}
				}
			}
		}

		public void onScroll(AbsListView v, int firstVisibleItem, int vCount,
				int totalCount) {
			lastItem = firstVisibleItem + vCount;
			count = totalCount;
		}
	}
	
	/**
	 * Reply to a next-page request: a non-null entity is appended, a null one shows the no-data
	 * toast, and the dialog closes either way.
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				handleMore(myBaseEntity);
			} else {
				Toast.makeText(YelloPageActivitySon.this, getString(R.string.nodata),
						Toast.LENGTH_SHORT).show();
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	/**
	 * Unlike netWork1_8, builds the task directly with backMore, binds the dialog to it and posts
	 * to the mainurl3 string resource; the category is taken from the category_id field.
	 */
	private void netWork1_8More(String portalId, String enterpriseId,
			String pageNum, String count) {
		YellowParse1_8 baseParse = new YellowParse1_8(portalId,
				enterpriseId,category_id, pageNum, count);
		NetTask task = new NetTask(backMore, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}
	/**
	 * Other entity types are ignored. The reply's page flag and number replace the stored ones, so
	 * the next scroll to the end asks for the following page, and paging stops once the flag no
	 * longer contains "down".
	 */
	private void handleMore(BaseEntity myBaseEntity) {
		if (myBaseEntity instanceof ProductListEntity) {
			ProductListEntity entity = (ProductListEntity)myBaseEntity;
			pageFlag = entity.getPageFlag();
			pageNum  = entity.getPageNum();
			 List<Product> productList = entity.getProductList();
			for (int i = 0; i < productList.size(); i++) {
				mProductList.add(productList.get(i));
			}
			produListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 产品小类列表适配器
	 */
	private class CategoryListAdapter extends BaseAdapter{

		/**
		 * Reports one row when there are no categories, so getView can show the no-data layout.
		 */
		public int getCount() {
			int count = 0;
			if (categoryList != null && categoryList.size()>0) {
				count = categoryList.size();
			}else {
				count = 1;
			}
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (categoryList != null && categoryList.size()>0) {
				if (view == null) {
					view =  getLayoutInflater().inflate(R.layout.product_cate_text, null);
				}
				// With a recycled row, a null entry or name leaves that row's previous text in
				// place.
				if (categoryList.get(position)!=null){
					String name = categoryList.get(position).getSectionName();
					if (name != null) {
						((TextView)view.findViewById(R.id.text)).setText(name);
					}
				}
			}else {
				// The no-data layout is inflated fresh each time rather than reused from
				// convertView.
				view = getLayoutInflater().inflate(R.layout.nodata, null);
			}
			return view;
		}
		
	}
}
