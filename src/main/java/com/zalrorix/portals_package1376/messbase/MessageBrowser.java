package com.zalrorix.portals_package1376.messbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.messbase.message.DatabaseManager;
import com.zalrorix.portals_package1376.messbase.message.contact.MessageInfo;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MessageBrowser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.isReadMsg = true;
		MessageManager.messages.clear();
		setContentView(R.layout.messagebrowser);
		fileManager = new FileManager(getString(R.string.portalphoto)
				+ File.separator + getString(R.string.messagesmall));
		imgCache = new HashMap<String, SoftReference<Bitmap>>();
		dbManager = new DatabaseManager(this);
		msgInfoList = dbManager.getListMsg(0, 0);
		InitView();
	}

	// 文件夹路径
	private FileManager fileManager = null;
	private final String Http = "http//";

	private String parserUrl(String initUrl) {
		if (initUrl.indexOf(Http) != -1) {
			String[] temp = initUrl.split(Http);
			initUrl = "http://" + temp[1];
		}
		return initUrl;
	}

	private DatabaseManager dbManager = null;
	private Vector<MessageInfo> msgInfoList = null;

	private void InitView() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msgListView = (ListView) findViewById(R.id.list_view);
		adapter = new ListViewAdapter();
		msgListView.setAdapter(adapter);
		msgListView.setOnItemClickListener(clickItem);
		msgListView.setOnItemLongClickListener(longClickItem);
	}

	private void showDeleteDialog(String str, final int index) {
		String message = this.getString(R.string.isdeletestr) + " " + str;
		new AlertDialog.Builder(this).setTitle(R.string.dialogtip)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dbManager.delete(Integer.parseInt(msgInfoList.get(index).getId()));
						msgInfoList.remove(index);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (msgInfoList.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(MessageBrowser.this, MessageBrowserInfo.class);
				intent.putExtra("time", msgInfoList.get(position).getDatetime());
				intent.putExtra("picurl", msgInfoList.get(position).getImgUrl());
				intent.putExtra("content", msgInfoList.get(position).getContent());
				startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemLongClickListener longClickItem = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (msgInfoList.size() > 0) {
				showDeleteDialog(msgInfoList.get(position).getContent(),
						position);
			}
			return true;
		}
	};

	private class ListViewAdapter extends BaseAdapter {
		MultiNetConnection multiDown = null; // 多任务下载
		List<NetTask> netTasks = null;

		public ListViewAdapter() {
			netTasks = new ArrayList<NetTask>(3);
			multiDown = new MultiNetConnection(multiImgBack, netTasks,
					MessageBrowser.this);
		}

		@Override
		public int getCount() {
			return msgInfoList != null && msgInfoList.size() > 0 ? msgInfoList
					.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.messagebrowser_item, null);
			}
			MessageInfo messageInfo = msgInfoList.get(position);
			((TextView) convertView.findViewById(R.id.content))
					.setText(messageInfo.getContent());
			((TextView) convertView.findViewById(R.id.time))
					.setText(messageInfo.getDatetime());
			String pic = messageInfo.getImgUrl();
			if (pic != null && pic.trim().length() > 0) {
				pic = parserUrl(pic);
				final String fileName = fileManager.getFileName(pic);
				// 判断是否已经存在这个文件
				if (fileManager.isFileExist(fileName)) {
					if (imgCache != null && imgCache.get(fileName) != null && imgCache
							.get(fileName).get() != null) {
							Bitmap bm = imgCache.get(fileName).get();
						((ImageView) convertView.findViewById(R.id.msgImg))
								.setImageBitmap(bm);
						((ImageView) convertView.findViewById(R.id.msgImg))
								.setVisibility(View.VISIBLE);
					} else {
						LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
						localTask.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
									@Override
									public void localTaskLoadImageFromSDCardInterface(
											Bitmap b) {
										SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(b);
										imgCache.put(fileName, softRef);
										adapter.notifyDataSetChanged();
									}
								});
						String path = fileManager.getDirPath() + File.separator + fileName;
						localTask.execute(path);
					}

				} else {
					((ImageView) convertView.findViewById(R.id.msgImg))
							.setImageResource(R.drawable.newsicon);
					
					if (!listImageUrlCache.containsValue(pic)) {
						listImageUrlCache.put(position, pic);
						NewsImageBack netTask = new NewsImageBack(fileName,
								pic, null, fileManager);
						netTasks.add(netTask);
						if (multiDown.getStatus().equals(AsyncTask.Status.PENDING)) {
							multiDown.execute("");
						} else if (multiDown.getStatus().equals(AsyncTask.Status.FINISHED)) {
							netTasks.clear();
							netTasks.add(netTask);
							multiDown = new MultiNetConnection(multiImgBack, netTasks,
											MessageBrowser.this);
							multiDown.execute("");
						}
					}

				}
			} else {
				((ImageView) convertView.findViewById(R.id.msgImg)).setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// 图片缓存
	private HashMap<String, SoftReference<Bitmap>> imgCache = null;
	private ListView msgListView = null;
	private ListViewAdapter adapter = null;
	// 获取图片的缓存(防止多次重新获得)
	private Map<Integer, String> listImageUrlCache = new HashMap<Integer, String>();

	// 多线程下载图片的回调
	private MultiNetResultInterface multiImgBack = new MultiNetResultInterface() {
		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			if(successTask != null) {
				String fileName = (String)successTask.getTag();
				Bitmap bm = (Bitmap)successTask.getResult();
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bm);
				if(imgCache != null) {
					imgCache.put(fileName, softRef);
				}
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getString(R.string.deleteall));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		dbManager.deleteAll();
		msgInfoList.clear();
		adapter.notifyDataSetChanged();
		return true;
	}
	
}
