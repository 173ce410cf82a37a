/*
 * Shows an "about us" screen built from one network request. netWork_about starts a task against
 * the mainurl3 resource URL behind a progress dialog, and the back callback passes the parsed
 * AboutParseEntity to initView. initView loads the logo through down_img, which reuses a copy
 * cached under fm_about or else downloads it, then inflates one row per name/value pair. Each
 * value view carries its name as a tag, and clickTextView matches that tag against string
 * resources to open a browser, a mail composer or the dialer.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.parse.about.AboutNameValue;
import com.zalrorix.portals_package1376.parse.about.AboutParse;
import com.zalrorix.portals_package1376.parse.about.AboutParseEntity;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity {
	/**
	 * File store for the logo: down_img looks up cached images in its directory and passes it to
	 * the download task.
	 */
	private FileManager fm_about = new FileManager(
	"portals_package1376/fm_about");
	private LinearLayout frame_text = null;
	private List<AboutNameValue> nameValues = null;
	/**
	 * Set just before the final row is built, so setTextView hides the divider only under the last
	 * row.
	 */
	private boolean isLastOne = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.titlestr)).setText(R.string.aboutus);
		// The rows are filled in later by the back callback, when the request returns.
		netWork_about();
	}

	private void initView(AboutParseEntity entity) {
		nameValues = entity.getNameValueList();
		ImageView imgView = (ImageView) findViewById(R.id.img);
		String picPath = entity.getLogoUrl();
		// A null or blank logo URL skips the image load and leaves the layout's default image.
		if (picPath != null && !picPath.trim().equals("")) {
			down_img(picPath,imgView);
		}
		frame_text = (LinearLayout) findViewById(R.id.frame);
		if (nameValues != null) {
			for (int i = 0; i < nameValues.size(); i++) {
				// With 3 pairs the flag turns true at i = 2, before that row is inflated, so rows
				// 0 and 1 keep their dividers.
				if(i==nameValues.size()-1){
					isLastOne  = true;
				}
				setTextView(nameValues.get(i).getName(),nameValues.get(i).getValue());
			}
		}
	}
	
	private void setTextView(String left,String right){
		View companyNameFrame = getLayoutInflater().inflate(R.layout.about_item, null);
		TextView leftView = (TextView) companyNameFrame.findViewById(R.id.left);
		// The label gets a " : " suffix, but the tag set below is the bare name, because the click
		// handler compares the tag with string resources.
		leftView.setText(left+" : ");
		TextView rightView = (TextView) companyNameFrame.findViewById(R.id.right);
		rightView.setText(right);
		rightView.setOnClickListener(clickTextView);
		rightView.setTag(left);
		if(isLastOne){
			companyNameFrame.findViewById(R.id.about_divider).setVisibility(View.GONE);
		}
		frame_text.addView(companyNameFrame);
	}
	
	private View.OnClickListener clickTextView = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every row's value view gets a tag in setTextView, so the tag is never null here.
			String tag = v.getTag().toString();
			// Company name and contact address rows match a branch but do nothing when tapped.
			if (tag.equals(AboutActivity.this.getString(R.string.company_name))) {

			}
			else if (tag.equals(AboutActivity.this.getString(R.string.mobile_website))) {
				String right = ((TextView)v).getText().toString();
				  startIE(right);				
			}
			else if (tag.equals(AboutActivity.this.getString(R.string.web_website))) {
				String right = ((TextView)v).getText().toString();
				  startIE(right);				
			}
			else if (tag.equals(AboutActivity.this.getString(R.string.email))) {
				String right = ((TextView)v).getText().toString();
				try {
					// The email text goes after "mailto:", and ACTION_SENDTO opens a mail composer
					// addressed to it; any failure to start it is printed and ignored.
					Uri uri = Uri.parse("mailto:" + right);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (tag.equals(AboutActivity.this.getString(R.string.tel))) {
				String right = ((TextView)v).getText().toString();
				startTel(right);
			}else if (tag.equals(AboutActivity.this.getString(R.string.tel1))) {
				String right = ((TextView)v).getText().toString();
				startTel(right);
			}else if (tag.equals(AboutActivity.this.getString(R.string.mobile_number))) {
				String right = ((TextView)v).getText().toString();
				startTel(right);
			}
			else if (tag.equals(AboutActivity.this.getString(R.string.chuanzhen))) {
				String right = ((TextView)v).getText().toString();
				startTel(right);
			}else if (tag.equals(AboutActivity.this.getString(R.string.contact_address))) {
			}
			
		}
	};
	private MyProgressDialog myProgressDialog = null;
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null && myBaseEntity instanceof AboutParseEntity) {
				AboutParseEntity entity = (AboutParseEntity) myBaseEntity;
				if (entity != null) {
					initView(entity);
				}
			}
			// Runs for every result, including null or a different entity type, so the dialog
			// never stays open.
			myProgressDialog.closeProgressDialog();
		}
	};
	
	/**
	 * Opens the text as a URL in whatever app handles VIEW; any failure, such as no handler, is
	 * swallowed silently.
	 */
	private void startIE(String url){
		try{
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url=Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}catch(Exception e){
		}
	}
	
	/**
	 * ACTION_DIAL only fills the number into the dialer; the user still has to place the call.
	 */
	private void startTel(String telNumber){
		Uri uri = Uri.parse("tel:" + telNumber);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}
	
	private void down_img(String url,final ImageView imgView) {
		// The cache file name comes from the URL, so the same logo URL maps to the same file on
		// later visits.
		final String id = fm_about.getFileName(url);
		final String path = fm_about.getDirPath() + "/" + id;
		File file = new File(path);
		// When no cached copy exists, the image is downloaded; otherwise the cached file is
		// decoded off the UI thread.
		if (!file.exists()) {
			List<NetTask> netTasks = new ArrayList<NetTask>(3);
			MultiNetConnection multiImgDown = new MultiNetConnection(
					new MultiNetResultInterface() {

						@Override
						public void NetResultSuccessInterface(
								NetTask successTask) {
							// Only a non-null bitmap is shown; a failed download leaves the
							// default image.
							if (successTask != null) {
								Bitmap bm = (Bitmap) successTask.getResult();
								if (bm != null && imgView != null) {
									imgView.setImageBitmap(bm);
								}
							}
						}

						@Override
						public void NetResultOverInterface(
								List<NetTask> failTask) {
						}
					}, netTasks, AboutActivity.this);

			// The task gets the cache id, the URL and fm_about.
			NewsImageBack netTask = new NewsImageBack(id,
					url, null, fm_about);

			netTasks.add(netTask);
			multiImgDown
					.execute("");
		} else {
			LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
			localTask
					.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {

						@Override
						public void localTaskLoadImageFromSDCardInterface(
								Bitmap bitmap) {
							// The decoded bitmap is set without a null check.
							imgView.setImageBitmap(bitmap);

						}
					});
			localTask.execute(path);
		}
	}
	
	private void netWork_about(){
		myProgressDialog = new MyProgressDialog(AboutActivity.this,
				getString(R.string.loading));
		AboutParse baseParse = new AboutParse();
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(
				back, baseParse, AboutActivity.this);
		// The dialog is tied to the task before the task starts.
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}
	
}
