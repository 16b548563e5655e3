/*
 * Reads data.weather into one Weather bean, taking the current time and temperature from its sk
 * object and the other fields from its today object.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Weather;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHttpOut extends HttpOut {

	public Weather weather;

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject jsonData = json.optJSONObject("data");
		// None of the nested objects is null-checked, so a missing data, weather, sk or today
		// throws NullPointerException on first use.
		JSONObject jsonWeather = jsonData.optJSONObject("weather");
		JSONObject jsonSk = jsonWeather.optJSONObject("sk");
		JSONObject jsonToday = jsonWeather.optJSONObject("today");

		weather = new Weather();
		// id is the fa field nested inside today.weather_id.
		weather.id = jsonToday.optJSONObject("weather_id").optInt("fa");
		weather.time = jsonSk.optString("time");
		weather.curTemperature = jsonSk.optString("temp");
		weather.temperature = jsonToday.optString("temperature");
		weather.areaName = jsonToday.optString("city");
		weather.date = jsonToday.optString("date_y");
		weather.washCar = jsonToday.optString("wash_index");
		weather.week = jsonToday.optString("week");
	}

}
