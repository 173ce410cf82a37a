/*
 * Shows one enterprise's location on a Baidu map. onCreate sets the title and back button,
 * prepares the MapView with the application's shared BMapManager, and reads the EnterpriseIntro
 * extra. onResume creates the manager if the application has none, starts it, and, when the extra
 * has both latitude and longitude, copies them and the name into an Enterprise for showMap.
 * showMap places a marker overlay and a hidden popup view. onPause stops the shared manager.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.zalrorix.portals_package1376.MyApp;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.map.OverItemT;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_7.EnterpriseIntro;

/**
 * 
 * @ClassName: CompanyMapActivity
 * @Description: (地图显示企业地理位置)
 */
public class CompanyMapActivity extends MapActivity {

	private MapView mapView;
	private MyApp app;
	private OverItemT myOverLay = null;
	private EnterpriseIntro mEnterpriseIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		app = (MyApp) this.getApplication();

		TextView titlestr = (TextView) findViewById(R.id.titlestr);
		titlestr.setText(R.string.title_str_qydt);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanyMapActivity.this.finish();
			}
		});
		initMap();
		mEnterpriseIntro = (EnterpriseIntro) getIntent().getSerializableExtra(
				"enterpriseIntro");
	}

	private void initMap() {
		// Binds this activity to the manager held in MyApp; the map uses zoom level 16 and
		// built-in zoom controls, and overlays stay drawn while zooming.
		initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		mapView.getController().setZoom(16);
	}

	private void showMap(Enterprise enterprise) {

		View view = getLayoutInflater().inflate(R.layout.popview, null);
		Drawable drawable = getResources().getDrawable(
				R.drawable.targetposition);
		// The bounds take the drawable's intrinsic size anchored at 0,0, so the marker draws at
		// its natural size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// The overlay is created once and reused across calls, while a new popup view is inflated
		// and added on each call and starts hidden.
		if (myOverLay == null) {
			myOverLay = new OverItemT(drawable, this, view);
			myOverLay.setMapView(mapView);
		}
		mapView.getOverlays().add(myOverLay);
		mapView.addView(view, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		view.setVisibility(View.GONE);
		if (enterprise != null) {
			myOverLay.setEnterprise(enterprise);
		}
	}

	@Override
	protected void onPause() {
		app.mBMapMan.stop();
		super.onPause();
	}

	/**
	 * 
	 * @Title: onResume
	 * @Description: (启动地图并显示企业位置)
	 * @return void 返回类型
	 */
	@Override
	protected void onResume() {
		// The manager lives in MyApp and is shared; it is created and initialised with the stored
		// key only when absent, then started before super.onResume.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MyApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.onResume();
		// The marker is shown only when both coordinates are non-null; otherwise the map has no
		// overlay.
		if (mEnterpriseIntro != null) {
			if (mEnterpriseIntro.getLat() != null
					&& mEnterpriseIntro.getLng() != null) {
				Enterprise enterprise = new Enterprise();
				enterprise.setLat(mEnterpriseIntro.getLat());
				enterprise.setLng(mEnterpriseIntro.getLng());
				enterprise.setName(mEnterpriseIntro.getEnterpriseName());
				showMap(enterprise);
			}
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
