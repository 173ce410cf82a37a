/*
 * Shows one exhibition item taken from the launching intent: its page loads in a WebView, and a
 * bottom bar offers saving the item to a local database, sharing it as text, and writing a
 * comment. The comment button swaps the WebView for a paged ListView of comments, fetched through
 * netWork with a GenTieParse. nir_gentie appends each page to evaList, and the adapter asks for
 * the next page when it draws the last row. btnSelect records which view is showing, and it steers
 * the back button, the comment button and the saved collection state. Two JavaScript bridges let
 * the page open an image preview with a save button and toggle full screen.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.comment.Comment2;
import com.zalrorix.portals_package1376.net.DownloadTask;
import com.zalrorix.portals_package1376.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package1376.parse.comment.CommentParse;
import com.zalrorix.portals_package1376.parse.gentie.EntityGenTie;
import com.zalrorix.portals_package1376.parse.gentie.EntityGenTies;
import com.zalrorix.portals_package1376.parse.gentie.GenTieParse;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.views.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Vector;

public class ExhibitionDetail extends BaseActivity {
	private final String COMMENT = "comment";
	private final String EXHIBITION = "exhibition";
	private Exhibition mExhibition;
	private TextView titletv;
	DbProvider<Exhibition> db;
	private View collectionView;
	private View share;
	private EditText edit;
	private View button;
	/**
	 * 0 while the web page is shown, 1 while the comment list is shown; set to 1 by
	 * initGentieListView and by a successful post, and reset to 0 by the back button.
	 */
	private int btnSelect = 0;
	private WebView mWebview;
	private TextView btnComment;
	private boolean isFullScreen;
	private Handler mHandler = new Handler();
	LinearLayout bottom;
	private ImageView imgview;
	/**
	 * False until the downloaded bitmap is placed on imgview; until then the dialog's save button
	 * does nothing.
	 */
	private boolean isShow = false;
	/**
	 * Filled by the image bridge through parserName before the preview dialog opens, and used as
	 * the file name when the image is saved.
	 */
	private String saveImageName = null;
	private final String showImg = "showImg";
	private ListView mListView = null;
	private ListAdapter mListAdapter = null;
	/**
	 * Null before any page arrives, or after a reset: if the fetch then fails, the adapter shows
	 * the retry row. An empty vector means the server sent no comments.
	 */
	private Vector<EntityGenTie> evaList = null;
	/**
	 * Taken from the last received page; the adapter only requests another page when this contains
	 * "down".
	 */
	private String pageFlag = "";
	/**
	 * Number of the last page received; the next request asks for this plus one.
	 */
	private String pageNum = "1";
	private boolean isLoading = false;// a next page is on its way
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_view);
		// May be null if the extra is missing, which is why several handlers test mExhibition
		// before use.
		mExhibition = (Exhibition) getIntent().getSerializableExtra("mExhibition");
		if (db == null)
			db = new DbProvider<Exhibition>(this, Exhibition.class);
		initMainView();
		initCollectionBtn();
		initShareBtn();
		// mWebview is set here, after the handlers that use it are registered; they only read it
		// when the user taps.
		initWebContent();
	}
	
	/**
	 * 
	 * @Description:初始化主要界面元素
	 * @return void
	 */
	private void initMainView() {
		// 返回
		TextView btnBack = (TextView) findViewById(R.id.back);
		btnBack.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the comment list showing, back returns to the page instead of finishing. It
				// reloads the page URL, hides the list and nulls evaList, so the next opening of
				// the list starts with a fresh page 1.
				if (btnSelect == 1) {
					titletv.setText(getString(R.string.title_str_zhxq));
					String str_url;
					
					String tempUrl = mExhibition.getContentUrl();
					if (tempUrl.contains("content://"))
					{
						str_url = tempUrl;
					}
					else
					{
						str_url = mExhibition.getContentUrl() + "&from=android&fontsize=" 
								+ Constants.textSize + "&p=" + (Constants.isTurn?"y":"n") + "&username=" + Constants.mobileNumber;
					}
					
					if (mExhibition != null) {
						mWebview.loadUrl(str_url);
						btnComment.setVisibility(View.VISIBLE);
						mWebview.setVisibility(View.VISIBLE);
						if (mListView != null)
							mListView.setVisibility(View.GONE);
						evaList = null;
					}
					btnSelect = 0;
				}
				else
					finish();
			}
		});
		
		titletv = (TextView) findViewById(R.id.titlestr);
		titletv.setText(getString(R.string.title_str_zhxq));
		
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		mainView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		bottom = (LinearLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.VISIBLE);
		bottom.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		
		btnComment = (TextView) findViewById(R.id.comment);
		btnComment.setVisibility(View.VISIBLE);
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only in page mode. The list appears later, when nir_gentie receives the
				// first page.
				if (btnSelect == 0) {
					if (mExhibition != null) {
						titletv.setText(getString(R.string.title_str_gtxq));
						getGentieData("1", true);
					}
				}
			}
		});
		edit = (EditText) findViewById(R.id.comment_edit);
		// Focus swaps the bar's contents: with focus, only the send button remains; without it,
		// collection then share come back. All three views are removed first because addView
		// throws if the view already has a parent.
		edit.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		   			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					if (edit.getText().toString().length() == 0)
						edit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.write_comment), null, null, null);
					edit.invalidate();
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initCollection());
					bottom.addView(initShare());
				}else{
					edit.setCompoundDrawables(null, null, null,null);
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initButton());
				}
			}
		});

		//默认顺序
		noFocus();
	}
	
	/**
	 * Same layout as the focus-lost branch; used to set the default bar at startup and after a
	 * successful post.
	 */
	private void noFocus()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		if (edit.getText().toString().length() == 0)
			edit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.write_comment), null, null, null);
		edit.invalidate();
		bottom.removeView(initShare());
		bottom.removeView(initCollection());
		bottom.removeView(initButton());
		bottom.addView(initCollection());
		bottom.addView(initShare());
	}
	
	/**
	 * The section, company and item id identify the comment thread, and page is a decimal string.
	 * The result is handled by nir_gentie.
	 */
	private void getGentieData(String page, boolean isShowLoading) {
		GenTieParse mGenTieParse = new GenTieParse(Constants.ExhibitionSection, Constants.companyId,
				mExhibition.getId(), page);
		netWork(nir_gentie, mGenTieParse, isShowLoading);
	}
	
	/**
	 * On the first call the adapter does not exist yet, so refreshGentieData's notify is skipped
	 * and setAdapter draws the rows instead. Later calls reuse both the view and the adapter.
	 */
	private void initGentieListView(EntityGenTies entityGenTies) {
		if (mListView == null) {
			mListView = (ListView)findViewById(R.id.list_view);
		}

		refreshGentieData(entityGenTies);

		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
		}
		
		btnComment.setVisibility(View.INVISIBLE);
		btnSelect = 1;
	}
	
	private void refreshGentieData(EntityGenTies entityGenTies) {
		mListView.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		
		// A null result from a failed fetch leaves the list and paging state unchanged. The first
		// page replaces evaList and later pages append, so two pages of 10 give 20 rows.
		if (entityGenTies != null) {
			if (evaList == null)
				evaList = entityGenTies.getGenTies();
			else
				evaList.addAll(entityGenTies.getGenTies());

			pageFlag = entityGenTies.getPage_flag();
			pageNum = entityGenTies.getPage_num();
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		public int getCount() {
			// The single placeholder row counts as the last row, so getView's next-page check also
			// runs for it.
			return (evaList != null && evaList.size() > 0) ? evaList.size() : 1;// 无数据时返回1，显示空页面
		}

		public Object getItem(int position) {
			return evaList.get(position);
		}

		public long getItemId(int position) {
			return position;// 返回行的ID
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// 显示到最后一行且还有下一页时加载下一页
			if (position==getCount()-1 && pageFlag.indexOf("down") != -1 && !isLoading){
				String page = "2";
				try {
					page = "" + (Integer.parseInt(pageNum) + 1);
				} catch (Exception e) {
				}

				isLoading = true;
				getGentieData(page, true);
			}

			if (evaList != null && evaList.size() != 0) {
				// a recycled row may be the no-data / retry row, which has no comment fields
				if (convertView == null || position == 0 || convertView.findViewById(R.id.comm_content) == null){
					convertView = getLayoutInflater().inflate(R.layout.myallcomm_list_item, null);
				}
				TextView  content = (TextView) convertView.findViewById(R.id.comm_content);
				content.setText(evaList.get(position).getPub_content());
				TextView title =  (TextView) convertView.findViewById(R.id.comm_title);
				title.setText(evaList.get(position).getUser_name());
				TextView date =(TextView) convertView.findViewById(R.id.comm_date);
				date.setText(evaList.get(position).getPub_date());
				
				view = convertView;
			} else {
				// With evaList empty, the row shows a no-comments text. With it null, the row
				// shows a network error and reloads page 1 when tapped.
				view = getLayoutInflater().inflate(R.layout.nodata, null);
				TextView tv = (TextView) view.findViewById(R.id.nodatatext);
				if (evaList != null) {
					tv.setText(R.string.no_comm);
				} else {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.networkimg, 0, 0);
					tv.setText(R.string.neterror2);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getGentieData("1", true);
						}
					});
				}
			}
			return view;
		}
	}
	
	/**
	 * Looked up once and cached, so the focus handler's removeView and addView calls always work
	 * on the same view instances.
	 */
	public View initShare(){
		if(share==null){
			share = findViewById(R.id.share);
		}
		return share;
	}
	
	public View initCollection(){
		if(collectionView==null){
			collectionView = findViewById(R.id.collection);
		}
		return collectionView;
	}
	
	/**
	 * The send listener is attached only on the first lookup.
	 */
	public View initButton(){
		if(button==null){
			button = findViewById(R.id.send_comm);
			button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					edit.clearFocus();
					// Posting needs both the login flag and a non-empty mobile number; otherwise
					// the login dialog appears. Blank or whitespace-only text gets a toast instead
					// of a request.
					if (Constants.isLogIn&&!Constants.mobileNumber.equals("")) {
						String contentString = edit.getText().toString();
						String id = mExhibition.getId();
						if (contentString.trim().equals("")) {
							Toast.makeText(ExhibitionDetail.this, R.string.nocomment, Toast.LENGTH_SHORT).show();
						} else {
							netWork(back, new CommentParse(Constants.companyId, Constants.ExhibitionSection,id, contentString, Constants.mobileNumber),true);
						}
					} else {
						showLoginTipDialog();
					}
				}
			});
		}
		return button;
	}
	
	/**
	 * @Description:页面加载或者翻页加载时必须用的
	 * @param ntri
	 * @param baseparser
	 * @param isShowLoading
	 * @return void
	 */
	public void netWork(NetTaskResultInterface ntri,
			AbstractBaseParser baseparser, boolean isShowLoading) {
		// Each call builds a new NetTask against the mainurl3 address. The parser supplies the
		// request and parses the reply, which goes to ntri. That callback is responsible for
		// closing the progress dialog.
		if (isShowLoading)
			myProgressDialog.showProgressDialog(null);
		if (netTask != null) {
			netTask = null;
		}
		String url = getString(R.string.mainurl3);
		netTask = new NetTask(ntri, baseparser,this);
		netTask.execute(url);
	}
	
	
	//收藏
	private void initCollectionBtn() {
		findViewById(R.id.collection).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExhibition != null) {
					// A stored row equal to the item counts as a duplicate, and a new record is
					// written only when no match is found. The saved state tells whether the page
					// or the comment list was showing.
					int i = db.findAllByExample(mExhibition).size();
					if (i == 0) {
						if (btnSelect == 0) {
							mExhibition.setCollectionState(EXHIBITION);
						} else {
							mExhibition.setCollectionState(COMMENT);
						}
						mExhibition.collectionData=String.valueOf(System.currentTimeMillis());// sorts as text in the collection
						db.store(mExhibition);
						Toast.makeText(ExhibitionDetail.this, R.string.collection_success, 5000).show();
					} else {
						Toast.makeText(ExhibitionDetail.this, R.string.collection_successed, 5000).show();
					}
					// The provider is closed after each tap and again in onStop.
					db.close();
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		db.close();
		super.onStop();
	}
	
	private void initShareBtn() {
		findViewById(R.id.share).setOnClickListener(clickShare);
	}
	
	private View.OnClickListener clickShare = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WeiBoDialog(mExhibition);
		}
	};
	
	/**
	 * The share text joins the share strings, app name, category, title and download address. It
	 * is offered through a chooser.
	 */
	private void WeiBoDialog(Exhibition mExhibition) {
		// 分享文字
		String sharecontent = getString(R.string.share1) + " "
				+ getString(R.string.app_name) + " " + getString(R.string.share2)
				+ " " + mExhibition.getCategoryName() + " "
				+ mExhibition.getTitle() +" "+ getString(R.string.downloadurl)+ Constants.shareUrl;// 分享内容
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT, sharecontent);
		it.putExtra(Intent.EXTRA_SUBJECT, "标题");
		it.setType("image/*");
		startActivity(Intent.createChooser(it, getString(R.string.share_select)));
	}
	
	private void initWebContent() {
		mWebview = (WebView) findViewById(R.id.content);
		mWebview.getSettings().setSupportZoom(false);
		// JavaScript must be on for the page to reach the showImg and fullScreen bridges.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the page's bridges serve the item's own site: a link elsewhere opens in the browser
				if (Uri.parse(mExhibition.getContentUrl()).getHost().equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true keeps the WebView from loading the URL itself, so same-host links
				// are loaded explicitly above.
				return true;
			}
		});
		mWebview.requestFocus(View.FOCUS_DOWN);
		// The page passes the tapped image URL. The image is fetched scaled to the screen width,
		// and the bitmap is shown as the dialog image's background.
		mWebview.addJavascriptInterface(new Object() {
			public void clickMethod(String url) {
				saveImageName = parserName(url);
				isShow = false;
				final String imgUrl = url + "&maxWidth=" + Constants.screenWidth;
				final DownloadTask task = new DownloadTask();
				task.setDownloadInterface(new DownLoadImage() {
					@Override
					public void onUpload(int index, Object tag, final Bitmap bitmap) {

						// imgview is assigned by popup, in the same main-thread runnable that
						// starts the download.
						imgview.post(new Runnable() {
							@Override
							public void run() {
								if (imgview != null) {
									Drawable drawable = new BitmapDrawable(bitmap);
									imgview.setBackgroundDrawable(drawable);
									isShow = true;
								}
							}
						});

					}

					@Override
					public void onEnd() {

					}
				}, ExhibitionDetail.this);
				// the page calls this on the WebView's own thread: the download and its dialog start on the main one
				mHandler.post(new Runnable() {
					public void run() {
						task.execute(imgUrl);
						popup(imgUrl);
					}
				});
			}
		}, showImg);

		if(mExhibition!=null)
		{
		    String str;
		    String tempUrl = mExhibition.getContentUrl();
		    if (tempUrl.contains("content://"))
			{
		    	str = tempUrl;
			}
		    else
		    {
            	str = mExhibition.getContentUrl() + "&from=android&fontsize="
    					+ Constants.textSize + "&p=" + (Constants.isTurn?"y":"n") + "&username="
    					+ Constants.mobileNumber;
			}
			mWebview.loadUrl(str);
		}

		// Toggles the top and bottom bars only when Constants.isFull is set; isFullScreen holds
		// the current state for the next call.
		mWebview.addJavascriptInterface(new Object() {
			public void clickMethod() {
				mHandler.post(new Runnable() {
					public void run() {
						if (Constants.isFull) {
							if (isFullScreen) {
								findViewById(R.id.top).setVisibility(View.VISIBLE);
								findViewById(R.id.bottom).setVisibility(View.VISIBLE);
								isFullScreen = false;
							} else {
								findViewById(R.id.top).setVisibility(View.GONE);
								findViewById(R.id.bottom).setVisibility(View.GONE);
								isFullScreen = true;
							}
						}
					}
				});
			}
		}, "fullScreen");
	}
	
	/**
	 * The name comes from the part after the first '!': the text between its first and second '=',
	 * then the text after its first 'g' up to '?'. Slashes become '_' so it forms one file name.
	 * For example, "h/a!img/x.jpg?w=1" gives "1" plus "/x.jpg", which becomes "1_x.jpg".
	 */
	private String parserName(String url) {
		String[] temps = url.split("!");
		String urlEnd = temps[1];
		String name1 = urlEnd.split("=")[1];
		CharSequence c = urlEnd.subSequence(urlEnd.indexOf("g") + 1, urlEnd.indexOf("?"));
		String name2 = String.valueOf(c);
		return (name1 + name2).replace('/', '_').replace('\\', '_');
	}
	
	/**
	 * Tapping the image closes the dialog. The download button saves the shown bitmap as PNG under
	 * the app-name folder, but only once isShow is true.
	 */
	private void popup(String url) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.pic_download);
		imgview = (ImageView) dialog.findViewById(R.id.imageView);
		imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.download).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShow) {
					byte[] b = Bitmap2Bytes((((BitmapDrawable) imgview.getBackground()).getBitmap()));
					FileManager.saveFile(getString(R.string.app_name) + "/"
							+ saveImageName + ".png", b);
					Toast.makeText(ExhibitionDetail.this, R.string.downlaod2photo, 5000).show();
					dialog.dismiss();
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back with an empty box drops focus, which restores the default bar through the focus
		// listener. The event is still passed on, so normal back handling follows.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (edit.getText().toString().length() == 0){
				edit.clearFocus();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private MyProgressDialog myProgressDialog = new MyProgressDialog(this, "正在加载中...");
	private NetTask netTask = null; // 网络访问线程
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// On a "yes" reply, the box and bar are reset and page 1 is reloaded without a loader
			// in list mode; any other reply shows the server's message. The dialog is closed in
			// every case.
			if (myBaseEntity != null && myBaseEntity instanceof Comment2) {
				String result = ((Comment2) myBaseEntity).getResult();
				String mes = ((Comment2) myBaseEntity).getMsg();
				if ("yes".equals(result)) {
					Toast.makeText(ExhibitionDetail.this, R.string.send_comment_success, 5000).show();
					if (mExhibition != null) {
						evaList = null;
						edit.setText("");
						
						noFocus();
						getGentieData("1", false);
						
						btnComment.setVisibility(View.INVISIBLE);
						btnSelect = 1;
					}
				} else {
					Toast.makeText(ExhibitionDetail.this, mes, 5000).show();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	
	NetTaskResultInterface nir_gentie = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// 主要的数据处理方法
			isLoading = false;
			initGentieListView((EntityGenTies) myBaseEntity);
			myProgressDialog.closeProgressDialog();
		}
	};
	
	public String[] weiboTypes = new String[] { "sina", "qq", "163" };
}
