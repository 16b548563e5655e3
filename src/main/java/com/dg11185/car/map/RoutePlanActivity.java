/*
 * Shows a driving route from the device's current position to one shop, and can hand the trip to
 * an installed navigation app. onCreate must call initData, initUI and combine in that order,
 * because combine fills the views found by initUI with the shop chosen by initData. combine starts
 * the location client. The first fix in onReceiveLocation stops it, saves the position to
 * CityData, fits the map to both points and starts a driving search. That result arrives in
 * onGetDrivingRouteResult and is drawn with DiyDrivingRouteOverlay. The navigate button tries
 * three external map apps in turn.
 */
package com.dg11185.car.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.util.Tools;

import java.net.URISyntaxException;
import java.util.Locale;

public class RoutePlanActivity extends BaseSwipeBackActivity implements View.OnClickListener, BaiduMap.OnMapClickListener
		, OnGetRoutePlanResultListener, BDLocationListener {

	/**
	 * Holds the first route line of the last successful driving search; in the shown code it is
	 * only written, never read.
	 */
	RouteLine route = null;
	MapView mMapView = null;
	BaiduMap mMap = null;
	/**
	 * Route search whose driving results come back to this activity through
	 * onGetDrivingRouteResult; it is released in onDestroy.
	 */
	RoutePlanSearch mSearch = null;

	private Shop shop;

	private TextView tv_source;
	private TextView tv_destination;
	private TextView tv_shop_name;
	private TextView tv_shop_address;

	@Override
	public int getLayoutId() {
		return R.layout.activity_route_plan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView textView = (TextView) findViewById(R.id.title_bar_title);
		textView.setText(R.string.activity_route_plan);

		initData();
		initUI();
		combine();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The client may already be stopped after the first fix in onReceiveLocation, so stop is
		// called only while it is still running.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void initData() {
		mSearch = RoutePlanSearch.newInstance();
		// The index comes from the starting intent; ShopMapActivity passes a tapped marker's
		// POSITION. With no extra it falls back to 0, the first entry of ShopData.SHAKE_ITEMS.
		int position = getIntent().getIntExtra("POSITION", 0);
		shop = ShopData.SHAKE_ITEMS.get(position);
	}

	private void initUI() {
		mMapView = (MapView) findViewById(R.id.route_plan_map);
		tv_source = (TextView) findViewById(R.id.route_source);
		tv_destination = (TextView) findViewById(R.id.route_destination);

		tv_shop_name = (TextView) findViewById(R.id.shop_name);
		tv_shop_address = (TextView) findViewById(R.id.shop_address);

		hideZoomControl();
	}

	private void combine() {
		findViewById(R.id.title_bar_return).setOnClickListener(this);
		findViewById(R.id.car_navigate).setOnClickListener(this);

		tv_source.setText("我的位置");
		tv_destination.setText(shop.name);

		tv_shop_name.setText(shop.name);
		tv_shop_address.setText(shop.address);

		mMap = mMapView.getMap();
		// Shows the stored CityData position at zoom 14 until the first location fix replaces the
		// view with bounds around the user and the shop.
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(new LatLng(CityData.getInstance().lat,
						CityData.getInstance().lng))
				.zoom(14.0f)
				.build();
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mMap.animateMapStatus(update);
		mMap.setOnMapClickListener(this);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);

		// Turns GPS on and asks for bd09ll coordinates with a scan span of 500, the same options
		// ShopMapActivity gives its client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void hideZoomControl() {
		mMapView.showZoomControls(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.car_navigate:
				// Each helper returns true only if an app resolved its intent and was started, so
				// the chain stops at the first app found. The empty branches just end the chain,
				// and the toast shows only when none of the three resolved.
				if (googleNavigation()) {

				} else if (baiduNavigation()) {

				} else if (autoNavigation()) {

				} else {
					Tools.showToast("尚未安装支持的地图APP");
				}
				break;
			case R.id.title_bar_return:
				finish();
				break;
			default:
				break;
		}
	}

	private boolean googleNavigation() {
		// Locale.CHINA makes %f print six decimals with a dot, e.g. 23.02 becomes 23.020000. The
		// shop coordinates go through Tools.TO_GLAT and Tools.TO_GLNG first, and mode=d asks for
		// driving.
		Uri gmmIntentUri = Uri.parse(String.format(Locale.CHINA, "google.navigation:q=%f,%f&mode=d",
				Tools.TO_GLAT(shop.lat), Tools.TO_GLNG(shop.lng)));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		boolean flag = false;
		if (mapIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mapIntent);
			flag = true;
		}
		return flag;
	}

	private boolean baiduNavigation() {
		// Unlike the other two helpers, this URI uses shop.lat and shop.lng unconverted. It gives
		// the origin as the literal my-location text and the region as the current city's name,
		// and it is parsed as an intent URI that names its own package.
		String url = String.format(Locale.CHINA,
				"intent://map/direction?origin=%s&destination=latlng:%f,%f|name:%s&mode=driving&region=%s&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
				"我的位置", shop.lat, shop.lng, shop.name, CityData.getInstance().currentCity.name);
		boolean flag = false;

		try {
			Intent mapIntent = Intent.parseUri(url, 0);
			if (mapIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(mapIntent);
				flag = true;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return flag;
	}

	private boolean autoNavigation() {
		// Targets the com.autonavi.minimap package with the same converted coordinates that
		// googleNavigation uses.
		Uri gmmIntentUri = Uri.parse(String.format(Locale.CHINA,
				"androidamap://navi?sourceApplication=示例应用&poiname=%s&lat=%f&lon=%f&dev=0&style=2",
				shop.name, Tools.TO_GLAT(shop.lat), Tools.TO_GLNG(shop.lng)));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mapIntent.setPackage("com.autonavi.minimap");

		boolean flag = false;
		if (mapIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mapIntent);
			flag = true;
		}
		return flag;
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
		// A null result or any error code shows a not-found toast and leaves the map unchanged.
		if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Tools.showToast("抱歉，未找到结果");
			return;
		}
		if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first returned route line is kept and drawn. The overlay also becomes the
			// map's marker click listener, and zoomToSpan refits the camera to the drawn route.
			route = drivingRouteResult.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new DiyDrivingRouteOverlay(mMap);
			mMap.setOnMarkerClickListener(overlay);
			overlay.setData(drivingRouteResult.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

	}

	LocationClient mLocClient;

	@Override
	public void onReceiveLocation(BDLocation location) {
		// map view 销毁后不在处理新接收的位置
		if (location == null || mMapView == null) {
			return;
		}
		// Stopping on the first usable fix gives one route search and one bounds animation per
		// started client.
		mLocClient.stop();
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
						// 方向，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		// 设置定位数据
		mMap.setMyLocationData(locData);
		LatLng sll = new LatLng(location.getLatitude(), location.getLongitude());
		LatLng dll = new LatLng(shop.lat, shop.lng);

		// The fix is stored in CityData, whose lat and lng combine uses for the starting view and
		// ShopMapActivity uses as a bounds point.
		CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());

		{
			PlanNode sourceNode = PlanNode.withLocation(sll);
			PlanNode destinationNode = PlanNode.withLocation(dll);
			// The result is delivered to onGetDrivingRouteResult through the listener set in
			// combine.
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(sourceNode).to(destinationNode));
		}

		{
			// Fits the camera to the box spanning both points, so the whole trip is in view before
			// the route arrives; zoomToSpan refits it to the route later.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			builder.include(sll);
			builder.include(dll);

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());

			mMap.animateMapStatus(u);
		}
	}

	/**
	 * Draws the driving route with the library overlay but swaps its start and end markers for the
	 * app's own source and destination drawables.
	 */
	private class DiyDrivingRouteOverlay extends DrivingRouteOverlay {

		DiyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_source);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_destination);
		}
	}
}
