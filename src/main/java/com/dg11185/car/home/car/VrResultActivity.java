/*
 * Shows violation results for one vehicle: it reads the Car passed under "CAR", puts its license
 * in the title bar and hosts a CarVrFragment built from that car, with the return button closing
 * the screen.
 */
package com.dg11185.car.home.car;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.Car;

/**
 * Description: 车辆违章查询结果界面
 */
public class VrResultActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Car is dereferenced right away for the title, so this screen expects the "CAR" extra
        // that VrQueryActivity always supplies.
        Car car = getIntent().getParcelableExtra("CAR");
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(car.license);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        // Added only on first creation; a recreated activity keeps the restored
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, CarVrFragment.newInstance(car)).commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vr_result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            default:
                //Do nothing
        }
    }
}
