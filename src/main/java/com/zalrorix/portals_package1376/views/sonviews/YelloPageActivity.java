/*
 * Shows one enterprise from a serialized EnterpriseIntro extra: its name, category, address,
 * phone, and a logo cached on disk through FileManager. onCreate makes the progress dialog, binds
 * and fills the views, then opens DbProvider. It sets the collect button's label by whether a
 * matching record is stored, and that step needs both the entity and db, so it comes last. The
 * bottom buttons open YelloPageActivitySon with a "what" code: 0 for the intro text directly, or 1
 * or 2 after a request whose reply type picks the code. Collect toggles the stored record, and
 * share sends text through the system chooser.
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
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.channel.ChannelList;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser2_10;
import com.zalrorix.portals_package1376.parse.yellow1_8.ProductListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_8.YellowParse1_8;
import com.zalrorix.portals_package1376.utils.FileManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 黄页企业
 * 
 */
public class YelloPageActivity extends Activity {

	private TextView companyName, addressView;

	private ImageView enterImg;
	
	private TextView categoryView;
	
	private TextView telView;
	
	/**
	 * 企业介绍
	 */
	private String yellowIntroStr;
	
	/**
	 * 企业ID
	 */
	private String enterpriseId;
	
	private View btnIntro;
	
	private View btnProduct;
	
	private View btnShare;
	
	/**
	 * Both are sent unchanged with every product request; neither field is changed anywhere in
	 * this class.
	 */
	private String pageNum = "1";
	private String count = "";
	
	private FileManager fileManager=new FileManager("portals_package1376/enterprise");
	
	private DbProvider<EnterpriseIntro> db;
	
	private MyProgressDialog myProgressDialog;
	
	private EnterpriseIntro mEnterpriseIntro;
	
	private Button btnBack,btnCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellowpage_detail);
		// Created first because the product and category requests started from the bottom buttons
		// show and close it.
		myProgressDialog = new MyProgressDialog(this,
				getString(R.string.loading));
		initButton();
		initTopView();
		initData();
		if(db == null){
			db = new DbProvider<EnterpriseIntro>(
					this,
					EnterpriseIntro.class);
		}
		initCollection();
	}

	private void initTopView(){
		companyName = (TextView) findViewById(R.id.companyName);
		enterImg = (ImageView) findViewById(R.id.img);
		categoryView = (TextView) findViewById(R.id.categroy);
		telView = (TextView) findViewById(R.id.tel);		
		addressView = (TextView) findViewById(R.id.address);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Any exception, such as one from a null field, is printed, and the later fields stay
		// unset. enterpriseId is assigned last, so it stays null in that case.
		try {
			mEnterpriseIntro = (EnterpriseIntro) getIntent()
					.getSerializableExtra("enterpriseIntro");
			if (mEnterpriseIntro != null) {
				companyName.setText(mEnterpriseIntro.getEnterpriseName());
				categoryView.setText(mEnterpriseIntro.getCategory());
				addressView.setText(mEnterpriseIntro.getAddress());
				addressView.setOnClickListener(clickAddress);
				yellowIntroStr = mEnterpriseIntro.getContent();				
				telView.setText(mEnterpriseIntro.getTelephone());
				telView.setOnClickListener(clickTel);
				// An empty image URL skips the logo entirely.
				if (!mEnterpriseIntro.getImgUrl().equals("")) {
					netWork_downImg(mEnterpriseIntro.getImgUrl());

				}
				enterpriseId = mEnterpriseIntro.getEnterpriseId();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void netWork_downImg(String url) {
		// The cache file name comes from the URL. The logo is downloaded only when that file is
		// missing; otherwise it is loaded from disk at once.
		String fileName=fileManager.getFileName(url);
		if (url != null && !url.equals("")&&!fileManager.isFileExist(fileName)) {
			List<NetTask> netTasks = new ArrayList<NetTask>(1);
			MultiNetConnection multiDown = new MultiNetConnection(multiBack,netTasks, this);
			// The task is given the FileManager, and its result comes back through multiBack as
			// the Bitmap shown in enterImg.
			NewsImageBack netTask = new NewsImageBack(fileName, url, null,fileManager);
			netTasks.add(netTask);
			multiDown.execute("");
		}else if (fileManager.isFileExist(fileName)) {
			try {
				Bitmap bm = fileManager.loadFile(fileName, false);
				if (enterImg != null && bm != null) {
					enterImg.setImageBitmap(bm);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private MultiNetResultInterface multiBack = new MultiNetResultInterface() {

		public void NetResultSuccessInterface(NetTask successTask) {
			if (successTask != null) {
				Bitmap bm = (Bitmap) successTask.getResult();				
				if (enterImg != null && bm != null) {
					enterImg.setImageBitmap(bm);
				}
			}
		}

		// Failed downloads are ignored, and the image view stays as the layout left it.
		public void NetResultOverInterface(List<NetTask> failTask) {
		}
	};
	
	private void initButton(){
		// The bottom buttons and back all share clickBottom, which switches on the view id.
		btnIntro = (TextView) findViewById(R.id.company_intro_button);
		btnIntro.setOnClickListener(clickBottom);
		btnProduct = (TextView) findViewById(R.id.company_project_button);
		btnProduct.setOnClickListener(clickBottom);
		btnShare = (TextView) findViewById(R.id.company_share_button);
		btnShare.setOnClickListener(clickBottom);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(clickBottom);	
	}
	
	private void initCollection(){
		btnCollection = (Button) findViewById(R.id.collection);
		btnCollection.setOnClickListener(clickBottom);
		if(mEnterpriseIntro!=null && db!= null){
			// Any stored record matching this entity counts as collected and switches the label;
			// otherwise the layout's label stays.
			List<EnterpriseIntro> storedList = db.findAllByExample(mEnterpriseIntro);
			int i = storedList.size();
			if(i>0){
				btnCollection.setText(getString(R.string.collectionedstr));
			}
		}
	}
	
	private View.OnClickListener clickTel = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(telView != null){
				// The number is read back from the shown text and trimmed. ACTION_DIAL opens the
				// dialer with it filled in and places no call.
				String telNum = telView.getText().toString().trim();
				if(telNum!=null && !"".equals(telNum)){
					Uri uri = Uri.parse("tel:"+telNum);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					YelloPageActivity.this.startActivity(it);
				}
			}			
		}
	};
	
	private View.OnClickListener clickAddress = new View.OnClickListener() {
		
		public void onClick(View v) {	
			Intent intent=new Intent(YelloPageActivity.this,CompanyMapActivity.class);
			// The whole entity is passed to the map screen under the same extra key used to open
			// this activity.
			intent.putExtra("enterpriseIntro", mEnterpriseIntro);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener clickBottom = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				YelloPageActivity.this.finish();
				break;
			case R.id.collection:
				collectToDB();
				break;
			case R.id.company_intro_button:
				switchToIntroView();
				break;
			case R.id.company_project_button:
				// When the category flag is "yes", the enterprise's categories are fetched, and
				// the ChannelList reply opens code 2. Otherwise the first product page is fetched,
				// and the ProductListEntity reply opens code 1.
				if(mEnterpriseIntro.getIs_cate().equals("yes")){
					YellowParser2_10 parser2_10=new YellowParser2_10(Constants.companyId, enterpriseId);
					Constants.netWork(back, parser2_10, myProgressDialog, YelloPageActivity.this);
				}else{
					netWork1_8(Constants.companyId, enterpriseId, pageNum, count);					
				}				
				break;
			case R.id.company_share_button:
				showShareDialog();
				break;

			default:
				break;
			}
			
		}
	};
	
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		// Only these two reply types open a screen; a null or other reply just closes the dialog.
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
				if (myBaseEntity != null) {
					if (myBaseEntity instanceof ProductListEntity) {
						ProductListEntity entity = (ProductListEntity)myBaseEntity;
						switchToProdView(entity);
					}else if(myBaseEntity instanceof ChannelList){
						ChannelList channelList=(ChannelList)myBaseEntity;
					   Intent it=new Intent(YelloPageActivity.this,YelloPageActivitySon.class);
						it.putExtra("what", 2);
						it.putExtra("category", channelList);
						it.putExtra("enterpriseId", enterpriseId);						
						YelloPageActivity.this.startActivity(it);
					}
					
					}
			myProgressDialog.closeProgressDialog();

		}
	};
	
	private void switchToIntroView(){
		Intent it = new Intent(this, YelloPageActivitySon.class);
		// The intro text read in initData travels in the intent, so no request is needed.
		it.putExtra("what", 0);
		it.putExtra("intro", yellowIntroStr);
		this.startActivity(it);
	}
	
	private void switchToProdView(ProductListEntity entity){
		Intent it = new Intent(this, YelloPageActivitySon.class);
		it.putExtra("what", 1);
		it.putExtra("enterpriseId", enterpriseId);
		it.putExtra("entity", entity);
		this.startActivity(it);
	}
	
	/**
	 * 黄页 企业作品 1.8
	 */
	 private void netWork1_8(String portalId, String enterpriseId,String pageNum, String count) {
	 		YellowParse1_8 baseParse = new YellowParse1_8(portalId,enterpriseId, "", pageNum, count);
	 		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(back, baseParse, this);
	 		myProgressDialog.showProgressDialog(task);
	 		String url = getString(R.string.mainurl3);
	 		task.execute(url);
	 	}
	
	/**
	 * 如果没收藏过就存入数据库，如果收藏过就取消收藏
	 */
	private void collectToDB(){
		if(mEnterpriseIntro != null){
			// Acts as a toggle. With no matching record, the entity is stored with a collection
			// date and the label shows it as collected. With a match, the record is deleted and
			// the plain label comes back.
			List<EnterpriseIntro> storedList = db.findAllByExample(mEnterpriseIntro);
			int i = storedList.size();
			if(i == 0){
				String collectionDate=String.valueOf(System.currentTimeMillis());// sorts as text in the collection		
				// The date is set on the entity before storing, so it is saved with the record.
				mEnterpriseIntro.setCollectionDate(collectionDate);
				db.store(mEnterpriseIntro);
				btnCollection.setText(getString(R.string.collectionedstr));
			}else{
				db.delete(mEnterpriseIntro);
				btnCollection.setText(getString(R.string.collectionstr));
			}
			db.close();
		}
	}	
	/**
	 * 调用系统内置的分享功能
	 */
	private void showShareDialog(){
		if(mEnterpriseIntro != null && mEnterpriseIntro.getEnterpriseName() != null){
			// The share text fills the share_company template with the app name, the enterprise
			// name and the download string, in that order.
			String sharecontent = String.format(getString(R.string.share_company),
					getString(R.string.app_name), 
					mEnterpriseIntro.getEnterpriseName(), 
					getString(R.string.soft_download_ur));
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_TEXT, sharecontent);
			it.putExtra(Intent.EXTRA_SUBJECT, "标题");		
			it.setType("image/*");
			startActivity(Intent.createChooser(it, getString(R.string.share_select)));
		}
	}
	
}
