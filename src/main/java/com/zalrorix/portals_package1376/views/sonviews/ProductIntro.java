/*
 * Shows a swipeable gallery of the products passed in by the launching Intent, starting at the
 * given position, with text fields and a row of dots for the selected product. Selecting a gallery
 * item fills the name, price, description and remark at once, recycles cached bitmaps outside a
 * three-item window and, half a second later, highlights the matching dot through handler. Product
 * pictures are read from FileManager's local store. A missing file starts a one-task
 * MultiNetConnection download, and its success callback refreshes the adapter so getView can
 * decode the saved file. The book button opens booking for the shown product, or opens login when
 * the user is not logged in.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProductIntro extends Activity {

	// 产品列表
	private List<Product> mProductList;

	// 控件
	private TextView bookbtn;
	// 导航点
	private LinearLayout pointLayout = null;
	private ImageView[] points = null; // 保存图片信息
	/**
	 * Number of products; it sizes both the dot row and the gallery's data.
	 */
	private int num = 0;
	// 滑动图相关
	private Gallery mGallery;
	// 当前图片索引
	private int galleryShowIndex = 0;

	// 图片Cache 缓存对象
	private Hashtable<Integer, Bitmap> photoCache = new Hashtable<Integer, Bitmap>(
			3);
	// 当前文件管理器
	private FileManager fileManager = new FileManager("portals_package1376/mh_product");

	private MyGalleryAdapter mAdapter;

	private TextView nameView;
	private TextView priceView;
	private TextView contentView;
	private TextView remarkView;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellow_product_detail);

		initView();
		initData();
		initGallery();
		initPoint();
		initButton();
	}

	private void initView() {
		nameView = (TextView) findViewById(R.id.name);
		priceView = (TextView) findViewById(R.id.price);
		contentView = (TextView) findViewById(R.id.content);
		remarkView = (TextView) findViewById(R.id.remark);
		bookbtn = (TextView) findViewById(R.id.book);
	}

	private void initData() {
		Intent it = getIntent();
		// The list must be present: its size is read at once, and it backs the gallery, the dots
		// and the booking button.
		mProductList = it.getParcelableArrayListExtra("productList");
		num = mProductList.size();
		galleryShowIndex = it.getIntExtra("position", 0);
	}

	private void initGallery() {
		mGallery = new MyGallery(this);
		mGallery.setSpacing(10);
		LinearLayout galleryFrame = (LinearLayout)findViewById(R.id.gallery_frame);
		galleryFrame.addView(mGallery);
		mAdapter = new MyGalleryAdapter();
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(gallerySelect);
		// Selecting the start position fires gallerySelect, which fills the text fields for that
		// product.
		mGallery.setSelection(galleryShowIndex);

	}

	/**
	 * Highlights only the dot at position and resets the rest; a position outside the array leaves
	 * every dot plain.
	 */
	private void updatePoint(int position) {
		for (int i = 0; i < points.length; i++) {
			if (i == position) {
				points[position].setImageResource(R.drawable.pointed);
			} else {
				points[i].setImageResource(R.drawable.point);
			}
		}
	}

	private void initPoint() {
		// 获得导航栏布局空间 和  导航处点 数组
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		points = new ImageView[num];

		for (int i = 0; i < points.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(5, 0, 5, 0);
			imageView.setImageResource(R.drawable.point);

			pointLayout.addView(imageView);
			points[i] = imageView;
		}
	}

	private void initButton() {
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bookbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product ID comes from galleryShowIndex, so the booking screen gets whichever
				// product the gallery last selected.
				if (Constants.isLogIn) {
					Intent it = new Intent(ProductIntro.this, BookActivity.class);
					it.putExtra("productId", mProductList
							.get(galleryShowIndex).getProductId());
					startActivity(it);
				} else {
					Intent it = new Intent(ProductIntro.this,
							LoginActivity.class);
					startActivity(it);
				}
			}

		});
	}

	private AdapterView.OnItemSelectedListener gallerySelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				final int position, long id) {

			// Kept for the book button before the cache and text work below.
			galleryShowIndex = position;
			// 清除无用缓存
			releaseBitmap(position);
			if (mProductList != null) {
				nameView.setText(mProductList.get(position).getProductName());
				priceView.setText(mProductList.get(position).getProductPrice());
				contentView.setText(mProductList.get(position).getProductIntro());
				remarkView.setText(mProductList.get(position).getProductRemark());
			}
			mProductList.get(position).getProductPic();
			// 更新导航点 延迟0.5秒
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The message's what field carries the position. Every selection posts its own
					// delayed message, so after a quick series of swipes the last one handled sets
					// the final dot.
					handler.sendMessage(Message.obtain(handler, position));
				}
			}, 500);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updatePoint(msg.what);
		}
	};

	private class MyGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero when the list is null or empty, so the gallery shows nothing.
			int count = 0;
			if (mProductList != null && mProductList.size() > 0) {
				count = mProductList.size();
			}
			return count;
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
			// A recycled view is reused; its image is reset below only in the placeholder and
			// cached-file branches.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yellow_prodinfo_galleryitem, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img);

			// The local file key is derived by FileManager from the picture URL; an empty key
			// shows the placeholder instead of downloading.
			String keyName = fileManager.getFileName(mProductList.get(position)
					.getProductPic());
			// 本地无文件时下载图片
			if (keyName != null && !keyName.equals("")
					&& !fileManager.isFileExist(keyName)) {
				// 判断是否已请求下载
				if (!listImgUrl.containsValue(mProductList.get(position)
						.getProductPic())) {
					// Requests are recorded by position but checked by URL, so a picture shared by
					// several products is requested only once.
					listImgUrl.put(position, mProductList.get(position)
							.getProductPic());
					// The placeholder stays until the download succeeds and multiBack refreshes
					// the adapter.
					img.setImageResource(R.drawable.defaultdetailimg_info);
					List<NetTask> netTasks = new ArrayList<NetTask>(1);
					MultiNetConnection multiDown = new MultiNetConnection(
							multiBack, netTasks, ProductIntro.this);
					NewsImageBack netTask = new NewsImageBack(keyName,
							mProductList.get(position).getProductPic(), null,
							fileManager);
					netTasks.add(netTask);

					// A newly created connection is PENDING, so this runs it once; it carries
					// exactly one image task.
					if (multiDown.getStatus().equals(
							AsyncTask.Status.PENDING)) {
						multiDown.execute("");
					}

				}
			} else if (keyName.equals("")) {
				img.setImageResource(R.drawable.defaultdetailimg_info);
			} else if (fileManager.isFileExist(keyName)) {
				try {
					// Decoded bitmaps are cached by position so that releaseBitmap can recycle
					// them when the gallery moves away.
					Bitmap b = fileManager.loadFile(keyName,
							false);
					photoCache.put(position, b);
					if (b != null) {
						img.setImageBitmap(b);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * Picture URLs already sent for download, keyed by gallery position; entries stay for the life
	 * of the activity.
	 */
	private Map<Integer, String> listImgUrl = new HashMap<Integer, String>();

	private MultiNetResultInterface multiBack = new MultiNetResultInterface() {

		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			// A finished download triggers a redraw, and getView then finds the file and decodes
			// it.
			if (successTask != null && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		// Failed downloads are ignored here, so those items keep the placeholder image.
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {

		}

	};

	/**
	 * 图片优化 释放无用资源
	 * 
	 * @param position
	 */
	private void releaseBitmap(int position) {
		// Keeps only position and its two neighbours. At position 5, bitmaps cached for 4, 5 and 6
		// stay, while those for 2 or 7 are recycled and removed. Iterating over a copy of the key
		// set lets entries be removed inside the loop.
		int start = position - 1;
		int end = position + 1;
		for (int i : new ArrayList<Integer>(photoCache.keySet())) {
			if (i < start || i > end) {
				Bitmap delBitmap = photoCache.get(i);
				if (delBitmap != null) {
					delBitmap.recycle();
				}
				photoCache.remove(i);
			}
		}
	}
	
}
