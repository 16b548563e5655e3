/*
 * Picks a region level by level: it starts from provinces at ROOT_ID 1 and launches itself for
 * each deeper level with startActivityForResult. The chosen City returns as the "CITY" extra. Each
 * parent passes a child's OK result intent on unchanged and finishes, so the whole chain of
 * pickers closes in turn. mode sets how deep selection goes: the default stops at 10-character
 * area codes, county return at 15, and VR mode asks the server for a province's city list instead
 * of the local database. Ids 2, 3, 4 and 23 are handled as municipalities, skipping the city
 * level.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.VrCityHttpIn;
import com.dg11185.car.net.car.VrCityHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择
 */
public class CityPicker extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Modes, read from "PICKER_MODE" and passed on to every child picker.
     */
    public static final int MODE_DEFAULT = 0x00;
    public static final int MODE_COUNTY_RETURN = 0x01;
    public static final int MODE_VR_CITY = 0x02;

    /**
     * Request code for child pickers; onActivityResult forwards only this code.
     */
    private static final int PICKER_CITY = 0;

    private int mode;
    /**
     * Category passed to CityDao to filter rows, and passed on to children opened by
     * normalNextLevel.
     */
    private int type;

    /**
     * Rows currently shown, indexed by the clicked list position in onItemClick.
     */
    private List<City> beanList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        ListView lv_province = (ListView) findViewById(R.id.list);
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        mode = getIntent().getIntExtra("PICKER_MODE", 0);
        type = getIntent().getIntExtra("CITY_TYPE", 0);

        // 县级地区返回
        boolean countyReturn = getIntent().getBooleanExtra("COUNTY_RETURN", false);
        // The "COUNTY_RETURN" flag overrides any "PICKER_MODE" value.
        if (countyReturn) {
            mode = MODE_COUNTY_RETURN;
        }

        // A missing "ROOT_ID" means the province root, 1.
        int id = getIntent().getIntExtra("ROOT_ID", 1);
        if (id == 1) {
            title.setText(R.string.activity_province);

            // 获取省级城市
            beanList = CityDao.getInstance().getChildCity(id, type);

            lv_province.setAdapter(new CityAdapter(this, beanList));
            lv_province.setOnItemClickListener(this);
        } else if (id < 33) {

            // 除北京、天津、上海、重庆之外的地级地区
            if (id != 2 && id != 3 && id != 4 && id != 23) {
                title.setText(R.string.activity_city);
                switch (mode) {
                    case MODE_VR_CITY:
                        // In VR mode the rows come from the server reply, which vrNextCityLevel
                        // put into the intent, not from the database.
                        beanList = getIntent().getParcelableArrayListExtra("CITY_LIST");

                        lv_province.setAdapter(new CityAdapter(this, beanList));
                        lv_province.setOnItemClickListener(this);
                        break;

                    default:
                        // 获取下级城市
                        beanList = CityDao.getInstance().getChildCity(id, type);

                        lv_province.setAdapter(new CityAdapter(this, beanList));
                        lv_province.setOnItemClickListener(this);
                        break;
                }
            } else {
                // Municipalities go straight to their district list.
                title.setText(R.string.activity_county);
                // 获取下级地区
                beanList = CityDao.getInstance().getChildCity(id, type);
                // 如果其中没有数据，直接返回
                if (beanList.size() == 0) {
                    // finish() does not end onCreate, so the adapter below is still set on the
                    // empty list before the activity closes.
                    returnResult(CityDao.getInstance().getCity(id, type));
                }

                lv_province.setAdapter(new CityAdapter(this, beanList));
                lv_province.setOnItemClickListener(this);
            }
        } else {
            // Ids of 33 and above are city-level roots, whose children are counties.
            title.setText(R.string.activity_county);
            // 获取下级地区
            beanList = CityDao.getInstance().getChildCity(id, type);
            // 如果其中没有数据，直接返回
            if (beanList.size() == 0) {
                returnResult(CityDao.getInstance().getCity(id, type));
            }

            lv_province.setAdapter(new CityAdapter(this, beanList));
            lv_province.setOnItemClickListener(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picker_city;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child returns nothing, leaving this level open for another pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICKER_CITY:
                    // 返回的Intent是将要返回给上一个Activity的Intent
                    returnResult(data);
                    break;
            }
        }
    }

    private void returnResult(City city) {
        Intent data = new Intent();
        data.putExtra("CITY", city);
        setResult(RESULT_OK, data);
        finish();
    }

    private void returnResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City bean = beanList.get(position);
        // Rows without an area code cannot be returned, so the click is refused with a toast.
        if (bean.area == null) {
            Tools.showToast("无此地区数据");
            return;
        }

        switch (mode) {
            case MODE_COUNTY_RETURN:
                // 进入县级地区并返回
                normalNextLevel(bean, 15);
                break;

            case MODE_VR_CITY:
                // 进入城市级并返回
                if (bean.pid == 1) {
                    gainVrCityData(bean);
                } else {
                    returnResult(bean);
                }
                break;

            default:
                // 进入城市级并返回
                normalNextLevel(bean, 10);
                break;
        }
    }

    /**
     * 常规城市选择下进入下一级城市
     *
     * @param bean           当前点击城市信息对象
     * @param maxAreaLength  区域编码长度上限
     */
    private void normalNextLevel(City bean, int maxAreaLength) {
        // 进入下一级城市
        if (bean.area.length() < maxAreaLength) {
            // 判断是否为直辖市
            int id = bean.id;
            // In county mode the municipality test uses the parent id. For example, in default
            // mode, clicking id 2 returns it at once. In county mode, its pid is 1, so a child
            // picker for districts opens, and a district there with pid 2 is returned.
            if (maxAreaLength > 10) {
                id = bean.pid;
            }
            // 直辖市直接返回
            if (id == 2 || id == 3 || id == 4 || id == 23) {
                returnResult(bean);
            } else {
                Intent intent = new Intent(this, CityPicker.class);
                intent.putExtra("ROOT_ID", bean.id);
                intent.putExtra("PICKER_MODE", mode);
                intent.putExtra("CITY_TYPE", type);
                startActivityForResult(intent, PICKER_CITY);
            }
        } else {
            // 获取区域信息，并返回
            returnResult(bean);
        }
    }

    /**
     * 获取专用城市数据
     *
     * @param bean 城市信息对象
     */
    private void gainVrCityData(final City bean) {
        // The request carries the province id in its constructor and the province area code as
        // "provCode".
        VrCityHttpIn in = new VrCityHttpIn(bean.id);
        in.addData("provCode", bean.area, true);
        in.setActionListener(new HttpIn.ActionListener<VrCityHttpOut>() {
            @Override
            public void onSuccess(VrCityHttpOut result) {
                // With no cities, a toast appears and this picker stays open.
                if (result.cityList.size() == 0) {
                    Tools.showToast("此省份暂不支持");
                } else if (result.cityList.size() == 1) {
                    // 跳过城市级提示
                    City city = result.cityList.get(0);
                    // A single city is returned directly: its unityId and area are copied into the
                    // clicked province object, which is returned in the city's place.
                    bean.unityId = city.unityId;
                    bean.area = city.area;
                    returnResult(bean);
                } else {
                    vrNextCityLevel(bean.id, result.cityList);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // Failures only show the server message, and the picker stays on the current list.
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void vrNextCityLevel(int id, List<City> cityList) {
        Intent intent = new Intent(this, CityPicker.class);
        intent.putExtra("ROOT_ID", id);
        intent.putExtra("PICKER_MODE", mode);
        // The child reads this list back under "CITY_LIST" when its mode is MODE_VR_CITY.
        intent.putParcelableArrayListExtra("CITY_LIST", (ArrayList<? extends Parcelable>) cityList);
        startActivityForResult(intent, PICKER_CITY);
    }
}
