/*
 * Shows shops for a chosen industry as markers on a Baidu map and fetches paged shop results
 * around the user's location. The first location fix from mLocClient sets the search centre in
 * shopParam and calls updateShake, which posts a shop-list request. Its result is drawn by
 * updateMapLayout and stored in both shakeList and the shared ShopData list, which markers index
 * by position. A top sheet of top-level industries changes shopParam.industryId and restarts
 * paging, and tapping a marker opens an info window linking to detail and route screens. Flags
 * shared across callbacks (isFirstLoc, isRelocate, zoomInAfterMove, isCloseable) coordinate camera
 * moves and the title's checked state.
 */
package com.dg11185.car.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Industry;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.db.bean.ShopParam;
import com.dg11185.car.db.dao.IndustryDao;
import com.dg11185.car.mall.ShopActivity;
import com.dg11185.car.mall.ShopDetailActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.ShopListHttpIn;
import com.dg11185.car.net.mall.ShopListHttpOut;
import com.dg11185.car.util.Tools;
import com.github.brilenex.android.topsheet.TopSheetBehavior;

import java.util.List;

/**
 * Activity whose layout comes from getLayoutId; it is the click listener for the title bar, zoom,
 * relocation and list-switch views registered in init.
 */
public class MapShakeActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    // 缩放相关常量
    public static final float         MIN_ZOOM_LEVEL           = 5;
    /**
     * Passed to setMaxAndMinZoomLevel in setUpMap; onMapStatusChangeFinish compares against the
     * map's limits to disable the matching zoom button at either end.
     */
    public static final float         MAX_ZOOM_LEVEL           = 20;
    /**
     * Zoom that a tapped marker is brought to when the map is zoomed out further, for example from
     * 14 up to 16 after the pan in showWindow finishes.
     */
    public static final int           DEFAULT_FOCUS_ZOOM_LEVEL = 16;
    /**
     * Zoom of the initial camera set in setUpMap, before any location fix arrives.
     */
    public static final int           DEFAULT_SCAN_ZOOM_LEVEL  = 14;
    /**
     * Marker icons keyed by industry id; key 0 is the fallback updateMapLayout uses for ids with
     * no entry. Filled in initBitmap and recycled in onDestroy.
     */
    public              SparseArray<BitmapDescriptor> bitmapMap;                        // 小图标集合
    private             MapView       mMapView;                // 地图视图控件
    private             CheckedTextView  ctv_title;
    private             BaiduMap      mMap;                    // 地图对象
    private ImageView view_zoom_in;
    private ImageView             view_zoom_out;
    private ImageView             view_relocate;
    private ProgressBar           pb_progress;

    private List<Industry>   industryList;
    private ShopParam        shopParam;
    private List<Shop>       shakeList;              // 本页的查询结果，详情等页面会替换共用的 ShopData 列表
    /**
     * Receives every fix from mLocClient, which asks for a fix every 500 ms, so its handler runs
     * repeatedly for the life of the activity.
     */
    public MyLocationListener myListener      = new MyLocationListener();
    LocationClient mLocClient;
    boolean isFirstLoc = true; // 是否第一次定位
    boolean isRelocate = false; // 是否由重新定位按钮触发
    private static final int BDLOC_FAIL       = 167;          // 定位失败
    boolean                                zoomInAfterMove   = false; // 移动结束后是否需要放大
    /**
     * Controls the industry sheet: openTopSheet expands it, and closeTopSheet or a drag collapses
     * it; its state callback is installed in init.
     */
    private TopSheetBehavior               topSheetBehavior  = null;
    /**
     * Dimming overlay shown while the sheet is open; its click listener is replaced each time the
     * sheet opens and again when it finishes expanding.
     */
    private View                           outSide           = null;
    /**
     * Set to false by closeTopSheet, which toggles the title itself, so the collapsed callback
     * skips its own toggle once. Any other collapse, such as a drag, leaves it true, and the
     * callback then hides the overlay and toggles the title. The callback resets it to true after
     * every collapse.
     */
    private boolean isCloseable = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return: {
                finish();
            }
            break;
            case R.id.map_zoom_in: {
                doZoomIn();
            }
            break;
            case R.id.map_zoom_out: {
                doZoomOut();
            }
            break;
            case R.id.map_relocation: {
                doRelocation();
            }
            break;
            case R.id.map_list_switch: {
                Intent intent = new Intent(this, ShopActivity.class);
                // ShopActivity receives VIEW_TYPE_MAP and the title string as extras.
                intent.putExtra("VIEW_TYPE", ShopActivity.VIEW_TYPE_MAP);
                intent.putExtra("SHOP_NAME", "商家");
                startActivity(intent);
            }
            break;
            case R.id.title_bar_title: {
                // Checked means the sheet is open; openTopSheet and closeTopSheet each toggle the
                // title, so the state flips on every open and close.
                if(!ctv_title.isChecked()){
                    openTopSheet(ctv_title);
                }else{
                    closeTopSheet(ctv_title);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        ctv_title = (CheckedTextView) findViewById(R.id.title_bar_title);
        view_zoom_in = (ImageView) findViewById(R.id.map_zoom_in);
        view_zoom_out = (ImageView) findViewById(R.id.map_zoom_out);
        view_relocate = (ImageView) findViewById(R.id.map_relocation);
        pb_progress = (ProgressBar) findViewById(R.id.progress_bar);

        // init must run before setUpMap, which reads shopParam's coordinates for the first camera
        // target, and initBitmap needs mMap, which setUpMap assigns.
        init();
        setUpMap();
        initBitmap();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_location;
    }

    /**
     * 初始化标题栏信息
     */
    private void init() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.map_list_switch).setOnClickListener(this);
        view_zoom_in.setOnClickListener(this);
        view_zoom_out.setOnClickListener(this);
        view_relocate.setOnClickListener(this);
        // Top-level industries, the children of id 0, fill the sheet's list. If there are none,
        // the title shows a fixed label and gets no click listener, so the sheet cannot be opened.
        industryList = IndustryDao.getInstance().getChildren(0);
        shopParam = new ShopParam(true);
        // The radius sent by updateShake is the largest int value.
        shopParam.radius = Integer.MAX_VALUE;
        if (industryList.size() > 0) {
            ctv_title.setText(industryList.get(0).name);
            ctv_title.setOnClickListener(this);
        } else {
            ctv_title.setText("全部分类");
        }


        outSide = findViewById(R.id.top_sheet_touch_outside);
        // 面板外的遮罩区域，面板展开时显示，点击后收起面板
        outSide.setVisibility(View.GONE);
        View sheet = findViewById(R.id.top_sheet);
        // add top sheet behavior
        topSheetBehavior = TopSheetBehavior.from(sheet);
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
        // set callback for changes
        topSheetBehavior.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A collapse that follows closeTopSheet finds isCloseable false and leaves the
                // title as closeTopSheet set it; any other collapse hides the overlay and unchecks
                // the title here.
                if (newState == TopSheetBehavior.STATE_COLLAPSED) {
                    if(isCloseable){
                        if(outSide != null){
                            outSide.setVisibility(View.GONE);
                        }
                        ctv_title.toggle();
                    }
                    isCloseable = true;
                } else if (newState == TopSheetBehavior.STATE_EXPANDED) {
                    // Once fully expanded, a click on the overlay goes through closeTopSheet. This
                    // replaces the listener from openTopSheet, which only collapsed the sheet.
                    outSide.setVisibility(View.VISIBLE);
                    outSide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 收起
                            closeTopSheet(ctv_title);
                        }
                    });
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }


    /**
     * 打开分类面板
     */
    public void openTopSheet(final CheckedTextView anchor){
        // Checks the title before expanding, so the next title click routes to closeTopSheet.
        anchor.toggle();
        outSide.setVisibility(View.VISIBLE);
        outSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起
                topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
            }
        });
        FrameLayout layout = (FrameLayout) findViewById(R.id.top_sheet);
        // The adapter is rebuilt on every open, so it reads industryList and shopParam.industryId
        // as they are at that moment.
        ListView lv_primary = (ListView) findViewById(R.id.window_list_primary);
        // 设置一级listview
        lv_primary.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return industryList == null ? 0 : industryList.size();
            }

            @Override
            public Industry getItem(int position) {
                return industryList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids are the industry ids, not the positions.
                return industryList.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Industry industry = getItem(position);
                TextView tv;
                // Rows are recycled, so height, gravity, text and colour are set on every call; a
                // reused view keeps no stale colour from another industry.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_tab_city, parent, false);
                }
                tv = (TextView) convertView;
                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                // 44 dp in pixels, for example 132 px at density 3.0.
                lp.height = dp2px(44);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                tv.setText(industry.name);

                // 更新颜色
                if(shopParam.industryId == industry.id){
                    tv.setTextColor(getResources().getColor(R.color.primary));
                }else{
                    tv.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                }

                return convertView;
            }
        });
        lv_primary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry industry = industryList.get(position);
                // Picking the industry already in use only closes the sheet. A new one resets
                // curPage to 0, and because updateShake increments first, page 1 of that industry
                // is requested.
                if(shopParam.industryId != industry.id){
                    anchor.setText(industry.name);
                    shopParam.industryId = industry.id;
                    shopParam.curPage = 0;
                    updateShake();
                }
                closeTopSheet(anchor);
            }
        });
        // 监听滑动事件，列表滚动到底部时才让面板响应拖动
        lv_primary.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Drags reach the sheet only when the last row is on screen. With 10 rows, first 4
                // and 6 visible, 4 + 6 == 10 stops ignoring events. An empty list keeps them
                // ignored.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    topSheetBehavior.setmIgnoreEvents(false);
                } else {
                    topSheetBehavior.setmIgnoreEvents(true);
                }
            }
        });

        // Starts with drags ignored until onScroll reports the list at its end.
        topSheetBehavior.setmIgnoreEvents(true);
        topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Unchecks the title and sets isCloseable to false before collapsing, so the collapsed
     * callback does not toggle the title a second time.
     */
    public void closeTopSheet(CheckedTextView anchor){
        if(outSide != null){
            outSide.setVisibility(View.GONE);
        }
        anchor.toggle();
        if(outSide != null){
            outSide.setVisibility(View.GONE);
        }
        isCloseable = false;
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * 初始化地图相关内容
     */
    private void initBitmap() {
        // 初始化标注图标
        bitmapMap = new SparseArray<>();
        // 不明的类别
        bitmapMap.put(0, BitmapDescriptorFactory.fromResource(R.drawable.map_category_unkown));
        // Icons for five specific industry ids; any other id gets the key 0 icon.
        bitmapMap.put(105102, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify1));
        bitmapMap.put(105104, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify2));
        bitmapMap.put(105106, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify3));
        bitmapMap.put(105103, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify4));
        bitmapMap.put(105105, BitmapDescriptorFactory.fromResource(R.drawable.map_category_classify5));
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 获得要摇一摇的位置信息
                final int position = marker.getExtraInfo().getInt("POSITION");
                final Shop shop = ShopData.SHAKE_ITEMS.get(position);
                // 自定义标记信息
                View rootView = LayoutInflater.from(MainApp.getContext()).inflate(R.layout.window_shop_map, null, false);
                rootView.findViewById(R.id.map_shop_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MapShakeActivity.this, ShopDetailActivity.class);
                        intent.putExtra("SHOP_ID", shop.id);
                        startActivity(intent);
                    }
                });
                rootView.findViewById(R.id.map_shop_route).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The route screen is given the list position, not the shop id.
                        Intent intent = new Intent(MapShakeActivity.this, RoutePlanActivity.class);
                        intent.putExtra("POSITION", position);
                        startActivity(intent);
                    }
                });
                ((TextView) rootView.findViewById(R.id.map_shop_name)).setText(shop.name);
                ((TextView) rootView.findViewById(R.id.map_shop_address)).setText(shop.address);
                // 显示界面
                showWindow(rootView, shop);
                return false;
            }
        });
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping bare map dismisses any open info window.
                mMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    /**
     * 显示标注框，并移动地图中心至标注位置
     *
     * @param rootView 标注框视图
     * @param shop     对应的商家
     */
    private void showWindow(View rootView, Shop shop) {
        // The window sits at the shop's coordinates with a y offset of dp2px(-8). The cast rounds
        // toward zero, so at density 2.0, -16 + 0.5 = -15.5 becomes -15 px.
        LatLng ll = new LatLng(shop.lat, shop.lng); // 移动至指定位置
        // 显示点击事件对应的窗体
        InfoWindow window = new InfoWindow(rootView, ll, dp2px(-8));
        mMap.showInfoWindow(window);
        // 当marker越边缘时，重新设置地图中心点，使其能在可视区域内
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mMap.animateMapStatus(u);
        // 适当放大
        if (mMap.getMapStatus().zoom < DEFAULT_FOCUS_ZOOM_LEVEL) { // 当地图扫描时缩放较小
            // The zoom waits for the pan to end: onMapStatusChangeFinish sees this flag and then
            // zooms to DEFAULT_FOCUS_ZOOM_LEVEL. For example, a map at 14 first pans to the shop,
            // then goes to 16.
            zoomInAfterMove = true;
        }
    }


    /**
     * 初始化地图对象
     */
    private void setUpMap() {
        // Every later map call goes through mMap, so it must be set before initBitmap and before
        // the location client started below.
        mMap = mMapView.getMap();
        // 隐藏加减可控件
        hideZoomControl();
        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
        mMap.setMaxAndMinZoomLevel(MAX_ZOOM_LEVEL, MIN_ZOOM_LEVEL);
        // Initial camera at shopParam's coordinates; the first location fix recentres it later.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(new LatLng(shopParam.lat, shopParam.lng))
                .zoom(DEFAULT_SCAN_ZOOM_LEVEL)
                .build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.animateMapStatus(update);
        // 监听地图视野变化
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 地图视野变化后更新缩放控件的可用状态
                // 控制放大缩放图标是否可用
                if (mapStatus.zoom == mMap.getMaxZoomLevel()) {
                    if (view_zoom_in.isEnabled()) {
                        view_zoom_in.setEnabled(false);
                    }
                } else if (mapStatus.zoom != mMap.getMaxZoomLevel()) {
                    if (!view_zoom_in.isEnabled()) {
                        view_zoom_in.setEnabled(true);
                    }
                }
                // 控制缩小缩放图标是否可用
                if (mapStatus.zoom == mMap.getMinZoomLevel()) {
                    if (view_zoom_out.isEnabled()) {
                        view_zoom_out.setEnabled(false);
                    }
                } else if (mapStatus.zoom != mMap.getMinZoomLevel()) {
                    if (!view_zoom_out.isEnabled()) {
                        view_zoom_out.setEnabled(true);
                    }
                }
                // 点击标记导致移动，且缩放比例较小，则进行放大
                if (zoomInAfterMove) {
                    zoomInAfterMove = false;
                    MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
                    mMap.animateMapStatus(update);
                }
            }
        });
        // 定位图标相关
        mMap.setMyLocationEnabled(true);
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMap.setMyLocationConfigeration(
                new MyLocationConfiguration(mCurrentMode, true, null));
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // 打开GPS
        option.setOpenGps(true);
        // 设置坐标类型(bd09ll 百度经纬度；gcj02 国测局经纬度；wgs84 gps经纬度)
        option.setCoorType("bd09ll");
        // 设置扫描间隔，单位是毫秒
        option.setScanSpan(500);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 转换dp单位为像素单位
     *
     * @param dpValue dp值
     */
    private int dp2px(int dpValue) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds positive values to nearest: 44 dp at density 1.33
        // gives 58.52 + 0.5, truncated to 59.
        return (int)(dm.density * dpValue + 0.5f);
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControl() {
        mMapView.showZoomControls(false);
    }

    /**
     * 缩放增加
     */
    private void doZoomIn() {
        // Steps one level from the current zoom; onMapStatusChangeFinish disables the button once
        // a limit is reached.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1);
        mMap.animateMapStatus(update);
    }

    /**
     * 缩放减小
     */
    private void doZoomOut() {
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1);
        mMap.animateMapStatus(update);
    }

    /**
     * 重新定位
     */
    private void doRelocation() {
        // Set before requesting, so the next fix recentres the map even after the first one;
        // onReceiveLocation clears it.
        isRelocate = true;
        if (mLocClient != null) {
            // With an existing client this just asks for a fix; otherwise a new client is built
            // and started with the same options as setUpMap.
            mLocClient.requestLocation();
        } else {
            mLocClient = new LocationClient(this); // 声明LocationClient类
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            // 打开GPS
            option.setOpenGps(true);
            // 设置坐标类型(bd09ll 百度经纬度；gcj02 国测局经纬度；wgs84 gps经纬度)
            option.setCoorType("bd09ll");
            // 设置扫描间隔，单位是毫秒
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
        // 从其他页面返回时恢复共用列表，标注中的 POSITION 指向它
        if (shakeList != null) {
            ShopData.resetShakeList(shakeList);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // Stops the my-location layer after the client, then recycles every non-null icon in
        // bitmapMap before destroying the map view.
        mMap.setMyLocationEnabled(false);
        // 回收地图标注图标，降低资源消耗
        for (int i = 0; i < bitmapMap.size(); i++) {
            BitmapDescriptor bd = bitmapMap.valueAt(i);
            if (bd != null) {
                bd.recycle();
            }
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 实现摇一摇效果
     */
    private void updateShake() {
        // curPage is incremented before the request, so a value of 0 requests page 1 and each
        // later call asks for the next page.
        shopParam.curPage++;
        // 加载
        pb_progress.setVisibility(View.VISIBLE);
        ShopListHttpIn in = new ShopListHttpIn();
        // An industry id of 0 sends no industry filter at all.
        if (shopParam.industryId != 0) {
            in.addData("industryId", shopParam.industryId, true);
        }
        in.addData("lng", shopParam.lng, true);
        in.addData("lat", shopParam.lat, true);
        in.addData("radius", shopParam.radius, true);
        in.addData("page.curPage", shopParam.curPage, true);
        in.addData("orderField", shopParam.orderColumn, true);
        in.addData("orderType", shopParam.orderType, true);
        in.setActionListener(new HttpIn.ActionListener<ShopListHttpOut>() {
            @Override
            public void onSuccess(ShopListHttpOut result) {
                // An empty page past the first wraps around. If page 3 is empty, curPage becomes 0
                // and the recursive call requests page 1, with the progress bar still shown. An
                // empty page 1 takes the else branch, so the recursion stops there.
                if (result.list.size() == 0 && shopParam.curPage > 1) { // 页数过大则回到起点
                    shopParam.curPage = 0;
                    updateShake();
                } else {
                    // 重新定位中心
                    updateMapLayout(result.list);
                    // 隐藏加载
                    pb_progress.setVisibility(View.GONE);

                    // shakeList and the shared list receive the same result that the markers just
                    // drawn index into.
                    shakeList = result.list;
                    ShopData.resetShakeList(result.list);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // 隐藏加载
                pb_progress.setVisibility(View.GONE);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 更新地图组件
     *
     * @param shopList 商家列表数据
     */
    private void updateMapLayout(List<Shop> shopList) {
        // Removes all previous overlays so that only this page's markers remain.
        mMap.clear();
        // 将商家标注在map上
        LatLng locate = new LatLng(CityData.getInstance().lat, CityData.getInstance().lng);
        // The bounds start from CityData's coordinates, which onReceiveLocation keeps in sync, so
        // the camera fit keeps the user's location in view along with every shop. With an empty
        // list, the bounds hold only that point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(locate);
        int index = 0;
        for (Shop shop : shopList) {
            LatLng ll = new LatLng(shop.lat, shop.lng);
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("POSITION", index);
            // Each marker carries its list index as POSITION. Its icon comes from its industry id
            // or the key 0 icon, and zIndex 5 + index stacks later shops above earlier ones.
            OverlayOptions oo = new MarkerOptions()
                    .position(ll)
                    .icon(bitmapMap.get(shop.industryId, bitmapMap.get(0)))
                    .draggable(false)
                    .anchor(0.5f, 0.5f)
                    .zIndex(5 + index)
                    .extraInfo(extraInfo);
            mMap.addOverlay(oo);
            // 加入位置集合
            builder.include(ll);
            index++;
        }
        // 移动视野至包含所有Marker的范围
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mMap.animateMapStatus(update);
    }

    /**
     * Location callback. A fix whose type is BDLOC_FAIL has its coordinates replaced with the
     * current area's before anything uses them.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // With no fix or no map view, nothing is updated.
            if (location == null || mMapView == null) {
                return;
            }
            if (location.getLocType() == BDLOC_FAIL) { // 定位失败
                // 如果定位失败，则使用选中的城市坐标
                City tempCity = CityData.getInstance().getCurrentArea();
                location.setLatitude(tempCity.lat);
                location.setLongitude(tempCity.lng);
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // 更新本地坐标（经纬度）
            CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());
            // 当marker越边缘时，重新设置地图中心点，使其能在可视区域内
            if (isFirstLoc || isRelocate) {
                // Recentres on the first fix or after the relocate button. Clearing isRelocate
                // here means one button press moves the map once.
                isRelocate = false;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mMap.animateMapStatus(u);
            }
            // Only the first fix sets the search centre and triggers a search; later fixes just
            // move the location marker, and the map only after a relocation request.
            if (isFirstLoc) { // 第一次定位时刷新视图，触发查询
                isFirstLoc = false;
                shopParam.lng = location.getLongitude();
                shopParam.lat = location.getLatitude();
                // The first search uses this fix as its centre.
                updateShake();
            }
        }
    }
}
