/*
 * Weather reply fields copied from the weather element's attributes; every value, the temperature
 * included, stays a string, and an absent attribute is stored as empty.
 */
package com.ixralin.bean;

/**
 * 天气: 城市、温度、天气、风向
 */
public class WeatherBean {
	private String city;
	private String t;
	private String weather;
	private String wd;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}
}
