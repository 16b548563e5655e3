/*
 * Queries a car's traffic violations and shows the outcome by switching among a progress panel, an
 * empty or error panel and a RecyclerView list. The fragment has two modes chosen by its
 * arguments. A Car parcel means a one-off pre-query that is real-time and treats frame and engine
 * codes as optional. A garage index means both codes are required, the first query is
 * non-real-time, and the fragment listens for user changes. onCreateView starts gainViolateData
 * when no violations are held, and the request callbacks decide which panel stays visible. A
 * non-real-time success turns the progress text into a tap target that runs the query again in
 * real time.
 */
package com.dg11185.car.home.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.Violate;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.VrQueryHttpIn;
import com.dg11185.car.net.car.VrQueryHttpOut;
import com.dg11185.car.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarVrFragment extends Fragment implements View.OnClickListener, UserChangeListener, Tools.OnNetCheckListener {

    /**
     * Comes either from the CAR argument or from the garage slot at position, and is re-read from
     * that slot on each CAR_ALTER event.
     */
    private Car car;
    private boolean isFromGarage;// 是否是从车库里拿车辆查询
    /**
     * Sent as autoProxy 1 or 0; in garage mode it starts false and becomes true after the first
     * non-real-time success.
     */
    private boolean realTime;// 是否实时查询

    private List<Violate> violateList;
    private ViolateAdapter adapter;

    private View view_progress;
    private View view_empty;
    private View view_content;
    private TextView tv_empty;
    private Button btn_empty;

    /**
     * Garage index, or -1 when the fragment was built from a Car; it is also the index handed to
     * CarEditActivity.
     */
    private int position;

    /**
     * Pre-query mode: no CAR_POSITION key is stored, so onCreate reads the -1 default and takes
     * the Car branch.
     */
    public static CarVrFragment newInstance(Car car) {
        CarVrFragment fragment = new CarVrFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("CAR", car);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Garage mode: only the index is stored, and onCreate resolves it against UserData's garage.
     */
    public static CarVrFragment newInstance(int position) {
        CarVrFragment fragment = new CarVrFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CAR_POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 default selects the mode; for example, newInstance(car) leaves the key unset,
        // giving -1, so the car comes from the parcel.
        position = getArguments().getInt("CAR_POSITION", -1);
        if (position == -1) {// CAR
            car = getArguments().getParcelable("CAR");
            isFromGarage = false;
            if (car == null) {
                // Fails fast when neither a position nor a car was supplied, since every later
                // step reads car fields.
                throw new RuntimeException("未获取到Position或Car参数");
            }
        } else {// CAR_POSITION
            isFromGarage = true;
            // The car is read from the garage by index on every CAR_ALTER, so the position must
            // stay valid for as long as the fragment listens.
            car = UserData.getInstance().garage.get(position);
            UserData.getInstance().addEventListener(this);// 只有从车库进来的才监听
        }
        // Example: a garage car gives isFromGarage true and realTime false, so its first request
        // carries autoProxy 0.
        realTime = !isFromGarage;// 车库车辆第一次为非实时查询
        violateList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener only in garage mode, which mirrors the registration in onCreate.
        if (isFromGarage) {
            UserData.getInstance().removeEventListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_vr, container, false);

        view_progress = rootView.findViewById(R.id.progress_view);
        view_empty = rootView.findViewById(R.id.empty_view);
        tv_empty = (TextView) view_empty.findViewById(R.id.empty_view_display);
        btn_empty = (Button) view_empty.findViewById(R.id.empty_view_operate);
        btn_empty.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view_content = recyclerView;

        // If violateList already holds entries when the view is rebuilt, the content is shown
        // directly with no new request.
        if (violateList.size() == 0) {
            gainViolateData();
        } else {
            view_progress.setVisibility(View.GONE);
            view_content.setVisibility(View.VISIBLE);
        }

        adapter = new ViolateAdapter(getActivity(), violateList);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Resets the panels to the loading state and sends one query; it is called again by the
     * tap-to-retry prompts, by CAR_ALTER and by onNetError.
     */
    private void gainViolateData() {
        view_content.setVisibility(View.GONE);
        if (view_empty != null) {
            view_empty.setVisibility(View.GONE);
        }
        view_progress.setVisibility(View.VISIBLE);

        view_progress.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        TextView progress_state = (TextView) view_progress.findViewById(R.id.progress_state);
        progress_state.setText("正在查询，请稍后...");
        // Clears the warning icon and the click listener that an earlier result may have left, so
        // a tap during loading does not start a second query.
        progress_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        progress_state.setCompoundDrawablePadding(8);
        progress_state.setOnClickListener(null);

        VrQueryHttpIn in = new VrQueryHttpIn();
        in.addData("cityCode", car.areaNum, true);
        in.addData("carNumber", car.license, true);
        // plateType is the same fixed value for every query.
        in.addData("plateType", "02", true);
        in.addData("autoProxy", realTime ? 1 : 0, true);
        // userId is attached only when UserData.isEnable() returns true.
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        // In garage mode, a null or empty frame or engine code stops here without any request and
        // shows the edit button instead.
        if (isFromGarage) {// 车库, 车架号/发动机号必须填写完整
            if (car.frameCode == null || car.frameCode.length() <= 0
                    || car.engineCode == null || car.engineCode.length() <= 0) {
                tv_empty.setText("车架号或发动机号为空");
                view_empty.setVisibility(View.VISIBLE);
                tv_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_input_error, 0, 0);
                view_progress.setVisibility(View.GONE);
                btn_empty.setVisibility(View.VISIBLE);
                return;
            } else {
                in.addData("frameNo", car.frameCode, true);
                in.addData("engineNo", car.engineCode, true);
            }
        } else {// 预查询，车架号/发动机号选填
            if (car.frameCode != null && car.frameCode.length() > 0) {
                in.addData("frameNo", car.frameCode, true);
            }
            if (car.engineCode != null && car.engineCode.length() > 0) {
                in.addData("engineNo", car.engineCode, true);
            }
        }
        in.setActionListener(new HttpIn.ActionListener<VrQueryHttpOut>() {
            @Override
            public void onSuccess(VrQueryHttpOut result) {
                // Skips all view updates once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    // A real-time result hides the progress panel; a non-real-time result keeps it
                    // as a prompt, with its progress bar INVISIBLE.
                    if (realTime) {// 真实查询完毕
                        view_progress.setVisibility(View.GONE);
                    } else {// 非实时查询完毕
                        TextView progress_state = (TextView) view_progress.findViewById(R.id.progress_state);
                        progress_state.setText("请点击获取最新的违章信息！");
                        progress_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insurance_warning, 0, 0, 0);
                        progress_state.setCompoundDrawablePadding((int) (Tools.dp2px(getActivity(), 8)));
                        progress_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gainViolateData();
                            }
                        });
                        view_progress.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                        // The prompt's next tap therefore calls gainViolateData with autoProxy 1.
                        realTime = true;// 非实时查询完毕，下次需进行实时查询
                    }

                    // A non-empty list goes to the adapter; an empty one shows the no-violation
                    // message and hides the edit button.
                    if (result.list.size() > 0) {
                        adapter.setData(result.list);
                        view_content.setVisibility(View.VISIBLE);
                    } else {
                        Tools.setResultIcon(tv_empty, R.drawable.ic_empty_break_rules, "恭喜您，您的爱车无违章记录！");
                        view_empty.setVisibility(View.VISIBLE);
                        btn_empty.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String errInfo) {
                if (getActivity() != null) {
                    // violateList is emptied so that recreating the view queries again.
                    violateList.clear();
                    // The input-error text is shown first, and the branches below may replace it
                    // with another message.
                    view_empty.setVisibility(View.VISIBLE);
                    Tools.setResultIcon(tv_empty, R.drawable.ic_empty_input_error, "车架号/发动机号错误，请重新输入！");
                    // 网络连接失败时，点击进度提示即可重试
                    if (errInfo.equals("无法连接服务器，请检查网络")) {
                        TextView progress_state = (TextView) view_progress.findViewById(R.id.progress_state);
                        progress_state.setText("网络出现问题，请点击重试！");
                        progress_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insurance_warning, 0, 0, 0);
                        progress_state.setCompoundDrawablePadding((int) (Tools.dp2px(getActivity(), 8)));
                        progress_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gainViolateData();
                            }
                        });
                        view_progress.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                    } else {
                        view_progress.setVisibility(View.INVISIBLE);// 该城市不受理违章也置为不可见
                    }
                    btn_empty.setVisibility(View.GONE);
                    // The unsupported-city text is shown as is with a plain icon; any other error
                    // goes to Tools.checkNetStatus, with this fragment as the listener whose
                    // onNetError queries again.
                    if (errInfo.equals("暂不支持该城市的违章查询.")) {
                        Tools.setResultIcon(tv_empty, R.drawable.ic_empty, errInfo);
                    } else {
                        Tools.checkNetStatus(getActivity(), errInfo, tv_empty, CarVrFragment.this);
                    }
                }
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view_operate:
                // The button is made visible only in the missing-code branch of gainViolateData,
                // so position here is a garage index.
                Intent intent = new Intent(getActivity(), CarEditActivity.class);
                intent.putExtra("CAR_POSITION", position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onUserChanged(int eventType, JSONObject jsonObject) {
        switch (eventType) {
            // CAR_ALTER reloads the car at the same index and queries again; CAR_DELETE closes
            // the hosting activity.
            case UserChangeEvent.CAR_ALTER:
                // realTime is not reset here, so a query after an edit uses whatever mode the last
                // result left.
                isFromGarage = true;
                car = UserData.getInstance().garage.get(position);
                gainViolateData();
                break;
            case UserChangeEvent.CAR_DELETE:
                // Deleting the car ends the hosting activity rather than querying an index that
                // may no longer hold it.
                getActivity().finish();
                break;
        }
    }

    /**
     * 网络检查后重新查询
     *
     * @see #gainViolateData()
     */
    @Override
    public void onNetError() {
        // Reached through the listener passed to Tools.checkNetStatus in onFailure.
        gainViolateData();
    }

}
