/*
 * Static wrapper around the private "JYou_data" SharedPreferences file, which holds account
 * details, profile fields, a compressed avatar and the watch name. init must run before any other
 * method, because every read and write goes through the prefs it sets. Every write calls commit,
 * so the value is saved to storage before the method returns.
 */
package com.brinoto.jyou.watch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.brinoto.jyou.watch.model.common.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class UserPreferences {

	private static SharedPreferences prefs = null;

	/**
	 * Later calls are ignored, so the preferences from the first context stay in use.
	 */
	public static void init(Context applicationContext) {
		if (prefs == null) {
			prefs = applicationContext.getSharedPreferences("JYou_data", Context.MODE_PRIVATE);
		}
	}

	public static void putInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putBoolean(String key, Boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Writes the same "user_name" key as saveUserInfo, so whichever call commits last wins.
	 */
	public static void saveAccount(String netId, String userName, String password) {
		Editor editor = prefs.edit();
		editor.putString("user_net_id", netId);
		editor.putString("user_password", password);
		editor.putString("user_name", userName);
		editor.commit();
	}

	/**
	 * Stores profile fields only; the id and password come from saveAccount and the photo from
	 * saveAvatar.
	 */
	public static void saveUserInfo(User user) {

		Editor editor = prefs.edit();

		editor.putString("user_name", user.getUserName());
		editor.putString("user_nick_name", user.getUserNickName());
		editor.putString("user_email", user.getEmail());
		editor.putString("user_phone", user.getPhone());
		editor.putBoolean("user_sex", user.isSex());
		editor.putInt("user_age", user.getAge());
		editor.putInt("user_height", user.getHeight());
		editor.putInt("user_weight", user.getWeight());
		editor.putString("user_create_time", user.getCreateTime());
		editor.commit();
	}

	/**
	 * Decodes the bytes into a bitmap, re-encodes it as JPEG at quality 30, and stores it under
	 * "image" as URL-safe Base64. If the bytes don't decode, the exception is caught and nothing
	 * is committed.
	 */
	public static void saveAvatar(byte[] image) {
		try {
			Editor editor = prefs.edit();

			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteOutputStream);

			editor.putString("image", new String(Base64.encode(byteOutputStream.toByteArray(), Base64.URL_SAFE)));

			editor.commit();

			byteOutputStream.close();

		} catch (Exception e) {

		}
	}

	/**
	 * A missing key reads as ""; getInt and getBoolean likewise fall back to 0 and false.
	 */
	public static String getString(String key) {
		synchronized (key) {
			return prefs.getString(key, "");
		}
	}

	public static int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public static int getIntWithDefault(String key, int defaultValue) {
		synchronized (key) {
			return prefs.getInt(key, defaultValue);
		}
	}

	public static String getUserNetId() {
		synchronized ("user_net_id") {
			return prefs.getString("user_net_id", "");
		}
	}

	public static boolean getBoolean(String key) {
		synchronized (key) {
			return prefs.getBoolean(key, false);
		}
	}

	/**
	 * Unlike getString, missing string fields come back null here; the photo is the Base64-decoded
	 * "image" value.
	 */
	public static User getUserInfo() {

		User user = new User();

		user.setId(prefs.getString("user_net_id", null));
		user.setPassword(prefs.getString("user_password", null));
		user.setUserName(prefs.getString("user_name", null));
		user.setUserNickName(prefs.getString("user_nick_name", null));
		user.setEmail(prefs.getString("user_email", null));
		user.setPhone(prefs.getString("user_phone", null));
		user.setSex(prefs.getBoolean("user_sex", false));
		user.setAge(prefs.getInt("user_age", 0));
		user.setHeight(prefs.getInt("user_height", 0));
		user.setWeight(prefs.getInt("user_weight", 0));
		user.setCreateTime(prefs.getString("user_create_time", null));
		byte[] bitmapArray = Base64.decode(prefs.getString("image", "").getBytes(), Base64.URL_SAFE);
		user.setPhoto(bitmapArray);

		return user;
	}

	/**
	 * Returns null when the stored image can't be decoded or read.
	 */
	public static Drawable getAvatar() {
		Drawable drawable = null;

		try {
			byte[] imageBytes = Base64.decode(prefs.getString("image", "").getBytes(), Base64.URL_SAFE);
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(imageBytes);
			drawable = Drawable.createFromStream(byteInputStream, "image");
			byteInputStream.close();
		} catch (Exception e) {
			drawable = null;
		}

		return drawable;
	}

	/**
	 * Matches on a prefix of the stored "watch_name", so any name that starts with "aceband-X5"
	 * counts.
	 */
	public static boolean isAceBandX5() {
		String watchName = prefs.getString("watch_name", "");
		if (watchName.startsWith("aceband-X5")) {
			return true;
		}
		return false;
	}

	public static boolean isAceBandX7() {
		String watchName = prefs.getString("watch_name", "");
		if (watchName.startsWith("aceband-X7")) {
			return true;
		}
		return false;
	}
}
