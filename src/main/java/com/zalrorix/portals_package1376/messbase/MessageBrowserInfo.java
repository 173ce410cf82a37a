package com.zalrorix.portals_package1376.messbase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MessageBrowserInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagebrowser_info);
		time = getIntent().getStringExtra("time");
		picUrl = getIntent().getStringExtra("picurl");
		content = getIntent().getStringExtra("content");
		fileManager = new FileManager(getString(R.string.portalphoto)
				+ File.separator + getString(R.string.messagebig));
		InitView();
	}

	private String time;
	private String picUrl;
	private String content;
	
	// 文件夹路径
	private FileManager fileManager = null;
	private final String Http = "http//";

	private void InitView() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView timeView = (TextView) findViewById(R.id.time);
		timeView.setText(time);
		imgView = (ImageView) findViewById(R.id.img);
		if (picUrl != null && picUrl.trim().length() > 0) {
			picUrl = parserUrl(picUrl);
			if (picUrl.contains("small")) {
				picUrl = picUrl.replace("small", "original");
			}
			String fileName = fileManager.getFileName(picUrl);
			if (!fileManager.isFileExist(fileName)) {
				downLoad_img(picUrl, fileName);
			} else {
				try {
					Bitmap bitmap = fileManager.loadFile(fileName, false);
					imgView.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			imgView.setVisibility(View.GONE);
		}

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(content);
	}
	
	// 取到的图片
	private ImageView imgView = null;
	private MultiNetResultInterface multiBack = new MultiNetResultInterface() {
		
		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			if(successTask != null) {
				Bitmap bm = (Bitmap)successTask.getResult();
				if(bm != null && imgView != null) {
					imgView.setImageBitmap(bm);
				}
			}
		}
		
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {
		}
	};

	private String parserUrl(String initUrl) {
		if (initUrl.indexOf(Http) != -1) {
			String[] temp = initUrl.split(Http);
			initUrl = "http://" + temp[1];
		}
		return initUrl;
	}

	private void downLoad_img(String picUrl, String filename) {
		List<NetTask> netTasks = new ArrayList<NetTask>(1);
		NewsImageBack netTask = new NewsImageBack(filename, picUrl, null, fileManager);
		netTasks.add(netTask);
		MultiNetConnection multiDown = new MultiNetConnection(multiBack,
				netTasks, this);
		multiDown.execute("");
	}
}
