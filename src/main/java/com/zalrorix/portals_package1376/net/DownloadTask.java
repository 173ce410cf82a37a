/*
 * Downloads data in the background for an AsyncTask, either saving a NewsPage's images and files
 * to local storage and rewriting its URLs, or fetching raw bytes for a BaseEntity or a plain URL
 * string. doInBackground handles each parameter in order and wraps fetched bytes in entities sent
 * through publishProgress. onProgressUpdate then decodes them on the UI thread into a Bitmap or a
 * parsed Serializable for the callback. onPostExecute calls onEnd on that same callback.
 * setDownloadInterface must run before execute, because checkNet and the resource lookups
 * dereference the stored Context.
 */
package com.zalrorix.portals_package1376.net;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.entity.news.NewsListItem;
import com.zalrorix.portals_package1376.entity.news.NewsPage;
import com.zalrorix.portals_package1376.entity.outline.File4Down;
import com.zalrorix.portals_package1376.net.entity.BaseEntity;
import com.zalrorix.portals_package1376.net.entity.BitmapEntity;
import com.zalrorix.portals_package1376.net.entity.FileEntity;
import com.zalrorix.portals_package1376.net.entity.SerializeEntity;
import com.zalrorix.portals_package1376.net.interfaces.DownLoadFile;
import com.zalrorix.portals_package1376.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package1376.net.interfaces.DownLoadSerialize;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Held as Object and dispatched with instanceof; its type decides how doInBackground wraps
	 * results and which onUpload and onEnd overloads get called.
	 */
	private Object upLoadInterface = null;
	private Context mContext = null;
	/**
	 * checkNet rewrites this before every network request, and it is read right after; until then
	 * it is empty, so no cmwap branch is taken.
	 */
	private String NetStyle = "";
	private final String NETSTYLE_ERROR = "error";
	private final String NETSTYLE_NORMAL = "normal";
	private final String NETSTYLE_CMWAP = "cmwap";
	private String cmwap = "10.0.0.172";
	private final int HTTP_HEAD_LENGTH = "http://".length();
	private final String HTTP_HEAD = "http://";

	/**
	 * Runs on the UI thread once per publishProgress call; entities whose bytes are null are
	 * dropped without any callback.
	 */
	protected void onProgressUpdate(Object... params) {
		synchronized (this) {
			if (params[0] instanceof BaseEntity) {
				BaseEntity entity = (BaseEntity) params[0];
				byte[] bytes = entity.getBytes();
				if (bytes == null) {
					return;
				}
				if (entity instanceof BitmapEntity) {
					BitmapEntity bitmapEntity = ((BitmapEntity) entity);
					((DownLoadImage) upLoadInterface).onUpload(
							bitmapEntity.getUuid(), bitmapEntity.getTag(),
							BitmapFactory.decodeByteArray(bytes, 0,
									bytes.length));
				} else if (entity instanceof SerializeEntity) {
					SerializeEntity serializeEntity = ((SerializeEntity) entity);
					Serializable object = null;
					// Bytes are decoded as UTF-8 and given to the entity's parser; if decoding
					// throws, object stays null and the callback still receives that null.
					try {
						object = serializeEntity.getParse().parse(
								new String(serializeEntity.getBytes(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					((DownLoadSerialize) upLoadInterface).onUpload(
							serializeEntity.getUuid(), serializeEntity.getTag(),
							object);
				} else if (entity instanceof FileEntity) {
					FileEntity fileEntity = ((FileEntity) entity);
					
				}
			}
		}
		super.onProgressUpdate(params);
	}

	public void setDownloadInterface(Object upLoadInterface, Context mContext) {
		this.upLoadInterface = upLoadInterface;
		this.mContext = mContext;
	}

	/**
	 * The active network counts as cmwap only when its lowercased type name contains "mobile" and
	 * its extra info contains "cmwap". For example, type "MOBILE" with extra info "cmwap" gives
	 * cmwap, while no active or available network gives error.
	 */
	private void checkNet() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(mContext.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = connMgr.getActiveNetworkInfo();
		if (netWrokInfo == null || !netWrokInfo.isAvailable()) {
			NetStyle = NETSTYLE_ERROR;
		} else {
			if (netWrokInfo != null && netWrokInfo.isAvailable()) {
				if (netWrokInfo.getTypeName().toLowerCase().indexOf("mobile") != -1
						&& netWrokInfo.getExtraInfo() != null
						&& netWrokInfo.getExtraInfo().indexOf("cmwap") != -1)
					NetStyle = NETSTYLE_CMWAP;
				else {
					NetStyle = NETSTYLE_NORMAL;
				}

			}
		}

	}

	/**
	 * Only the file callback receives the result, which is the first parameter given to execute,
	 * or null when none were given.
	 */
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(upLoadInterface instanceof DownLoadSerialize){
			((DownLoadSerialize) upLoadInterface).onEnd();
		}else if(upLoadInterface instanceof DownLoadFile){
			((DownLoadFile) upLoadInterface).onEnd(result);
		}else if(upLoadInterface instanceof DownLoadImage){
			((DownLoadImage) upLoadInterface).onEnd();
		}
		
	}

	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<byte []> datas = new ArrayList<byte []>(params.length);
		for (int i = 0; i < params.length; i++) {
			byte[] bytes = null;
			// 本地处理
			Object o = params[i];
			if(o instanceof NewsPage){
				NewsPage page = (NewsPage) o;
				// The headline image and page-level files are handled inside the per-item loop, so
				// they are fetched once per item, and nothing is fetched for a page with no items.
				for(int index=0;index<page.getNewsListItems().size();index++){
					String head_imgUrl = page.getHeadline_img_url();
					if (head_imgUrl != null&&!"".equals(head_imgUrl)) {
						bytes = net(head_imgUrl);
						String imageName = head_imgUrl.substring(head_imgUrl.lastIndexOf('/'), head_imgUrl.length());
						// Paths with a ".." segment are not saved and the page keeps its remote
						// URL.
						if (isInsideFolder("news"+imageName)) {
							String fileName = FileManager.saveFile("news"+imageName,bytes);
							page.setHeadline_img_url("file://" + fileName);
						}
						
						for(File4Down file:page.getFileList()){
							String savePath = "news"+"/"+file.getFileName();
							if (!isInsideFolder(savePath)) {
								continue;
							}
							bytes = net(file.getUrl());
							// Only a file whose isIndex is "yes" has its saved path recorded,
							// behind the provider prefix, as the page's headline URL; the other
							// files are just written.
							if("yes".equals(file.getIsIndex())){
								String urlName = FileManager.saveFile(savePath,bytes);
								page.setHeadline_url("content://com.android.htmlfileprovider"+urlName);
							}else{
								FileManager.saveFile(savePath,bytes);
							}
						}
					}
					
					NewsListItem item = page.getNewsListItems().get(index);
					if(item.getImg_url() != null&&!"".equals(item.getImg_url())){
						bytes = net(item.getImg_url());
						String imageUrl = item.getImg_url();
						String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'), imageUrl.length());
						// Item images go into a folder named after the item id, so id 5 with
						// "/p.png" becomes "news/5/p.png".
						String imagePath = "news"+"/"+item.id+imageName;
						if (isInsideFolder(imagePath)) {
							String fileName = FileManager.saveFile(imagePath,bytes);
							item.setImg_url("file://"+fileName);
						}
					}
					
					for(File4Down file:item.getFileList()){
						String savePath = "news"+"/"+item.id+"/"+file.getFileName();
						if (!isInsideFolder(savePath)) {
							continue;
						}
						bytes = net(file.getUrl());
						if("yes".equals(file.getIsIndex())){
							String fileName = FileManager.saveFile(savePath,bytes);
							item.setUrl("content://com.android.htmlfileprovider"+fileName);
						}else{
							FileManager.saveFile(savePath,bytes);
						}
					}
				}
				
				
			}else if (o instanceof BaseEntity) {
				// service端处理
				switch (((BaseEntity) params[i]).getFormMethod()) {
				case 0:
					bytes = net(((BaseEntity) params[i]).getUrl());
					break;
				case 1:
					bytes = net((BaseEntity) params[i]);
					break;
				default:
					break;
				}

			} else {
				// 网络图片
				bytes = net((String) params[i]);

			}
			// Adds one slot per parameter, null for failures included, so list positions match
			// parameter positions.
			datas.add(i, bytes);
			// With an image callback, a String parameter gets a new BitmapEntity with uuid i,
			// while a BitmapEntity keeps a non-zero uuid. A serialize callback needs a
			// SerializeEntity parameter and always overwrites its uuid with i.
			if (bytes != null && upLoadInterface != null) {
				if (upLoadInterface instanceof DownLoadImage) {
					if (params[i] instanceof String) {
						publishProgress(new BitmapEntity(i, null, bytes));
					} else {
						BitmapEntity bitmapEntity = ((BitmapEntity) params[i]);
						if (bitmapEntity.getUuid() == 0) {
							bitmapEntity.setUuid(i);
						}
						bitmapEntity.setBytes(bytes);
						publishProgress(bitmapEntity);
					}
				} else if (upLoadInterface instanceof DownLoadSerialize) {
					SerializeEntity serializeEntity = (SerializeEntity) params[i];
					serializeEntity.setUuid(i);
					serializeEntity.setBytes(bytes);
					publishProgress(serializeEntity);
				}

			}
		}
		return params.length > 0 ? params[0] : null;
	}

	/**
	 * Splits on forward or back slashes and rejects null or any segment exactly "..":
	 * "news/a/../b" is false, while "news/..a" is true.
	 */
	private static boolean isInsideFolder(String relativePath) {
		if (relativePath == null) {
			return false;
		}
		for (String part : relativePath.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The entity's URL is not used: the POST goes to a URL built from string resources, with the
	 * cmwap resource as host in cmwap mode. The entity must be a SerializeEntity because of the
	 * cast below. Any exception returns null.
	 */
	private byte[] net(BaseEntity entity) {
		checkNet();
		String requestUrl;
		if (NetStyle.equals(NETSTYLE_CMWAP)) {
			requestUrl = HTTP_HEAD + mContext.getResources().getString(R.string.cmwap) + mContext.getResources().getString(R.string.mainurl2);
		} else {
			requestUrl = HTTP_HEAD + mContext.getResources().getString(R.string.mainurl1) + mContext.getResources().getString(R.string.mainurl2);
		}

		
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/html");
			// Connect and read each time out after 60 000 ms, one minute.
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.connect();
			BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8"));

			output.write(((SerializeEntity) entity).getParse().getXML());

			output.flush();
			output.close();
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] ch = new byte[256];
			int len;
			// Reads the whole response body in 256-byte chunks until end of stream.
			while ((len = input.read(ch)) >= 0) {
				buf.write(ch, 0, len);
			}

			byte[] response = buf.toByteArray();
			buf.close();
			input.close();
			return response;

		} catch (MalformedURLException | ProtocolException
				| UnsupportedEncodingException e) {

		} catch (IOException e) {

		}

		return null;
	}

	private byte[] net(String url) {
		String sUrl = url;
		String head = HTTP_HEAD;
		if(sUrl != null&&!"".equals(sUrl)){
			if(sUrl!=null&&sUrl.length()>HTTP_HEAD_LENGTH&&HTTP_HEAD.equals(sUrl.substring(0,HTTP_HEAD_LENGTH))){
				sUrl = sUrl.substring(HTTP_HEAD_LENGTH,sUrl.length());
			}else if(sUrl.startsWith("https://")){
				head = "https://";
				sUrl = sUrl.substring(head.length());
			}
			
			int poisition = sUrl.indexOf("/");
			if(poisition == -1){
				poisition = sUrl.length();
			}
			String mainURL = sUrl.substring(0,poisition);
			String subURL = sUrl.substring(poisition,sUrl.length());
			
			BufferedWriter output = null;
			InputStream input = null;
			ByteArrayOutputStream buf = null;
			byte[] response = null;
			if(sUrl==null){
				return null;
			}
			try {
				if("file://null".equals(sUrl)){
					
				}else if(sUrl!=null&&!"".equals(sUrl)&&sUrl.contains("file:///")){
					File file = new File(sUrl.subSequence(7, sUrl.length()).toString());
					FileInputStream inStream = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					response = outStream.toByteArray();
					outStream.close();
					inStream.close();
				}else{
					checkNet();
					String requestUrl;
					// In cmwap mode the request goes to the host in the cmwap field with the
					// original path, and the real host is sent in the X-Online-Host header.
					if (NetStyle.equals(NETSTYLE_CMWAP)) {
						// cmwap 走代理，真实主机放在 X-Online-Host 头里
						requestUrl = HTTP_HEAD + cmwap + subURL;
					} else {
						// In every other mode, the error mode included, the request goes straight
						// to the parsed scheme, host and path.
						requestUrl = head + mainURL + subURL; 
					}
					URL url2 = new URL(requestUrl);
					HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
					if (NetStyle.equals(NETSTYLE_CMWAP)) {
						conn.setRequestProperty("X-Online-Host", mainURL);
					}
					conn.setDoInput(true);
					conn.connect();
					input = conn.getInputStream();
					
					buf = new ByteArrayOutputStream();
					byte[] ch = new byte[256];
					int len;
					while ((len = input.read(ch)) >= 0) {
						buf.write(ch, 0, len);
					}
					
					response = buf.toByteArray();
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes whichever streams were opened; because response is assigned only after a
				// full read, any exception above leaves it null.
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return response;
		}
		return null;
	}
}
