/*
 * Keeps the signed-in user's details, an online-state string and the last known coordinates in
 * static fields that the whole process shares through static getters and setters. It also has two
 * helpers that show short toasts. UpLocationService reads id, role, latitude and longitude on each
 * timer tick and writes state from the server's status reply. The values live only in memory and
 * return to their initial values when the process restarts.
 */
package com.ixdarel.android.esd.data;

import android.content.Context;
import android.widget.Toast;

/**
 * 常用信息的空壳集合
 *
 */
public class Globalvariate {
	private static String role = "";
	/**
	 * Starts as "0"; UpLocationService.onLine overwrites it with the server's status string only
	 * when the reply code is "1".
	 */
	private static String state = "0";//	"0" 0请求异常，1已上架，2未上架

	private static String username = "";
	private static String password = "";
	private static String avatar = "";
	private static String device_token = "";
	private static String id = "";//"12"
	private static String city = "";//"成都"
	private static String realname = "";
	/**
	 * Both coordinates default to 0.0 until set, and the service uploads whatever is stored, so
	 * before any fix is recorded it reports the point 0,0.
	 */
	private static double latitude;
	private static double longitude;
	/**
	 * Has no initializer, so getLx_address returns null until setLx_address is called, unlike the
	 * String fields above, which start as empty strings.
	 */
	private static String lx_address ;
	
	public static double getLongitude() {
		return longitude;
	}

	public static void setLongitude(double longitude) {
		Globalvariate.longitude = longitude;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static void setLatitude(double latitude) {
		Globalvariate.latitude = latitude;
	}
	
	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		Globalvariate.city = city;
	}
	public static String getId() {
		return id;
	}

	public static void setId(String id) {
		Globalvariate.id = id;
	}

	public static String getRealname() {
		return realname;
	}

	public static void setRealname(String realname) {
		Globalvariate.realname = realname;
	}
	
	public static String getDevice_token() {
		return device_token;
	}

	public static void setDevice_token(String device_token) {
		Globalvariate.device_token = device_token;
	}
	
	public static String getAvatar() {
		return avatar;
	}

	public static void setAvatar(String avatar) {
		Globalvariate.avatar = avatar;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		Globalvariate.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		Globalvariate.password = password;
	}

	public static String getRole() {
		return role;
	}

	public static void setRole(String role) {
		Globalvariate.role = role;
	}

	public static String getState() {
		return state;
	}

	public static void setState(String state) {
		Globalvariate.state = state;
	}

	/**
	 * 获取 历史地址
	 * @return
	 */
	public static String getLx_address() {
		return lx_address;
	}

	/**
	 * 设置 历史地址
	 * @param lx_address
	 */
	public static void setLx_address(String lx_address) {
		Globalvariate.lx_address = lx_address;
	}

	/**
	 * Shows the text with Toast.LENGTH_SHORT; like any Toast, it needs a thread with a Looper,
	 * normally the UI thread.
	 */
	public static void Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a fixed network-error message for request failures.
	 */
	public static void onErrorResponseToast(Context context) {
		Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
	}
}
