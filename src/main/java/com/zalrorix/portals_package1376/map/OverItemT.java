/*
 * Shows companies on a Baidu map, one marker for each company with readable coordinates, and
 * highlights the selected one. setEnterpriseList or setEnterprise fills mGeoList and
 * mEnterpriseList in matching order, selects index 0 through onTap, then calls populate. onTap
 * puts the company name in the popup, anchors the popup at the chosen point, swaps the marker
 * images and pans the map there. setShowPosition steps the selection back or forward. setMapView
 * must come before any list is set, because onTap uses mMapView.
 */
package com.zalrorix.portals_package1376.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖的图标
 * 
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {
	/**
	 * Index i here matches index i in mEnterpriseList, and onTap relies on that pairing.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Context mContext;
	private TextView mPopText;
	private MapView mMapView;
	private View mPopView;
	/**
	 * Index of the selected marker; setShowPosition steps from it, and in single mode taps leave
	 * it unchanged.
	 */
	private int showPosition = 0;
	private List<Enterprise> mEnterpriseList = null;
	private Bitmap mapCenter = null;
	
	private boolean isSingle = false;
	
	boolean isShowCenterImg = false;

	private Drawable marker;
	public List<OverlayItem> getmGeoList() {
		return mGeoList;
	}
	/** The companies that have a marker, in the markers' order. */
	public List<Enterprise> getmEnterpriseList() {
		return mEnterpriseList;
	}

	public OverItemT(Drawable marker, Context context, View popView) {
		
		// boundCenterBottom sets the drawable's bounds so its bottom center sits on the map point.
		super(boundCenterBottom(marker));
		this.marker = marker;
		mContext = context;
		mPopView = popView;
		mPopText = (TextView) popView.findViewById(R.id.poptext);
		populate(); // 更新界面
	}

	public OverItemT(Drawable marker, Context context, TextView showText, View popView) {
		
		super(boundCenterBottom(marker));
		this.marker = marker;
		mContext = context;
		mPopView = popView;
		mPopText = (TextView) popView.findViewById(R.id.poptext);
		populate(); // 更新界面
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}
	public void setEnterpriseList(List<Enterprise> enterpriseList) {
		// only the enterprises that get a marker, so a marker's index is its enterprise's
		mEnterpriseList = new ArrayList<Enterprise>();
		
		showPosition = 0;
		mGeoList.clear();
		
		for (int i = 0; i < enterpriseList.size(); i++) {
			Enterprise enterprise = enterpriseList.get(i);

			try {
				// A null or non-numeric latitude or longitude is caught below, and that company is
				// skipped with no marker and no list entry.
				double dLat = Double.valueOf(enterprise.getLat().trim());
				double dLon = Double.valueOf(enterprise.getLng().trim());

				// Degrees become integer microdegrees: 39.915 times 1.0e6 gives 39915000.
				GeoPoint geoPoint = new GeoPoint((int) (dLat * 1.0e6), (int) (dLon * 1.0e6));

				mGeoList.add(new OverlayItem(geoPoint, null, null));
				mEnterpriseList.add(enterprise);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mGeoList.size() > 0) {
			// Selects the first marker and moves the popup to it, so mMapView must already be set.
			onTap(0);
		}
		populate(); // 更新界面
	}
	
	public void setEnterprise(Enterprise enterprise) {
		// Nothing shown resets this flag, so after one call showPosition stops following taps even
		// if setEnterpriseList is used later.
		isSingle = true;
		mEnterpriseList = new ArrayList<Enterprise>();
		mEnterpriseList.add(enterprise);
		mGeoList.clear();
		try {
			double dLat = Double.valueOf(enterprise.getLat().trim());
			double dLon = Double.valueOf(enterprise.getLng().trim());

			GeoPoint geoPoint = new GeoPoint((int) (dLat * 1.0e6), (int) (dLon * 1.0e6));

			mGeoList.add(new OverlayItem(geoPoint, null, null));
			if (enterprise != null) {
				onTap(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		populate(); // 更新界面
	}
	@Override
	protected OverlayItem createItem(int i) {
		// populate calls this once for each index below size().
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow){
		
		boundCenterBottom(marker);
		if(isShowCenterImg){
			// The bitmap is centered in the map view: for a 480-wide map and a 40-wide bitmap, x
			// is (480 - 40) / 2 = 220.
			canvas.drawBitmap(mapCenter, (mapView.getWidth() - mapCenter.getWidth())/2, (mapView.getHeight() - mapCenter.getHeight())/2, null);
		}
		super.draw(canvas, mapView, shadow);
	};

	@Override
	protected boolean onTap(int i) {
		// 设置当前触摸点
		setFocus(mGeoList.get(i));
		String enterpriseName;
		// mEnterpriseList is null only before either setter has run.
		if (mEnterpriseList != null) {
			enterpriseName = mEnterpriseList.get(i).getName();
			mPopText.setText(enterpriseName);
		}
		
		if (isSingle == false) {
			showPosition = i;
		}
		
		Drawable markerOther;
		
		// Every marker other than the tapped one gets the plain drawable, so exactly one marker
		// shows the highlighted image after each tap.
		for (int j = 0; j < mGeoList.size(); j++) {
			if (j != i) {
				markerOther = mContext.getResources().getDrawable(R.drawable.targetposition);
				// These bounds put the bottom-left corner on the point, and boundCenterBottom then
				// shifts them so the bottom center sits there.
				markerOther.setBounds(0, -markerOther.getIntrinsicHeight(), markerOther.getIntrinsicWidth(), 0);
				mGeoList.get(j).setMarker(markerOther);
				boundCenterBottom(markerOther);

			}
		}

		Drawable marker = mContext.getResources().getDrawable(R.drawable.maptips);
		marker.setBounds(0, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth(), 0);
		mGeoList.get(i).setMarker(marker);
		boundCenterBottom(marker);

		GeoPoint pt = mGeoList.get(i).getPoint();

		// The popup is laid out as a map child anchored by its bottom center at the selected
		// point.
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
				MapView.LayoutParams.BOTTOM_CENTER));
		mMapView.getController().animateTo(pt);
		mPopView.setVisibility(View.VISIBLE);
		return true;
	}

	
	public int getShowPosition() {
		return showPosition;
	}
	
	/**
	 * show the Image View or not
	 * @param isShow
	 */
	public void showCenterImg(boolean isShow){
		
		this.isShowCenterImg = isShow;
	}
	
	public void setShowPosition(int positionType) { // positionType == 0 pre
													// positionType == 1 next
		if (mGeoList != null && mGeoList.size() > 0) {
			int len = mGeoList.size();

			// 0 steps back and stops at 0; 1 steps forward and clamps at len - 1, so with len 3
			// and position 2 it goes to 3 and back to 2. Any other value keeps the position but
			// still re-runs onTap.
			if (positionType == 0) {
				if (showPosition != 0) {
					showPosition = showPosition - 1;
				}
			} else if (positionType == 1) {
				if (showPosition < len) {
					showPosition = showPosition + 1;
					if (showPosition == len) {
						showPosition = showPosition - 1;
					}
				}
			}
			onTap(showPosition);
		}
	}
}
