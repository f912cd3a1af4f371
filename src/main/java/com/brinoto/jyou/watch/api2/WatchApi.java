/*
 * Client for the watch cloud service. Every static method builds a fresh HttpPost and a new form
 * list, puts the server action name first under key m, adds its own fields, and returns whatever
 * string AppUtil.executeFormPost gives back. Account actions (register, login, lookups, profile
 * update, password reset) go to one endpoint; heart, sleep and step uploads and queries go to a
 * second one. No state is shared between calls, so they can be made in any order. Only getUser
 * parses the reply; every other method leaves that to its caller.
 */
package com.brinoto.jyou.watch.api2;

import android.util.Base64;

import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WatchApi {

	/**
	 * Registers an account from a User. The password is passed through Md5Util.md5 here, so the
	 * User must hold it unhashed. createTime is sent as the stored string, with no format check.
	 */
	public static String addNetUser(User user) {
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "AddNetUser"));
		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("userEmail", user.getEmail()));
		params.add(new BasicNameValuePair("userPassword", Md5Util.md5(user.getPassword())));
		params.add(new BasicNameValuePair("userCreateTime", user.getCreateTime()));
		// 组织代码
		params.add(new BasicNameValuePair("userOrgId", "ORG_ID_PLACEHOLDER"));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Uploads one heart record with only userId, createTime and heartData, so heartId, netHeartId
	 * and the sync flag are not part of the request.
	 */
	public static String addHeart(Heart heart) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "AddHeart"));
		params.add(new BasicNameValuePair("userId", heart.getUserId()));
		params.add(new BasicNameValuePair("createTime", heart.getCreateTime()));
		params.add(new BasicNameValuePair("heartData", heart.getHeartData()));
		return AppUtil.executeFormPost(httpPost, params);
	}

	public static String addSleep(Sleep sleep) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "AddSleep"));
		// The server key userId is filled from getNetUserId, not getUserId, so setNetUserId must
		// have been called before upload.
		params.add(new BasicNameValuePair("userId", sleep.getNetUserId()));
		params.add(new BasicNameValuePair("createTime", sleep.getCreateTime()));
		// Both integers go as decimal strings, e.g. sleepTime 420 and sleepType 1 become "420" and
		// "1".
		params.add(new BasicNameValuePair("sleepTime", String.valueOf(sleep.getSleepTime())));
		params.add(new BasicNameValuePair("sleepType", String.valueOf(sleep.getSleepType())));
		return AppUtil.executeFormPost(httpPost, params);
	}

	public static String addStep(Step step) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "AddStep"));
		// Unlike addSleep, userId here comes from Step.getUserId, and the step's netUserId is not
		// sent.
		params.add(new BasicNameValuePair("userId", step.getUserId()));
		params.add(new BasicNameValuePair("createTime", step.getCreateTime()));
		params.add(new BasicNameValuePair("calories", String.valueOf(step.getCalories())));
		params.add(new BasicNameValuePair("stepType", String.valueOf(step.getStepType())));
		params.add(new BasicNameValuePair("stepData", String.valueOf(step.getStepData())));
		params.add(new BasicNameValuePair("targetStep", String.valueOf(step.getTargetStep())));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Sends only the address with action VerifyEmail. This is the same request as
	 * sendKeyValue("VerifyEmail", "userEmail", userEmail).
	 */
	public static String verifyEmail(String userEmail) {

		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "VerifyEmail"));
		params.add(new BasicNameValuePair("userEmail", userEmail));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Paged sleep query. The three counters go as decimal strings, so page 2 of 20 rows sends
	 * currentPage=2 and pageRow=20. The totalRows argument goes under the key totalRow, the name
	 * every paged query in this class uses.
	 */
	public static String findAllSleep(String userId, int currentPage, int pageRow, int totalRows) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "FindAllSleep"));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRows)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Sends userPassword exactly as passed, with no Md5Util call, so the caller decides its form.
	 * loginByUserName hashes it here instead.
	 */
	public static String loginByEmail(String userEmail, String userPassword) {
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "LoginByEmail"));
		params.add(new BasicNameValuePair("userEmail", userEmail));
		params.add(new BasicNameValuePair("userPassword", userPassword));
		return AppUtil.executeFormPost(httpPost, params);
	}

	public static String findLatestSleep(String userId, String createTime, int currentPage, int pageRow, int totalRows) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "FindLatestSleep"));
		params.add(new BasicNameValuePair("userId", userId));
		// A null or empty createTime is replaced with the value from AppUtil.getDateOneYearAgo()
		// before it is added, so this query always carries a date. findLatestHeart and
		// findLatestStep have no such default.
		if (createTime == null || createTime.isEmpty()) {
			createTime = AppUtil.getDateOneYearAgo();
		}
		params.add(new BasicNameValuePair("createTime", createTime));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRows)));
		LogUtil.logErrorWithTag("date", "createTime----->>" + createTime);
		String findLatestSleepInfo = AppUtil.executeFormPost(httpPost, params);
		LogUtil.logErrorWithTag("date", "findLatestSleepInfo----->>" + findLatestSleepInfo);
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * The caller passes the new password unhashed, because it is hashed here before sending. Name
	 * and email go as given.
	 */
	public static String resetPassword(String userName, String userEmail, String userPassword) {
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "ResetPassword"));
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("userEmail", userEmail));
		params.add(new BasicNameValuePair("userPassword", Md5Util.md5(userPassword)));// 转MD5发送
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * 按时间段
	 * 
	 * @param mode
	 *            Action
	 * @param userId
	 * @param createTime
	 * @param currentPage
	 * @param pageRow
	 * @param totalRow
	 * @return
	 */
	public static String sendTimedAction(String mode, String userId, String createTime, int currentPage, int pageRow, int totalRow) {
		// Generic form of the findLatest queries: with mode "FindLatestHeart" it builds the same
		// fields as findLatestHeart. createTime is sent unchanged, with none of the defaulting
		// findLatestSleep does.
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", mode));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("createTime", createTime));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRow)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Sends every profile field in one request. Sex becomes 1 for true and 0 for false, and age,
	 * height and weight go as decimal strings. The photo bytes are Base64-encoded with the
	 * URL_SAFE flag, which getUser also uses to decode.
	 */
	public static String updateUser(User user) {
		// Both this log line and the Base64 step dereference the photo, so the User must carry a
		// non-null photo array.
		LogUtil.logErrorWithTag("bool", "netUserId:-->>" + user.getId() + "   userName:-->" + user.getUserName() + "  user.getUserNickName:-->>" + user.getUserNickName()
				+ "   userEmail:-->>>" + user.getEmail() + "   userSex:-->" + user.isSex() + "  user.age-->>>>" + user.getAge()
				+ "   userHeight:==>>" + user.getHeight() + "   userWeight;;;" + user.getWeight() + "   userPhone:-->>" + user.getPhone() + "   userPhoto-->>" + user.getPhoto().toString()
				+ "userPhotoType:-->>" + user.getPhotoType());
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "UpdateUser"));
		// id must be the server-side user id, the same value getUser sends under key id.
		params.add(new BasicNameValuePair("id", user.getId()));
		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("nickName", user.getUserNickName()));
		params.add(new BasicNameValuePair("userEmail", user.getEmail()));
		// getPassword is hashed here, so the User is expected to hold the unhashed password.
		params.add(new BasicNameValuePair("userPassword", Md5Util.md5(user.getPassword())));
		params.add(new BasicNameValuePair("userSex", String.format("%d", user.isSex() ? 1 : 0)));
		params.add(new BasicNameValuePair("userAge", String.format("%d", user.getAge())));
		params.add(new BasicNameValuePair("userHeight", String.format("%d", user.getHeight())));
		params.add(new BasicNameValuePair("userWeight", String.format("%d", user.getWeight())));
		params.add(new BasicNameValuePair("userPhone", user.getPhone()));
		params.add(new BasicNameValuePair("userPhoto", Base64.encodeToString(user.getPhoto(), Base64.URL_SAFE)));
		// The photo type is always .png and isNetUser is always 1; User.getPhotoType is only
		// logged above, never sent.
		params.add(new BasicNameValuePair("userPhotoType", ".png"));
		params.add(new BasicNameValuePair("isNetUser", String.format("%d", 1)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Checks one user name with action VerifyUserName. This is the same request as
	 * sendKeyValue("VerifyUserName", "userName", userName).
	 */
	public static String verifyUserName(String userName) {
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "VerifyUserName"));
		params.add(new BasicNameValuePair("userName", userName));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Heart records with the same paging fields as findAllSleep. This is the same request as
	 * sendPagedAction("FindAllHeart", userId, currentPage, pageRow, totalRows).
	 */
	public static String findAllHeart(String userId, int currentPage, int pageRow, int totalRows) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "FindAllHeart"));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRows)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Hashes the password with Md5Util.md5 before sending, so the caller passes it unhashed.
	 */
	public static String loginByUserName(String userName, String userPassword) {
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "LoginByUserName"));
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("userPassword", Md5Util.md5(userPassword)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * createTime is sent as given, even when null or empty; only findLatestSleep substitutes a
	 * default.
	 */
	public static String findLatestHeart(String userId, String createTime, int currentPage, int pageRow, int totalRows) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);

		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "FindLatestHeart"));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("createTime", createTime));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRows)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * 单键值对
	 * 
	 * @param mode
	 *            Action
	 * @param key
	 * @param value
	 * @return
	 */
	public static String sendKeyValue(String mode, String key, String value) {
		// Sends one action plus one field whose name the caller chooses. key must be non-null,
		// because BasicNameValuePair rejects a null name with IllegalArgumentException; value may
		// be null.
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", mode));
		params.add(new BasicNameValuePair(key, value));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * Fetches one profile and rebuilds a User from the reply. The reply must be a JSON object with
	 * status 1 and a user value that parses as a JSON object holding the profile. Returns null
	 * when executeFormPost gives null, when status is anything but 1, or when any key is missing
	 * or has the wrong type, since that JSONException is caught and only printed.
	 */
	public static User getUser(String netUserId) {
		User user = new User();
		String serverURL = "http://www.watchcloud.example/qt/api.action";
		HttpPost httpPost = new HttpPost(serverURL);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "GetUser"));
		params.add(new BasicNameValuePair("id", netUserId));
		String result = AppUtil.executeFormPost(httpPost, params);
		try {
			if (null != result) {
				JSONObject jsonObject = null;

				jsonObject = new JSONObject(result);
				if (1 == jsonObject.getInt("status")) {
					// The user value is read as a string and parsed again as its own JSON object,
					// so every profile key is looked up in that inner object.
					String jsonString = jsonObject.getString("user");
					jsonObject = new JSONObject(jsonString);
					user.setUserName(jsonObject.getString("userName"));
					user.setPassword(jsonObject.getString("userPassword"));
					user.setUserNickName(jsonObject.getString("nickName"));
					user.setEmail(jsonObject.getString("email"));
					user.setPhone(jsonObject.getString("phone"));
					// Only a sex value of 1 maps to true; 0 or any other number gives false,
					// matching the 1/0 encoding in updateUser.
					user.setSex(1 == jsonObject.getInt("sex"));
					user.setAge(jsonObject.getInt("age"));
					user.setHeight(jsonObject.getInt("height"));
					user.setWeight(jsonObject.getInt("weight"));
					// The photo is decoded with the same URL_SAFE flag updateUser encodes with.
					// id, photoType and createTime are never set on the returned User.
					user.setPhoto(Base64.decode(jsonObject.getString("photo"), Base64.URL_SAFE));
					return user;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a null reply, a status other than 1, or a caught exception; a partly filled
		// User is dropped.
		return null;
	}

	/**
	 * Paged step query. This is the same request as sendPagedAction("FindAllStep", userId,
	 * currentPage, pageRow, totalRows).
	 */
	public static String findAllStep(String userId, int currentPage, int pageRow, int totalRows) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);

		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "FindAllStep"));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRows)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * createTime goes through unchanged, as in findLatestHeart. sendTimedAction("FindLatestStep",
	 * ...) builds the same request.
	 */
	public static String findLatestStep(String userId, String createTime, int currentPage, int pageRow, int totalRows) {
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);

		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "FindLatestStep"));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("createTime", createTime));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRows)));
		return AppUtil.executeFormPost(httpPost, params);
	}

	/**
	 * 按记录数
	 * 
	 * @param mode
	 *            Action
	 * @param userId
	 * @param currentPage
	 * @param pageRow
	 * @param totalRow
	 * @return
	 */
	public static String sendPagedAction(String mode, String userId, int currentPage, int pageRow, int totalRow) {
		// mode becomes the action under m, so FindAllSleep, FindAllHeart or FindAllStep reproduce
		// the matching find method. Unlike sendKeyValue, this posts to the watch-data endpoint
		// rather than the account one.
		String serverURL = "http://www.watchcloud.example/qt/watchApi.action";
		HttpPost httpPost = new HttpPost(serverURL);

		// 添加HTTP POST参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", mode));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("pageRow", String.valueOf(pageRow)));
		params.add(new BasicNameValuePair("totalRow", String.valueOf(totalRow)));
		return AppUtil.executeFormPost(httpPost, params);
	}

}
