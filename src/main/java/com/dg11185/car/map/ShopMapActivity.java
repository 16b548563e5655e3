/*
 * Shows every shop in ShopData.SHAKE_ITEMS as a marker on a Baidu map around the device's
 * location, with custom zoom buttons, a relocate button and an info window on tap. onCreate calls
 * setUpMap before initBitmap because initBitmap registers listeners on the map that setUpMap
 * obtains. Location fixes reach MyLocationListener, which syncs CityData each time and, while
 * isFirstLoc is set, recenters and rebuilds the markers through updateMapLayout. A marker tap
 * reads the shop index stored by updateMapLayout and can open RoutePlanActivity with it.
 * showWindow and the status-change listener share zoomInAfterMove to zoom in after a move ends.
 */
package com.dg11185.car.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.db.bean.Shop;

import java.util.List;

public class ShopMapActivity extends BaseSwipeBackActivity implements View.OnClickListener{
    /**
     * Passed to setMaxAndMinZoomLevel; the status listener compares each finished zoom against the
     * map's reported limits to enable or disable the zoom buttons.
     */
    public static final float MIN_ZOOM_LEVEL = 5;
    public static final float MAX_ZOOM_LEVEL = 20;
    /**
     * Zoom for the first view, which is centred on the first shop.
     */
    public static final int DEFAULT_SCAN_ZOOM_LEVEL = 14;
    /**
     * Zoom that a tapped shop is brought to after centring, when the map was zoomed out further;
     * driven by zoomInAfterMove.
     */
    public static final int DEFAULT_FOCUS_ZOOM_LEVEL = 16;

    private MapView mMapView;
    private BaiduMap mMap;

    private ImageView view_zoom_in;
    private ImageView view_zoom_out;
    private ImageView view_relocate;
    private LocationClient mLocClient;

    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Set in init and doRelocation; the next location fix clears it after recentering and
     * rebuilding markers, so later fixes only move the location dot.
     */
    boolean isFirstLoc = false;
    /**
     * Set by showWindow and cleared by the next onMapStatusChangeFinish, which then zooms to
     * DEFAULT_FOCUS_ZOOM_LEVEL.
     */
    boolean zoomInAfterMove = false;

    /**
     * Marker icons keyed by Shop.industryId; key 0 holds the fallback icon used for any id not in
     * the table.
     */
    public SparseArray<BitmapDescriptor> bitmapMap;

    private List<Shop> shopList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("TITLE");
        // shopList is the same list object that the marker handler and RoutePlanActivity index
        // into, so a marker's POSITION picks the same shop on both screens.
        shopList = ShopData.SHAKE_ITEMS;

        TextView textView = (TextView) findViewById(R.id.title_bar_title);
        textView.setText(title);

        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        view_zoom_in = (ImageView) findViewById(R.id.map_zoom_in);
        view_zoom_out = (ImageView) findViewById(R.id.map_zoom_out);
        view_relocate = (ImageView) findViewById(R.id.map_relocation);

        init();
        setUpMap();

        initBitmap();
    }

    private void init() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        view_zoom_in.setOnClickListener(this);
        view_zoom_out.setOnClickListener(this);
        view_relocate.setOnClickListener(this);
        isFirstLoc = true;
    }

    private void initBitmap() {
        bitmapMap = new SparseArray<>();
        bitmapMap.put(0, BitmapDescriptorFactory.fromResource(R.drawable.map_category_unkown));
        bitmapMap.put(105102, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify1));
        bitmapMap.put(105103, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify2));
        bitmapMap.put(105104, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify3));
        bitmapMap.put(105105, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify4));
        bitmapMap.put(105106, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify5));

        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The bundle was attached in updateMapLayout, so POSITION is the shop's index in
                // shopList at the time the markers were built.
                Bundle b = marker.getExtraInfo();
                final int position = b.getInt("POSITION");
                final Shop shop = ShopData.SHAKE_ITEMS.get(position);

                // Inflated with no parent because the view goes into an InfoWindow, not into a
                // layout.
                View view = LayoutInflater.from(MainApp.getContext()).inflate(R.layout.window_shop_map, null, false);

                view.findViewById(R.id.map_shop_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail button only closes this screen, returning to the previous
                        // one.
                        finish();
                    }
                });

                view.findViewById(R.id.map_shop_route).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the route screen for the same index; RoutePlanActivity reads
                        // POSITION and looks the shop up in ShopData.SHAKE_ITEMS.
                        Intent intent = new Intent(ShopMapActivity.this, RoutePlanActivity.class);
                        intent.putExtra("POSITION", position);
                        startActivity(intent);
                    }
                });

                TextView tv_name = (TextView)view.findViewById(R.id.map_shop_name);
                TextView tv_address = (TextView)view.findViewById(R.id.map_shop_address);

                tv_name.setText(shop.name);
                tv_address.setText(shop.address);

                showWindow(view, shop);
                return false;
            }
        });
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    private void showWindow(View view, Shop shop) {
        LatLng ll = new LatLng(shop.lat, shop.lng);
        // The window sits at the shop's coordinates with a y offset of dp2px(-8). At density 2.0
        // that is (int)(-16 + 0.5), which is -15 pixels.
        InfoWindow infoWindow = new InfoWindow(view, ll, dp2px(-8));
        mMap.showInfoWindow(infoWindow);

        // The zoom check reads the status at call time, before the centring animation ends. At
        // zoom 14 the flag is set and the status listener animates to 16 once the move finishes;
        // at 17 nothing more happens.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mMap.animateMapStatus(u);
        // 地图等级小于默认聚焦等级时，移动结束后再放大
        if (mMap.getMapStatus().zoom < DEFAULT_FOCUS_ZOOM_LEVEL) {
            zoomInAfterMove = true;
        }
    }

    private void setUpMap() {
        mMap = mMapView.getMap();

        hideZoomControl();

        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });

        mMap.setMaxAndMinZoomLevel(MAX_ZOOM_LEVEL, MIN_ZOOM_LEVEL);

        // Starts on the first shop at zoom 14, so shopList must not be empty: get(0) throws
        // IndexOutOfBoundsException on an empty list.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(new LatLng(shopList.get(0).lat, shopList.get(0).lng))
                .zoom(DEFAULT_SCAN_ZOOM_LEVEL)
                .build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.animateMapStatus(update);

        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // A button changes state only when a finished zoom reaches or leaves a limit. A
                // finish at 20 disables zoom in, and a later finish at 19 enables it again.
                if (mapStatus.zoom == mMap.getMaxZoomLevel() && view_zoom_in.isEnabled()) {
                    view_zoom_in.setEnabled(false);
                } else if (mapStatus.zoom != mMap.getMaxZoomLevel() && !view_zoom_in.isEnabled()) {
                    view_zoom_in.setEnabled(true);
                }

                if (mapStatus.zoom == mMap.getMinZoomLevel() && view_zoom_out.isEnabled()) {
                    view_zoom_out.setEnabled(false);
                } else if (mapStatus.zoom != mMap.getMinZoomLevel() && !view_zoom_out.isEnabled()) {
                    view_zoom_out.setEnabled(true);
                }

                //弹出窗口时地图等级小于默认聚焦等级，则缩放至该等级
                if (zoomInAfterMove) {
                    // Cleared before animating so that the finish of this zoom animation does not
                    // trigger another zoom.
                    zoomInAfterMove = false;
                    MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
                    mMap.animateMapStatus(update);
                }
            }
        });

        // 开启定位图层
        mMap.setMyLocationEnabled(true);
        // 定位到当前位置
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Location layer in NORMAL mode with direction enabled and null passed for the marker
        // icon.
        mMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

        // GPS on, bd09ll coordinates and a scan span of 500, the same options as the fallback
        // branch in doRelocation.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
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

    private int dp2px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 before the int cast, so 8 dp at density 3.0 gives (int)24.5, which
        // is 24. For negative input the cast truncates toward zero instead.
        return (int) (dp * scale + 0.5f);
    }

    private void doZoomIn() {
        float zoom = mMap.getMapStatus().zoom;
        // Moves one level per press from the current zoom, e.g. 14.3 becomes 15.3; the range was
        // set by setMaxAndMinZoomLevel in setUpMap.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoom + 1.0f);
        mMap.animateMapStatus(update);
    }

    private void doZoomOut() {
        float zoom = mMap.getMapStatus().zoom;
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoom - 1.0f);
        mMap.animateMapStatus(update);
    }

    private void doRelocation() {
        if (mLocClient != null) {
            // When a client already exists, this sets isFirstLoc and requests a new fix, so the
            // next fix recenters the map and rebuilds the markers.
            isFirstLoc = true;
            mLocClient.requestLocation();
        } else {
            // 定位初始化
            isFirstLoc = true;
            // Builds a client with the same listener and options as setUpMap.
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(500);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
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
        //退出时销毁定位
        mLocClient.stop();
        // Frees every icon that initBitmap created for the markers.
        for (int i = 0; i < bitmapMap.size(); i++) {
            BitmapDescriptor bd = bitmapMap.valueAt(i);
            if (bd != null) {
                bd.recycle();
            }
        }
        mMap.setMyLocationEnabled(false);
        ShopData.resetShakeList(null);
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void updateMapLayout() {
        // Clearing first removes the previous markers, so a relocation draws one marker per shop
        // instead of adding duplicates.
        mMap.clear();

        // The bounds start from the current position that MyLocationListener has just saved into
        // CityData, then grow to cover every shop.
        LatLng clatlng = new LatLng(CityData.getInstance().lat,
                CityData.getInstance().lng);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(clatlng);

        int i = 0;
        for (Shop data : shopList) {
            LatLng latLng = new LatLng(data.lat, data.lng);
            Bundle b = new Bundle();
            // Each marker's bundle holds its list index. The post-increment in zIndex raises i
            // after the bundle is filled, so the third shop gets POSITION 2 and zIndex 7, and
            // later shops draw above earlier ones.
            b.putInt("POSITION", i);

            // An industryId missing from bitmapMap gets the key-0 icon.
            OverlayOptions oo = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmapMap.get(data.industryId, bitmapMap.get(0)))
                    .draggable(false)
                    .anchor(0.5f, 0.5f)
                    .zIndex(5 + i++)
                    .extraInfo(b);
            mMap.addOverlay(oo);

            builder.include(latLng);
        }

        // Issued after the listener's recentering animation, so the camera ends on bounds covering
        // the user and all shops.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mMap.animateMapStatus(u);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_relocation:
                doRelocation();
                break;
            case R.id.map_zoom_in:
                doZoomIn();
                break;
            case R.id.map_zoom_out:
                doZoomOut();
                break;
            // The list-switch button, like the back button, just closes this screen.
            case R.id.map_list_switch:
                finish();
                break;
            case R.id.title_bar_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Receives fixes from mLocClient. Each fix updates the location dot and CityData, and only a
     * fix that finds isFirstLoc set moves the camera and rebuilds the markers.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100) //方向，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // 设置定位数据
            mMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

            CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());

            if (isFirstLoc) {
                // Cleared first so that later periodic fixes skip this block until doRelocation
                // sets the flag again.
                isFirstLoc = false;

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

                mMap.animateMapStatus(u);

                updateMapLayout();
            }
        }
    }
}
