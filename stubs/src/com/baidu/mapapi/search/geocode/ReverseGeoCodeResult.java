package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu search SDK (native code and Baidu's servers, which cannot be had here): only the members the app calls. */
public class ReverseGeoCodeResult extends SearchResult {

    final List<PoiInfo> poiList = new ArrayList<>();

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
