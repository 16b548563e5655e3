/*
 * Builds the home tab: a pull-to-refresh list over the user's garage and the current city's oil
 * prices and weather, plus a title bar with a city picker and a user button. The adapter is handed
 * the shared lists and weather object from UserData and CityData once in onCreate, so every load
 * fills those same objects in place and then notifies the adapter. gainWeatherData runs first and,
 * on any reply, chains into gainOilPrice; gainCarData runs separately and only for a logged-in
 * user. User events redraw the list or swap the user icon between its plain and remind images.
 */
package com.dg11185.car.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Oil;
import com.dg11185.car.db.bean.Weather;
import com.dg11185.car.home.user.UserActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarListHttpIn;
import com.dg11185.car.net.car.CarListHttpOut;
import com.dg11185.car.net.car.OilHttpIn;
import com.dg11185.car.net.car.OilHttpOut;
import com.dg11185.car.net.car.WeatherHttpIn;
import com.dg11185.car.net.car.WeatherHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CityPopWindow;

import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, CityPopWindow.OnWindowListener, UserChangeListener {

    private RecyclerView recyclerView;
    private HomeAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CityPopWindow          popWindow;
    private CheckedTextView        tv_city;
    private ImageView              iv_user;
    private List<Car>              carList;
    private List<Oil>              oilList;
    private Weather  weather;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // carList, oilList and weather are the very objects held by UserData and CityData; the
        // load methods below clear and refill them rather than replacing them, which keeps the
        // adapter and those singletons pointing at the same data.
        carList = UserData.getInstance().garage;
        oilList = CityData.getInstance().oilList;
        weather = CityData.getInstance().weather;
        mAdapter = new HomeAdapter(getContext(), carList, oilList, weather);
        // Paired with the removal in onDestroy, so user events reach this fragment from creation
        // until destruction.
        UserData.getInstance().addEventListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        UserData.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean isContinue = false;
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.title_bar_title);
        textView.setText(R.string.tab_home);

        iv_user = (ImageView) rootView.findViewById(R.id.title_bar_action_image);
        iv_user.setOnClickListener(this);
        // The remind image is shown only when a user is logged in and has at least one unread
        // message; an unread count of 0 or a logged-out state gets the plain image.
        if (UserData.isEnable() && UserData.getInstance().unReadMsgCount > 0) {
            iv_user.setImageResource(R.drawable.title_bar_action_user_remind);
        }
        else {
            iv_user.setImageResource(R.drawable.title_bar_action_user);
        }

        tv_city = (CheckedTextView) rootView.findViewById(R.id.title_bar_city);
        tv_city.setOnClickListener(this);
        popWindow = new CityPopWindow(this, rootView, tv_city);
        // The title shows whatever city the pop window reports as current, while the weather and
        // oil requests use CityData's currentCity area code.
        tv_city.setText(popWindow.getShowCity().name);
        popWindow.setWindowListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundResource(R.color.background_light);
        recyclerView.setAdapter(null);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.user_icon_7, R.color.user_icon_5, R.color.user_icon_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When logged in the spinner stays on with cached weather, so the car load that
                // follows can finish the refresh; logged out there is no car load to finish it.
                gainWeatherData(UserData.isEnable());
                gainCarData();
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Initial load: with an empty garage the weather step leaves any running spinner on and
        // the car list is fetched; with cars already cached only weather and oil are checked. For
        // example, logged in with cached weather and no cars, gainWeatherData(true) does nothing
        // and gainCarData turns the spinner on, then off again when the list arrives.
        if (carList.size() == 0) {
            isContinue = true;
        }
        gainWeatherData(isContinue);
        if (isContinue) {
            gainCarData();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_action_image:
                Intent intent = new Intent(getActivity(), UserActivity.class);
                startActivity(intent);
                break;
            case R.id.title_bar_city:
                // tv_city's checked state decides the action: unchecked opens the top sheet,
                // checked closes it.
                if (!tv_city.isChecked()) {
                    popWindow.openTopSheet();
                }
                else {
                    popWindow.closeTopSheet();
                }
                break;
        }
    }

    @Override
    public void onAppear() {
        // do nothing
    }

    @Override
    public void onUpdate() {
        // Passing false means cached weather only stops a running spinner, while missing weather
        // triggers a fresh weather-then-oil load for CityData's current city.
        gainWeatherData(false);
    }

    @Override
    public void onDisappear() {
        // do nothing
    }

    @Override
    public void onUserChanged(int eventType, JSONObject jsonObject) {
        switch (eventType) {
            // For login and logout the list is redrawn and the icon goes back to the plain user
            // image whatever the unread count.
            case UserChangeEvent.USER_LOGIN:
            case UserChangeEvent.USER_LOGOUT:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                iv_user.setImageResource(R.drawable.title_bar_action_user);
                break;
            // MSG_NEW and MSG_READ only switch the icon between the remind and plain images by
            // unread count.
            case UserChangeEvent.MSG_NEW:
                if (UserData.getInstance().unReadMsgCount > 0) {
                    iv_user.setImageResource(R.drawable.title_bar_action_user_remind);
                }
                else {
                    iv_user.setImageResource(R.drawable.title_bar_action_user);
                }
                break;
            case UserChangeEvent.MSG_READ:
                if (UserData.getInstance().unReadMsgCount > 0) {
                    iv_user.setImageResource(R.drawable.title_bar_action_user_remind);
                }
                else {
                    iv_user.setImageResource(R.drawable.title_bar_action_user);
                }
                break;
            // Garage events CAR_ADD, CAR_ALTER and CAR_DELETE sync the garage first and then
            // redraw the list.
            case UserChangeEvent.CAR_ADD:
            case UserChangeEvent.CAR_ALTER:
            case UserChangeEvent.CAR_DELETE:
                UserData.getInstance().syncGarage();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public void updateLocation(City city) {
        // Only hands the city to the pop window; nothing is fetched here.
        popWindow.updateCity(city);
    }

    private void gainCarData() {
        // Does nothing when no user is logged in, so in that case it neither starts nor stops the
        // spinner.
        if (UserData.isEnable()) {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }

            CarListHttpIn in = new CarListHttpIn();
            in.addData("userId", UserData.getInstance().id, true);
            in.setActionListener(new HttpIn.ActionListener<CarListHttpOut>() {
                @Override
                public void onSuccess(CarListHttpOut result) {
                    // The garage list is cleared and refilled in place, syncGarage runs, and then
                    // the whole list is redrawn; the spinner is stopped here whether or not the
                    // weather and oil chain has finished.
                    carList.clear();
                    carList.addAll(result.carList);
                    UserData.getInstance().syncGarage();
                    mAdapter.notifyDataSetChanged();

                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(String errInfo) {
                    // On failure the cached garage is left unchanged and only a toast shows
                    // errInfo.
                    Tools.showToast(errInfo);
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            HttpClient.post(in);
        }
    }

    private void gainOilPrice() {
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        OilHttpIn in = new OilHttpIn();
        in.addData("getWay", "CITYCODE", true);
        // Oil prices are requested by the area code of CityData's current city, the same key the
        // weather request uses.
        in.addData("cityCode", CityData.getInstance().currentCity.area, true);
        in.setActionListener(new HttpIn.ActionListener<OilHttpOut>() {
            @Override
            public void onSuccess(OilHttpOut result) {
                oilList.clear();
                oilList.addAll(result.oilList);
                if (mAdapter != null) {
                    // Only adapter position 0 is rebound, so the oil data is shown in the list's
                    // first item; the car rows are not redrawn.
                    mAdapter.notifyItemChanged(0);
                }

                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // A failed request empties the list, so item 0 is redrawn without the previous
                // prices instead of keeping them; no toast is shown.
                oilList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(0);
                }

                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        HttpClient.post(in);
    }

    private void gainWeatherData(boolean isContinue) {
        // Cached weather (isEnable true) means no request at all, and then no oil request either,
        // since oil is only fetched after a weather reply. The spinner is stopped only when
        // isContinue is false, leaving it for a car load to end.
        if (weather.isEnable()) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() && !isContinue) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        else {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            WeatherHttpIn in = new WeatherHttpIn();
            in.addData("getWay", "CITYCODE", true);
            in.addData("cityCode", CityData.getInstance().currentCity.area, true);
            in.setActionListener(new HttpIn.ActionListener<WeatherHttpOut>() {
                @Override
                public void onSuccess(WeatherHttpOut result) {
                    // update writes into the shared Weather object, so the adapter keeps the same
                    // reference; no adapter notify follows here, and the next redraw comes from
                    // the oil step.
                    weather.update(result.weather);
                    gainOilPrice();
                }

                @Override
                public void onFailure(String errInfo) {
                    // A weather failure still moves on to oil, and the oil callbacks are what stop
                    // the spinner on this path.
                    gainOilPrice();
                }
            });
            HttpClient.post(in);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with request code 100 is handled, passing the City parcelable
        // under "CITY" to the pop window; other codes and cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    popWindow.updateCity((City) data.getParcelableExtra("CITY"));
                    break;
            }
        }
    }
}
