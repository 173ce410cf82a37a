/*
 * Lets the user write a new post, reply to one or forward one, with the mode taken from the
 * "blogMode" extra in onCreate. showDifferent sets up the bottom bar for that mode, a TextWatcher
 * caps the text at 140 characters and updates the counter, and the publish button dispatches to
 * blogWrite, blogRefer or blogReply. Those start background sends that report back through
 * handler, which closes the progress dialog, toasts the outcome and finishes. For a new post, a
 * camera shot or gallery pick comes back in onActivityResult and is scaled to 440 pixels wide plus
 * a 66-pixel thumbnail; the scaled file's path then replaces localTempImgFileName so that
 * blogWrite uploads it.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.net.blog.PublishContentThread;
import com.zalrorix.portals_package1376.net.blog.PublishContent_Pic;
import com.zalrorix.portals_package1376.net.blog.PublishContent_Pic_Interface;
import com.zalrorix.portals_package1376.utils.ZakiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

public class BlogWriteActivity extends Activity {
	private TextView limitView = null;
	private EditText publishEdit = null;
	
	private TextView topTitle =null;
	
	private ImageView postImg = null;
	private CheckBox mCheckBox = null;
	
	/**
	 * Folder under the external storage root, used only by invokeCamera and copyPhotoToCameraDir.
	 */
	private String localTempImgDir = "portals_package1376/blog";
	/**
	 * Starts as a bare file name; onActivityResult replaces it with the full path of the scaled
	 * image, and blogWrite uploads whatever path it holds.
	 */
	private String localTempImgFileName = "camera_photo.png";
	private int REQUEST_PHOTO=1;
	private int REQUEST_CAMERA=2;
	private final int MAX_TEXT_LENGTH = 140;
	/**
	 * Set from the intent's "blogMode" extra and 0 when absent, in which case showDifferent
	 * matches no case and publishBlog does nothing.
	 */
	private int BLOGMODE =0;
	private final int BLOGWRITE = 1;
	private final int BLOGREPLY = 2;
	private final int BLOGREFER = 3;
	/**
	 * referContentID is the post that a reply or forward is about; referNickName labels the reply
	 * screen's forward checkbox.
	 */
	private String referContentID,referNickName,content;
	private MyProgressDialog myProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_write);
		if (savedInstanceState != null) {
			// Recreated while the camera was open: its photo goes to the file named before.
			m_strFilePhoto = savedInstanceState.getString("m_strFilePhoto", "");
		}
		BLOGMODE = getIntent().getIntExtra("blogMode", 0);
		referContentID = getIntent().getStringExtra("referContentID");
		referNickName = getIntent().getStringExtra("ReferNickName");
		content =getIntent().getStringExtra("content");
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(clickBtn);

		topTitle = (TextView)findViewById(R.id.top_title);
		
		View publishImg = findViewById(R.id.publish_blog_btn);
		publishImg.setOnClickListener(clickBtn);
		
		publishEdit = (EditText)findViewById(R.id.publish_edit);
		publishEdit.addTextChangedListener(watcher);
		// Must run after publishEdit is found, because every branch reads its current length to
		// seed the counter.
		showDifferent();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file path across recreation so that onActivityResult can still
		// find the photo.
		outState.putString("m_strFilePhoto", m_strFilePhoto);
	}
	/**
	 * Only write mode shows the photo, gallery and "@" buttons and sets postImg; reply and forward
	 * use the second bar through bottomView, with reply labelling its checkbox with the nickname
	 * and forward hiding it. limitView ends up pointing at whichever bar's counter is shown, and
	 * the watcher updates that one.
	 */
	private void showDifferent(){
		switch (BLOGMODE) {
		case BLOGWRITE:
			topTitle.setText(getString(R.string.blog_publish));
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			postImg = (ImageView)findViewById(R.id.img_mblog);
			ImageView takePhoto = (ImageView)findViewById(R.id.take_photo);
			takePhoto.setOnClickListener(clickBtn);
			ImageView photoImg = (ImageView)findViewById(R.id.photo);
			photoImg.setOnClickListener(clickBtn);
			ImageView referImg = (ImageView)findViewById(R.id.refer);
			referImg.setOnClickListener(clickBtn);	
			limitView = (TextView)findViewById(R.id.edit_limit);
			int writeLength = publishEdit.getText().toString().trim().length();
			limitView.setText(writeLength+"");
			((TextView)findViewById(R.id.edit_limit_)).setText("/"+MAX_TEXT_LENGTH);
			break;
		case BLOGREPLY:
			topTitle.setText(getString(R.string.blog_reply_desc));
			bottomView();
			mCheckBox = (CheckBox)findViewById(R.id.check);
			mCheckBox.setText("同时转发"+referNickName);
			break;
		case BLOGREFER:
			topTitle.setText(getString(R.string.blog_refer_desc));
			bottomView();
			mCheckBox = (CheckBox)findViewById(R.id.check);
			mCheckBox.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	private void bottomView(){
		 View bottom = findViewById(R.id.bottom2);
		 bottom.setVisibility(View.VISIBLE);
		 limitView = (TextView)bottom.findViewById(R.id.edit_limit2);
		 int writeLength = publishEdit.getText().toString().trim().length();
		 limitView.setText(writeLength+"");
		((TextView)findViewById(R.id.edit_limit2_)).setText("/"+MAX_TEXT_LENGTH);
	}
	
	/**
	 * One listener serves every button and routes by view id; the photo and "@" ids only have
	 * listeners in write mode.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.publish_blog_btn:
				publishBlog();
				break;
			case R.id.take_photo:
				takePhoto();
				break;
			case R.id.photo:
				invokePhoto();
				break;
			case R.id.refer:
				refer();
				break;
			}
		}
	};
	
	private void publishBlog(){
		if (BLOGMODE==BLOGWRITE){
			blogWrite();
		}else if (BLOGMODE==BLOGREFER){
			blogRefer();
		}else if (BLOGMODE==BLOGREPLY){
			blogReply();
		}
	}
	/**
	 * Blank text is rejected only when no image is attached (postImg still GONE); with an image
	 * attached, the share_img string is sent as the text. Without an image the text goes through
	 * PublishContentThread and its answer comes back to handler; with one, the file at
	 * localTempImgFileName is uploaded by PublishContent_Pic, whose own callback closes the dialog
	 * and toasts.
	 */
	private void blogWrite(){
		String publishContent = publishEdit.getText().toString().trim();
		if (publishContent.equals("")){
			if (postImg.getVisibility()==View.GONE){
				Toast.makeText(this, getString(R.string.publish_hint), Toast.LENGTH_SHORT).show();
				return;
			}else {
				publishContent = getString(R.string.share_img);
			}
		}

		if (postImg.getVisibility()==View.GONE){
			try{
				showDialog();
				new PublishContentThread(publishContent,handler).start();
			}catch(Exception e){
				myProgressDialog.closeProgressDialog();
				e.printStackTrace();
			}	
		}else {
			try{
				String filePath = localTempImgFileName;
				File imgFile = new File(filePath);
				// A missing file is reported through handler as COMM_SHOW_TOAST, which shows the
				// no_img_file toast and keeps the screen open.
				if (!imgFile.exists()){
					Message msgCurr = handler.obtainMessage();
					msgCurr.what = COMM_SHOW_TOAST;
					msgCurr.sendToTarget();
				} else {
					PublishContent_Pic uploadThread = new PublishContent_Pic(publishContent, filePath);
					uploadThread.setBackInterface(new PublishContent_Pic_Interface() {	
						public void uploadResult(String result) {
							myProgressDialog.closeProgressDialog();
							String resultStr = "微博发布失败，请重试！";
							// Only the string "0" counts as success and closes the screen; any
							// other answer leaves the text in place for a retry.
							if (result.equals("0")){
								resultStr = "微博发布成功！";
								finish();
							}
							Toast.makeText(BlogWriteActivity.this, resultStr, Toast.LENGTH_SHORT).show();
						}
					});
					
					// The text is URL-encoded as UTF-8 because it is appended as a query
					// parameter; for example, a space becomes "+".
					String url = Constants.SERVER_IP_BLOGPICTURE
						+"&email="+Constants.mobileNumber
						+"&portal_id="+Constants.companyId
						+"&content_body="+URLEncoder.encode(publishContent, "utf-8")
						+"&term_type=android";
					uploadThread.execute(url);
					showDialog();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Forwarding allows blank text: the referstr string is sent in its place, along with
	 * referContentID.
	 */
	private void blogRefer(){
		String publishContent = publishEdit.getText().toString().trim();
		if (publishContent.equals("")){
			publishContent = getString(R.string.referstr);
		}
		try{
			showDialog();
			new PublishContentThread(publishContent,referContentID,handler).start();
		}catch(Exception e){
			myProgressDialog.closeProgressDialog();
			e.printStackTrace();
		}	
	}
	/**
	 * A reply needs text. It is sent with an extra empty-string argument. When the checkbox is
	 * ticked, the same text is also sent in the three-argument form that blogRefer uses, but
	 * without this screen's handler, so only the first send's answer closes the dialog and the
	 * screen.
	 */
	private void blogReply(){
		String publishContent = publishEdit.getText().toString().trim();
		if (publishContent.equals("")){
			Toast.makeText(this, getString(R.string.no_comment), Toast.LENGTH_SHORT).show();
		}else {
			try{
				showDialog();
				new PublishContentThread(publishContent,referContentID,handler,"").start();
			}catch(Exception e){
				myProgressDialog.closeProgressDialog();
				e.printStackTrace();
			}
			
			if (mCheckBox.isChecked()){
				try{
					new PublishContentThread(publishContent,referContentID,null).start();
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
			
		}
	}
	/**
	 * The dialog is created once on first use and reused for every later send.
	 */
	private void showDialog(){
		if (myProgressDialog==null){
			myProgressDialog = new MyProgressDialog(BlogWriteActivity.this, getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(null);
	}
	/**
	 * Needs mounted external storage; it creates the folder if needed and asks the camera to write
	 * its photo to localTempImgFileName inside it.
	 */
	private void invokeCamera(){
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			try{
				File dir = new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir);
				if (!dir.exists()){
					dir.mkdirs();
				}
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,u);
				startActivityForResult(intent,	REQUEST_CAMERA);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.no_camera_dir), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The camera writes to the EXTRA_OUTPUT file and returns no path, so the path is kept in
	 * m_strFilePhoto for onActivityResult. The cache folder is cleared first, and each shot is
	 * named by the current time in milliseconds plus ".jpg".
	 */
	private void takePhoto(){
		//清空缓存目录
		ZakiUtil.clearCachePath();
		//获取缓存目录
		String strTempPath = ZakiUtil.getCachePath();
		String strTimeTag = (System.currentTimeMillis()) + "";
		//文件：缓存目录＋时间.jpg
		m_strFilePhoto = strTempPath + strTimeTag + ".jpg";
		try{
			//删除缓存文件
			File picture = new File(m_strFilePhoto);
			if (picture.exists()){
				picture.delete();
			}
		}catch(Exception e){}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uriPicture = Uri.fromFile(new File(m_strFilePhoto));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPicture);
		startActivityForResult(intent,REQUEST_CAMERA);
	}
	/**
	 * Lets any app that offers images return one; the chosen Uri comes back in onActivityResult
	 * under REQUEST_PHOTO.
	 */
	private void invokePhoto(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_PHOTO);
	
	}
	private String m_strFilePhoto = "";	//拍照文件名
	private TextWatcher watcher = new TextWatcher() {

		// Shows the typed length first; afterTextChanged runs next and overwrites it with the
		// remaining count.
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			limitView.setText(s.length() + "");
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		// Past 140 characters, the character before the cursor plus any selection is removed.
		// Typing a 141st character at the end puts the cursor at 141, so delete(140, 141) drops
		// it. The counter then shows 140 minus the length, which is 0 in that case.
		public void afterTextChanged(Editable s) {
			int nSelStart = publishEdit.getSelectionStart();
			int nSelEnd = publishEdit.getSelectionEnd();
			boolean overMaxLength = false;
			if (s.length() > MAX_TEXT_LENGTH) {
				overMaxLength = true;
			}
			if (overMaxLength) {
				s.delete(nSelStart - 1, nSelEnd);
				publishEdit.setText(s);
				publishEdit.setTextKeepState(s);		
			}
			limitView.setText((MAX_TEXT_LENGTH - s.length())+"");
		}
	};
	private final int PUBLISH_REDIRECT_RESULT = 8;

	private String m_strNailFile = "";	//缩略图文件名
	private String m_strDestFile = "";	//目标图文件名
	private Bitmap m_bmpNailFile = null;//缩略图本地图片
	/**
	 * Inserts "@" at the cursor, or appends it when there is no cursor or the cursor is at the
	 * end.
	 */
	private void refer() {
		int nIndex = publishEdit.getSelectionStart();
		Editable edit = publishEdit.getEditableText();
		if (nIndex < 0 || nIndex >= edit.length()) {
			edit.append("@");
		} else {
			edit.insert(nIndex, "@");
		}
	}
	/**
	 * Ignores cancelled results and other request codes. A gallery pick is turned into a file path
	 * by getPath, and a camera shot uses m_strFilePhoto. Either one is decoded, scaled, saved as
	 * two JPEGs in the cache folder and then moved to the send folder; any failure returns early
	 * and leaves the preview unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode!=RESULT_OK|| (requestCode!=REQUEST_PHOTO&& requestCode!=REQUEST_CAMERA) ){
			return;
		}
		
		String strTempFile = m_strFilePhoto;
		if (requestCode==REQUEST_PHOTO){
			Uri urlSelectedImage = data.getData();
			if (urlSelectedImage==null){
				return;
			}
			strTempFile = getPath(urlSelectedImage);
		}
		if (strTempFile==null || strTempFile.equals("")){
			return;
		}
		
		//获取缓存目录
		String strTempPath = ZakiUtil.getCachePath();
		//生成目标文件路径＋名称
		String strTimeTag = (System.currentTimeMillis()) + "";
		// Both outputs share one timestamp, so the full image (_s) and the thumbnail (_n) pair up
		// by name.
		String strDestFileTemp = strTempPath + strTimeTag + "_s.jpg";
		String strNailFileTemp = strTempPath + strTimeTag + "_n.jpg";
		try{
			//删除缓存文件
			File picture = new File(strDestFileTemp);
			if (picture.exists()){
				picture.delete();
			}
			picture = new File(strNailFileTemp);  
			if (picture.exists()){
				picture.delete();
			}
		}catch(Exception e){}
		
		Bitmap bitmapSrc = null;//拍照图片
		Bitmap bitmapDst = null;//压缩后目标图片
		//将图片路径转换成图片
		try{
			File picture = new File(strTempFile);
			if (!picture.exists()){
				Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			bitmapSrc = ZakiUtil.getLocalBitmap(strTempFile);
			if (bitmapSrc==null){
				return;
			}
			//目标图片
			int nWidthDst = 440;	//内容显示
			//缩略图参数
			float   fWidthScale = 1;
			int 	nWidthSrc = bitmapSrc.getWidth();
			int 	nHeightSrc = bitmapSrc.getHeight();
			// Scales any width to 440 pixels and keeps the aspect ratio: a 1760x1320 photo gets
			// factor 0.25 and becomes 440x330, while a narrower image is enlarged.
			fWidthScale = (float)nWidthDst/(float)nWidthSrc;
			
			Matrix matrix = new Matrix();
			matrix.postScale(fWidthScale, fWidthScale);
			bitmapDst = Bitmap.createBitmap(bitmapSrc, 0, 0, nWidthSrc, nHeightSrc,	matrix, true);
			//释放原始数据
			if (bitmapSrc!=null && !bitmapSrc.isRecycled()){
				// The source is freed as soon as the scaled copy exists, so that only one large
				// bitmap is held in memory.
				bitmapSrc.recycle();
			}
		}catch (Exception e){
			return;
		}
		
		if (bitmapDst!=null){
			try{
				//保存压缩后图片
	    		try{ 
	    			File fileDstBmp = new File(strDestFileTemp);
				    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileDstBmp));
				    bitmapDst.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				    bos.flush();
				    bos.close();
	    		}catch (Exception e){
	    			//释放压缩后图片
	    			if (bitmapDst!=null && !bitmapDst.isRecycled()){
	    				bitmapDst.recycle();
	    			}
	    			return;
	    		}
			    
				//缩略图参数
				int 	nWidthNail = 66;
				int 	nWidthSrc = bitmapDst.getWidth();
				int 	nHeightSrc = bitmapDst.getHeight();
				// Scales the 440-pixel image to 66 pixels wide; for example, 440x330 gets factor
				// 0.15 and becomes about 66x50.
				float   fWidthScale = (float) nWidthNail / nWidthSrc;
				int 	nHeightNail = (int) (nWidthNail * fWidthScale);
				
				Matrix matrix = new Matrix();
				matrix.postScale(fWidthScale, fWidthScale);
				Bitmap bitmapNail = Bitmap.createBitmap(bitmapDst, 0, 0, nWidthSrc, nHeightSrc, matrix, true);			
			    if (bitmapNail==null){
			    	if (bitmapDst!=null && !bitmapDst.isRecycled()){
			    		bitmapDst.recycle();
			    	}
			    	return;
			    }
			    //保存缩略图
			    try{
				    File fileNailBmp = new File(strNailFileTemp);
				    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileNailBmp));
				    bitmapNail.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				    bos.flush();
				    bos.close();
			    }catch (Exception e){
			    	if (bitmapDst!=null && !bitmapDst.isRecycled()){
			    		bitmapDst.recycle();
			    	}
			    	if (bitmapNail!=null && !bitmapNail.isRecycled()){
			    		bitmapNail.recycle();
			    	}
			    	return;
			    }
			    
				//释放数据
				if (bitmapNail!=null && !bitmapNail.isRecycled()){
					bitmapNail.recycle();
				}
	    		
	    		// Both files move from the cache folder to the send folder; a missing file or a
	    		// failed rename stops here before any field is updated.
	    		String strDestFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag + "_s.jpg";
	    		String strNailFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag + "_n.jpg";
	    		File picture = new File(strDestFileTemp);
	    		
	    		if (picture.exists()){
	    			if (!picture.renameTo(new File(strDestFile))){
	    				return;
	    			}
	    		}else {
	    			return;
	    		}
	    		picture = new File(strNailFileTemp);
	    		if (picture.exists()){
	    			if (!picture.renameTo(new File(strNailFile))){
	    				return;
	    			}
	    		}else {
	    			return;
	    		}
	    		m_strDestFile = strDestFile;
	    		m_strNailFile = strNailFile;
	    		// From here on, blogWrite uploads this image instead of any earlier one.
	    		localTempImgFileName = m_strDestFile;
	    		//读取缩略图
	    		m_bmpNailFile = ZakiUtil.getLocalBitmap(m_strNailFile);
				// The thumbnail is shown only when it decodes, and postImg becoming visible is
				// what makes blogWrite take the upload path.
				if (m_bmpNailFile!=null){
					postImg.setImageBitmap(m_bmpNailFile);
					postImg.setVisibility(View.VISIBLE);
				}
			}catch (Exception e){
				//失败时不显示缩略图
			}
    	}
	}
	/**
	 * Returns the file path stored in the DATA column of the first row for the chosen image, or
	 * null when the provider gives no cursor, no such column or no row (a documents or cloud one).
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}
	
	//内部常量,网络应答消息号
	private final int COMM_ACTIVITY_ERROR = 5;	//Activity错误消息
	private final int COMM_SHOW_TOAST = 6;		
	/**
	 * Every message closes the progress dialog first. COMM_SHOW_TOAST reports a missing image
	 * file. PUBLISH_REDIRECT_RESULT carries a String in obj, where "0" means success; it toasts
	 * the mode's action joined to the outcome and finishes whether or not the send succeeded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//关闭等待框
			if(myProgressDialog != null){
				myProgressDialog.closeProgressDialog();
			}
			if (msg.what == COMM_SHOW_TOAST){
				Toast.makeText(BlogWriteActivity.this, R.string.no_img_file, Toast.LENGTH_SHORT).show();
			}else if (msg.what == COMM_ACTIVITY_ERROR){
			} else if (msg.what == PUBLISH_REDIRECT_RESULT) {
				String result ="成功！";
				if (!((String)msg.obj).equals("0")){
					result="失败！";
				}
				String action ="";
				if (BLOGMODE==BLOGWRITE){
					action="微博发布";
				}else if(BLOGMODE==BLOGREFER){
					action="微博转发";
				}else if (BLOGMODE==BLOGREPLY){
					action="微博评论";
				}
				Toast.makeText(BlogWriteActivity.this, action+result,Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	/**
	 * Writes the bitmap as PNG into localTempImgDir under the external storage root, named by
	 * localTempImgFileName; errors are only logged.
	 */
	private void copyPhotoToCameraDir(Bitmap bitmap) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/"	+ localTempImgDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File imgFile = new File(dir, localTempImgFileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
