/*
 * Shows the insurance policies of one car from the user's garage as a list. newInstance stores the
 * car's index in the arguments, onCreate looks the car up in UserData's garage by that index, and
 * onCreateView hands the car and this fragment to an InsOrderAdapter on a RecyclerView.
 * setEmptyView shows or hides the hint text under the list. When a result for REQUEST_CODE_ORDER
 * comes back with RESULT_OK, the adapter reloads.
 */
package com.dg11185.car.home.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Car;

/**
 * 车辆详情的车险页：列出车库中一辆车的保单（InsOrderAdapter），保单编辑页返回 RESULT_OK 时重新加载
 */
public class CarInsFragment extends Fragment {

    /**
     * Request code checked in onActivityResult; a returned result reloads the list only when it
     * carries this code.
     */
    private static final int REQUEST_CODE_ORDER = 0;

    private Car car;
    private InsOrderAdapter adapter;
    private TextView tv_empty;

    public static CarInsFragment newInstance(int carPosition) {
        CarInsFragment fragment = new CarInsFragment();
        Bundle bundle = new Bundle();
        // The index is read back under the same "CAR_POSITION" key in onCreate, so the two keys
        // must match.
        bundle.putInt("CAR_POSITION", carPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car is resolved by position when the fragment is created, so the index must still be
        // valid in the garage list at that moment; the lookup relies on the arguments set by
        // newInstance.
        car = UserData.getInstance().garage.get(getArguments().getInt("CAR_POSITION"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_ins, container, false);
        tv_empty = (TextView) rootView.findViewById(R.id.empty_view);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // car must already be set here, which holds because onCreate runs before onCreateView.
        adapter = new InsOrderAdapter(this, car);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * 设置提示信息，errInfo 为 null 时隐藏
     *
     * @param errInfo 提示内容
     * @param isError 是否为加载出错
     */
    void setEmptyView(String errInfo, boolean isError) {
        // tv_empty is assigned only in onCreateView, so a call before the view exists is ignored.
        if (tv_empty == null) {
            return;
        }
        if (errInfo == null) {
            tv_empty.setVisibility(View.GONE);
        } else {
            tv_empty.setText(errInfo);
            // Only errors get the warning icon; passing 0 removes any drawable on that side, so a
            // non-error hint clears an icon left by an earlier error.
            tv_empty.setCompoundDrawablesWithIntrinsicBounds(isError ? R.drawable.ic_insurance_warning : 0, 0, 0, 0);
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // adapter is null until onCreateView has run, so a result arriving before that is dropped.
        if (requestCode == REQUEST_CODE_ORDER && resultCode == Activity.RESULT_OK && adapter != null) {
            adapter.reload();
        }
    }
}
