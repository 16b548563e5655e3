/*
 * Holds one weather reading whose id is a condition code, and maps that code to a Chinese label,
 * an icon drawable and a background drawable. isEnable accepts the reading only when it belongs to
 * the current city in CityData and carries today's date. update copies another reading in and
 * stamps the current city's area, so a fresh update passes the city half of that check. getWeather
 * and getIconRes both look up by id, with known codes 0 to 31 and 53; any other id gives an empty
 * label and the res[0] icon.
 */
package com.dg11185.car.db.bean;

import android.util.SparseArray;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * APP-Weather 天气对象
 */
public class Weather {
    /** 主键(0~53) */
    public int id;
    /** 日期 */
    public String date;
    /** 星期 */
    public String week;
    /** 时间 */
    public String time;
    /** 温度 */
    public String temperature;
    /** 实时温度 */
    public String curTemperature;
    /** 城市名称 */
    public String areaName;
    /** 城市编号 */
    public String areaNum;
    /** 洗车指数 */
    public String washCar;

    /**
     * 判断天气信息是否能用，此函数主要用于天气组件
     */
    public boolean isEnable() {
        // Logs the two fields the check depends on; a null field is left out of the log.
        StringBuilder sb = new StringBuilder();
        if(areaNum != null) {
            sb.append("areaNum:").append(areaNum).append("\n");
        }
        if(date != null) {
            sb.append("date:").append(date).append("\n");
        }
        Tools.showLog(sb.toString());
        // A null areaNum fails at once; otherwise the area must equal the current city's area and
        // the date string must equal today's date in the same pattern.
        if (areaNum != null && areaNum.equals(CityData.getInstance().currentCity.area)) {
            // The pattern matches the stored date text exactly, e.g. a four-digit year, two-digit
            // month and day joined by the Chinese characters 年, 月, 日; SimpleDateFormat uses the
            // device's default time zone.
            String currentDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(System.currentTimeMillis());
            if (currentDate.equals(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies every field except week; areaNum comes from the current city, not from bean, so
     * isEnable's city test holds right after an update.
     */
    public void update(Weather bean) {
        id = bean.id;
        date = bean.date;
        time = bean.time;
        washCar = bean.washCar;
        curTemperature = bean.curTemperature;
        temperature = bean.temperature;
        areaName = bean.areaName;
        areaNum = CityData.getInstance().currentCity.area;
    }

    public String getWeather() {
        // SparseArray.get returns the default "" for ids not in the map, e.g. id 40 gives an empty
        // label.
        return buildWeather().get(id, "");
    }

    public int getIconRes() {
        // Indices 0 to 31 hold the icons for codes 0 to 31, index 32 holds the icon for code 53,
        // and indices 33 onward hold night icons.
        int[] res = new int[] {
                R.drawable.ic_weather_00_day, R.drawable.ic_weather_01_day, R.drawable.ic_weather_02_day, R.drawable.ic_weather_03_day, R.drawable.ic_weather_04,
                R.drawable.ic_weather_05, R.drawable.ic_weather_06, R.drawable.ic_weather_07, R.drawable.ic_weather_08, R.drawable.ic_weather_09,
                R.drawable.ic_weather_10, R.drawable.ic_weather_11, R.drawable.ic_weather_12, R.drawable.ic_weather_13_day, R.drawable.ic_weather_14,
                R.drawable.ic_weather_15, R.drawable.ic_weather_16, R.drawable.ic_weather_17, R.drawable.ic_weather_18, R.drawable.ic_weather_19,
                R.drawable.ic_weather_20, R.drawable.ic_weather_21, R.drawable.ic_weather_22, R.drawable.ic_weather_23, R.drawable.ic_weather_24,
                R.drawable.ic_weather_25, R.drawable.ic_weather_26, R.drawable.ic_weather_27, R.drawable.ic_weather_28, R.drawable.ic_weather_29,
                R.drawable.ic_weather_30, R.drawable.ic_weather_31, R.drawable.ic_weather_53,
                R.drawable.ic_weather_00_night, R.drawable.ic_weather_01_night, R.drawable.ic_weather_02_night, R.drawable.ic_weather_03_night, R.drawable.ic_weather_13_night
        };
        int icon;
        // Codes 4 through 31 index the array directly, e.g. id 8 gives res[8].
        if(3 < id && id < 32){
            icon = res[id];
        } else {
            // 东八区当天已过的毫秒数，6点到18点之间算白天
            long now = (System.currentTimeMillis() + 8*3600*1000L) % (24*3600*1000L);
            boolean isDay;
            // 21600000 ms is 6 hours and 43200000 ms is 12 hours, so day is strictly between 06:00
            // and 18:00 UTC+8; exactly 06:00:00 counts as night.
            if(21600000L < now && now < 21600000L + 43200000L) {
                isDay = true;
            } else {
                isDay = false;
            }
            switch (id) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Night icons for codes 0 to 3 sit 33 slots later, e.g. id 2 at night gives
                    // res[35].
                    icon = isDay ? res[id] : res[id + 33];
                    break;
                case 13:
                    icon = isDay ? res[id] : res[37];
                    break;
                case 53:
                    // Code 53 has no slot 53, so its icon is kept at index 32.
                    icon = res[32];
                    break;
                default:
                    // Unknown ids fall here and show res[0].
                    icon = res[0];
                    break;
            }
        }
        return icon;
    }

    public int getBackgroundRes() {
        int img;
        // Rainy covers codes 3 to 12, 19 and 21 to 25; snowy covers 13 to 17 and 26 to 28; all
        // others, including 18, 20, 29 to 31, 53 and unknown ids, are sunny. Because the rainy
        // test runs first, id 6 gives the rainy background.
        if ((2 < id && id < 13) || id == 19 || (20 < id && id < 26)) {
            img = R.drawable.bg_weather_rainy;
        } else if ((12 < id && id < 18) || (25 < id && id < 29)) {
            img = R.drawable.bg_weather_snowy;
        } else {
            img = R.drawable.bg_weather_sunny;
        }
        return img;
    }

    /**
     * A new map is built on every call; keys are appended in ascending order.
     */
    private SparseArray<String> buildWeather() {
        SparseArray<String> weather = new SparseArray<>();
        weather.append(0, "晴");
        weather.append(1, "多云");
        weather.append(2, "阴");
        weather.append(3, "阵雨");
        weather.append(4, "雷阵雨");
        weather.append(5, "雷阵雨伴有冰雹");
        weather.append(6, "雨夹雪");
        weather.append(7, "小雨");
        weather.append(8, "中雨");
        weather.append(9, "大雨");
        weather.append(10, "暴雨");
        weather.append(11, "大暴雨");
        weather.append(12, "特大暴雨");
        weather.append(13, "阵雪");
        weather.append(14, "小雪");
        weather.append(15, "中雪");
        weather.append(16, "大雪");
        weather.append(17, "暴雪");
        weather.append(18, "雾");
        weather.append(19, "冻雨");
        weather.append(20, "沙尘暴");
        weather.append(21, "小雨转中雨");
        weather.append(22, "中雨转大雨");
        weather.append(23, "大雨转暴雨");
        weather.append(24, "暴雨转大暴雨");
        weather.append(25, "大暴雨转特大暴雨");
        weather.append(26, "小雪转中雪");
        weather.append(27, "中雪转大雪");
        weather.append(28, "大雪转暴雪");
        weather.append(29, "浮尘");
        weather.append(30, "扬沙");
        weather.append(31, "强沙尘暴");
        weather.append(53, "霾");
        return weather;
    }
}
