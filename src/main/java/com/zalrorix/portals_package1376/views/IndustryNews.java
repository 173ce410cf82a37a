/*
 * Builds the industry news screen: a row of category tabs, a news list whose header is a rotating
 * ad strip, and paging that appends later pages to the list. Server replies reach
 * netTaskResultInterface, which hands the entity to loadView, and loadView rebuilds the tabs, the
 * flipper, the list and the ad pages from it. Images for ads and list rows are read from files
 * under fm_industry when present; otherwise MultiNetConnection tasks download them, and their
 * callbacks set the bitmap on the ad page with the matching tag or redraw the list. A Timer posts
 * through handler every ten seconds to advance the ads. isLock stops a second first-page or
 * next-page request while one is pending.
 */
package com.zalrorix.portals_package1376.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.industrynews.AdvisementItem;
import com.zalrorix.portals_package1376.entity.industrynews.CategoryItem;
import com.zalrorix.portals_package1376.entity.industrynews.InformationItem;
import com.zalrorix.portals_package1376.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.views.sonviews.NewsDetail;
import com.zalrorix.portals_package1376.views.sonviews.YelloPageActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 类说明：产业资讯
 */
public class IndustryNews extends BaseView implements
		GestureDetector.OnGestureListener, NetTaskResultInterface {
	/**
	 * Holds either the list layout or the no-data view; initMainNews and the network-failure path
	 * both empty it before adding theirs.
	 */
	private LinearLayout NewsContentView = null; // 整个新闻的视图
	/**
	 * Refilled by loadNewsSection; its TextView children carry the category id as tag, which
	 * loadNewsSectionStyle compares with selectedIndex.
	 */
	private LinearLayout mNewsSection = null; // 紧挨着的标题栏，比如“公告”
											  // 、“热点动态”、“通知”,也就是新闻的section
	private ListView listView_News = null;
	private LinearLayout layout_ListView = null; // listview视图
	/**
	 * The same Vector the entity returns from getInfo_list, so backMore appending to it also grows
	 * the data held by mIndustryNews; list rows index into it directly.
	 */
	private Vector<InformationItem> newsListItems;
	/**
	 * Kept in the same order as ids and the flipper pages, so index i in all three refers to one
	 * ad.
	 */
	private Vector<AdvisementItem> adListItems;
	private MainNewsListAdapter adapterMainNews = null;
	private GestureDetector detector;
	/**
	 * Read only by AdImgBack, where true keeps the flipper hidden when a downloaded ad image
	 * arrives.
	 */
	private boolean isDeleteAd = false;
	/**
	 * Set once the rotation timer is scheduled, so timerWork runs at most once per object; it
	 * stays true after cancelTimer.
	 */
	private boolean IsTimer = false;

	// 图片缓存，以免重复加载
	private FileManager fm_industry = new FileManager("portals_package1376/fm_industrynews");
	/**
	 * The entity currently shown, replaced on each loadView; mNewsAll takes only the first one,
	 * while this is still null.
	 */
	private com.zalrorix.portals_package1376.entity.industrynews.IndustryNews mIndustryNews = null;
	/** 记录下产业资讯服务器返回的全部数据，在切换状态的时候，后就用来刷新数据的 */
	private com.zalrorix.portals_package1376.entity.industrynews.IndustryNews mNewsAll = null;

	/**
	 * Starts as the Integer -1 and later holds the tag of the clicked tab; its toString() fills
	 * the category parameter of the category and paging requests.
	 */
	public Object selectedIndex = -1; // 默认为-1

	public ViewFlipper mViewFlipper = null;
	private TextView newsTitle = null;
	/**
	 * A single Timer per screen: timerWork schedules on it and cancelTimer stops it for good.
	 */
	private Timer timer = new Timer();

	private LayoutInflater inflater = null;
	private MyProgressDialog myProgressDialog = null;

	/**
	 * Runs on the looper of the thread that builds this object; each timer message moves the ad
	 * flipper one page forward with the push-top animations.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no flipper yet, a detached one is inflated so showNext has a target.
			if (mViewFlipper == null) {
				mViewFlipper = (ViewFlipper) inflater.inflate(
						R.layout.viewflipper, null);
			}
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.push_top_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.push_top_out));
			mViewFlipper.showNext();
		}
	};

	/**
	 * Image file names of the ads, filled by intiEnterprise; adClickListener finds the clicked ad
	 * by matching the view tag against them.
	 */
	private String[] ids = null;
	/**
	 * Passes touches on ad images to the GestureDetector, so a horizontal fling turns the flipper
	 * by hand.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return detector.onTouchEvent(event);
		}
	};

	/**
	 * Receives finished ad image downloads; the failure callback does nothing, so a failed page
	 * keeps no image.
	 */
	private MultiNetResultInterface AdImgBack = new MultiNetResultInterface() {
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {
		}

		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			if (successTask != null) {
				// The flipper starts pushed out of sight by the negative top padding from
				// initMainNews; the first arriving image undoes that.
				if (!isDeleteAd && mViewFlipper.getVisibility() == View.GONE) {
					mViewFlipper.setPadding(0, 0, 0, 0);
					mViewFlipper.setVisibility(View.VISIBLE);
				}
				// Each page's ImageView tag and each download task tag are the image file name, so
				// only the page whose tag equals the task tag gets the bitmap.
				int count = mViewFlipper.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = mViewFlipper.getChildAt(i);
					String netTag = successTask.getTag().toString();
					String imgTag = ((ImageView) view
							.findViewById(R.id.newsimg)).getTag().toString();
					if(netTag.equals(imgTag)){
						((ImageView) view.findViewById(R.id.newsimg))
								.setImageBitmap((Bitmap)(successTask.getResult()));
					}
				}
				// loadView sets IsTimer before any ad download starts, so this schedules the timer
				// only if the flag is still false.
				if (!IsTimer) {
					timerWork();
					IsTimer = true;
				}
			}
		}
	};

	/**
	 * An ad with a non-empty web URL opens through an ACTION_VIEW intent; any other asks for its
	 * enterprise intro by ad id, and the enterprise callback turns the reply into a
	 * YelloPageActivity screen.
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			// The loop does not stop at the first match, so every ad whose file name equals the
			// tag is acted on.
			for (int i = 0; i < ids.length; i++) {
				if (tag.equals(ids[i])) {
					if(!adListItems.get(i).getWebUrl().equals("")){
						Intent intent = new Intent();     
			            intent.setAction("android.intent.action.VIEW");    
			            Uri content_url = Uri.parse(adListItems.get(i).getWebUrl());   
			            intent.setData(content_url);  
			            activity.startActivity(intent); 
					}else{
						YellowParser1_7 baseParse = new YellowParser1_7(
								Constants.companyId, adListItems.get(i).getId());
						Constants.netWork(enterprise, baseParse,
								myProgressDialog, activity);
					}
				}
			}
		}
	};

	private NewsSectionAdapter adapter;
	private Vector<TextView> NewsSectionVec = new Vector<TextView>();

	/**
	 * Stores the tab's tag as the new selection, restyles the existing tabs without rebuilding
	 * them, then loads that category.
	 */
	private View.OnClickListener clickItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A view without a tag leaves the selection and the shown data unchanged.
			if (v == null || v.getTag() == null) {
				return;
			}
			selectedIndex = v.getTag();
			/** 只需要改变样式即可 */
			loadNewsSectionStyle();
			/** 取数据 */
			getSelectNetData();
		}
	};

	/** 获取点击某个section的数据 */
	private void getSelectNetData() {
		// Only the string "-1" reuses the stored first reply without a request; any other value
		// asks for page 1 of 20 items of that category, and the reply comes back through
		// netTaskResultInterface and rebuilds the screen.
		if (selectedIndex.equals("-1")) {
			loadView(mNewsAll);
		} else {
			Constants.netWork(this, new IndustryNewsParse(
					Constants.companyId, "1", "20", selectedIndex.toString(),
					"1"), myProgressDialog, activity);
		}
	}

	/**
	 * Only inflates the shell layout and builds the progress dialog; content appears once loadView
	 * runs.
	 */
	public IndustryNews(Activity activity) {
		this.activity = activity;

		inflater = activity.getLayoutInflater();
		mainView = inflater.inflate(R.layout.news, null);
		NewsContentView = (LinearLayout) mainView
				.findViewById(R.id.content_view);
		myProgressDialog = new MyProgressDialog(activity,
				activity.getString(R.string.loading));
	}

	/**
	 * First tick after ten seconds, then every ten seconds at a fixed rate; the task runs on the
	 * Timer's own thread, so it only sends a message and handler does the view work.
	 */
	private void timerWork() {
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				handler.sendMessage(new Message());
			}

		}, 10 * 1000, 10 * 1000);
	}

	/**
	 * Stops rotation for good; IsTimer stays true, so timerWork is not called again, which matters
	 * because a cancelled Timer rejects new tasks.
	 */
	public void cancelTimer() {
		timer.cancel();
	}

	/**
	 * With an entity, renders it; with null, re-renders the current entity if a first reply is
	 * stored, else fetches the first 20 items unless a request is pending. Returns this for the
	 * caller.
	 */
	public BaseView loadView(com.zalrorix.portals_package1376.entity.industrynews.IndustryNews mNews) {
		if (mNews != null) {
			if (mIndustryNews == null) {
				mNewsAll = mNews;
			}
			if (listImgCache == null) {
				listImgCache = new HashMap<String, SoftReference<Bitmap>>();
			}
			mIndustryNews = mNews;
			newsListItems = mIndustryNews.getInfo_list();
			loadNewsSection();
			// 添加头部小图
			mViewFlipper = (ViewFlipper) inflater.inflate(
					R.layout.viewflipper, null);
			// The flipper inflated just above is new on every load, so pages from an earlier
			// entity are dropped; the detector sends flings to onFling.
			detector = new GestureDetector(this);
			// initMainNews adds the new flipper as the list header and intiEnterprise then fills
			// it with pages, so both need the flipper inflated first.
			initMainNews();
			if (!IsTimer) {
				timerWork();
				IsTimer = true;
			}
			intiEnterprise();
		} else {
			if (mNewsAll != null) {
				// mIndustryNews is set whenever mNewsAll is, so this call takes the non-null
				// branch and does not recurse further.
				loadView(mIndustryNews);
			} else {
				// The lock is cleared when the reply reaches netTaskResultInterface.
				if (!isLock) {
					isLock = true;
					/** 默认一次取20条数据 */
					Constants.netWork(this, new IndustryNewsParse(
							Constants.companyId, "1", "20"), myProgressDialog,
							activity);
				}
			}
		}

		return this;

	}

	/** 加载广告视图并记录广告ID，缺少的广告图片统一下载 */
	private void intiEnterprise() {
		adListItems = mIndustryNews.getAdvisementList();
		ids = new String[adListItems.size()];
		// netTasks is handed to the connection first and filled in the loop below, before execute
		// is called.
		List<NetTask> netTasks = new ArrayList<NetTask>(1);
		MultiNetConnection AdMultiDown = new MultiNetConnection(AdImgBack,
				netTasks, activity);
		for (int i = 0; i < adListItems.size(); i++) {
			String picPath = adListItems.get(i).getAdviseUrl();
			// The file name is the last path segment of the ad URL, for example a URL ending in
			// /ad/12.jpg gives 12.jpg; that name is the file on disk, the page tag and the
			// download tag.
			String[] name = picPath.split("/");
			String id = name[name.length - 1];
			String path = fm_industry.getDirPath() + "/" + id;
			File file = new File(path);
			// A missing file queues a download and builds the page without an image; AdImgBack
			// fills it in later.
			if (!file.exists()) {
				NewsImageBack netTask = new NewsImageBack(id, picPath,
						null, fm_industry);
				netTasks.add(netTask);
				buildRelative(adListItems.get(i).getAdviseTitle(), id,
						i, null);
			} else {
				Bitmap mImage = Constants.getLoacalBitmap(path);
				buildRelative(adListItems.get(i).getAdviseTitle(), id,
						i, mImage);
			}
			// 记录广告图片名，点击时与tag比对
			ids[i] = id;
		}
		// The connection was just created, so it is pending and execute is called even when every
		// image was on disk and no task was queued.
		if (AdMultiDown.getStatus().equals(AsyncTask.Status.PENDING)) {
			AdMultiDown.execute("");
		}
	}

	/**
	 * 为每一个广告都添加一个RelativeLayout,如果图片没有下载好，下载后再加载图片
	 * */
	private void buildRelative(String adTitle, String id, final int i,
			Bitmap bitmap) {
		// One page per ad; both the page and its ImageView are tagged with the file name, and
		// AdImgBack and adClickListener read the ImageView tag.
		RelativeLayout iView = (RelativeLayout) inflater.inflate(
				R.layout.image, null);
		iView.setTag(id);
		ImageView newImg = (ImageView) iView.findViewById(R.id.newsimg);
		// 设置图片点击事件
		newImg.setOnClickListener(adClickListener);
		newImg.setOnTouchListener(touchListener);

		newImg.setTag(id);
		if (bitmap != null) {
			newImg.setImageBitmap(bitmap);
			// A page whose image was already on disk reveals the flipper at once.
			if (mViewFlipper.getVisibility() == View.GONE) {
				mViewFlipper.setPadding(0, 0, 0, 0);
				mViewFlipper.setVisibility(View.VISIBLE);
			}
		}
		// 设置文本
		newsTitle = (TextView) iView.findViewById(R.id.newsid);
		// newsTitle is overwritten for each page, so it ends up pointing at the last page's title
		// view.
		newsTitle.setText(adTitle);

		// 设置当前位置
		TextView positionText = (TextView) iView.findViewById(R.id.position);
		// For example, with three ads the second page (i = 1) shows "2/3".
		positionText.setText((i + 1) + "/" + adListItems.size());

		mViewFlipper.addView(iView);
	}

	/**
	 * 仅仅改变样式，不刷新界面
	 * */
	private void loadNewsSectionStyle() {
		// A tab is highlighted when its tag equals selectedIndex, and the first tab also when
		// selectedIndex is the Integer 0; every other tab gets black text and no background.
		for (int i = 0; i < mNewsSection.getChildCount(); i++) {
			TextView tv = (TextView) mNewsSection.getChildAt(i);
			if (tv.getTag().equals(selectedIndex)
					|| (i == 0 && selectedIndex.equals(0))) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * 装载滑动条section
	 * */
	private void loadNewsSection() {
		NewsSectionVec.clear();
		mNewsSection = (LinearLayout) mainView.findViewById(R.id.news_section);
		mainView.findViewById(R.id.hslide).setVisibility(View.VISIBLE);
		Vector<CategoryItem> newsTypes = mIndustryNews.getCategoryList();
		if (newsTypes != null && newsTypes.size() > 0) {
			// A reply with categories replaces the bar; one without them keeps it.
			mNewsSection.removeAllViews();
			for (int i = 0; i < newsTypes.size(); i++) {
				TextView textView = (TextView) inflater.inflate(
						R.layout.buttontext, null);
				textView.setText(newsTypes.get(i).getCategory_name());
				// The tag holds the category id that clickItem copies into selectedIndex; the view
				// id is just the position.
				textView.setTag(newsTypes.get(i).getCategory_id());
				textView.setId(i);
				textView.setOnClickListener(clickItem);
				// The tab matching the entity's default index is highlighted; an empty default
				// index highlights the first tab.
				if (mIndustryNews.getDefaultIndex().equals(
						newsTypes.get(i).getCategory_id())
						|| (mIndustryNews.getDefaultIndex().equals("") && i == 0)) {
					// 默认选中的section使用选中背景和白色字体
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.buttonbg);
				} else {
					textView.setBackgroundResource(0);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				textView.setLayoutParams(lp);
				mNewsSection.addView(textView);
			}
		}
		// Built only once and reused across loads.
		if (adapter == null) {
			adapter = new NewsSectionAdapter();
		}

	}

	/**
	 * 初始化新闻列表，广告轮播作为列表头部
	 */
	private void initMainNews() {
		// Replaces whatever the holder showed, an earlier list or the no-data view, with a fresh
		// list layout.
		layout_ListView = (LinearLayout) inflater.inflate(
				R.layout.news_listview, null);
		NewsContentView.removeAllViews();
		NewsContentView.addView(layout_ListView);

		adapterMainNews = new MainNewsListAdapter();
		listView_News = (ListView) layout_ListView.findViewById(R.id.listview);
		// A negative top padding of one advertisement height pushes the header out of sight until
		// an ad image is shown and the padding returns to 0.
		mViewFlipper.setPadding(0, -(int) (activity.getResources()
				.getDimension(R.dimen.advertisement_height)), 0, 0);
		// The header is added before setAdapter, the order older ListView versions require; it
		// takes position 0, so item positions are shifted by one.
		listView_News.addHeaderView(mViewFlipper);
		listView_News.setAdapter(adapterMainNews);
		listView_News
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the ad header, not a news item.
						if (newsListItems.size() > 0 && position > 0) {
							Intent intent = new Intent(activity,
									NewsDetail.class);
							intent.putExtra("news", newsListItems.get(position - 1));
							activity.startActivity(intent);
						}
					}
				});

	}

	/**
	 * Kept in each row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView content;
		public ImageView pic;
	}

	/**
	 * 主窗口中间的listview的adapter
	 * */
	private class MainNewsListAdapter extends BaseAdapter {

		/**
		 * Maps a row position to the image URL requested for it; only the values are checked, so
		 * each URL is queued at most once for this adapter.
		 */
		Map<Integer, String> listImageUrlCache = new HashMap<Integer, String>(); // 已请求下载的图片地址，以防重复下载
		/**
		 * One connection at a time; it is replaced with a new one once finished.
		 */
		MultiNetConnection multiImgDown = null;
		List<NetTask> netTasks = null;

		public MainNewsListAdapter() {
			netTasks = new ArrayList<NetTask>(3);
			multiImgDown = new MultiNetConnection(multiImgBack, netTasks,
					activity);

		}

		/**
		 * An empty list still gives one row for the no-data view; otherwise one row per item, for
		 * example 20 items give 20 rows.
		 */
		public int getCount() {
			int listLength = 0;
			if (newsListItems.size() <= 0) {
				listLength = 1;
			} else {
				listLength += newsListItems.size();
			}
			return listLength;
		}

		public Object getItem(int position) {
			return newsListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;
			if (newsListItems.size() <= 0) {
				view = activity.getLayoutInflater().inflate(R.layout.nodata,
						null);
			} else {
				// The last row is drawn too, and asks once for the next page when there is one.
				if (position == this.getCount() - 1
						&& ("down".equals(mIndustryNews.getPage_flag()) || "up/down"
								.equals(mIndustryNews.getPage_flag()))) {
					if (!isLock) {
						isLock = true;
						netWork_More();
					}
				}
				InformationItem newsListItem = newsListItems
						.get(position);
				// A new row gets its holder here; a recycled row reuses the holder stored in its
				// tag.
				if (convertView == null) {
					view = inflater.inflate(R.layout.news_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) view
							.findViewById(R.id.newstext_title);
					holder.content = (TextView) view
							.findViewById(R.id.newstext_content);
					holder.pic = (ImageView) view
							.findViewById(R.id.newstext_img);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				holder.title.setText(newsListItem.getTitle());
				holder.content.setText(newsListItem.getContent().trim());
				if ("1".equals("1")) {
					String picPath = newsListItem.getImg_url();
					// A blank image URL shows the default icon instead.
					if (!picPath.trim().equals("")) {
						// 使用文件保存缓存图片
						String id = fm_industry.getFileName(picPath);
						String path = fm_industry.getDirPath() + "/" + id;
						File file = new File(path);
						// With the file missing, the row keeps the image its view already had
						// until multiImgBack redraws the list after the download.
						if (!file.exists()) {
							if (!listImageUrlCache.containsValue(picPath)) {
								listImageUrlCache.put(position, picPath);
								NewsImageBack netTask = new NewsImageBack(id, picPath, null, fm_industry);
								netTasks.add(netTask);
								// While the downloader is RUNNING, the new task is simply appended
								// to its shared list (run by it, or by the connection it starts if
								// its loop had already ended). Once it is FINISHED, a fresh connection is
								// made because an AsyncTask cannot run twice.
								if (multiImgDown.getStatus().equals(
										AsyncTask.Status.PENDING)) {
									multiImgDown.execute("");
								} else if (multiImgDown.getStatus().equals(
										AsyncTask.Status.FINISHED)) {

									netTasks.clear();
									netTasks.add(netTask);
									multiImgDown = new MultiNetConnection(
											multiImgBack, netTasks, activity);
									multiImgDown.execute("");
								}
							}
						} else {
							// A soft reference may have been cleared by the collector, so the
							// entry and its referent are both checked; otherwise the file is
							// decoded again and cached.
							if (listImgCache.get(id) != null
									&& listImgCache.get(id).get() != null) {
								holder.pic
										.setImageBitmap(listImgCache.get(id).get());
							} else {
								holder.pic.setImageResource(R.drawable.newsicon);
								Bitmap bitmap = Constants.getLoacalBitmap(path);
								listImgCache.put(id, new SoftReference<Bitmap>(
										bitmap));
								holder.pic
										.setImageBitmap(bitmap);
							}
						}
					} else {
						holder.pic.setImageResource(R.drawable.newsicon);
					}
				}
			}
			return view;
		}

	}

	/**
	 * Stores each downloaded list image under its task tag and redraws the list; getView then
	 * finds the file on disk and uses this cached bitmap.
	 */
	private MultiNetResultInterface multiImgBack = new MultiNetResultInterface() {

		public void NetResultOverInterface(List<NetTask> failTask) {
		}

		public void NetResultSuccessInterface(NetTask successTask) {
			if (successTask != null) {
				String fileName = (String) successTask.getTag();
				Bitmap bm = (Bitmap) successTask.getResult();
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bm);
				listImgCache.put(fileName, softRef);
				adapterMainNews.notifyDataSetChanged();
			}
		}

	};
	/**
	 * Handles a next-page reply: copies the page flag and number onto the current entity and
	 * appends the new items, leaving tabs and ads as they are.
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof com.zalrorix.portals_package1376.entity.industrynews.IndustryNews) {
				com.zalrorix.portals_package1376.entity.industrynews.IndustryNews entity = (com.zalrorix.portals_package1376.entity.industrynews.IndustryNews) myBaseEntity;
				/** 仅更新状态和页码，并在原数据上追加 */
				mIndustryNews.setPage_flag(entity.getPage_flag());
				mIndustryNews.setPage_num(entity.getPage_num());
				Vector<InformationItem> newList = entity.getInfo_list();
				for (int i = 0; i < newList.size(); i++) {
					newsListItems.add(newList.get(i));
				}

				adapterMainNews.notifyDataSetChanged();
			}

			// Unlocked on every outcome, null included, so the next scroll to the bottom can ask
			// again.
			isLock = false;
			myProgressDialog.closeProgressDialog();
		}

	};
	/**
	 * Handles the enterprise intro requested for an ad without a web URL.
	 */
	private NetTaskResultInterface enterprise = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof EnterpriseIntro) {
				EnterpriseIntro entity = (EnterpriseIntro) myBaseEntity;
				Intent it=new Intent(activity, YelloPageActivity.class);
				it.putExtra("enterpriseIntro", entity);
				activity.startActivity(it);
			}
			myProgressDialog.closeProgressDialog();
		}

	};

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Only horizontal distance counts: more than 5 px leftwards shows the next page, more than 5
	 * px rightwards the previous; for example from x 100 to 40 is 60, so next. It returns true in
	 * every case.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		if (e1.getX() - e2.getX() > 5) {// 向左滑动
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_top_in2));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_top_out2));
			mViewFlipper.showNext();
		} else if (e1.getX() - e2.getX() < -5) {// 向右滑动
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_right_in2));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_right_out2));
			mViewFlipper.showPrevious();
		}
		return true;
	}

	/**
	 * Reply to a first-page or category request: a news entity is rendered and unlocks; other
	 * entity types are ignored; null replaces the content with a tappable error view. The dialog
	 * closes in each case.
	 */
	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		/** myBaseEntity为null，说明是没网络 */
		if (myBaseEntity != null) {
			if (myBaseEntity instanceof com.zalrorix.portals_package1376.entity.industrynews.IndustryNews) {
				com.zalrorix.portals_package1376.entity.industrynews.IndustryNews mNews = (com.zalrorix.portals_package1376.entity.industrynews.IndustryNews) myBaseEntity;
				loadView(mNews);
				isLock = false;
			}
		} else {
			/** 首先删除所有数据，然后显示无网络 */

			View view = inflater.inflate(R.layout.nodata, null);
			TextView tv = (TextView) view.findViewById(R.id.nodatatext);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.networkimg,
					0, 0);
			tv.setText(R.string.neterror2);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping retries: page 1 of 20 if no reply ever arrived, otherwise the
					// selected category through getSelectNetData.
					if (mNewsAll == null) {
						Constants.netWork(IndustryNews.this,
								new IndustryNewsParse(Constants.companyId, "1",
										"20"), myProgressDialog, activity);
					} else {
						getSelectNetData();
					}

				}
			});
			NewsContentView.removeAllViews();
			NewsContentView.addView(view);
		}
		myProgressDialog.closeProgressDialog();
	}

	/**
	 * Serves the TextViews stored in NewsSectionVec, returning each stored view as its row.
	 */
	private class NewsSectionAdapter extends BaseAdapter {

		public NewsSectionAdapter() {

		}

		public int getCount() {
			return NewsSectionVec.size();
		}

		public Object getItem(int position) {
			return NewsSectionVec.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return NewsSectionVec.get(position);
		}

	}

	/**
	 * Keyed by image file name; created on the first loadView and kept across loads. Soft
	 * references let the collector reclaim bitmaps under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> listImgCache = null; // 缓存以防重复下载
	private Activity activity;
	/**
	 * True while a first-page or next-page request is pending; set before sending and cleared in
	 * netTaskResultInterface or backMore.
	 */
	private boolean isLock = false;

	/** 滑到底部时加载下一页 */
	private void netWork_More() {
		// Asks for one more than the entity's page_num, for example "2" gives 3; when page_num
		// does not parse, page 1 is asked for.
		int pageNum = 1;
		try {
			pageNum = Integer.parseInt(mIndustryNews.getPage_num()) + 1;
		} catch (Exception e) {
		}
		IndustryNewsParse baseParse = new IndustryNewsParse(
				Constants.companyId, "1", "20", selectedIndex.toString(),
				pageNum + "");
		// A single-request task with backMore as callback, so the reply is appended instead of
		// rebuilding the screen; backMore closes the dialog shown here.
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(backMore, baseParse, activity);
		myProgressDialog.showProgressDialog(task);
		task.execute(activity.getString(R.string.mainurl3));
	}
}
