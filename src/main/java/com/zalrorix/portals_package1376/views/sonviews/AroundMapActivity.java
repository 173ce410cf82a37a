/*
 * Lists and maps companies near the device. The first location update, or a failed fix, triggers
 * one request built from the coordinates, distance and category, and later spinner changes repeat
 * it. Results go to nri, which rebuilds the list view and, in map mode, refreshes the marker
 * overlay. The mode button swaps list and map, and showMap sets up the overlay and a pop-up;
 * tapping the pop-up fetches that company's details through nir_detail, which opens
 * YelloPageActivity. Location updates are registered in onResume and removed in onPause.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.MyApp;
import com.zalrorix.portals_package1376.PortalsActivity;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.map.OverItemT;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowCategory;
import com.zalrorix.portals_package1376.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package1376.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package1376.parse.yellow2_9.YellowParse2_9;
import com.zalrorix.portals_package1376.views.CompanyPage;

import java.util.List;

public class AroundMapActivity extends MapActivity {
	MapView mapView;
	// 设置地图上的覆盖物显示部分
	private OverItemT myOverLay = null;
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;

	String[] distanceStr;
	
	String[] ordertypeStr;
	/**
	 * Parallel to storetypeId: the spinner position picks the name shown and the id sent.
	 */
	String[] storetype;
	String[] storetypeId;	
	
	Spinner orderby_store;
	
	
	
	/**
	 * Static, so the last known coordinates outlive this activity and are shared by all instances;
	 * until a fix arrives they are empty strings.
	 */
	public static String lng = "";
	public static String lat = "";
	
	
	int orderby0 = 0;
	int orderby1 = 0;
	int orderby2 = 0;
	
	//当前距离，距离
	String curr_distance = "";
	//当前品牌商
	String curr_storetype = "";
	//默认详情
	String curr_default = "";
	
	
	//避免自动调用业务小技巧
	int temCount = 0;
	
	private MyProgressDialog myProgressDialog = null;

	private LinearLayout mapListLayout = null;
	List<Enterprise> enterpriseList;
	private Button orderby_mode = null;
	
	/**
	 * Starts in list mode, matching the button label "地图" and the visible list layout.
	 */
	private int MODE = 0;
	private final int MODE_LIST = 0;
	private final int MODE_MAP = 1;
	
	// 首次定位后只自动请求一次
	private boolean LOCK = false;
	
	private MyApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_map);
		app = (MyApp)this.getApplication();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.titlestr)).setText(R.string.nearby);
		mapListLayout = (LinearLayout)findViewById(R.id.bmapList);
		orderby_mode = (Button)findViewById(R.id.orderby_mode);
		orderby_mode.setText("地图");
		orderby_mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button label names the mode that the next tap switches to. Each switch to
				// map mode calls showMap, so the overlay and pop-up are added again on every
				// switch.
				if (MODE == MODE_LIST) {
					orderby_mode.setText("列表");
					mapListLayout.setVisibility(View.INVISIBLE);
					mapView.setVisibility(View.VISIBLE);
					showMap(enterpriseList);
					MODE = MODE_MAP;
				} else {
					orderby_mode.setText("地图");
					mapListLayout.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.INVISIBLE);
					MODE = MODE_LIST;
				}
			}
		});
		
		
		initOrderbyRange();
		initOrderbyType();
		myProgressDialog = new MyProgressDialog(AroundMapActivity.this, getString(R.string.loading));
		
		/*定位中……
		 * */
		Toast.makeText(AroundMapActivity.this,
				"定位中……", Toast.LENGTH_SHORT).show();
		
		initMap();
	}
	
	
	private void initOrderbyRange() {
		Spinner orderby_range = (Spinner) findViewById(R.id.orderby_range);
		
		distanceStr = getResources().getStringArray(R.array.distance_str);
		
		initSpinner(orderby_range, distanceStr);
		orderby_range.setOnItemSelectedListener(selectedlistener);
		// Starts the distance spinner at index 3; that selection callback counts toward temCount
		// like any other.
		orderby_range.setSelection(3);
	}

	private void initOrderbyType() {
		orderby_store = (Spinner) findViewById(R.id.orderby_type);
		
		// ycList is a field initialised from PortalsActivity.ycList during construction, so it is
		// already set when onCreate reaches this.
		storetype = new String[ycList.size()];
		storetypeId = new String[ycList.size()];
		
		for(int i = 0; i<ycList.size(); i++){
			storetype[i] = 	ycList.get(i).getCategoryName();
			storetypeId[i] = ycList.get(i).getCategoryId();
		}
		initSpinner(orderby_store, storetype);
		orderby_store
				.setOnItemSelectedListener(selectedlistener);
		
	}


	private void openActivity(EnterpriseIntro intro) {
		Intent intent = new Intent(this, YelloPageActivity.class);
		// The detail entity travels as the "enterpriseIntro" extra to YelloPageActivity.
		intent.putExtra("enterpriseIntro", intro);

		startActivity(intent);

	}
	
	/**
	 *初始化 spinner
	 * @param spinner
	 * @param s
	 */
	private void initSpinner(Spinner spinner, String[] s) {
		ArrayAdapter<String> stadapter = new ArrayAdapter<String>(this,
				R.drawable.drop_list_hover,  s);// orderby_store ，orderby_type
		stadapter.setDropDownViewResource(R.drawable.drop_list_ys);
		spinner.setAdapter(stadapter);
	}
	
	private AdapterView.OnItemSelectedListener selectedlistener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The shared listener tells the two spinners apart by view id.
			switch (parent.getId()) {
			
			case R.id.orderby_range:// 距离
				temCount ++;
				TextView tv = (TextView) view;
				String distanceStr = tv.getText().toString().trim();
				// Keeps the text from the third character up to "公里", so a label of the form
				// "XX10公里" gives "10".
				distance = distanceStr.substring(2, distanceStr.indexOf("公里"));
				break;
				
			case R.id.orderby_type:
				temCount ++;
					enter_type = storetypeId[position];

				break;

			default:
				break;
			}
			
			// The first two selection callbacks only count. From the third on, each one sends a
			// request and holds the counter at 2, so every later change triggers exactly one
			// request.
			if(temCount>2){
				localNetWork();
				temCount=2;
			}
			

		}

		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	// 监听回调类
	private NetTaskResultInterface nri = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// A null result only closes the dialog, so the previous list and markers remain.
			if (null == myBaseEntity) {
				myProgressDialog.closeProgressDialog();
				return;
			}
			if (myBaseEntity instanceof YellowPageListEntity) {
				enterpriseList = ((YellowPageListEntity)myBaseEntity).getEnterpriseList();
				// In map mode the markers take the new list at once, so the pop-up's position
				// indexes the list it was tapped from.
				if (MODE == MODE_MAP && enterpriseList != null) {
					myOverLay.setEnterpriseList(enterpriseList);
				}
				// The list view is replaced on every result, whatever the current mode.
				mapListLayout.removeAllViews();
				mapListLayout.addView(new CompanyPage(AroundMapActivity.this, true).loadView((YellowPageListEntity)myBaseEntity).mainView);
			}
			myProgressDialog.closeProgressDialog();
		}

	};

private List<YellowCategory> ycList = PortalsActivity.ycList;
	
	
	private NetTaskResultInterface nir_detail = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Only an EnterpriseIntro opens the detail screen; anything else just closes the
			// dialog.
			if (null == myBaseEntity) {
				myProgressDialog.closeProgressDialog();
				return;
			}
			EnterpriseIntro intro;
			if (myBaseEntity instanceof EnterpriseIntro) {
				intro = (EnterpriseIntro) myBaseEntity;
				openActivity(intro);
			}
			myProgressDialog.closeProgressDialog();
		}

	};
	
	/**
	 * Defaults used until the spinners set them; the empty category is sent as is.
	 */
	private String distance = "300";
	private String enter_type = "";
	private void localNetWork() {
		YellowParse2_9 baseParser2_9 = new YellowParse2_9(
				Constants.companyId, lng, lat, distance, enter_type);
		Constants.netWork(nri, baseParser2_9, myProgressDialog,
				AroundMapActivity.this);
	}

	private void showMap(List<Enterprise> enterprises) {

		View popView = getLayoutInflater().inflate(R.layout.popview2, null);

		popView.findViewById(R.id.poptext).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int showPosition = myOverLay.getShowPosition();
						
						// The overlay's shown position indexes the companies it has markers for.
						// After a result with no companies the pop-up still shows the last name,
						// and a tap on it does nothing.
						if (showPosition < myOverLay.getmEnterpriseList().size()) {
							// Id of the company whose marker was tapped, looked up in the
							// overlay's own list.
							YellowParser1_7 baseParser1_7 = new YellowParser1_7(Constants.companyId, myOverLay.getmEnterpriseList().get(showPosition).getId());
							
							Constants.netWork(nir_detail, baseParser1_7, myProgressDialog,
									AroundMapActivity.this);
						}
						
						
						
					}
				});

		Drawable marker = getResources().getDrawable(R.drawable.targetposition);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		// The overlay is created only once and keeps its list between switches.
		if (myOverLay == null) {
			myOverLay = new OverItemT(marker, AroundMapActivity.this,
					popView);
			myOverLay.setMapView(mapView);
		}

		mapView.getOverlays().add(myOverLay);

		mapView.addView(popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		// The pop-up stays hidden until the overlay shows it for a tapped marker.
		popView.setVisibility(View.GONE);

		// A null list leaves the overlay with whatever companies it held before.
		if (null != enterprises) {
			myOverLay.setEnterpriseList(enterprises);
		}

	}
	
	// 地图初始化
	private void initMap() {
		// app.mBMapMan is passed here before onResume, which creates it only if it is null.
		initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.bmapView);
		// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		mLocationOverlay = new MyLocationOverlay(this, mapView);
		mLocationOverlay.enableMyLocation();
		mapView.getOverlays().add(mLocationOverlay);
		// Fixed zoom level 10; the map is not moved to the device location here.
		mapView.getController().setZoom(10);

		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					String strLog = String.format("您当前的位置:\r\n"
							+ "纬度:%f\r\n" + "经度:%f", location.getLatitude(),
							location.getLongitude());
					System.out.println(strLog);

					// 得到当前的经纬度
					lng = String.valueOf(location.getLongitude());
					lat = String.valueOf(location.getLatitude());
					// LOCK ensures only the first update, successful or not, starts a request
					// automatically.
					if (!LOCK) {
						localNetWork();
						LOCK = true;
					}
				} else {
					Toast.makeText(AroundMapActivity.this, "定位失败！",
							Toast.LENGTH_SHORT).show();
					// After a failed fix the request still runs, with whatever coordinates lng and
					// lat hold.
					if (!LOCK) {
						localNetWork();
						LOCK = true;
					}
				}
			}
		};
	}

	@Override
	protected void onPause() {
		// Stops the map manager and detaches the listener and overlay while paused; onResume
		// reverses each step.
		app.mBMapMan.stop();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Recreates the application-wide map manager if it is null, using the app's key and
		// listener.
		if (null == app.mBMapMan) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MyApp.MyGeneralListener());
		}
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mLocationOverlay.enableMyLocation();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets result code 100 as the activity is destroyed.
		setResult(100);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result code 1 before finishing; other keys keep their usual handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back sets result 1 before finish, so the caller receives 1 instead of the default.
			setResult(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
