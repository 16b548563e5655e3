package com.dg11185.car;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dg11185.car.data.CityData;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.CityHttpIn;
import com.dg11185.car.net.mall.CityHttpOut;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部标签切换首页、商城、活动与记账
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private final List<Fragment> fragments = new ArrayList<>();
    private LinearLayout tabLayout;
    private int current = -1;

    /** 记账页的圆环动画是否已播放过（由工作线程读写） */
    private volatile boolean isRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = (LinearLayout) findViewById(R.id.main_tab_layout);
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
                }
            }
        }
        selectTab(0);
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
                if (out.versionCode > (type == 1 ? cityData.insCityDataVersion : cityData.cityDataVersion) && !out.cityList.isEmpty()) {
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

    private void addTab(int title, Fragment fragment) {
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab, tabLayout, false);
        tab.setText(title);
        tab.setTag(fragments.size());
        tab.setOnClickListener(this);
        tabLayout.addView(tab);
        fragments.add(fragment);
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    private void selectTab(int index) {
        if (index == current || index >= fragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
            tabLayout.getChildAt(current).setSelected(false);
        }
        Fragment fragment = fragments.get(index);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_content, fragment);
        }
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
