/*
 * Asks the update server for an APK download location. getUpdateApkUrl puts the installed version
 * number and the device brand, manufacturer and package name into form fields, with action
 * GetUpdateApkUrl under key m. It returns the string from AppUtil.executeFormPost without parsing
 * it.
 */
package com.brinoto.jyou.watch.api2;

import com.brinoto.jyou.watch.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AppUpdateApi {

	public static String getUpdateApkUrl(int apkVersion, String apkBrand, String apkManufacture, String apkPackageName) {
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "GetUpdateApkUrl"));
		// The version goes as a decimal string, e.g. 23 becomes "23".
		params.add(new BasicNameValuePair("apkVersion", String.valueOf(apkVersion)));
		params.add(new BasicNameValuePair("apkBrand", apkBrand));// 品牌
		params.add(new BasicNameValuePair("apkManufacture", apkManufacture));// 制造商
		params.add(new BasicNameValuePair("apkPackageName", apkPackageName));// 包名
		return AppUtil.executeFormPost(httpPost, params);
	}
}
