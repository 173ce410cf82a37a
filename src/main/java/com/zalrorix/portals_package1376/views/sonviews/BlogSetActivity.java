/*
 * Edits a blog profile. onCreate empties a local message folder, fetches the current settings
 * through a NetTask and fills the text views from the reply. Clicks on each field open a dialog
 * that edits its text view. Saving sends those texts through a second NetTask, and, if a new photo
 * was prepared, starts a thread that posts it as multipart data. The photo comes from the camera
 * or gallery; onActivityResult writes a 440-pixel-wide JPEG and a 66-pixel-wide thumbnail and
 * records their paths. categoryList, filled by the load reply, feeds the category dialog and the
 * name-to-id lookup.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.ImageNetConnection;
import com.zalrorix.framework.net.ImageNetResultInterface;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.login.LoginResult;
import com.zalrorix.portals_package1376.parse.blog.setting.BlogSettingEntity;
import com.zalrorix.portals_package1376.parse.blog.setting.BlogSettingParse;
import com.zalrorix.portals_package1376.parse.search2_2.Category;
import com.zalrorix.portals_package1376.utils.FileManager;
import com.zalrorix.portals_package1376.utils.ZakiUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 微博-设置
 *
 */
public class BlogSetActivity extends Activity {
	
	/**
	 * Created lazily and shared by the load and save requests; the back callback closes it without
	 * a null check, so it is always set before a task is executed.
	 */
	private MyProgressDialog	myProgressDialog	= null;//进度条
	
	private TextView userNick;
	private TextView userCategory;
	private TextView userSex;
	private TextView homeTel;
	private TextView userEmail;
	//图标
	private ImageView userIcon;
	//文件管理类
	private FileManager blogMessageFM = null;
	
	private TextView userNameView;
	private List<Category> categoryList = null;
	/**
	 * Set from the load reply in handleBlogMessage.
	 */
	private String headIconUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_setting);
		if (savedInstanceState != null) {
			// Recreated while the camera was open: its photo goes to the file named before.
			m_strFilePhoto = savedInstanceState.getString("m_strFilePhoto", "");
		}
		
		//清空获得数据文件夹
		blogMessageFM = new FileManager("portals_package1376/blog/message");
		blogMessageFM.deleteAllFile();
		
		initView();
		netWork_getBlogMessage();
		
		// m_handler stays null until this runs; every sender checks it for null before posting.
		createHandler();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path across recreation so onActivityResult can still find the
		// photo.
		outState.putString("m_strFilePhoto", m_strFilePhoto);
	}
	
	@Override
	public void onDestroy()
	{
		removeHandler();
		
		super.onDestroy();
	}

	//联网-获得微博数据
	private void netWork_getBlogMessage() {
		// The parser built without an entity makes this the load request; back routes a
		// BlogSettingEntity result to handleBlogMessage.
		NetTask task = new NetTask(back, new BlogSettingParse(), this); 
		if(myProgressDialog == null){
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(task);
		// Load and save use the same URL resource; only the parser passed to NetTask differs.
		task.execute(new String[]{getString(R.string.mainurl4)});
	}
	
	//初始化一些控件
	private void initView(){
		((Button)findViewById(R.id.back)).setOnClickListener(clickBtn);
		((Button)findViewById(R.id.save_blog)).setOnClickListener(clickBtn);
		
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userIcon.setOnClickListener(clickBtn);
		userNameView = (TextView)findViewById(R.id.user_name);
		userNick = (TextView)findViewById(R.id.user_nick);
		userNick.setOnClickListener(clickBtn);
		userCategory = (TextView)findViewById(R.id.user_category);
		userCategory.setOnClickListener(clickBtn);
		userSex = (TextView)findViewById(R.id.user_sex);
		userSex.setOnClickListener(clickBtn);
		homeTel = (TextView)findViewById(R.id.user_home_tel);
		homeTel.setOnClickListener(clickBtn);
		userEmail = (TextView)findViewById(R.id.user_email);
		userEmail.setOnClickListener(clickBtn);
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				BlogSetActivity.this.finish();
				break;
			case R.id.save_blog:
				saveBlogSetting();
				break;
			case R.id.user_icon:
				setUserIcon();
				break;
			case R.id.user_nick:
				setUserNick();
				break;
			case R.id.user_category:
				setCategory();
				break;
			case R.id.user_sex:
				setSex();
				break;
			case R.id.user_home_tel:
				setHomeTel();
				break;
			case R.id.user_email:
				setEmail();
				break;
			default:
				break;
			}
		}
	};
	int COMM_SHOW_TOAST=11;
	
	/**
	 * Sends the form fields, then separately starts the photo upload; the upload does not wait for
	 * the settings request to finish.
	 */
	private void saveBlogSetting(){
		//保存的数据
		BlogSettingEntity blogMessage = new BlogSettingEntity();
		fill_BlogSettingEntity(blogMessage);
		
		NetTask task = new NetTask(back, new BlogSettingParse(blogMessage), this); 
		if(myProgressDialog == null){
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(task);
		
		task.execute(new String[]{getString(R.string.mainurl4)});
		
		try
		{
			// m_strDestFile stays empty until onActivityResult has moved a prepared photo into
			// place, so without a new photo only the text fields are sent.
			if(!m_strDestFile.equals(""))
			{
				File f = new File(m_strDestFile);
				// The prepared file may have been removed since; a toast is posted through the
				// handler and no upload starts.
				if(f.exists()==false)
				{
					if(m_handler!=null)
					{
						Message msgCurr = m_handler.obtainMessage();
						msgCurr.what=COMM_SHOW_TOAST;
						msgCurr.obj = "未发现文件";
						msgCurr.sendToTarget();
					}
					
					return;
				}
				// The content body is an empty string; the thread posts its result string to
				// m_handler when done.
				ThreadUploadPicture thread = new ThreadUploadPicture(m_strDestFile, "");
				thread.start();
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void updateHeadIcon(){
		if(headIconUrl != null && !headIconUrl.equals("")){
		}
	}
	
	//填充数据
	private void fill_BlogSettingEntity(BlogSettingEntity blogMessage){
		blogMessage.setUserName(userNameView.getText().toString().trim());
		
		String nick = userNick.getText().toString().trim();
		if(nick == null){
			nick = "";
		}
		blogMessage.setNickName(nick);
		
		String categoryName = userCategory.getText().toString().trim();
		if(categoryName == null)
		{
			categoryName = "";
		}
		// The id comes from the displayed name, not from the tag set in the category dialog. With
		// a list entry id "3" named "Sports" and the view showing "Sports", "3" is sent; an
		// unmatched or empty name sends "".
		blogMessage.setCategoryId(category_name_to_id(categoryName));
		blogMessage.setCategoryName(categoryName);
		
		if(userSex.getText() != null)
		{
			blogMessage.setSex(userSex.getText().toString().trim());
		}else {
			blogMessage.setSex("");
		}
		
		String email = userEmail.getText().toString().trim();
		if(email == null){
			email = "";
		}
		blogMessage.setEmail(email);
		
		String tel = homeTel.getText().toString().trim();
		if(tel == null){
			tel = "";
		}
		blogMessage.setHomeTel(tel);
	}
	
	//所有微博分类--名字和id
	private String category_name_to_id(String name){
		// Returns the first entry whose name matches, in list order; an empty name, a null or
		// empty list, or no match all give "".
		if(!name.equals("") && categoryList != null
				&& categoryList.size() > 0){
			for(Category category : categoryList){
				if(category.getCategoryName().equals(name)){
					return category.getCategoryId();
				}
			}
		}
		
		return "";
	}
	
	//上传图标
	private void setUserIcon(){
		// Both choices end in onActivityResult: the positive button uses the camera with
		// REQUEST_CAMERA, the negative one the gallery with REQUEST_PHOTO.
		new AlertDialog.Builder(this)
		.setTitle("上传头像")
		.setPositiveButton("拍照上传",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						takePhoto();
					}
				})
		.setNegativeButton("本地上传",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						invokePhoto();
					}
				})
		.show();
	}
	
	//设置昵称
	private void setUserNick(){
		showDialog(getString(R.string.set_nick), userNick);
	}
	
	//设置分类
	private void setCategory(){
		// Does nothing until the load reply has set categoryList.
		if(categoryList != null) {
			final ListView mListView = (ListView)getLayoutInflater().inflate(R.layout.listview, null);
			final Dialog dlg = new Dialog(this);
			mListView.setAdapter(new BaseAdapter() {

				public View getView(int position, View convertView, ViewGroup parent) {
					
					// Rows are recycled; text, tag and click listener are rebound on every call so
					// a reused row picks the category at its current position.
					if (convertView == null) {
						convertView = (TextView) getLayoutInflater().inflate(R.layout.array_textview, null);
					}
					
					final String idString = categoryList.get(position).getCategoryId();
					final String nameString = categoryList.get(position).getCategoryName();
					
					((TextView) convertView).setText(categoryList.get(position)
							.getCategoryName());
					convertView.setTag(categoryList.get(position).getCategoryId());
					convertView.setClickable(true);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Picking a row sets the text and id tag and closes the dialog; saving
							// later reads only the text.
							userCategory.setText(nameString);
							userCategory.setTag(idString);
							dlg.cancel();
						}
					});
					
					return convertView;
				}
				
				// The adapter reads rows straight from categoryList by position, so these two
				// return placeholders.
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					// Follows the list size at the time each call is made.
					return categoryList.size();
				}
				
			});
			
			dlg.setTitle(getString(R.string.set_category));
			dlg.setContentView(mListView);
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
		}
	}
	
	//设置性别	
	private void setSex(){
		// Positive sets 男, negative sets 女; dismissing the dialog leaves the previous value.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.set_sex))
		.setPositiveButton("男",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						userSex.setText("男");
					}
				})
		.setNegativeButton("女", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						userSex.setText("女");
					}
				}).show();
	}
	
	//设置家庭电话
	private void setHomeTel(){
		showDialog(getString(R.string.set_home_tel), homeTel);
	}
	
	//设置邮箱
	private void setEmail(){
		showDialog(getString(R.string.set_email), userEmail);
	}
	
	//公共弹出框
	private void showDialog(String title, final TextView textView){
		// Shared by the nickname, home phone and email fields; the chosen text goes straight into
		// the given view.
		final EditText edit = new EditText(this);
		edit.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		edit.setSingleLine();
		
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(edit) 
		.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,
							int which) { 
						String setContent = edit.getText().toString().trim();
						// Empty or whitespace-only input leaves the current text as it is, so a
						// field cannot be cleared through this dialog.
						if(!setContent.equals(""))
							textView.setText(setContent);
					} 
				}) 
			.setNegativeButton(R.string.cancel, null)
			.show(); 
	}
	
	//联网结果回调
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// A BlogSettingEntity comes from the load, a LoginResult from the save; null or other
			// types only close the progress dialog.
			if(myBaseEntity != null){
				if(myBaseEntity instanceof BlogSettingEntity){
					BlogSettingEntity blogMessage = (BlogSettingEntity)myBaseEntity;
					handleBlogMessage(blogMessage);
				}else if(myBaseEntity instanceof LoginResult){
					LoginResult blogUpdate = (LoginResult)myBaseEntity;
					handleBlogUpdate(blogUpdate);
				}
			}
			// Runs for every result, including null, so the dialog never stays open after a reply.
			myProgressDialog.closeProgressDialog();
		}
	}; 
	
	//显示图片-回调
	private ImageNetResultInterface inri = new ImageNetResultInterface() {

		public void imageNetResultSuccessInterface(String id, byte[] bmp) {

			Bitmap bitmap = null;
			// 判断是否缓存存在调用
			if ((bmp == null) || (bmp.length <= 0)) {
				return;
			} else {
				bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
			}
			// 显示
			if (bitmap != null)
				if (id.equals("detailimg")) {
					userIcon.setImageBitmap(bitmap);
					Debug.out(ZakiUtil.getCachePath());
				}
		}

		// A failed download leaves the current icon in place.
		public void imageNetResultFailInterface(String[] ids) {

		}
	};
	
	private String localTempImgDir = "portals_package1376/blog";
	/**
	 * The two request codes tell onActivityResult whether a path must be resolved from a gallery
	 * Uri or taken from m_strFilePhoto.
	 */
	private int REQUEST_PHOTO =1;
	private int REQUEST_CAMERA = 2;
	private String localTempImgFileName = "camera_photo.png";
	/**
	 * 调用相机拍照功能
	 */
	private void invokeCamera() {
		String sdStatus = Environment.getExternalStorageState();
		// Without mounted external storage the camera cannot write its output file, so a toast is
		// shown and nothing starts.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG)
					.show();
			return;
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File fimg = new File(Environment.getExternalStorageDirectory() + "/"
					+ localTempImgDir);
			if (!fimg.exists()) {
				// The output directory must exist before the camera app can write into it.
				fimg.mkdirs();
			}
			File f = new File(fimg, localTempImgFileName);
			
			Uri u = Uri.fromFile(f);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, REQUEST_CAMERA);	
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.no_camera_dir), Toast.LENGTH_LONG).show();
		}		
	}
	/**
	 * Camera output path; the camera reply carries no path when EXTRA_OUTPUT is set, so
	 * onActivityResult reads it from here.
	 */
	private String m_strFilePhoto = "";
	private void takePhoto()
	{
		// 清空缓存
		ZakiUtil.clearCachePath();
		// The name is cache dir plus the current millis plus ".jpg", e.g. tag 12345 gives
		// ".../12345.jpg".
		String strTempPath = ZakiUtil.getCachePath();
		
		String strTimeTag = ""+System.currentTimeMillis();
		
		//删除已存在的临时文件
		m_strFilePhoto = strTempPath + strTimeTag + ".jpg";
		try
		{
			File f = new File(m_strFilePhoto);
			if(f.exists())
			{
				// Removing any file already there ensures that what onActivityResult finds is the
				// new photo.
				f.delete();
			}
		}
		catch(Exception e)
		{
			
		}
		
		//启动摄像头拍照，并转存拍出来的照片
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uriPicture = Uri.fromFile(new File(m_strFilePhoto));
		// The camera app writes the full-size picture to this file instead of returning a small
		// bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPicture);
		startActivityForResult(intent, REQUEST_CAMERA);	
	}
	
	/**
	 * 启动图库选取照片
	 */
	private void invokePhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		// Any image provider may answer; its Uri is turned into a file path by getPath.
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intent, REQUEST_PHOTO);
	}
	
	//根据Uri获取图片的文件路径
	public String getPath(Uri uri) {
		String[] projection = {"_data"};
		// managedQuery lets the activity manage the returned cursor's lifecycle.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int nIndex = cursor.getColumnIndex("_data");
		// Only the first row is read; a provider without the column or a row (a documents or
		// cloud one) gives no path.
		if (nIndex < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(nIndex);
	}
	
	/**
	 * m_strNailFile and m_strDestFile are set together only after both files have been moved into
	 * the send directory.
	 */
	private String m_strNailFile = "";
	private String m_strDestFile = "";
	private Bitmap m_bmpNailFile = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or photo changes nothing.
		if (resultCode != Activity.RESULT_OK) // 选取失败
		{
			return;
		} else {
			if (requestCode == REQUEST_PHOTO || requestCode == REQUEST_CAMERA) {
				// Camera results use the stored path; gallery results replace it with the path
				// resolved from the Uri.
				String strTempFile = m_strFilePhoto;
				if(requestCode == REQUEST_PHOTO)
				{
					//获取文件路径
					Uri urlSelectedImage = data.getData();
					if(urlSelectedImage == null)
					{
						return;
					}
					strTempFile = getPath(urlSelectedImage);
				}
				// A null path (provider with no file path) or an empty one (no camera path stored)
				// stops here.
				if ((strTempFile == null)||(strTempFile.equals(""))) 
				{
					return;
				}
				///1.删除原来的临时文件
				///2.生成缩略图
				///3.保存缩略图
				///4.移动临时文件到指定目录
				
				// 删除重名文件
				// 获取缓存目录
				String strTempPath = ZakiUtil.getCachePath();
				
				// One tag names both temporary and both final files, so the pair stays matched,
				// e.g. tag 12345 gives 12345_s.jpg and 12345_n.jpg.
				String strTimeTag = ""+System.currentTimeMillis();
				String strDestFileTemp = strTempPath + strTimeTag + "_s.jpg";
				String strNailFileTemp = strTempPath + strTimeTag + "_n.jpg";
				{
					try
					{
						File f = new File(strDestFileTemp);
						if(f.exists())
						{
							f.delete();
						}
						f = new File(strNailFileTemp);
						if(f.exists())
						{
							f.delete();
						}
					}
					catch(Exception e)
					{
						
					}
				}
				
				// 获取源文件
				{
					try
					{
						File f = new File(strTempFile);
						if(f.exists()==false)
						{
							// A missing source file posts a toast and stops; an exception during
							// the check is swallowed and processing goes on.
							if(m_handler!=null)
							{
								Message msgCurr = m_handler.obtainMessage();
								msgCurr.what=COMM_SHOW_TOAST;
								msgCurr.obj = "文件不存在";
								msgCurr.sendToTarget();
							}
							return;
						}
					}
					catch(Exception e)
					{
						
					}
				}
				
				// --------------- 生成发送文件 ---------------
				try
				{
					Bitmap bitmapSrc = ZakiUtil.getLocalBitmap(strTempFile);
					if(bitmapSrc == null) return;
					
					Bitmap bitmapDst = null;
					int nWidthSrc = bitmapSrc.getWidth();
					// Width is fixed at 440 and height scales by the same factor: a 1760x1320
					// photo scales by 0.25 to 440x330, a 220-wide one by 2.0.
					int nWidthDst = 440;
					
					float fWidthScale = (float) nWidthDst/nWidthSrc;
					
					Matrix matrix = new Matrix();
					matrix.postScale(fWidthScale, fWidthScale);
					bitmapDst = Bitmap.createBitmap(bitmapSrc, 0, 0, nWidthSrc, bitmapSrc.getHeight(), matrix, true);
					
					if(bitmapSrc!=null && !bitmapSrc.isRecycled())
						bitmapSrc.recycle();
					if(bitmapDst == null) return;
					
					try
					{
						File fileDstBmp = new File(strDestFileTemp);
						// 写入缓存目录，作为发送文件。
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileDstBmp));
						// Written at JPEG quality 80 to the temporary send name in the cache
						// directory.
						bitmapDst.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
					}
					catch(Exception e)
					{
						// 写入失败，释放位图
						if(bitmapDst!=null && !bitmapDst.isRecycled())
							bitmapDst.recycle();
						
						// A failed write frees the scaled bitmap and stops, leaving the previous
						// m_strDestFile in place.
						return;
					}
					
					// --------------- 生成缩略图 ---------------
					int nWidthOrg = bitmapDst.getWidth();
					int nHeightOrg = bitmapDst.getHeight();
					int nWidthDest = 66;
					int nHeightDest = (int) (nHeightOrg * ((float) nWidthDest / nWidthOrg));
					// Scales the 440-wide image to 66 wide: 440x330 scales by 0.15 to about 66x49.
					float nScale = (float) nWidthDest / nWidthOrg;
					matrix = new Matrix();
					matrix.postScale(nScale, nScale);
					
					Bitmap bmpDest = null;
					bmpDest = Bitmap.createBitmap(bitmapDst, 0, 0, nWidthOrg, nHeightOrg, matrix, true);
					if (bmpDest == null) 
					{
						if(bitmapDst!=null && !bitmapDst.isRecycled())
							bitmapDst.recycle();
						
						return;
					}
	
					try
					{
						File fileBmp = new File(strNailFileTemp);
						// 写入缓存目录，作为发送文件。
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(fileBmp));
						// The thumbnail is also saved at JPEG quality 80, under the _n name.
						bmpDest.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
					}
					catch(Exception e)
					{
						if(bitmapDst!=null && !bitmapDst.isRecycled())
							bitmapDst.recycle();
						if(bmpDest!=null && !bmpDest.isRecycled())
							bmpDest.recycle();
						
						return;
					}
					if(bmpDest!=null && !bmpDest.isRecycled())
						bmpDest.recycle();
					
					//---------------发送文件，替换成带时间戳的文件名---------------
					String strDestFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag + "_s.jpg";
					String strNailFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag + "_n.jpg";
					{
						// 重命名新缓存文件为发送文件。
						File f = new File(strDestFileTemp);
						if(f.exists())
						{
							// File.renameTo can fail, for example across file systems; any failure
							// stops before the stored paths change.
							if(f.renameTo(new File(strDestFile))==false)
							{
								return;
							}
						}
						else
						{
							return;
						}
					}
					{
						// 重命名新缓存文件为发送文件。
						File f = new File(strNailFileTemp);
						if(f.exists())
						{
							if(f.renameTo(new File(strNailFile))==false)
							{
								return;
							}
						}
						else
						{
							return;
						}
					}
					// Reached only when both moves succeeded, so a failed attempt keeps the
					// earlier photo for saving.
					m_strDestFile = strDestFile;
					m_strNailFile = strNailFile;
					// 将缩略图显示到头像上
					m_bmpNailFile = ZakiUtil.getLocalBitmap(m_strNailFile);
					if (m_bmpNailFile != null) 
					{
						userIcon.setImageBitmap(m_bmpNailFile);
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}
	}	
	
	// 获取用户信息
	private void handleBlogMessage(BlogSettingEntity blogMessage){
		//头像
		headIconUrl = blogMessage.getHeadUrl();
		// The head URL may be a local path or a remote address; setImg chooses between them.
		setImg(headIconUrl);
		
		//名字
		String userName = blogMessage.getUserName();
		if(userName != null)
			userNameView.setText(userName);
		//昵称
		String nickName = blogMessage.getNickName();
		if(nickName != null){
			userNick.setText(nickName);
		}
		//分类
		categoryList = blogMessage.getBlogCateList();
		// The reply gives the selected category as an id; the view shows its name.
		String categoryName = getDefaultCateName(blogMessage);
		userCategory.setText(categoryName);
		//性别
		String sex = blogMessage.getSex();
		userSex.setText(sex);
		//邮箱
		String email = blogMessage.getEmail();
		if(email != null){
			userEmail.setText(email);
		}
		//电话
		String tel = blogMessage.getHomeTel();
		if(tel != null){
			homeTel.setText(tel);
		}
	}
	//获得选中的分类
	private String getDefaultCateName(BlogSettingEntity blogMessage){
		String cateName = null;
		
		// With selected "3" and a list entry id "3" named "Sports", "Sports" is returned; no
		// selection or no match gives "".
		if(categoryList != null && blogMessage.getSelected() != null
				&& !blogMessage.getSelected().equals("")){
			for(int i = 0; i < categoryList.size(); ++i){
				if(blogMessage.getSelected().equals(categoryList.get(i).getCategoryId())){
					cateName = categoryList.get(i).getCategoryName();
					return cateName;
				}
			}
		}
		return "";
	}

	//------------------头像公共方法--------------------
	//设置头像。首先从本地获取，如果没有再联网获得
	private void setImg(String headUrl){
		//判断是否本地
		File f = new File(headUrl);
		// An existing local file is decoded directly; anything else is treated as a URL and
		// fetched.
		if (f.exists()) {
			Bitmap bitmap = Constants.getLoacalBitmap(headUrl);
			if (bitmap != null)
				userIcon.setImageBitmap(bitmap);
		} else {
			// 为控件设置数据
			String[][] urls = new String[1][2];
			urls[0][1] = headUrl;
			urls[0][0] = "detailimg";
			ImageNetConnection inc = new ImageNetConnection(urls,
					inri, this, false);
			inc.execute();
		}
		
	}

	//修改之后
	private void handleBlogUpdate(LoginResult blogUpdate){
		// Shows the server's message for the save request.
		Toast.makeText(this, blogUpdate.getMsg(), Toast.LENGTH_SHORT).show();
	}
	
	private Handler m_handler = null;
	private void createHandler()
	{
		// Built on the main thread in onCreate, so messages sent from the upload thread are
		// handled on the UI thread where toasts can be shown.
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Only messages with this what value and a non-empty string show a toast; all
				// others are ignored.
				if(msg.what==COMM_SHOW_TOAST)
				{
					String strContent = (String)msg.obj;
					if((strContent!=null)&&(!strContent.equals("")))
					{
						Toast.makeText(BlogSetActivity.this, strContent, Toast.LENGTH_SHORT).show();			
					}
				}
			}
		};
	}
	
	private void removeHandler()
	{
		
	}
	
	/**
	 * Runs one multipart upload off the UI thread and posts the server's reply text, or an error
	 * or cancel string, to m_handler.
	 */
	public class ThreadUploadPicture extends Thread
	{
		private String m_strUploadFile = "";
		private String m_strContentBody = "";
		private boolean m_bEndFlag = false;
		public ThreadUploadPicture(String strUploadFile, String strContentBody)
		{
			m_strUploadFile = strUploadFile;
			m_strContentBody = strContentBody;
		}
		
		/**
		 * The flag is checked before each file chunk is written and each reply line is read; once
		 * it is set, the streams are closed and a cancel string is returned.
		 */
		public void setStop(boolean bEndFlag)
		{
			m_bEndFlag = bEndFlag;
		}
		
		@Override
		public void run()
		{
			String strRet = uploadPhoto();
			
			if(m_handler!=null)
			{
				Message msg = m_handler.obtainMessage();
				msg.what = 1;
				msg.obj = strRet;
				msg.sendToTarget();
			}
		}
		
		// 建立连接
		public String uploadPhoto()
		{
			File f = new File(m_strUploadFile);
			if(f.exists()==false)
			{
				// A missing file returns a message without opening a connection.
				return "未发现图片";
			}
			String strContent = "";
			String strHeader = "--";
			String strBoundary = "*****pushmessage.example****";
			HttpURLConnection conn = null;
			try
			{
				// The query parameters come from Constants values plus a fixed mode of 11.3.
				String strUrl = getString(R.string.mainurl5) + "?"
						+ "userId=" + Constants.mobileNumber
						+ "&appId=" + Constants.app_id
						+ "&infoId=" + Constants.info_id
						+ "&mode=11.3"
						+"&portalId="+Constants.companyId;
				URL url = new URL(strUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				//Post请求不能使用缓存
				//设定请求的方法为"POST"，默认是GET 
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + strBoundary);
				
				//往服务器端写内容
				//使用OutputStream向服务器端写内容
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				// Each part starts with "--" plus the boundary and CRLF, then its headers, a blank
				// line, the body and CRLF; the first part carries the content_body text.
				dos.writeBytes(strHeader + strBoundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"content_body\"\r\n");
				dos.writeBytes("\r\n");
				dos.write(m_strContentBody.getBytes("UTF-8"));
				dos.writeBytes("\r\n");
				
				dos.writeBytes(strHeader + strBoundary + "\r\n");
				// The second part carries the file under the field name pushmessage with a fixed
				// file name.
				dos.writeBytes("Content-Disposition: form-data; name=\"pushmessage\"; filename=\"temppicture.jpg\"\r\n");
				dos.writeBytes("Content-Type: application/octet-stream\r\n");
				dos.writeBytes("\r\n");
				
				// 读取文件
				int maxBufferSize = 1024 * 4; 
				FileInputStream fis = new FileInputStream(new File(m_strUploadFile));
				// Chunks are at most 4 KB: a 10000-byte file is read as 4096, 4096 and 1808 bytes,
				// then available gives 0, the read returns 0 and the loop ends.
				int bufferSize = Math.min(fis.available(), maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fis.read(buffer, 0, bufferSize);
				if(m_bEndFlag == true)
				{
					fis.close();
					dos.close();
					Debug.out("取消发送图片");
					return "取消发送图片";
				}
				while (bytesRead > 0) 
				{ 
					if(m_bEndFlag == true)
					{
						fis.close();
						dos.close();
						return "取消发送图片";
					}
					
					dos.write(buffer, 0, bufferSize); 
					bufferSize =  Math.min(fis.available(), maxBufferSize);
					bytesRead = fis.read(buffer, 0, bufferSize);
				} 
				// 写结尾
				dos.writeBytes("\r\n");
				// The closing delimiter is the boundary wrapped in "--" on both sides.
				dos.writeBytes(strHeader + strBoundary + strHeader + "\r\n");
				fis.close();
				//写缓冲区，关闭OutputStream
				dos.flush();
				dos.close();
				Debug.out("发送图片完成");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Debug.out("发送图片出错");
				// Any failure while connecting or writing ends the upload with this message.
				return "发送图片出错";
			}
			
			//获取服务器端的反映
			try
			{
				DataInputStream inStream;
				// Reading the reply completes the request; each line is appended with no
				// separator.
				inStream = new DataInputStream(conn.getInputStream());
				//存放服务器端返回的消息及字符串
				String str;
				while ((str = inStream.readLine()) != null) 
				{ 
					if(m_bEndFlag)
					{
						inStream.close();
						return "取消发送图片";
					}
					strContent += str;					
				}
				//关闭InputSteam
				inStream.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				Debug.out("发送图片出错");
				return "发送图片出错";
			}
			
			Debug.out(strContent);
			// The joined reply text goes back to run, which posts it to the handler.
			return strContent;
		}
	}
}
