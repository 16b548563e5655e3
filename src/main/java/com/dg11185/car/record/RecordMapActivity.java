/*
 * Lets the user pick a place for a record from points of interest near a Baidu map's center. Each
 * time the map stops moving, the new center is reverse-geocoded, and the result replaces both
 * RecordData.poiInfoList and the list. The map opens on the previously chosen address or, failing
 * that, the current city's coordinates. Tapping a row stores that place in RecordData.adress,
 * returns RESULT_OK and closes the screen. The activity's lifecycle calls are forwarded to the
 * MapView.
 */
package com.dg11185.car.record;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.record.adapter.AdressAdapter;

/**
 * 选择记录的地点：地图中心附近的地点列表，点选一个后经 RecordData.adress 带回记录表单。
 */
public class RecordMapActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {

    private MapView mapView;
    private BaiduMap mMap;
    private GeoCoder mSearch;
    private AdressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText("选择地点");
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.record_map_list);
        // Starts from the cached place list, so earlier results show before the first lookup
        // returns; the ids extra, default 0, is passed through unchanged.
        adapter = new AdressAdapter(this, RecordData.poiInfoList, getIntent().getIntExtra("ids", 0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        mapView = (MapView) findViewById(R.id.baidu_map_view);
        mMap = mapView.getMap();
        // One GeoCoder serves both the first lookup and the ones triggered by dragging, and its
        // results arrive in onGetReverseGeoCodeResult.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // 拖动地图后查询新的中心点附近的地点
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only the end of a drag or zoom starts a lookup, not every step of the movement.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
            }
        });
        // A previously chosen place that has a location takes priority over the city's
        // coordinates.
        LatLng center = RecordData.adress != null && RecordData.adress.location != null ? RecordData.adress.location
                : new LatLng(CityData.getInstance().lat, CityData.getInstance().lng);
        // Moves the map to the start point at zoom level 17 with an animation.
        mMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(17).build()));
        // The first lookup is made directly for the start point instead of waiting for a
        // map-change callback.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(center));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_map;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or empty lookup leaves the current list and cache unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getPoiList() == null) {
            return;
        }
        // Cached in RecordData, so the next opening of this screen starts from these results.
        RecordData.poiInfoList = result.getPoiList();
        adapter.setData(RecordData.poiInfoList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row as chosen before the place is copied into shared state.
        adapter.setIndex(position);
        // The choice goes back through RecordData.adress; no result intent is set.
        RecordData.adress = adapter.getItem(position);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to receive the activity's resume and pause calls.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The GeoCoder and the map view are released before the activity's own teardown.
        mSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
