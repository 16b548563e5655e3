/*
 * Shows the car's recorded footprints as markers on a Baidu map, and a tap on a marker opens a
 * window that leads to a detail screen. onCreate wires the views, sets up the map and the location
 * client, then posts a request for footprints around the coordinates stored in CityData. On
 * success it builds one icon per footprint type, redraws the markers, and attaches the marker and
 * map click listeners. Each marker carries its list index, which the marker listener uses to read
 * footprintList, so the markers and the list must come from the same response. Location fixes keep
 * CityData current and move the camera once after each relocate tap.
 */
package com.dg11185.car.record;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordGetFootprintHttpIn;
import com.dg11185.car.net.record.RecordGetFootprintHttpOut;
import com.dg11185.car.record.bean.FootprintBean;
import com.dg11185.car.util.Tools;

import java.util.List;

/**
 * Activity that owns the map, the location client and the footprint markers; it also handles the
 * zoom, relocate and back buttons.
 */
public class FootprintActivity extends BaseSwipeBackActivity implements View.OnClickListener
{
	private View progressView;
	private List<Group> groupList;
	private BaseAdapter mAdapter;

	/**
	 * 地图相关
	 */
	private BaiduMap mMap;

	private MapView mMapView;
	private ImageView view_zoom_in, view_zoom_out, view_relocate;

	/**
	 * Holds the latest server response; marker indices stored in extra info point into this list.
	 */
	private List<FootprintBean> footprintList;
	/**
	 * Marker icons keyed by footprint typeId, starting at 1; rebuilt on each successful fetch and
	 * recycled in onDestroy.
	 */
	public SparseArray<BitmapDescriptor> bitmapMap;

	/**
	 * 地图最大和最小缩放级别
	 */
	public static final float MAX_ZOOM_LEVEL = 20f;

	public static final float MIN_ZOOM_LEVEL = 5f;

	/**
	 * 缺省状态的缩放级别
	 */
	public static final int DEFAULT_FOCUS_ZOOM_LEVEL = 16;

	/**
	 * Works out to 14, two levels wider than the focus level, for the first view of the city.
	 */
	public static final int DEFAULT_SCAN_ZOOM_LEVEL = DEFAULT_FOCUS_ZOOM_LEVEL - 2;

	public MyLocationListener myListener = new MyLocationListener();
	private LocationClient mLocClient;

	/**
	 * Only doRelocation sets this, so periodic location fixes leave the camera where it is until
	 * the user asks to relocate.
	 */
	boolean isFirstLoc = false;// 是否首次定位

	/**
	 * Set by showWindow and consumed by the next onMapStatusChangeFinish, which runs the pending
	 * zoom.
	 */
	boolean zoomInAfterMove = false; // 是否需要进行级别调整

	boolean isGroup = false; // 是否是组团

	@Override
	public void onClick(View v)
	{
		// Dispatches by view id; any other id is ignored.
		switch (v.getId())
		{
		case R.id.map_zoom_in:
			doZoomIn();
			break;
		case R.id.map_zoom_out:
			doZoomOut();
			break;
		case R.id.map_relocation:
			doRelocation();
			break;
		case R.id.title_bar_return:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.title_bar_title)).setText("足迹");

		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		view_zoom_in = (ImageView) findViewById(R.id.map_zoom_in);
		view_zoom_out = (ImageView) findViewById(R.id.map_zoom_out);
		view_relocate = (ImageView) findViewById(R.id.map_relocation);

		progressView = findViewById(R.id.progress_bar);

		// setUpMap must assign mMap before the footprint response arrives, because the success
		// callback draws on it.
		init();
		setUpMap();

		getFootprintData();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_record_footprint;
	}

	/**
	 * 获取局部区域内足迹数据
	 */
	public void getFootprintData()
	{
		// With no enabled user or no car number, no request is sent and the map shows only the
		// device location.
		if (UserData.isEnable() && RecordData.carNumber != null)
		{
			// Uses the CityData coordinates at call time, which the location listener keeps
			// updating.
			RecordGetFootprintHttpIn in = new RecordGetFootprintHttpIn(UserData.getInstance().id, CityData
					.getInstance().lat, CityData.getInstance().lng);
			in.addData("carNumber", RecordData.carNumber, true);
			in.addData("radius", 20000, true);
			in.setActionListener(new HttpIn.ActionListener<RecordGetFootprintHttpOut>()
			{

				@Override
				public void onSuccess(RecordGetFootprintHttpOut result)
				{
					// initBitmap runs before updateMapLayout because the markers take their icons
					// from bitmapMap.
					footprintList = result.list;

					initBitmap();
					updateMapLayout();

				}

				// A failure changes nothing, so the map keeps whatever markers it had, or none.
				@Override
				public void onFailure(String errInfo)
				{
				}

			});
			HttpClient.post(in);
		}
	}

	/**
	 * 初始化控件
	 */
	private void init()
	{
		findViewById(R.id.title_bar_return).setOnClickListener(this);

		view_zoom_in.setOnClickListener(this);
		view_zoom_out.setOnClickListener(this);
		view_relocate.setOnClickListener(this);

		// Reports zero rows while groupList is null.
		mAdapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return groupList == null ? 0 : groupList.size();
			}

			@Override
			public Group getItem(int position)
			{
				return groupList.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return groupList.get(position).id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				Group group = getItem(position);

				Holder holder;
				if (convertView == null)
				{
					convertView = LayoutInflater.from(FootprintActivity.this).inflate(R.layout.item_group_info, parent,
							false);
					holder = new Holder();
					holder.tv_name = (TextView) convertView.findViewById(R.id.product_name);
					holder.tv_price = (TextView) convertView.findViewById(R.id.product_price);
					convertView.setTag(holder);
				}
				else
				{
					holder = (Holder) convertView.getTag();
				}

				holder.tv_name.setText(group.name);
				// Shows the price after a currency sign, for example 120 becomes "￥ 120".
				holder.tv_price.setText("￥ " + String.valueOf(group.price));

				return convertView;
			}

			// Caches the two text views per row so reused rows skip findViewById.
			class Holder
			{
				TextView tv_name, tv_price;
			}
		};
	}

	private void initBitmap()
	{
		bitmapMap = new SparseArray<>();

		// Registers keys 1 through typeMap.size(). For example, three types give keys 1, 2 and 3,
		// which match the typeId values that updateMapLayout looks up.
		for (int i = 0; i < RecordData.typeMap.size(); i++)
		{
			bitmapMap.put(i + 1, BitmapDescriptorFactory.fromResource(RecordData.typeMap3.get(i + 1)));
		}

		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(Marker marker)
			{

				// Reads the index that updateMapLayout put in the marker's bundle.
				int position = marker.getExtraInfo().getInt("position");
				Tools.showLog("position" + position);
				final FootprintBean footprintBean = footprintList.get(position);

				View view = LayoutInflater.from(MainApp.getContext()).inflate(R.layout.window_footprint_map, null,
						false);
				view.findViewById(R.id.map_footprint_img).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(FootprintActivity.this, FootprintDetailActivity.class);
						// Hands the bean to the detail screen through the shared static field
						// rather than intent extras, so it must be set before startActivity.
						RecordData.footprintBean = footprintBean;
						startActivity(intent);
					}
				});
				view.findViewById(R.id.map_footprint_detail).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(FootprintActivity.this, FootprintDetailActivity.class);
						RecordData.footprintBean = footprintBean;
						startActivity(intent);
					}
				});

				((ImageView) view.findViewById(R.id.map_footprint_img)).setImageResource(RecordData.typeMap3
						.get(footprintBean.typeId));
				((TextView) view.findViewById(R.id.map_footprint_name)).setText(footprintBean.address);
				((TextView) view.findViewById(R.id.map_footprint_number)).setText("您已经在该地记录足迹"
						+ footprintBean.totalTimes + "次");
				((TextView) view.findViewById(R.id.map_footprint_lasttime)).setText("最后一次" + footprintBean.lastTime);

				showWindow(view, footprintBean);

				return false;
			}
		});

		mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
		{

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi)
			{
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng)
			{
				// A tap on empty map closes any open footprint window.
				mMap.hideInfoWindow();
			}
		});

	}

	private void showWindow(View view, FootprintBean footprintBean)
	{
		LatLng ll = new LatLng(footprintBean.lat, footprintBean.lng);

		// The window is offset by dp2px(-8), a negative pixel y offset taken from 8 dp. For
		// example, at density 2.0 that is (int)(-16 + 0.5) = -15.
		InfoWindow mInfoWindow = new InfoWindow(view, ll, dp2px(-8));
		// 显示InfoWindow
		mMap.showInfoWindow(mInfoWindow);

		// Pans the camera so the tapped footprint is centred under its window.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mMap.animateMapStatus(u);

		// This reads the zoom before the animation runs. If it is below the focus level,
		// zoomInAfterMove makes the next status-change finish zoom to DEFAULT_FOCUS_ZOOM_LEVEL,
		// which happens after the pan.
		if (mMap.getMapStatus().zoom < DEFAULT_FOCUS_ZOOM_LEVEL)
		{
			zoomInAfterMove = true;
		}
	}

	private void setUpMap()
	{
		mMap = mMapView.getMap();

		hideZoomControl();

		mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
		{

			@Override
			public void onMapLoaded()
			{
				mMap.getUiSettings();
			}
		});

		// 设置最大和最小缩放级别
		mMap.setMaxAndMinZoomLevel(MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL);

		// The first camera targets the stored city coordinates at the scan zoom level.
		MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(CityData.getInstance().lat,
				CityData.getInstance().lng)).zoom(DEFAULT_SCAN_ZOOM_LEVEL).build();

		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mMap.animateMapStatus(update);

		// 监听地图状态变化
		mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus)
			{
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus)
			{
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus)
			{
				// Turns each zoom button off exactly at the map's limit and back on when leaving
				// it, touching it only when its state must change. For example, a finish at zoom
				// 20 disables zoom-in.
				if (mapStatus.zoom == mMap.getMaxZoomLevel() && view_zoom_in.isEnabled())
				{
					view_zoom_in.setEnabled(false);
				}
				else if (mapStatus.zoom != mMap.getMaxZoomLevel() && !view_zoom_in.isEnabled())
				{
					view_zoom_in.setEnabled(true);
				}

				if (mapStatus.zoom == mMap.getMinZoomLevel() && view_zoom_out.isEnabled())
				{
					view_zoom_out.setEnabled(false);
				}
				else if (mapStatus.zoom != mMap.getMinZoomLevel() && !view_zoom_out.isEnabled())
				{
					view_zoom_out.setEnabled(true);
				}

				if (zoomInAfterMove)
				{
					// The flag is cleared before animating, so the finish event of this zoom does
					// not start another one.
					zoomInAfterMove = false;

					MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
					mMap.animateMapStatus(update);
				}

			}
		});

		// 开启定位图层
		mMap.setMyLocationEnabled(true);
		// NORMAL mode shows the location marker without moving the camera; the camera moves only
		// in the listener.
		MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMap
				.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 500 ms, so onReceiveLocation runs repeatedly while the client is
		// started.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	private void hideZoomControl()
	{
		// 隐藏百度的缩放控件
		mMapView.showZoomControls(false);
	}

	/**
	 * Converts dp to pixels by scaling, adding 0.5 and truncating. For example, 8 dp at density
	 * 1.5 gives 12.5, which becomes 12.
	 */
	private int dp2px(int dp)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 设置地图的比例尺
	 * 
	 */
	private void doZoomIn()
	{
		// Zooms one level from the current one, so 14.0 becomes 15.0; button states refresh when
		// the animation finishes.
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1);
		mMap.animateMapStatus(update);
	}

	/**
	 * 设置地图的比例尺
	 * 
	 */
	private void doZoomOut()
	{
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1);
		mMap.animateMapStatus(update);
	}

	/**
	 * 初始相机位置
	 */
	private void doRelocation()
	{
		// Setting the flag makes the next fix pan the camera. The client normally exists from
		// setUpMap; the else branch rebuilds it with the same options.
		isFirstLoc = true;

		if (mLocClient != null)
		{
			mLocClient.requestLocation();
		}
		else
		{
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(500);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}

	}

	@Override
	protected void onPause()
	{
		// Pauses the map view along with the activity, as the map SDK requires for its lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// 退出时销毁定位
		mLocClient.stop();

		if (bitmapMap != null)
		{
			for (int i = 0; i < bitmapMap.size(); i++)
			{
				BitmapDescriptor bd = bitmapMap.valueAt(i);
				if (bd != null) bd.recycle();
			}
		}

		// 关闭定位图层
		mMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// Cleared so that a location callback arriving after destruction returns early.
		mMapView = null;

		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
			{
				return;
			}

			// Accuracy comes from the fix's radius; the direction is fixed at 50.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(50)
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mMap.setMyLocationData(locData);

			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

			// Keeping CityData in sync means later footprint requests are centred on the device
			// position.
			CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());

			if (isFirstLoc)
			{

				// Cleared at once, so only the first fix after a relocate tap moves the camera.
				isFirstLoc = false;

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mMap.animateMapStatus(u);
			}
		}
	}

	private void updateMapLayout()
	{

		// Removes the previous markers before redrawing the full list.
		mMap.clear();

		int index = 0;
		for (final FootprintBean footprintBean : footprintList)
		{
			LatLng position = new LatLng(footprintBean.lat, footprintBean.lng);

			Tools.showLog(footprintBean.lat + "   " + footprintBean.lng);

			Bundle bundle = new Bundle();
			// The index stored here must equal the element's position in footprintList for the
			// click lookup to work.
			bundle.putInt("position", index);

			MarkerOptions overlayOptions = new MarkerOptions().position(position).icon(
					bitmapMap.get(footprintBean.typeId))
					.draggable(false)
					.anchor(0.5f, 0.5f);
			// The z-index grows with list order: the first marker gets 5 and the second 6, so
			// later footprints draw above earlier ones.
			OverlayOptions oo = overlayOptions.zIndex(index++ + 5)
					.extraInfo(bundle);
			mMap.addOverlay(oo);
		}
	}

}
