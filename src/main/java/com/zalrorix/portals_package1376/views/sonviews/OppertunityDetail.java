/*
 * Shows one opportunity item, received as the "opportunity" intent extra, in a WebView, with a
 * bottom bar for writing a comment, saving the item locally and sharing it. Link taps inside the
 * page are consumed: an id is pulled from the URL and a request fetches enterprise data, which
 * opens YelloPageActivity. Two JavaScript hooks let the page open a picture in a save dialog and
 * toggle full screen. The comment button swaps the WebView for a paged ListView of replies. The
 * btnSelect mode flag, evaList and the paging fields tie these parts together and decide what the
 * back button, comment button and collection button do.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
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
import android.widget.PopupWindow;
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
import com.zalrorix.portals_package1376.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package1376.net.DownloadTask;
import com.zalrorix.portals_package1376.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package1376.parse.comment.CommentParse;
import com.zalrorix.portals_package1376.parse.gentie.EntityGenTie;
import com.zalrorix.portals_package1376.parse.gentie.EntityGenTies;
import com.zalrorix.portals_package1376.parse.gentie.GenTieParse;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.views.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Vector;

public class OppertunityDetail extends BaseActivity implements NetTaskResultInterface {

	private TextView btnComment;
	/**
	 * Mode flag: 0 while the page is shown, 1 while the reply list is shown; the back, comment and
	 * collection listeners all branch on it.
	 */
	private int btnSelect = 0;
	LinearLayout bottom;
	OpportunityItem mOpportunity;
	/**
	 * Opened in onCreate; closed after each collection click and again in onStop.
	 */
	DbProvider<OpportunityItem> db;
	private WebView mWebview;
	private EditText edit;
	private Handler mHandler = new Handler();
	private View collectionView, share, button;
	private boolean isFullScreen;
	private PopupWindow mPopup;
	/**
	 * Becomes true only after a downloaded bitmap is set as imgview's background; the dialog's
	 * download button does nothing until then.
	 */
	private boolean isShow = false;
	private ImageView imgview;
	private String saveImageName = null;
	private final String showImg = "showImg";
	private String enterpriseID = null;
	/**
	 * Callback for netWork1_7: an EnterpriseIntro result is forwarded as the "enterpriseIntro"
	 * extra, any other non-null result shows a no-data toast, a null result shows nothing, and the
	 * progress dialog is closed in every case.
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof EnterpriseIntro) {

					EnterpriseIntro entity = (EnterpriseIntro) myBaseEntity;
					Intent it = new Intent(OppertunityDetail.this,
							YelloPageActivity.class);
					it.putExtra("enterpriseIntro", entity);
					startActivity(it);
				} else {
					Toast.makeText(OppertunityDetail.this,
							getString(R.string.nodata), Toast.LENGTH_SHORT)
							.show();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	private OnClickListener clickShare = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WeiBoDialog(mOpportunity);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_view);
		initMainView();
		// May be null when the extra is missing; the web load, the comment button and the
		// collection button each check for that.
		mOpportunity = (OpportunityItem) getIntent().getSerializableExtra("opportunity");
		if (db == null) {
			db = new DbProvider<OpportunityItem>(this, OpportunityItem.class);
		}
		// initWebContent runs after mOpportunity is read because it builds the first URL to load
		// from it.
		initCollectionBtn();
		initShareBtn();
		initWebContent();

	}

	private void initShareBtn() {
		findViewById(R.id.share).setOnClickListener(clickShare);

	}

	private void initWebContent() {
		mWebview = (WebView) findViewById(R.id.content);
		mWebview.getSettings().setSupportZoom(false);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// the enterprise id sits between the first '=' and the first '&' after it
				int first = url.indexOf("=") + 1;
				// Example: for "x?id=42&k=v", first is 5 and end is 7, giving "42". With no '='
				// first is 0, and with no '&' after it end is -1; either way enterpriseID stays
				// null and no request is sent.
				int end = url.indexOf("&", first);
				enterpriseID = null;
				if (first > 0 && end != -1) {
				enterpriseID = url.substring(first, end);
				}
				if (enterpriseID != null) {
					netWork1_7(enterpriseID);
				}
				// Returning true keeps the WebView from navigating, so every link tap stays on
				// this page.
				return true;
			}

		});
		mWebview.requestFocus(View.FOCUS_DOWN);
		// Exposed to the page's JavaScript as showImg; clickMethod receives the picture URL,
		// downloads it, and opens the save dialog.
		mWebview.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickMethod(String picurl) {
				saveImageName = parserName(picurl);
				isShow = false;
				// The screen width is appended as maxWidth, so the picture is requested at a width
				// that fits the display.
				final String imageUrl = picurl + "&maxWidth="
						+ Constants.screenWidth;
				final DownloadTask task = new DownloadTask();
				task.setDownloadInterface(new DownLoadImage() {
					@Override
					public void onUpload(int type, Object o, final Bitmap bitmap) {
						// imgview is the ImageView that popup assigns; the bitmap is applied on
						// that view's thread through post.
						imgview.post(new Runnable() {
							public void run() {
								if (imgview != null) {
									Drawable drawable = new BitmapDrawable(
											bitmap);
									imgview.setBackgroundDrawable(drawable);
									isShow = true;
								}
							}
						});
					}

					@Override
					public void onEnd() {
					}
				}, OppertunityDetail.this);
				// the page calls this on the WebView's own thread: the download and its dialog start on the main one
				mHandler.post(new Runnable() {
					public void run() {
						task.execute(imageUrl);
						// popup creates the dialog and assigns imgview, which the download
						// callback above writes into.
						popup(imageUrl);
					}
				});
			}

		}, showImg);
		if (mOpportunity != null) {
			String tempUrl = mOpportunity.getContent_url();
			String loadUrl = "";
			if(tempUrl.contains("content://")){
				loadUrl = tempUrl;
			}else{
				loadUrl = mOpportunity.getContent_url() + "&from=android&fontsize=" + Constants.textSize + "&p=" + (Constants.isTurn?"y":"n") + "&username="+ Constants.mobileNumber;
			}
			
			mWebview.loadUrl(loadUrl);
		}
		// Exposed as fullScreen: each call flips the top and bottom bars between gone and visible,
		// but only while Constants.isFull is set.
		mWebview.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickMethod() {
				// Posted to the main thread because it changes view visibility.
				mHandler.post(new Runnable() {
					public void run() {
						if (Constants.isFull) {
							if (isFullScreen) {
								findViewById(R.id.top).setVisibility(
										View.VISIBLE);
								findViewById(R.id.bottom).setVisibility(
										View.VISIBLE);
								isFullScreen = false;
							} else {
								findViewById(R.id.top).setVisibility(View.GONE);
								findViewById(R.id.bottom).setVisibility(
										View.GONE);
								isFullScreen = true;
							}
						}
					}
				});
			}

		}, "fullScreen");

	}
	
/**
 * One dialog shared by every request in this screen; each result callback closes it.
 */
private MyProgressDialog myProgressDialog = new MyProgressDialog(this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");

	/**
	 * Clearing isLoading first lets the adapter request the following page once this one is shown.
	 */
	NetTaskResultInterface nir_gentie = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			isLoading = false;
			initGentieListView((EntityGenTies) myBaseEntity);
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * Uses its own NetTask, whose result goes to the back callback, and ties the progress dialog
	 * to that task.
	 */
	private void netWork1_7(String enterpriseID) {
		if(myProgressDialog == null){
		   myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
	
		}
		YellowParser1_7 baseParse = new YellowParser1_7(Constants.companyId, enterpriseID);
		NetTask task = new NetTask(back, baseParse, this);
		String url = getString(R.string.mainurl3);
		task.execute(url);
		myProgressDialog.showProgressDialog(task);

	}

	/*
	 * 分享
	 */
	private void WeiBoDialog(OpportunityItem mOpportunity) {
		// The share text is built from resource strings, the item's company and
		// Constants.shareUrl, then offered through a system chooser for ACTION_SEND.
		String sharecontent = getString(R.string.share1) + " "
				+ getString(R.string.app_name) + " " + getString(R.string.share2)
				+ " " + mOpportunity.getCompany() + " "
				+ getString(R.string.downloadurl) + Constants.shareUrl;
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT, sharecontent);
		it.putExtra(Intent.EXTRA_SUBJECT, "标题");
		it.setType("image/*");
		startActivity(Intent.createChooser(it, getString(R.string.share_select)));
	}

	/**
	 * Example: "a!x=ab/cg12?z" gives urlEnd "x=ab/cg12?z", name1 "ab/cg12?z", and name2 "12" (from
	 * after the first 'g' up to '?'), so the result is "ab_cg12?z12". Any exception, such as a URL
	 * with no '!', yields an empty name.
	 */
	private String parserName(String url) {
		String result = "";
		try {
			String urlEnd = url.split("!")[1];
			String name1 = urlEnd.split("=")[1];
			String name2 = "" + urlEnd.subSequence(urlEnd.indexOf("g") + 1,
					urlEnd.indexOf("?"));
			result = (name1 + name2).replace('/', '_').replace('\\', '_');
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Encodes the bitmap as lossless PNG bytes for FileManager.saveFile.
	 */
	private byte[] Bitmap2Bytes(Bitmap b) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void popup(String url) {

		// Tapping the picture closes the dialog; the download button saves the bitmap once isShow
		// is true and then closes it.
		final Dialog dialog = new Dialog(OppertunityDetail.this, R.style.Dialog);
		dialog.setContentView(R.layout.pic_download);
		imgview = (ImageView) dialog.findViewById(R.id.imageView);
		imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();

			}
		});
		dialog.findViewById(R.id.download).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (isShow) {
							byte[] b = Bitmap2Bytes(((BitmapDrawable) imgview
									.getBackground()).getBitmap());
							// The file goes into a folder named after the app, using the name
							// parsed from the picture URL plus ".png".
							FileManager.saveFile(""
									+ getString(R.string.app_name) + "/"
									+ saveImageName + ".png", b);
							Toast.makeText(OppertunityDetail.this,
									R.string.downlaod2photo, 5000).show();
							dialog.dismiss();
							dialog.cancel();
						}
					}
				});
		dialog.show();
	}

	public class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

	}

	private void initMainView() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In list mode, back returns to the page view instead of leaving the activity.
				if (btnSelect == 1) {
					String str_url;
					String tempUrl = mOpportunity.getContent_url();
					if(tempUrl.contains("content://")){
						str_url = tempUrl;
					}else{
						str_url =  tempUrl + "&from=android&fontsize=" + Constants.textSize + "&p=" + (Constants.isTurn?"y":"n") + "&username="+ Constants.mobileNumber;
					}					if (mOpportunity != null) {
						mWebview.loadUrl(str_url);
						btnComment.setVisibility(View.VISIBLE);
						mWebview.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						// Dropping the list means the next open of the replies starts again from
						// page one instead of appending.
						evaList = null;
					}
					btnSelect = 0;
				} else {
					finish();
				}

			}
		});
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		mainView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		bottom = (LinearLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.VISIBLE);
		bottom.setAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		btnComment = (TextView) findViewById(R.id.comment);
		btnComment.setVisibility(View.VISIBLE);
		btnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replies are only fetched from page mode; in list mode the button is hidden
				// anyway.
				if (btnSelect == 0) {
					if (mOpportunity != null) {
						getGentieData("1",true);
					}
				}
			}
		});
		edit = (EditText) findViewById(R.id.comment_edit);
		// Focus decides the bar's content: while typing only the send button is shown, otherwise
		// collection and share. All three views are removed before any is added, because adding a
		// view that still has a parent throws.
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					if (edit.getText().toString().length() == 0) {
						edit.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.write_comment), null, null,
								null);
					}
					edit.invalidate();
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initCollection());
					bottom.addView(initShare());
				} else {
					edit.setCompoundDrawables(null, null, null, null);
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initButton());
				}
			}
		});
		// The bar starts with collection and share only; the send button appears when the editor
		// gains focus.
		bottom.removeView(initButton());
	}

	/**
	 * Repeats the lose-focus layout of the listener above; used after a comment is sent.
	 */
	private void noFocus() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		if (edit.getText().toString().length() == 0) {
			edit.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.write_comment), null, null, null);
		}
		edit.invalidate();
		bottom.removeView(initShare());
		bottom.removeView(initCollection());
		bottom.removeView(initButton());
		bottom.addView(initCollection());
		bottom.addView(initShare());
	}

	/**
	 * 获取跟帖数据
	 */
	private void getGentieData(String page,boolean isShowLoading) {
		// Requests one page of replies for this item; the result goes to nir_gentie.
		GenTieParse mGenTieParse = new GenTieParse("3", Constants.companyId,
				mOpportunity.getId(), page);
		netWork(nir_gentie, mGenTieParse,isShowLoading);

	}

	/**
	 * init跟帖ListView
	 */
	private void initGentieListView(EntityGenTies entityGenTies) {
		// The list view is looked up once, and the adapter is created only after the first result,
		// so later pages only trigger notifyDataSetChanged.
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.list_view);
		}

		refreshGentieData(entityGenTies);
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
		}
		// Hiding the comment button and setting mode 1 makes back return to the page.
		btnComment.setVisibility(View.INVISIBLE);

		btnSelect = 1;
	}

	/**
	 * 刷新跟帖数据
	 */
	private void refreshGentieData(EntityGenTies entityGenTies) {
		// The list replaces the page even when the result is null; with evaList still null the
		// adapter then shows the retry row.
		mListView.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		if (entityGenTies != null) {
			// The first page replaces the list and later pages are appended; pageFlag and pageNum
			// come from each response.
			if (evaList == null) {
				evaList = entityGenTies.getGenTies();
			} else {
				evaList.addAll(entityGenTies.getGenTies());
			}
			pageFlag = entityGenTies.getPage_flag();
			pageNum = entityGenTies.getPage_num();
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	private ListView mListView = null;
	private ListAdapter mListAdapter = null;
	private Vector<EntityGenTie> evaList = null;
	private String pageFlag = "";
	private String pageNum = "1";
	private boolean isLoading = false;// a next page is on its way

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty or missing list still reports one row so getView can show a placeholder.
			return evaList != null && evaList.size() > 0 ? evaList.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return evaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// reaching the last row loads the next page if there is one, once
			if (position == getCount() - 1) {
				// A next page is asked for only when pageFlag contains "down" and no request is
				// pending. Example: pageNum "3" gives page "4"; a pageNum that does not parse
				// gives "2".
				if (pageFlag.indexOf("down") != -1 && !isLoading) {
					String page = "2";
					try {
						page = "" + (Integer.parseInt(pageNum) + 1);
					} catch (Exception e) {
					}
					isLoading = true;
					getGentieData(page,true);
				}
			}
			// Placeholder row: an empty list shows the no-comments text, a null list shows a
			// network error that reloads page one on tap.
			if (evaList == null || evaList.size() == 0) {
				View view = getLayoutInflater().inflate(R.layout.nodata, null);
				TextView tv = (TextView) view.findViewById(R.id.nodatatext);
				if (evaList != null) {
					tv.setText(R.string.no_comm);
				} else {
					tv.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.networkimg, 0, 0);
					tv.setText(R.string.neterror2);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getGentieData("1",true);
						}
					});
				}
				return view;
			}
			// a recycled row may be the no-data / retry row, which has no comment fields
			if (convertView == null || position == 0 || convertView.findViewById(R.id.comm_content) == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.myallcomm_list_item, null);
			}

			TextView content = (TextView) convertView
					.findViewById(R.id.comm_content);
			content.setText(evaList.get(position).getPub_content());

			TextView title = (TextView) convertView
					.findViewById(R.id.comm_title);
			title.setText(evaList.get(position).getUser_name());

			TextView date = (TextView) convertView.findViewById(R.id.comm_date);
			date.setText(evaList.get(position).getPub_date());

			return convertView;
		}

	}

	/**
	 * 写评论
	 */
	public View initButton() {
		// Finds the send button and attaches its listener only on the first call; later calls
		// return the same view.
		if (button == null) {
			button = findViewById(R.id.send_comm);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing focus first hides the keyboard and restores collection and share
					// through the focus listener.
					edit.clearFocus();
					// Posting requires a logged-in user with a non-empty mobile number; otherwise
					// the login prompt is shown.
					if (Constants.isLogIn && !Constants.mobileNumber.equals("")) {
						String contentString = edit.getText().toString();
						String id = mOpportunity.getId();
						if (contentString.trim().equals("")) {
							Toast.makeText(OppertunityDetail.this,
									R.string.nocomment, Toast.LENGTH_SHORT)
									.show();
						} else {
							// The result of this post is handled by this activity's own
							// netTaskResultInterface.
							netWork(
									OppertunityDetail.this,
									new CommentParse(Constants.companyId, "3",
											id, contentString,
											Constants.mobileNumber), true);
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
	 * 收藏
	 */
	public View initCollection() {
		// Cached like the send button so the same view objects are removed and re-added by the
		// focus logic.
		if (collectionView == null) {
			collectionView = findViewById(R.id.collection);
		}
		return collectionView;
	}

	/**
	 * 分享
	 */
	public View initShare() {
		if (share == null) {
			share = findViewById(R.id.share);
		}
		return share;
	}

	private void initCollectionBtn() {

		findViewById(R.id.collection).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (mOpportunity != null) {
							// The item is stored only when no saved record matches it; its
							// collection state records which mode it was saved from.
							int i = db.findAllByExample(mOpportunity).size();
							if (i == 0) {
								if (btnSelect == 0) {
									mOpportunity.setCollectionState("news");
								} else {
									mOpportunity.setCollectionState("comment");
								}
								mOpportunity.collectionData = String.valueOf(System.currentTimeMillis());// sorts as text in the collection
								db.store(mOpportunity);
								Toast.makeText(OppertunityDetail.this,
										R.string.collection_success, 5000)
										.show();
							} else {
								Toast.makeText(OppertunityDetail.this,
										R.string.collection_successed, 5000)
										.show();
							}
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

	private NetTask netTask = null;

	/**
	 * 请求网络
	 * 
	 * @param ntri
	 * @param baseparser
	 */
	public void netWork(NetTaskResultInterface ntri,
			AbstractBaseParser baseparser,boolean isShowLoading) {
		// This dialog is not tied to a task, unlike the one in netWork1_7.
		if(isShowLoading){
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
	 * 网络请求完成回调函数
	 */
	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		if (myBaseEntity != null) {
			if (myBaseEntity instanceof Comment2) {
				String result = ((Comment2) myBaseEntity).getResult();
				String mes = ((Comment2) myBaseEntity).getMsg();
				if ("yes".equals(result)) {
					Toast.makeText(OppertunityDetail.this,
							R.string.send_comment_success, 5000).show();
					if (mOpportunity != null) {
						evaList = null;
						edit.setText("");
						noFocus();
						getGentieData("1", false);
						btnComment.setVisibility(View.INVISIBLE);

						btnSelect = 1;

					}
				} else {
					Toast.makeText(OppertunityDetail.this, mes, 5000).show();
				}
			}
		}
		myProgressDialog.closeProgressDialog();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back with an empty editor clears its focus so the bar reverts; the event is still passed
		// on, so the normal back handling follows.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (edit.getText().toString().length() == 0) {
				edit.clearFocus();
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
