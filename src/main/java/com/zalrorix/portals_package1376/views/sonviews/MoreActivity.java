/*
 * Builds the "more" menu from a ChannelList passed in the starting Intent. One row is added for
 * each channel after the first four, and every row routes to a single id-based click listener.
 * Some entries need the static login state in Constants: when no one is logged in they open
 * LoginActivity for a result, and onActivityResult reopens the target once the state shows a
 * login. The activity also checks for an update through AutoUpdateTask, with the progress dialog
 * open until the callback closes it. The logout row is shown or hidden from Constants.isLogIn on
 * each resume and after logging out.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.autoupdate.AutoUpdate;
import com.zalrorix.framework.autoupdate.AutoUpdateParse;
import com.zalrorix.framework.autoupdate.AutoUpdateTask;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.Channel;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.views.BaseActivity;
import com.zalrorix.portals_package1376.views.guide.GuideActivity;

import java.util.Vector;

public class MoreActivity extends BaseActivity {
	/**
	 * Received under the key "mChannelList" and passed on unchanged to CollectionDetail.
	 */
	private ChannelList mChannelList = null;
	/**
	 * Request codes for LoginActivity. Code 5 is also used, written inline, for the section whose
	 * id is 5.
	 */
	private final int BLOG_SET = 11;// 微博设置
	private final int MY_COMMENT = 12;// 我的评论
	private MyProgressDialog myProgressDialog = null;
	private LinearLayout mLayout_unlogin = null;// 退出登陆按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_view);
		mChannelList = (ChannelList) getIntent().getSerializableExtra(
				"mChannelList");
		initListView();
		// The logout row gets its visibility in onResume, which runs after onCreate.
		mLayout_unlogin = (LinearLayout) findViewById(R.id.logoutlayout);
		myProgressDialog = new MyProgressDialog(this,
				getString(R.string.loading));
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		((TextView) findViewById(R.id.titlestr)).setText("更多内容");

	}

	/**
	 * 图标样式
	 */
	private int[] mIcons = { 0, R.drawable.more_news,
			R.drawable.more_yellowpage, R.drawable.more_opp,
			R.drawable.more_exh, R.drawable.more_circle,
			R.drawable.more_yellow, R.drawable.more_website, R.drawable.more_more };

	/**
	 * 加载列表视图
	 */
	private LayoutInflater mInflater = null;
	private LinearLayout mLayout_list = null;

	private void initListView() {
		// initListView reads mChannelList without a check, so the starting Intent has to carry the
		// extra.
		int menuSize = mChannelList.getChannelVec().size();
		Vector<Channel> channelVec = mChannelList.getChannelVec();
		mLayout_list = (LinearLayout) findViewById(R.id.listlayout);
		// The first four channels are skipped. With 7 channels, rows for channels 4 to 6 are
		// inserted at positions 0 to 2, above the views already in the layout.
		if ((menuSize - 4) > 0) {
			mInflater = LayoutInflater.from(this);
			int index = 0;
			for (int i = 4; i < menuSize; i++) {
				try {
					Channel mChannel = channelVec.get(i);
					String sectionId = mChannel.getSectionId();
					// The channel with section id 7 also supplies the shared website address in
					// Constants.
					if (sectionId.equals(String.valueOf(7))) {
						Constants.official_website = mChannel.getSection_url();
					}
					View item = mInflater.inflate(R.layout.more_view_item, null);
					TextView itemText = (TextView) item
							.findViewById(R.id.item_id);
					// The section id becomes the view id, which is how clickText recognizes these
					// rows as cases 1 to 7. The same number indexes mIcons, which holds icons for
					// 0 to 8.
					itemText.setId(Integer.valueOf(sectionId));
					 itemText.setText(mChannel.getSectionName());
					itemText.setOnClickListener(clickText);
					itemText.setCompoundDrawablesWithIntrinsicBounds(
							mIcons[Integer.valueOf(sectionId)], 0, R.drawable.arror, 0);
					mLayout_list.addView(item, index);
					index++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// This starts just after the inserted rows. With 7 channels it starts at 3, giving the
		// layout's own rows the same listener.
		for (int i = (menuSize - 4); i < mLayout_list.getChildCount(); i++) {
			mLayout_list.getChildAt(i).setOnClickListener(clickText);
		}
	}

	/**
	 * 点击事件
	 */
	private OnClickListener clickText = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids 1 to 7 are section ids from initListView; the other cases are resource ids of
			// views in the layout.
			int id = v.getId();
			switch (id) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
				startMyAct(id);
				break;
			// Section 5 requires a login. Without one, LoginActivity is opened with request code
			// 5, and onActivityResult then opens the section.
			case 5:
				if (Constants.isLogIn) {
					startMyAct(id);
				} else {
					startActivityForResult(new Intent(MoreActivity.this,
							LoginActivity.class), 5);
				}
				break;
			case R.id.blog_set:
				blogSetView();
				break;
			case R.id.upgrade:
				checkUpgrade();
				break;
			case R.id.comment:
				myComment();
				break;
			case R.id.collection:
				myCollection();
				break;
			case R.id.about:
				aboutCompany();
				break;
			case R.id.guide:
				freshmanGuide();
				break;
			case R.id.logoutlayout:
				logout();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 新手指南
	 */
	private void freshmanGuide() {
		Intent intent = new Intent(MoreActivity.this, GuideActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开对应栏目的页面
	 */
	private void startMyAct(int id) {
		Intent it = new Intent(this, MoreSunActivity.class);
		it.putExtra("id", id);
		startActivity(it);
	}

	/**
	 * 检测应用是否更新
	 */
	private void checkUpgrade() {
		int versionCode = getVersionCode();
		String appId = getString(R.string.appid);
		detactionUpdate(versionCode + "", appId);

	}

	/**
	 * 我的评论
	 */
	private void myComment() {
		// Besides the flag, this also requires a non-empty stored mobile number before opening
		// comments.
		if (!Constants.isLogIn || Constants.mobileNumber.equals("")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivityForResult(it, MY_COMMENT);
		} else {
			Intent it = new Intent(this, MyAllCommentActivity.class);
			startActivity(it);
		}
	}

	/**
	 * 我的收藏
	 */
	private void myCollection() {
		Intent it = new Intent(this, CollectionDetail.class);
		it.putExtra("mChannelList", mChannelList);
		startActivity(it);
	}

	/**
	 * 关于公司
	 */
	private void aboutCompany() {
		Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	private void blogSetView() {
		if (!Constants.isLogIn) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivityForResult(it, BLOG_SET);
		} else {
			Intent it = new Intent(this, BlogSetActivity.class);
			startActivity(it);
		}

	}

	/**
	 * 退出登录
	 */
	private void logout() {
		new AlertDialog.Builder(this).setMessage("确定要退出登录么？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The logout only clears the static fields in Constants. The preferences
						// file written by LoginActivity is left as it is.
						Constants.isLogIn = false;
						Constants.mobileNumber = "";
						Constants.password = "";
						showLoginOutBtn();
					}
				}).show();

	}

	/**
	 * 获取版本
	 * 
	 * @return
	 */
	private int getVersionCode() {
		// Falls back to 0 when the package info cannot be found, and 0 is then sent as the current
		// version.
		int versionCode = 0;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 检测升级
	 * 
	 * @param versionCode
	 */
	private void detactionUpdate(String versionCode, String appId) {
		AutoUpdateParse mBaseParse = new AutoUpdateParse(versionCode + "",
				appId, Constants.companyId, getString(R.string.packageType));
		// The callback is the back field below, which closes the same dialog shown here.
		AutoUpdateTask task = new AutoUpdateTask(back, mBaseParse, this, true);
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.upgradeurl);
		task.execute(url);
	}

	/**
	 * 检测升级返回结果
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null && myBaseEntity instanceof AutoUpdate) {
				AutoUpdate mUpdate = (AutoUpdate) myBaseEntity;
				String result = mUpdate.getUpdate();
				String describe = mUpdate.getDescribe();
				// Only "yes" offers an update. Any other reply shows the server's description, or
				// the default update_new text when the description is blank.
				if (result.equals("yes")) {
					handleResult(mUpdate);
				} else {
					if (describe != null && describe.trim().length() > 0) {
						Toast.makeText(MoreActivity.this, describe,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MoreActivity.this,
								getString(R.string.update_new),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			myProgressDialog.closeProgressDialog();
		}

	};

	/**
	 * 结果解析
	 * 
	 * @param mUpdate
	 */
	private void handleResult(final AutoUpdate mUpdate) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialogtip)
				.setMessage(mUpdate.getDescribe())
				.setPositiveButton(R.string.nowupdate,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The download link is opened with ACTION_VIEW; the "later" button
								// just closes the dialog.
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(mUpdate
												.getUrl()));
								startActivity(intent);
							}
						}).setNegativeButton(R.string.laterupdate, null).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login made in another activity shows the
		// logout row.
		showLoginOutBtn();
	}

	/**
	 * 退出登陆显示登陆状态
	 */
	private void showLoginOutBtn() {
		if (Constants.isLogIn) {
			mLayout_unlogin.setVisibility(View.VISIBLE);
		} else {
			mLayout_unlogin.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. The target is opened only if the shared state now shows a
		// login with a non-empty number, which it does after LoginActivity succeeds.
		if (Constants.isLogIn && !Constants.mobileNumber.equals("")) {
			switch (requestCode) {
			case BLOG_SET:
				Intent it = new Intent(this, BlogSetActivity.class);
				startActivity(it);
				break;
			case MY_COMMENT:
				Intent its = new Intent(this, MyAllCommentActivity.class);
				startActivity(its);
				break;
			case 5:
				startMyAct(5);
				break;
			default:
				break;
			}
		}
	}

}
