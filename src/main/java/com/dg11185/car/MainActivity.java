/*
 * Hosts the four bottom tabs and runs the start-up work: it registers each tab's fragment, loads
 * the accounting types, locates the user once, checks for an app update and refreshes both city
 * lists. Tab views and the fragments list share one index, stored as each tab view's tag, so
 * selectTab(i) hides the visible fragment and shows or adds fragment i. Network results arrive
 * through HttpIn.ActionListener callbacks that write into CityData, RecordData and VersionHelper.
 * The one location callback saves the position and pushes the nearest city into the fragments.
 * Permission results for the update download go to the listener that PermissionUtil registers
 * through setPermissionListener.
 */
package com.dg11185.car;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dg11185.car.data.RecordData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordTypeListHttpIn;
import com.dg11185.car.net.record.RecordTypeListHttpOut;
import com.dg11185.car.record.RecordFragment;
import com.dg11185.car.util.Tools;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.home.HomeFragment;
import com.dg11185.car.hot.HotFragment;
import com.dg11185.car.mall.MallFragment;

import com.dg11185.car.net.mall.CityHttpIn;
import com.dg11185.car.net.mall.CityHttpOut;
import com.dg11185.car.net.mall.VersionHttpIn;
import com.dg11185.car.net.mall.VersionHttpOut;
import com.dg11185.lib.base.VersionHelper;
import com.dg11185.lib.base.utils.PermissionUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主界面：底部标签切换首页、商城、活动与记账
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        VersionHelper.VersionOptListener, PermissionUtil.ActivityPermissionListener {

    /**
     * Fragments in tab order; index i matches the i-th child view of tabLayout and the Integer tag
     * set in addTab.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private LinearLayout tabLayout;
    /**
     * Index of the visible tab; it is -1 before the first selectTab, so that first call has
     * nothing to hide.
     */
    private int current = -1;

    /** 记账页的圆环动画是否已播放过（由工作线程读写） */
    private volatile boolean isRecord;

    /** 升级下载所需权限的结果交给它 */
    private PermissionUtil.PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = (LinearLayout) findViewById(R.id.main_tab_layout);
        // After recreation the FragmentManager restores the old fragments. They are removed right
        // away (commitNow) so the new instances added below are the only ones; otherwise the
        // restored fragments would stay in the container beside them.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
                }
            }
        }
        addTab(R.string.tab_home, new HomeFragment());
        addTab(R.string.tab_mall, new MallFragment());
        addTab(R.string.tab_hot, new HotFragment());
        addTab(R.string.tab_record, new RecordFragment());
        new RecordData();
        loadRecordTypes();
        // This must follow every addTab, because selectTab indexes both fragments and the
        // tabLayout children.
        selectTab(0);
        startLocation();
        checkVersion();
        // Type 0 is the ordinary city list and type 1 the insurance city list; each keeps its own
        // version in CityData.
        updateCityData(0);
        updateCityData(1);
    }

    /**
     * 检查城市列表（0 普通，1 支持投保）的版本，服务器的更新时写入 car_base
     */
    private void updateCityData(final int type) {
        CityHttpIn in = new CityHttpIn(type);
        in.setActionListener(new HttpIn.ActionListener<CityHttpOut>() {
            @Override
            public void onSuccess(CityHttpOut out) {
                CityData cityData = CityData.getInstance();
                // The server list replaces the local one only when its version is newer than the
                // stored version for that type and it is non-empty. Example: stored 45, server 46
                // with cities, so the rows are replaced; server 45, so it is ignored; server 46
                // with an empty list, also ignored.
                if (out.versionCode > (type == 1 ? cityData.insCityDataVersion : cityData.cityDataVersion) && !out.cityList.isEmpty()) {
                    // Rows are written before the new version is stored, so a failed write leaves
                    // the old version in place and a later start tries again.
                    CityDao.getInstance().updateDataVersion(out.cityList, type);
                    if (type == 1) {
                        cityData.insCityDataVersion = out.versionCode;
                    } else {
                        cityData.cityDataVersion = out.versionCode;
                    }
                    cityData.syncDataVersion();
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
        HttpClient.post(in);
    }

    /**
     * 超过检测周期时从服务器取最新版本并保存；需要时提醒升级，低于最低版本时强制升级
     */
    private void checkVersion() {
        final VersionHelper versionHelper = VersionHelper.getInstance(this);
        // Inside the check interval no request is made, and the version data already stored
        // decides whether to remind.
        if (!versionHelper.needCheckUpdate()) {
            remindUpdate(versionHelper);
            return;
        }
        VersionHttpIn in = new VersionHttpIn();
        in.setActionListener(new HttpIn.ActionListener<VersionHttpOut>() {
            @Override
            public void onSuccess(VersionHttpOut result) {
                versionHelper.updateVersionData(result.version);
                versionHelper.syncVersionData();
                remindUpdate(versionHelper);
            }

            @Override
            public void onFailure(String errInfo) {
            }
        });
        HttpClient.post(in);
    }

    private void remindUpdate(VersionHelper versionHelper) {
        // This can run from a late network callback, so nothing is prompted for an activity that
        // is already finishing.
        if (!isFinishing() && versionHelper.needRemindUpdate()) {
            versionHelper.setVersionOptListener(this);
            // Below the minimum version the forced path is taken; otherwise the user gets the
            // optional update.
            if (versionHelper.needUpdateForce()) {
                versionHelper.forceUpdateVersion();
            } else {
                versionHelper.updateVersion();
            }
        }
    }

    @Override
    public void onCancel() {
    }

    /** 放弃强制升级（或未授予下载权限）时，低于最低版本的应用不能继续使用 */
    @Override
    public void onUpdate() {
        if (VersionHelper.getInstance(this).needUpdateForce()) {
            finish();
        }
    }

    @Override
    public void setPermissionListener(PermissionUtil.PermissionListener listener) {
        permissionListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to whichever listener was last set through setPermissionListener.
        PermissionUtil.onRequestPermissionsResult(permissionListener, requestCode, grantResults);
    }

    /**
     * 定位一次，把所在城市交给各标签页；定位失败时保留当前城市
     */
    private void startLocation() {
        final LocationClient client = new LocationClient(this);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped on the first callback, so a location is taken only once
                // per start.
                client.stop();
                // A null or server-error result, or a closing activity, leaves CityData and the
                // tabs as they are.
                if (location == null || location.getLocType() == BDLocation.TypeServerError
                        || isFinishing()) {
                    return;
                }
                // The saved position is what ShopParam(true) later uses for distance-based shop
                // queries.
                CityData.getInstance().syncLatLng(location.getLatitude(), location.getLongitude());
                City city = nearestCity(location.getLatitude(), location.getLongitude());
                // 尚未显示过的首页、商城页在创建时读取 CityData 中的当前城市
                for (Fragment fragment : fragments) {
                    // Record and hot tabs are updated whether or not their views exist. Home and
                    // mall tabs are updated only after their view has been created.
                    if (fragment instanceof RecordFragment) {
                        ((RecordFragment) fragment).updateLocation(city);
                    } else if (fragment instanceof HomeFragment && fragment.getView() != null) {
                        ((HomeFragment) fragment).updateLocation(city);
                    } else if (fragment instanceof MallFragment && fragment.getView() != null) {
                        ((MallFragment) fragment).updateLocation(city);
                    } else if (fragment instanceof HotFragment) {
                        ((HotFragment) fragment).updateData();
                    }
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        client.setLocOption(option);
        client.start();
    }

    /** car_base 中离定位点最近的城市（省份的下一级） */
    private static City nearestCity(double lat, double lng) {
        // The current city is the fallback when no city rows exist, so the result is not null as
        // long as currentCity is not.
        City nearest = CityData.getInstance().currentCity;
        double min = Double.MAX_VALUE;
        // Longitude differences are scaled by cos(lat) so that a degree east weighs as much ground
        // as a degree north; at lat 23° the scale is about 0.92. Squared distances are compared,
        // so no square root is needed.
        double scale = Math.cos(Math.toRadians(lat));
        // Provinces have pid 1, and only their direct children are scanned, one level below the
        // province.
        for (City province : CityDao.getInstance().getChildCity(1)) {
            for (City city : CityDao.getInstance().getChildCity(province.id)) {
                double dLat = city.lat - lat;
                double dLng = (city.lng - lng) * scale;
                if (dLat * dLat + dLng * dLng < min) {
                    min = dLat * dLat + dLng * dLng;
                    nearest = city;
                }
            }
        }
        return nearest;
    }

    /** 记账的类型表（各记账页按类型 id 取用），启动时载入 */
    private void loadRecordTypes() {
        RecordTypeListHttpIn in = new RecordTypeListHttpIn();
        in.setActionListener(new HttpIn.ActionListener<RecordTypeListHttpOut>() {
            @Override
            public void onSuccess(RecordTypeListHttpOut out) {
                // Sorted by the element type's natural order before it is published. On failure
                // RecordData.typeBeanList keeps whatever it held before.
                Collections.sort(out.typeBeanList);
                RecordData.typeBeanList = out.typeBeanList;
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showLog(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void addTab(int title, Fragment fragment) {
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab, tabLayout, false);
        tab.setText(title);
        // The tag is the index the fragment gets in the next line, so onClick can pass it straight
        // to selectTab.
        tab.setTag(fragments.size());
        tab.setOnClickListener(this);
        tabLayout.addView(tab);
        fragments.add(fragment);
    }

    @Override
    public void onClick(View v) {
        // Only tab views carry this listener, so the tag is the Integer set in addTab.
        selectTab((Integer) v.getTag());
    }

    private void selectTab(int index) {
        // Tapping the selected tab again, or an index past the end, does nothing.
        if (index == current || index >= fragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
            tabLayout.getChildAt(current).setSelected(false);
        }
        Fragment fragment = fragments.get(index);
        // Fragments are added only when first selected and are then only hidden and shown, so each
        // keeps its view and state between switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_content, fragment);
        }
        // This lets a switch go through even after onSaveInstanceState; the change is then not
        // part of the saved state.
        transaction.commitAllowingStateLoss();
        tabLayout.getChildAt(index).setSelected(true);
        current = index;
    }

    public boolean getIsRecord() {
        return isRecord;
    }

    public void setIsRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }
}
