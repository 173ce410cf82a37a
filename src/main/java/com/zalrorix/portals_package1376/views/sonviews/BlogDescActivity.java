/*
 * Shows one blog post passed in through the intent: the author's icon, name and level, the post
 * text and picture, any quoted post with its picture, the counters, and the post's comments below
 * them. An image comes from a local directory when its file is there. Otherwise it is queued as a
 * NewsImageBack task on a list shared by the MultiNetConnections, and picUrlCache keeps a key from
 * being queued twice. Comments are fetched by a background task, and the parsed list reaches the
 * adapter through the handler. Tapping a picture opens it large in showBigImgAct after any needed
 * download; other buttons open the writer or the author's post list.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.adpater.BlogReplyListAdapter;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;
import com.zalrorix.portals_package1376.parse.blog.XMLCommentList;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.utils.ZakiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BlogDescActivity extends Activity {
	private BlogReplyListAdapter blogReplyListAdapter = null;
	private ArrayList<BlogInfo> blogCommentList = null;
	private BlogInfo mBlogInfo = null;
	private MyProgressDialog mypro;
	private MultiNetConnection multiImgDown = null;
	/**
	 * Task list handed to each MultiNetConnection made here; tasks are appended after a connection
	 * exists, and the list is cleared when a finished connection is replaced.
	 */
	private List<NetTask> netTasks = null;
	private FileManager blogHomeImgFM = null;
	private ImageView publishImg;
	/**
	 * Keys already queued for download. Their form differs by image: the icon and quoted picture
	 * use the URL with "/" turned into "_", the post picture the full server path, the large
	 * picture that path without "/s_". So a check matches only an earlier entry of the same kind.
	 */
	private Vector<String> picUrlCache = new Vector<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_desc);
		// Every image path below is built as blogHomeImgFM.getDirPath() plus "/" plus a file name,
		// so all pictures share this one directory.
		blogHomeImgFM=new FileManager("portals_package1376/blog/home");
		// 3 is only the initial capacity; the list grows as tasks are added.
		netTasks = new ArrayList<NetTask>(3);
		// initView reads mBlogInfo throughout, so the caller must supply the "BlogInfo" extra.
		mBlogInfo = (BlogInfo) this.getIntent().getSerializableExtra("BlogInfo");
		initView();
	}

	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageView userIcon = (ImageView) findViewById(R.id.user_icon);
		String headIconUrl = mBlogInfo.getUserPic();
		// An empty icon URL falls back to the bundled user_icon drawable without any file lookup
		// or download.
		if (!headIconUrl.equals("")) {
			multiImgDown=new MultiNetConnection(new MultiNetResultInterface() {
				
				@Override
				public void NetResultSuccessInterface(NetTask successTask) {
					if (successTask != null) {
						Bitmap bitmap=(Bitmap)successTask.getResult();
						// The post's picture may come on this connection too: only the icon's own file is shown here.
						if (bitmap!=null && successTask.getTag().equals(blogHomeImgFM.getFileName(mBlogInfo.getUserPic()))) {
							userIcon.setImageBitmap(bitmap);
						}
					}	
				}
				
				@Override
				public void NetResultOverInterface(List<NetTask> failTask) {
					
				}
			}, netTasks,this);
			// The file on disk is named by getFileName of the URL, while the de-duplication key is
			// the whole URL with each "/" turned into "_"; e.g. "a/b.png" gives the key "a_b.png".
			final String headIconName = blogHomeImgFM.getFileName(headIconUrl);
			final String path = blogHomeImgFM.getDirPath()+"/"+headIconName;
			final String headIconKey=headIconUrl.replace("/", "_");
			// With no file on disk, a download is queued only the first time its key is seen; with
			// a file, it is decoded off the main thread by LocalTaskLoadImageFromSDCard.
			if (!new File(path).exists()) {
				if (picUrlCache.indexOf(headIconKey) < 0) {
					picUrlCache.add(headIconKey);
					NewsImageBack netTask = new NewsImageBack(headIconName, mBlogInfo.getUserPic(), null, blogHomeImgFM);
					netTasks.add(netTask);
					// An AsyncTask may be executed only once. A PENDING task is started as is; a
					// FINISHED one is replaced by a new connection over a cleared list; a RUNNING
					// one is left alone, and the task just added to the shared list is picked up
					// by it, or by the connection it starts when its loop had already ended.
					if (multiImgDown.getStatus().equals(AsyncTask.Status.PENDING)) {
						multiImgDown.execute("");
					}else if (multiImgDown.getStatus().equals(AsyncTask.Status.FINISHED)) {
						netTasks.clear();
						netTasks.add(netTask);
						// This callback matches the tag against headIconName, the same name the
						// task was created with.
						multiImgDown = new MultiNetConnection(new MultiNetResultInterface() {
							
							@Override
							public void NetResultSuccessInterface(NetTask successTask) {
								if (successTask != null) {
									Bitmap bitmap=(Bitmap)successTask.getResult();
									if (bitmap!=null) {
										if (successTask.getTag().equals(headIconName)) {
											userIcon.setImageBitmap(bitmap);
										}
									}
								}
							}
							
							@Override
							public void NetResultOverInterface(List<NetTask> failTask) {
								
							}
						}, netTasks,this);
						multiImgDown.execute("");
					}
				}
			}else {
				LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
				localTask.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
					
					public void localTaskLoadImageFromSDCardInterface(Bitmap bitmap) {
						if (bitmap!=null) {
							userIcon.setImageBitmap(bitmap);
						}
					}
				});
				localTask.execute(path);
			}
		}else {
			userIcon.setImageResource(R.drawable.user_icon);
		} 
		// The name area and the my-blogs layout both lead to the author's post list through
		// clickBtn.
		LinearLayout name_frame = (LinearLayout) findViewById(R.id.name_frame);
		name_frame.setOnClickListener(clickBtn);
		findViewById(R.id.myblogslayout).setOnClickListener(clickBtn);
		
		TextView nickName = (TextView) findViewById(R.id.nick_name);
		nickName.setText(mBlogInfo.getNickName());

		ImageView user_level = (ImageView) findViewById(R.id.user_level);
		// Only "person" (orange) and "enter" (blue) set a badge; any other level leaves the image
		// as the layout defines it.
		String vipString = mBlogInfo.getVip_level();
		if (vipString.equals("person")) {
			user_level.setImageDrawable(getResources().getDrawable(
					R.drawable.v_orange));
		} else if (vipString.equals("enter")) {
			user_level.setImageDrawable(getResources().getDrawable(
					R.drawable.v_blue));
		}
		ImageView referBlog = (ImageView) findViewById(R.id.refer_blog);
		referBlog.setOnClickListener(clickBtn);
		ImageView replyBlog = (ImageView) findViewById(R.id.reply_blog);
		replyBlog.setOnClickListener(clickBtn);

		// The post body, its picture, any quoted post and the counters live in this header, which
		// is added to the comment list so they scroll with the comments.
		LinearLayout referLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.blog_desc_reply_header, null);

		publishImg = (ImageView) referLayout.findViewById(R.id.publish_img);
		String publishImgUrl=mBlogInfo.getUrl();
		if (publishImgUrl != null && !publishImgUrl.equals("")) {
			if (!publishImgUrl.equals("")) {
				
				// This replaces the connection stored for the icon; a running icon connection
				// keeps working and shares netTasks with this one.
				multiImgDown=new MultiNetConnection(new MultiNetResultInterface() {
					
					@Override
					public void NetResultSuccessInterface(NetTask successTask) {
						if (successTask != null) {
							Bitmap bitmap=(Bitmap)successTask.getResult();
							// The user icon may come on this connection too: only the picture's own file is shown here.
							if (bitmap!=null && successTask.getTag().equals(mBlogInfo.getUrl().replace("/", "_"))) {
								publishImg.setImageBitmap(bitmap);
							}
						}
					}
					
					@Override
					public void NetResultOverInterface(List<NetTask> failTask) {
						
					}
				}, netTasks,this);
				// Unlike the icon, the post picture's local file is named by the whole URL with
				// "/" turned into "_" (publishImgUrl after the replace), and the task is given
				// that name too, while the cache key is the full server path picPath.
				final String publishImgName = blogHomeImgFM.getFileName(publishImgUrl);
				publishImgUrl=publishImgUrl.replace("/", "_");
				
				final String path = blogHomeImgFM.getDirPath()+"/"+publishImgUrl;
				// The stored URL is joined to the attachment server prefix; the same picPath later
				// feeds the large view.
				String picPath=Constants.SERVER_IP_BLOGATTACH
						+ mBlogInfo.getUrl();
				Debug.out("picPath:::::::::"+picPath);
				if (!new File(path).exists()) {
					if (picUrlCache.indexOf(picPath) < 0) {
						picUrlCache.add(picPath);
						NewsImageBack netTask = new NewsImageBack(publishImgUrl, picPath, null, blogHomeImgFM);
						netTasks.add(netTask);
						if (multiImgDown.getStatus().equals(AsyncTask.Status.PENDING)) {
							multiImgDown.execute("");
						}else if (multiImgDown.getStatus().equals(AsyncTask.Status.FINISHED)) {
							netTasks.clear();
							netTasks.add(netTask);
							multiImgDown = new MultiNetConnection(new MultiNetResultInterface() {
								
								@Override
								public void NetResultSuccessInterface(NetTask successTask) {
									if (successTask != null) {
										Bitmap bitmap=(Bitmap)successTask.getResult();
										if (bitmap!=null) {
											if (successTask.getTag().equals(publishImgName)) {
												publishImg.setVisibility(View.VISIBLE);
												publishImg.setImageBitmap(bitmap);
											}
										}
									}
								}
								
								@Override
								public void NetResultOverInterface(List<NetTask> failTask) {
									
								}
							}, netTasks,this);
							multiImgDown.execute("");
						}
					}
				}else {
					LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
					localTask.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
						public void localTaskLoadImageFromSDCardInterface(Bitmap bitmap) {
							if (bitmap!=null) {
								publishImg.setVisibility(View.VISIBLE);
								publishImg.setImageBitmap(bitmap);
							}
						}
					});
					localTask.execute(path);
				}
				
				// Tapping the picture opens its large form, derived from picPath in getBigImg.
				showBigImg(publishImg, picPath);
			}

		} else {
			// 设置为不可视
			publishImg.setVisibility(View.GONE);
		}
		TextView publish = (TextView) referLayout
				.findViewById(R.id.publish_content);
		publish.setText(mBlogInfo.getContent());

		TextView referOtherBlog = (TextView) referLayout
				.findViewById(R.id.refer_other_blog);
		// Both values are trimmed, so a content ID made only of spaces counts as no quote.
		String referUserName = mBlogInfo.getReferNickName().trim();
		String referUserContentID = mBlogInfo.getReferContentID().trim();
		String referContent = mBlogInfo.getReferContent();
		LinearLayout refer_frame = (LinearLayout) referLayout.findViewById(R.id.refer_frame);
		if (!referUserContentID.equals("")) {// 根据ReferContenID是否为空来界定是否存在引用。
			refer_frame.setVisibility(View.VISIBLE);
			referUserName = "@" + referUserName + ":";// 引用微博用户昵称
			String content = referUserName + referContent;// 显示的引用微博内容
			referOtherBlog.setVisibility(View.VISIBLE);
			// Only the "@name:" prefix is blue; e.g. name "ann" gives "@ann:", a span over
			// characters 0 to 5, and the quoted text keeps the default colour.
			SpannableString ss = new SpannableString(content);
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, referUserName
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			referOtherBlog.setText(ss);
			ImageView refer_img = (ImageView) referLayout
					.findViewById(R.id.refer_publish_img);
			String referImgUrl = mBlogInfo.getReferUrl();// 查看是否存在引用图片 
			if (referImgUrl != null && !referImgUrl.equals("")) {
				// Here the local file name comes from getFileName, but the cache key is the URL
				// with "/" turned into "_".
				String referImgName=blogHomeImgFM.getFileName(referImgUrl);
				String path = blogHomeImgFM.getDirPath()+"/"+referImgName;
				referImgUrl=referImgUrl.replace("/", "_");
				String picPath=Constants.SERVER_IP_BLOGATTACH
						+ mBlogInfo.getReferUrl();
				if (!new File(path).exists()) {
					if (picUrlCache.indexOf(referImgUrl) < 0) {
						picUrlCache.add(referImgUrl);
						NewsImageBack netTask = new NewsImageBack(referImgName,
								picPath, null, blogHomeImgFM);
						// Goes through executeTask, whose result callback multiImgBack fills the
						// quoted-post image.
						executeTask(netTask);
					}
					// The view is shown at once and gets its bitmap when the download result
					// arrives.
					refer_img.setVisibility(View.VISIBLE);
				}else {
					// An existing file is decoded here on the main thread with
					// Constants.getLoacalBitmap, unlike the icon and post picture.
					Bitmap bitmap = Constants.getLoacalBitmap(path);
					if (bitmap!=null) {
						refer_img.setImageBitmap(bitmap);
						refer_img.setVisibility(View.VISIBLE);
					}else {
						Debug.out("空"+picPath);
					}
				}
							
				showBigImg(refer_img,picPath);
				
			} else {
				refer_img.setVisibility(View.GONE);
			}
		} else {
			refer_frame.setVisibility(View.GONE);
		}

		TextView publishDate = (TextView) referLayout
				.findViewById(R.id.publish_date);
		publishDate.setText(mBlogInfo.getPublishDate());
		TextView publishFrom = (TextView) referLayout
				.findViewById(R.id.publish_from);
		publishFrom.setText(getString(R.string.from)
				+ mBlogInfo.getPublishType());
		TextView referTimes = (TextView) referLayout
				.findViewById(R.id.refer_times);
		referTimes.setText(getString(R.string.referstr)
				+ mBlogInfo.getReferTimes());
		TextView replyTimes = (TextView) referLayout
				.findViewById(R.id.reply_times);
		replyTimes.setText(getString(R.string.replystr)
				+ mBlogInfo.getReplyTimes());

		ListView blogreplyListview = (ListView) findViewById(R.id.blog_replay_list);
		// Passing false makes the header not selectable; as it sits at position 0, comment rows
		// reach the item listener from position 1.
		blogreplyListview.addHeaderView(referLayout, null, false);
		blogCommentList = new ArrayList<BlogInfo>();
		blogReplyListAdapter = new BlogReplyListAdapter(this, blogCommentList);
		blogreplyListview.setAdapter(blogReplyListAdapter);
		blogreplyListview.setOnItemClickListener(clickReplyItem);
		mypro = new MyProgressDialog(this, getString(R.string.loading));
		// Comments are fetched only when the reply count parses to a number above zero; e.g. "3"
		// loads them, "0" does not, and "" or any non-number throws NumberFormatException, which
		// is printed and skips the load.
		int replyTimesNum = 0;
		try {
			replyTimesNum = Integer.valueOf(mBlogInfo.getReplyTimes());
			if (replyTimesNum > 0) {
				netWork_comments(mBlogInfo.getContentID());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Queues a task on the shared list and starts a connection only when one exists: a PENDING one
	 * is executed, and a FINISHED one is replaced by a connection using multiImgBack over a list
	 * holding just this task. If multiImgDown is null, as when neither the icon nor the post
	 * picture had a URL, the task stays on the list unsent.
	 */
	private void executeTask(NewsImageBack netTask) {
		netTasks.add(netTask);
		if (multiImgDown!=null) {
			if (multiImgDown.getStatus().equals(AsyncTask.Status.PENDING)) {
				multiImgDown.execute("");
			}else if (multiImgDown.getStatus().equals(AsyncTask.Status.FINISHED)) {
				netTasks.clear();
				netTasks.add(netTask);
				multiImgDown=new MultiNetConnection(multiImgBack, netTasks, this);
				multiImgDown.execute("");
			}
		}
		
	}
	/**
	 * A field initializer, so it exists before onCreate runs. It does not check the task tag: any
	 * bitmap delivered by a connection made with it is set on the quoted-post image, found through
	 * the activity's view tree.
	 */
	private MultiNetResultInterface multiImgBack=new MultiNetResultInterface() {
		
		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			if (successTask != null) {
				Bitmap bm=(Bitmap)successTask.getResult();
				((ImageView)BlogDescActivity.this.findViewById(R.id.refer_publish_img)).setImageBitmap(bm);
			}	
		}
		
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {
			
		}
	};
	private void publishImgClick() {
		publishImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private OnItemClickListener clickReplyItem = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
	/**
	 * One listener serves four views, told apart by view ID; the name area and the my-blogs layout
	 * share a case.
	 */
	private OnClickListener clickBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_blog:// 回复微博
				openReplyActivity();
				break;
			case R.id.refer_blog:// 引用微博
				openReferActivity();
				break;
			case R.id.name_frame:
			case R.id.myblogslayout:
				openPersonalBlogList();
				break;
			}
		}
	};

	/**
	 * Passes the author's nick name and user name; the user name goes under the key
	 * "mobileNumber".
	 */
	private void openPersonalBlogList() {
		Intent it = new Intent(this, PersonalBlogActivity.class);
		it.putExtra("nickName",mBlogInfo.getNickName());
		it.putExtra("mobileNumber",mBlogInfo.getUserName());
		startActivity(it);
	}

	// 打开引用微博界面
	private void openReferActivity() {
		// Mode 3 opens the writer to quote this post, identified by its content ID.
		Intent it = new Intent(this, BlogWriteActivity.class);
		it.putExtra("blogMode", 3);
		it.putExtra("referContentID", mBlogInfo.getContentID());
		startActivity(it);
	}

	private void openPrivateActivity() {

	}

	// 打开回复微博页面
	private void openReplyActivity() {
		Intent intent = new Intent(this, BlogWriteActivity.class);
		intent.putExtra("blogMode", 2);// 2为回复
		intent.putExtra("referContentID", mBlogInfo.getContentID());
		intent.putExtra("ReferNickName", mBlogInfo.getNickName());
		intent.putExtra("content", mBlogInfo.getContent());
		// Started for a result with request code 0; the writer gets this post's ID, author name
		// and text.
		startActivityForResult(intent, 0);
	}

	/**
	 * Message code the comment task sends to the handler.
	 */
	private final int COMM_ACTIVITY_REFRESH = 0x0002;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread: the comments parsed in the background join the adapter's list here.
			if (msg.what == COMM_ACTIVITY_REFRESH) {
				// Results are appended, not swapped in, so each load adds its comments after those
				// already listed.
				blogCommentList.addAll((ArrayList<BlogInfo>) msg.obj);
				blogReplyListAdapter.setCommentList(blogCommentList);
				blogReplyListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Shows the loading dialog, then on a background thread posts the account number as "email"
	 * and the post's content ID to the comment-list service, parses the XML reply and hands the
	 * list to the handler. The dialog is closed by that same background task after the message is
	 * sent.
	 */
	private void netWork_comments(final String contentId) {
		mypro.showProgressDialog(null);
		try {
			new AsyncTask<String, Void, Integer>() {
				protected Integer doInBackground(String... params) {
					// The do/while(false) is a block that break can leave early: with no
					// parameters nothing is requested.
					do {
						if (params == null || params.length < 1)
							break;
						String strBlogID = params[0];
						// A null or empty ID is sent as "0".
						if (strBlogID == null)
							strBlogID = "";
						if (strBlogID.equals(""))
							strBlogID = "0";
						ArrayList<String> arrParamName = new ArrayList<String>();
						arrParamName.add("email");
						arrParamName.add("content_id");
						ArrayList<String> arrParamValue = new ArrayList<String>();
						arrParamValue.add(Constants.mobileNumber);
						arrParamValue.add(strBlogID);
						final String strRsp = ZakiUtil.postHttpContent(
								Constants.SERVER_IP_COMMENTLIST, arrParamName,
								arrParamValue);
						
						XMLCommentList xmlBlog = new XMLCommentList();
						// Parsed into a list of its own; the handler adds it to the adapter's list.
						ArrayList<BlogInfo> parsed = new ArrayList<BlogInfo>();
						xmlBlog.parser(strRsp, parsed);
						Message msg = handler.obtainMessage();
						msg.what = COMM_ACTIVITY_REFRESH;
						msg.obj = parsed;
						msg.sendToTarget();
						mypro.closeProgressDialog();
					} while (false);
					return 0;
				}
			}.execute(contentId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//点击出大图
		private void showBigImg(final ImageView iv,final String url) {
			// The URL is captured when the listener is set, so every tap resolves the same
			// picture.
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getBigImg(iv,url);
				}
			});
		}
		 private void getBigImg(ImageView iv,String url) {
			 // Drops "s_" after any slash; e.g. ".../pic/s_12.jpg" becomes ".../pic/12.jpg", so
			 // the large file gets a different name from the one shown on the page.
			 final String picPath=url.replace("/s_", "/");
			 final String imgName=blogHomeImgFM.getFileName(picPath);
			 final String path =blogHomeImgFM.getDirPath()+"/"+imgName;
	          File file=new File(path);
			if (!file.exists()) {
				// A URL in the cache is being downloaded, so a second tap meanwhile does nothing;
				// a failed download leaves the cache, and the next tap tries again.
				if (picUrlCache.indexOf(picPath) < 0) {
					// Made here if initView has not yet created the dialog.
					if (mypro== null) {
						mypro = new MyProgressDialog(
								BlogDescActivity.this, getString(R.string.loading));
					}
					mypro.showProgressDialog(null);
					picUrlCache.add(picPath);
					final NewsImageBack netTask = new NewsImageBack(imgName, picPath, null, blogHomeImgFM);
					netTasks.add(netTask);
					// A local connection separate from the field multiImgDown, so a large-image
					// download neither replaces nor waits for the page's image connection, though
					// it runs over the shared netTasks list.
					MultiNetConnection multiImgDown = new MultiNetConnection(new MultiNetResultInterface() {
						
						@Override
						public void NetResultSuccessInterface(NetTask successTask) {
							// The progress dialog closes on a success callback, and at the latest
							// in NetResultOverInterface when the connection is over.
							mypro.closeProgressDialog();
							if (successTask != null) {
								Bitmap bitmap=(Bitmap)successTask.getResult();
								if (bitmap!=null) {
									// The tag check keeps results of other tasks on the shared
									// list from opening the viewer.
									if (successTask.getTag().equals(imgName)) {
										Intent it=new Intent(BlogDescActivity.this, showBigImgAct.class);
										it.putExtra("path", path);
										startActivity(it);
									}
								}
							}
						}
						
						@Override
						public void NetResultOverInterface(List<NetTask> failTask) {
							mypro.closeProgressDialog();
							// No file: the download failed, and the next tap fetches it anew.
							if (!new File(path).exists()) {
								picUrlCache.remove(picPath);
								netTasks.remove(netTask);
							}
						}
					}, netTasks, this);
					multiImgDown.execute("");
				}
			}else {
				Intent it=new Intent(BlogDescActivity.this, showBigImgAct.class);
				it.putExtra("path", path);
				startActivity(it);
			}
		}

}
