/*
 * Shows the user's recorded footprints on a Baidu map around the current location, with a bottom
 * sheet listing the visits at a tapped place. onCreate wires the views in init and then setUpMap,
 * which starts a location client that reports a fix every 500 ms. On the first fix, and on the
 * first fix after a relocation, MyLocationListener stores mLocation, re-centres the map and calls
 * getFootprintData. A successful response fills footprintList, rebuilds the icons and tap
 * listeners in initBitmap, and draws one marker per footprint in updateMapLayout. Tapping a marker
 * opens an info window; tapping the window stores the footprint in RecordData and fetches its
 * visit list into the sheet.
 */
package com.dg11185.car.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.home.user.DividerItemDecoration;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordGetFootprintDetailHttpIn;
import com.dg11185.car.net.record.RecordGetFootprintDetailHttpOut;
import com.dg11185.car.net.record.RecordGetFootprintHttpIn;
import com.dg11185.car.net.record.RecordGetFootprintHttpOut;
import com.dg11185.car.record.adapter.FootPrintAdapter;
import com.dg11185.car.record.bean.FootprintBean;
import com.dg11185.car.record.bean.FootprintDetailBean;
import com.dg11185.car.util.Tools;

import java.util.List;

public class FootprintActivity2 extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * The same listener instance is registered with every LocationClient built here, in setUpMap
     * and in doRelocation, so both paths share the first-fix logic below.
     */
    public MyLocationListener myListener = new MyLocationListener();

    private MapView mMapView;
    private ImageView view_relocate;
    private BaiduMap mMap;
    private LocationClient mLocClient;
    /**
     * Latest fix in bd09ll coordinates, null until the first fix; getFootprintData uses it as the
     * search centre and updateMapLayout uses it as the first point of the camera bounds.
     */
    private LatLng mLocation;
    /**
     * Replaced on each successful footprint response; a marker's "position" extra is an index into
     * this list, so the markers and the list must come from the same response.
     */
    private List<FootprintBean> footprintList;
    /**
     * Marker icons keyed by footprint type id, starting at 1; rebuilt on every successful response
     * and recycled in onDestroy.
     */
    public SparseArray<BitmapDescriptor> bitmapMap;

    /**
     * True until the listener handles the next fix; doRelocation sets it again to force one more
     * re-centre and query.
     */
    boolean isFirstLoc = true;
    /**
     * Set when a marker tap pans the map while the zoom is below the focus level;
     * onMapStatusChangeFinish clears it and zooms in once the pan has finished.
     */
    boolean zoomInAfterMove = false;
    /**
     * When a fix reports this location type, the listener substitutes the current area's
     * coordinates for the fix.
     */
    private static final int BDLOC_FAIL = 167;
    /**
     * Zoom used for the first view over the city centre, before any fix arrives.
     */
    public static final int DEFAULT_SCAN_ZOOM_LEVEL = 14;
    /**
     * Zoom that a tapped marker is brought up to if the map is further out.
     */
    public static final int DEFAULT_FOCUS_ZOOM_LEVEL = 16;
    /**
     * Upper and lower zoom limits, passed to setMaxAndMinZoomLevel in the order min, max.
     */
    public static final float MAX_ZOOM_LEVEL = 20.0f;
    public static final float MIN_ZOOM_LEVEL = 5.0f;
    // 点击弹出的窗口
    private FootprintBean mFootprintBean;

    //bottomSheet部分
    private View sheet = null;
    /**
     * Expanded only by a successful detail response and collapsed by closeDetailSheet; its
     * callback shows and hides the outSide overlay.
     */
    private BottomSheetBehavior bottomSheetBehavior = null;
    private RecyclerView recyclerView = null;
    private FootPrintAdapter footPrintAdapter = null;

    private TextView totalTimes;

    /**
     * Visit rows from the latest detail response; each response gets a new adapter over this list.
     */
    private List<FootprintDetailBean> footprintDetailBeanList = null;

    /**
     * Overlay that is shown while the sheet is expanded, so that a tap outside the sheet collapses
     * it.
     */
    private View outSide = null;
    @Override
    public void onClick(View v) {
        // Handles the title-bar back button and the relocate button, the only two views that init
        // registers with this listener.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.map_relocation:
                doRelocation();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText("足迹");
        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        view_relocate = (ImageView) findViewById(R.id.map_relocation);

        // init must follow the lookup of view_relocate, because it registers the click listener on
        // it; setUpMap needs mMapView, found just above.
        init();
        setUpMap();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_footprint2;
    }

    public void getFootprintData() {

        // Requests only for an enabled user with a selected car; otherwise the map shows just the
        // location layer. mLocation must already hold a fix, which the listener guarantees by
        // setting it before calling here.
        if (UserData.isEnable() && RecordData.carNumber != null) {
            RecordGetFootprintHttpIn in = new RecordGetFootprintHttpIn(UserData.getInstance().id, mLocation.latitude, mLocation.longitude);
            in.addData("carNumber", RecordData.carNumber, true);
            // Search radius of 20000 around the current fix, sent with the car number.
            in.addData("radius", 20000, true);
            in.setActionListener(new HttpIn.ActionListener<RecordGetFootprintHttpOut>() {
                @Override
                public void onSuccess(RecordGetFootprintHttpOut result) {
                    footprintList = result.list;
                        // Icons are built before the markers are drawn, because updateMapLayout
                        // looks each marker's icon up in bitmapMap by typeId.
                        initBitmap();
                    updateMapLayout();
                }

                @Override
                public void onFailure(String errInfo) {
                }
            });
            HttpClient.post(in);
        }
    }

    private void init() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        outSide = findViewById(R.id.top_sheet_touch_outside);
        view_relocate.setOnClickListener(this);

        sheet = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from needs the sheet to be a child of a CoordinatorLayout in the
        // layout.
        bottomSheetBehavior = BottomSheetBehavior.from(sheet);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsing hides the overlay and expanding shows it, so the overlay is visible
                // only while the sheet is open.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (outSide != null)
                        outSide.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    outSide.setVisibility(View.VISIBLE);
                    // The click listener is set again on every expansion; each time it does the
                    // same thing, collapsing the sheet.
                    outSide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeDetailSheet();
                        }
                    });
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        totalTimes = (TextView)findViewById(R.id.record_footprint_times);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 1));

    }

    private void initBitmap() {
        bitmapMap = new SparseArray<>();
        // One icon per entry of typeMap, keyed 1 to size and loaded from typeMap3; for example, a
        // size of 3 loads the keys 1, 2 and 3.
        for (int i = 0; i < RecordData.typeMap.size(); i++) {
            bitmapMap.put(i + 1, BitmapDescriptorFactory.fromResource(RecordData.typeMap3.get(i + 1)));
        }
        // Tap listeners are installed here, not in setUpMap, so marker taps are handled only after
        // the first successful request; each later success replaces them.
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //弹出小框框
                int position = marker.getExtraInfo().getInt("position");
                Tools.showLog("position" + position);
                mFootprintBean = footprintList.get(position);
                // A new window view is inflated on each tap; tapping either the whole window or
                // its upper part opens the same detail sheet.
                View inflate = LayoutInflater.from(MainApp.getContext()).inflate(R.layout.window_footprint_map, null,false);

                //整个windowInfo设置点击事件
                inflate.findViewById(R.id.info_window).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailSheet();
                    }
                });
                //整个上部分设置点击事件
                inflate.findViewById(R.id.map_footprint_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailSheet();
                    }
                });
                ((ImageView) inflate.findViewById(R.id.map_footprint_img)).setImageResource(RecordData.typeMap.get(mFootprintBean.typeId));
                ((TextView) inflate.findViewById(R.id.map_footprint_name)).setText(mFootprintBean.address);
                ((TextView) inflate.findViewById(R.id.map_footprint_number)).setText("您已经在该地记录足迹" + mFootprintBean.totalTimes + "次");
                ((TextView) inflate.findViewById(R.id.map_footprint_lasttime)).setText("最后一次" + mFootprintBean.lastTime);

                showWindow(inflate, mFootprintBean);
                return false;
            }
        });
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes the info window but leaves the sheet as it is.
                mMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    private void showWindow(View inflate, FootprintBean footprintBean) {
        // The window is anchored at the footprint's own coordinates, and the map then pans to the
        // same point.
        LatLng ll = new LatLng(footprintBean.lat, footprintBean.lng);
        // The window's vertical offset is dp2px(-8), given in pixels.
        InfoWindow mInfoWindow = new InfoWindow(inflate, ll, dp2px(-8));
        mMap.showInfoWindow(mInfoWindow);

        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(ll);
        mMap.animateMapStatus(u);
        // The zoom is deferred rather than animated together with the pan: at zoom 14 the flag is
        // set and the map zooms to 16 after the pan ends, while at 17 nothing changes.
        if (mMap.getMapStatus().zoom < DEFAULT_FOCUS_ZOOM_LEVEL) {
            zoomInAfterMove = true;
        }
    }

    private void setUpMap() {
        // mMap must be assigned first, since every later call here and in the listeners goes
        // through it.
        mMap = mMapView.getMap();
        hideZoomControl();//默认隐藏缩放控件
        //实例化UiSettings类对象
        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mMap.getUiSettings();
            }
        });
        mMap.setMaxAndMinZoomLevel(MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL);
        // Start over the city centre stored in CityData at zoom 14; the first fix pans away from
        // it.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(new LatLng(CityData.getInstance().lat, CityData.getInstance().lng)).zoom(DEFAULT_SCAN_ZOOM_LEVEL).build();

        // 禁用俯视手势
        mMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //然后MapStatusUpdateFactory并设置给地图.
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
                if (zoomInAfterMove) {
                    // The flag is cleared before animating, so the zoom animation's own finish
                    // event does not start another zoom.
                    zoomInAfterMove = false;
                    MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
                    mMap.animateMapStatus(update);
                }
            }
        });

        // 开启定位图层
        mMap.setMyLocationEnabled(true);

        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Periodic fixes every 500 ms; each one updates the location layer and CityData, but only
        // the flagged fix re-queries.
        option.setScanSpan(500);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControl() {
        // 隐藏百度自带的缩放控件
        mMapView.showZoomControls(false);
    }

    /**
     * 把dip转换成px
     *
     * @param dip dip
     * @return 像素
     */
    private int dp2px(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 and then truncating toward zero; for -8 dp at density 2.0 this
        // gives -16 + 0.5 = -15.5, which becomes -15.
        return (int) (dip * scale + 0.5f);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            // On this location type the fallback area coordinates keep the map and the query
            // supplied with a centre.
            if (location.getLocType() == BDLOC_FAIL) {
                City tempCity = CityData.getInstance().getCurrentArea();
                location.setLatitude(tempCity.lat);
                location.setLongitude(tempCity.lng);
            }

            // Accuracy comes from the fix; the direction is fixed at 50 degrees.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(50)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mMap.setMyLocationData(locData);

            mLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // Every fix is also synced into CityData, not only the flagged one.
            CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());

            // Every fix arrives here, about every 500 ms; only the first fix and a relocation
            // re-centre the map and send a new footprint request.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLocation);
                mMap.animateMapStatus(u);
                getFootprintData();
            }
        }
    }

    /**
     * 地图重新定位
     */
    private void doRelocation() {
        // The flag is set here and reset on the next fix, which then re-centres and re-queries.
        isFirstLoc = true;
        mMap.hideInfoWindow();
        // An existing client is only asked for a new fix; otherwise one is built and started with
        // the same options as in setUpMap.
        if (mLocClient != null) {
            mLocClient.requestLocation();
            return;
        }

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(500);
        mLocClient.setLocOption(option);
        mLocClient.start();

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
        // 退出时销毁定位
        mLocClient.stop();
        // Recycles each icon, iterating the sparse array by index through valueAt.
        if (bitmapMap != null) {
            for (int i = 0; i < bitmapMap.size(); i++) {
                BitmapDescriptor bd = bitmapMap.valueAt(i);
                if (bd != null)
                    bd.recycle();
            }
        }
        // 关闭定位图层
        mMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes the listener's guard drop any fix that arrives after destruction.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Clearing first removes the markers from the previous request, since this runs again after
     * a relocation.
     */
    private void updateMapLayout() {
        mMap.clear();
        LatLng locate = new LatLng(mLocation.latitude, mLocation.longitude);

        // The bounds start with the user's location, so the camera keeps the user in view; with an
        // empty list the bounds is that single point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(locate);

        int i = 0;
        for (FootprintBean footprintBean : footprintList) {
            LatLng position = new LatLng(footprintBean.lat, footprintBean.lng);
            Tools.showLog(footprintBean.lat + "   " + footprintBean.lng);

            Bundle bundle = new Bundle();
            // The stored position matches the footprint's list index; the third footprint, for
            // example, gets position 2 and zIndex 7, so later entries draw above earlier ones.
            bundle.putInt("position", i);
            OverlayOptions oo = new MarkerOptions().position(position).icon(bitmapMap.get(footprintBean.typeId))
                    .draggable(false).anchor(0.5f, 0.5f).zIndex(5 + i++).extraInfo(bundle);
            mMap.addOverlay(oo);
            builder.include(position);
        }

        // Fits the camera to the user plus every marker drawn in this pass.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mMap.animateMapStatus(update);
    }

    public void getFootprintDetail() {
        // Reads RecordData.footprintBean, so openDetailSheet has to set it before this runs.
        RecordGetFootprintDetailHttpIn in = new RecordGetFootprintDetailHttpIn(UserData.getInstance().id, RecordData.footprintBean.lat, RecordData.footprintBean.lng);
        in.addData("address", RecordData.footprintBean.address, true);
        in.addData("carNumber", RecordData.carNumber, true);
        in.setActionListener(new HttpIn.ActionListener<RecordGetFootprintDetailHttpOut>() {
            @Override
            public void onSuccess(RecordGetFootprintDetailHttpOut result) {
                Tools.showLog("success");
                footprintDetailBeanList = result.list;
                // The count shown is the number of rows returned, not the totalTimes value in the
                // info window.
                totalTimes.setText(result.list.size() + "次");
                footPrintAdapter = new FootPrintAdapter(FootprintActivity2.this, footprintDetailBeanList);
                recyclerView.setAdapter(footPrintAdapter);

                // The sheet opens only on success; a failure leaves it in its current state.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onFailure(String errInfo) {
            }
        });
        HttpClient.post(in);
    }


    public void openDetailSheet() {
        // The tapped footprint goes into the shared RecordData, where getFootprintDetail reads its
        // coordinates and address.
        RecordData.footprintBean = mFootprintBean;

        getFootprintDetail();
    }
    public void closeDetailSheet() {
        // Collapsing fires the sheet callback, which hides the outSide overlay.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
