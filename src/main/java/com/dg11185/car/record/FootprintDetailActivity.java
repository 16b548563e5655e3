/*
 * Shows one saved footprint place on a Baidu map, with a marker for it and a list of the visits
 * recorded there. onCreate reads the place from RecordData.footprintBean, binds the buttons, and
 * centres the map on the place at zoom 14. It also starts the location client, adds the marker and
 * then posts a request whose reply fills the ListView through FootPrintAdapter. Tapping the marker
 * opens an info window and recentres the map, and the zoomInAfterMove flag makes the map zoom to
 * level 16 once that move has finished. The zoom buttons step one level at a time, and a
 * status-change listener disables each one at its limit.
 */
package com.dg11185.car.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordGetFootprintDetailHttpIn;
import com.dg11185.car.net.record.RecordGetFootprintDetailHttpOut;
import com.dg11185.car.record.bean.FootprintBean;
import com.dg11185.car.record.bean.FootprintDetailBean;
import com.dg11185.car.util.Tools;
import com.dg11185.car.util.ViewHolder;

import java.util.List;

public class FootprintDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    public static final int REQUST_OK = 1;

    /**
     * Zoom limits passed to setMaxAndMinZoomLevel in setUpMap; the status listener compares the
     * live zoom against the map's own limits to enable or disable the buttons.
     */
    public static final float MAX_ZOOM_LEVEL = 20;
    public static final float MIN_ZOOM_LEVEL = 5;
    /**
     * Zoom used for the first view of the place; tapping the marker raises the zoom to
     * DEFAULT_FOCUS_ZOOM_LEVEL only if the map is below it.
     */
    public static final int DEFAULT_SCAN_ZOOM_LEVEL = 14;
    public static final int DEFAULT_FOCUS_ZOOM_LEVEL = 16;

    private MapView mMapView;
    private ImageView view_zoom_in, view_zoom_out, view_relocate;//缩放按钮
    private ProgressBar pb_progress;//遮罩动画
    public BitmapDescriptor markerIcon;//当前地点的图标
    private BitmapDescriptor mCurrentMarker;//定位图标
    private PoiSearch mPoiSearch;//检索
    private ListView listView;
    private FootPrintAdapter adapter;
    private BaiduMap mMap;
    public MyLocationListener myListener = new MyLocationListener();
    LocationClient mLocClient;
    /**
     * doRelocation sets this back to true before each manual location request.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Set by showWindow and cleared by onMapStatusChangeFinish, so the zoom step runs after the
     * centring animation ends instead of competing with it.
     */
    boolean zoomInAfterMove = false; // 显示窗口后需调整当前缩放级别
    private TextView times;
    /**
     * Taken from RecordData in onCreate before any other step, because init, setUpMap, initBitmap,
     * updateMapLayout and the request all read its fields.
     */
    private FootprintBean footprintBean = null;
    /**
     * Filled only by the request's onSuccess; stays null until the reply arrives, which the
     * load-more check allows for.
     */
    private List<FootprintDetailBean> footprintDetailBeanList;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_zoom_in: {
                doZoomIn();
                break;
            }
            case R.id.map_zoom_out: {
                doZoomOut();
                break;
            }
            case R.id.map_relocation: {
                doRelocation();
                break;
            }
            // Shows the "all loaded" toast only when the list has arrived and its size equals the
            // total count, e.g. totalTimes 3 with 3 rows; in every other case the click does
            // nothing.
            case R.id.record_footprint_loadmore: {
                if (footprintDetailBeanList != null && footprintBean.totalTimes == footprintDetailBeanList.size()) {
                    Tools.showToast("已全部加载");
                }
                break;
            }
            case R.id.title_bar_return: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title_bar_title)).setText("足迹详情");

        // The caller has to store the chosen footprint in RecordData.footprintBean before starting
        // this activity.
        footprintBean = RecordData.footprintBean;

        // 获取 控件
        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        view_zoom_in = (ImageView) findViewById(R.id.map_zoom_in);
        view_zoom_out = (ImageView) findViewById(R.id.map_zoom_out);
        view_relocate = (ImageView) findViewById(R.id.map_relocation);
        pb_progress = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.map_footprint_list);
        times = (TextView) findViewById(R.id.record_footprint_times);

        // Has to run after the findViewById calls above, since it writes into times and sets
        // listeners on the zoom and relocate views.
        init();

        // 地图初始化
        setUpMap();

        // Order matters: setUpMap assigns mMap, initBitmap uses mMap and creates markerIcon, and
        // updateMapLayout uses markerIcon as the marker icon. Reordering these calls dereferences
        // null.
        initBitmap();
        updateMapLayout();
        getFootprintDetail();

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_record_footprint_detail;
    }

    private void init() {
        // Shows the total visit count with the character 次 appended, e.g. 5 becomes "5次".
        times.setText(footprintBean.totalTimes + "次");
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        view_zoom_in.setOnClickListener(this);
        view_zoom_out.setOnClickListener(this);
        view_relocate.setOnClickListener(this);

        findViewById(R.id.record_footprint_loadmore).setOnClickListener(this);
    }

    /**
     * 获取足迹详情
     */
    public void getFootprintDetail() {
        // The request is keyed by the current user id and the place's coordinates, with the
        // address and the plate number from RecordData added as extra fields.
        RecordGetFootprintDetailHttpIn in = new RecordGetFootprintDetailHttpIn(UserData.getInstance().id, footprintBean.lat, footprintBean.lng);
        in.addData("address", footprintBean.address, true);
        in.addData("carNumber", RecordData.carNumber, true);

        in.setActionListener(new HttpIn.ActionListener<RecordGetFootprintDetailHttpOut>() {
            @Override
            public void onSuccess(RecordGetFootprintDetailHttpOut result) {
                // Each successful reply replaces the list and gets a new adapter, so the ListView
                // always shows the latest reply in full.
                footprintDetailBeanList = result.list;
                adapter = new FootPrintAdapter(getApplicationContext(), footprintDetailBeanList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String errInfo) {
            }
        });
        HttpClient.post(in);
    }

    /**
     * 点击地图上点显示窗口
     */
    private void initBitmap() {
        // 标记图标
        markerIcon = BitmapDescriptorFactory.fromResource(RecordData.typeMap3.get(footprintBean.typeId));
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                // A new window view is inflated on every tap and filled from footprintBean, so it
                // always shows this activity's single place whichever marker was tapped.
                View view = LayoutInflater.from(MainApp.getContext()).inflate(R.layout.window_footprint_map, null, false);
                ((ImageView) view.findViewById(R.id.map_footprint_img)).setImageResource(RecordData.typeMap3.get(footprintBean.typeId));
                ((TextView) view.findViewById(R.id.map_footprint_name)).setText(footprintBean.address);
                ((TextView) view.findViewById(R.id.map_footprint_number)).setText("您已经在该地记录足迹" + footprintBean.totalTimes + "次");
                ((TextView) view.findViewById(R.id.map_footprint_lasttime)).setText("最后一次" + footprintBean.lastTime);
                // Hides the map_footprint_right view in this window layout.
                view.findViewById(R.id.map_footprint_right).setVisibility(View.GONE);

                showWindow(view, footprintBean);
                return false;
            }
        });

        // 点击 地图 窗口消失
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
                // Tapping anywhere on the map closes the info window opened by a marker tap.
                mMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
    }

    /**
     * 加载本地足迹
     */
    private void updateMapLayout() {
        LatLng point = new LatLng(footprintBean.lat, footprintBean.lng);
        Bundle bundle = new Bundle();
        // The marker is centred on the point by the 0.5, 0.5 anchor and carries an empty Bundle as
        // extra info.
        OverlayOptions oo = new MarkerOptions()
                .position(point)
                .icon(markerIcon)
                .draggable(false)
                .anchor(0.5f, 0.5f)
                .zIndex(5).extraInfo(bundle);
        mMap.addOverlay(oo);
    }

    /**
     * 创建窗口
     */
    private void showWindow(View view, FootprintBean footprintBean) {
        // The window sits at the place's coordinates and is shifted by dp2px(-8) pixels; on a
        // density 2.0 screen that is -16 + 0.5 = -15.5, which the int cast truncates to -15.
        LatLng ll = new LatLng(footprintBean.lat, footprintBean.lng);

        //创建InfoWindow
        InfoWindow mInfoWindow = new InfoWindow(view, ll, dp2px(-8));
        //显示InfoWindow
        mMap.showInfoWindow(mInfoWindow);

        // 更改中心点
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mMap.animateMapStatus(u);

        // 小于默认足迹缩放级别
        if (mMap.getMapStatus().zoom < DEFAULT_FOCUS_ZOOM_LEVEL) {
            zoomInAfterMove = true;
        }
    }

    /**
     * 初始化地图地图
     */
    private void setUpMap() {

        // Every later map call goes through mMap, so this has to be assigned before initBitmap and
        // updateMapLayout run.
        mMap = mMapView.getMap();
        // 隐藏缩放控件
        hideZoomControl();

        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            public void onMapLoaded() {
            }
        });

        // 最大和最小缩放级别
        mMap.setMaxAndMinZoomLevel(MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL);


        // 缩放级别
        MapStatus mMapStatus;
        // Starts centred on the footprint at DEFAULT_SCAN_ZOOM_LEVEL.
        mMapStatus = new MapStatus.Builder().target(new LatLng(footprintBean.lat, footprintBean.lng)).zoom(DEFAULT_SCAN_ZOOM_LEVEL).build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.animateMapStatus(update);


        // 缩放结束时
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // Runs when any move or zoom settles, both for the buttons and for the marker-tap
            // centring.
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 缩放级别 最大时 放大按钮不可点击
                if (mapStatus.zoom == mMap.getMaxZoomLevel() && view_zoom_in.isEnabled()) {
                    view_zoom_in.setEnabled(false);
                } else if (mapStatus.zoom != mMap.getMaxZoomLevel() && !view_zoom_in.isEnabled()) {
                    view_zoom_in.setEnabled(true);
                }
                // 缩放级别 最小时 缩小按钮不可点击
                if (mapStatus.zoom == mMap.getMinZoomLevel() && view_zoom_out.isEnabled()) {
                    view_zoom_out.setEnabled(false);
                } else if (mapStatus.zoom != mMap.getMinZoomLevel() && !view_zoom_out.isEnabled()) {
                    view_zoom_out.setEnabled(true);
                }

                // 足迹点击 比较当前级别
                if (zoomInAfterMove) {
                    // The flag is cleared before the zoom animation starts, so the finish of that
                    // zoom does not trigger another zoom.
                    zoomInAfterMove = false;
                    MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
                    mMap.animateMapStatus(update);
                }
            }
        });


        // 开启定位图层
        mMap.setMyLocationEnabled(true);
        MyLocationConfiguration.LocationMode mCurrentMode;
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        // The client reports fixes to myListener with GPS enabled, bd09ll coordinates and a scan
        // span of 500; onDestroy stops it.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(500);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 将 dip 转换成 px
     *
     * @param dipValue
     */
    private int dp2px(int dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast so positive values round to the nearest pixel, e.g. 8dp at
        // density 1.5 gives 12.5 and becomes 12.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControl() {
        mMapView.showZoomControls(false);
    }

    private void doZoomIn() {
        // Zooms one level above the current level, e.g. 14 to 15; at the maximum the zoom-in
        // button is already disabled by the status listener.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1);
        mMap.animateMapStatus(update);
    }

    private void doZoomOut() {
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1);
        mMap.animateMapStatus(update);
    }

    /**
     * 手动点击定位
     */
    private void doRelocation() {
        // Reuses the running client when there is one; otherwise it builds a client with the same
        // options as setUpMap, so the two setups need to be kept alike.
        isFirstLoc = true;
        if (mLocClient != null) {
            mLocClient.requestLocation();
        } else {
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll");
            option.setScanSpan(500);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }


    @Override
    protected void onPause() {
        // Forwards the activity lifecycle to the MapView, which requires these calls to pause and
        // resume its rendering.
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
        // 关闭定位图层
        mMap.setMyLocationEnabled(false);
        // mMapView is set to null after it is destroyed so that the listener's null check ignores
        // any location that arrives later.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    // 定位系统
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
        }
    }

    /**
     * Shows one row per visit record, with an icon looked up by typeId in RecordData.typeMap2, the
     * type name and the time.
     */
    class FootPrintAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageView img;
        private TextView name;
        private TextView time;

        private List<FootprintDetailBean> footprintDetailBeanList;

        public FootPrintAdapter(Context c, List<FootprintDetailBean> footprintDetailBeanList) {
            inflater = LayoutInflater.from(c);
            this.footprintDetailBeanList = footprintDetailBeanList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing until the request
            // returns.
            return (footprintDetailBeanList != null) ? footprintDetailBeanList.size() : 0;
        }

        @Override
        public FootprintDetailBean getItem(int i) {
            return footprintDetailBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as it is, and only a missing one is inflated; the
            // image and the texts are set again on every call.
            if (view == null) {
                view = inflater.inflate(R.layout.item_record_footprint_list, null);
            }

            img = ViewHolder.getAdapterView(view, R.id.item_record_img);
            img.setImageResource(RecordData.typeMap2.get(getItem(i).typeId));

            name = ViewHolder.getAdapterView(view, R.id.item_record_name);
            name.setText(getItem(i).typeName);

            time = ViewHolder.getAdapterView(view, R.id.item_record_time);
            time.setText(getItem(i).time);

            return view;
        }
    }
}
