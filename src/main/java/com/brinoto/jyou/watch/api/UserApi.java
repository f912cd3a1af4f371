/*
 * Handles account tasks against the server through WatchApi: existence checks, registration,
 * profile update, login, password reset and restoring a saved session. Each method sends one
 * request, parses the JSON reply, and treats "status" equal to 1 as success. Results are stored
 * through UserPreferences. The login methods save the account on success and clear it with empty
 * strings when the server refuses. restoreLogin depends on a net user id saved earlier. Most
 * failures are caught and reported as false, null or -1, not thrown.
 */
package com.brinoto.jyou.watch.api;

import android.content.Context;

import com.brinoto.jyou.watch.api2.WatchApi;
import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.Md5Util;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Returns the server's "exist" value when status is 1. In every other case it returns -1: no
     * reply, a failure status, or any exception. So -1 means "unknown", not "absent".
     */
    public static int checkExist(String mode, String key, String value) {
        int exist = -1;
        try {
            String resultJson = WatchApi.sendKeyValue( mode, key, value);
            if (resultJson != null) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(resultJson);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    exist = jsonObject.getInt("exist");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Returns the id the server assigned to the new user. Returns null when there is no reply, the
     * status is not 1, or the JSON is invalid.
     */
    public static String registerUser(User user) {
        String userId = null;
        try {
            String userJson = WatchApi.addNetUser( user);
            LogUtil.logErrorWithTag("hhh", "json"+"-->>>"+userJson);
            if (userJson != null) {
                JSONObject jsonObject = new JSONObject(userJson);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    userId = jsonObject.getString("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * True only for a status-1 reply. A null reply or a parse error gives false.
     */
    public static boolean updateUser( User user) {
        try {
            String json = WatchApi.updateUser(user);
            LogUtil.logErrorWithTag("bool", "json"+":-"+"->>>>"+json);
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs a net user id already stored in UserPreferences. The user is fetched again from the
     * server, and both the profile and the photo bytes are written back to preferences. Returns
     * false when no id is stored or the fetch gives null.
     */
    public static boolean restoreLogin(Context context) {
        String netUserId = UserPreferences.getUserNetId();
        if (netUserId != null) {
           User user =WatchApi.getUser(netUserId);
            if (user == null) {
                return false;
            }
            UserPreferences.saveUserInfo( user);// 把当前用户信息保存到sharepreferences
            byte[] photo = user.getPhoto();
            UserPreferences.saveAvatar(photo);// 更新头像
            return true;
        }
        return false;
    }

    /**
     * 邮箱验证
     *
     * @param email
     * @return
     */
    public static boolean checkEmailExists(String email) {
        String json = null;
        try {
            json = WatchApi.verifyEmail(email);
            LogUtil.logErrorWithTag("ii", "json-->>>"+"email"+"-->>>"+json+"-->>"+"email"+"-->>"+email);
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                // "exist" is read before status is checked, so a failure reply without that key
                // throws, which is caught and gives false.
                int exist = jsonObject.getInt("exist");
                if (status == 1 && exist == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 验证邮箱登录
     *
     * @param email
     * @param password
     * @return
     */
    public static boolean loginByEmail(String email, String password, Context context) {
        try {
            // Only the request carries the Md5Util hash. saveAccount below receives the password
            // exactly as passed in.
            String userJson = WatchApi.loginByEmail(email, Md5Util.md5(password));
            if (userJson != null) {
                JSONObject jsonObject = new JSONObject(userJson);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    String userId = jsonObject.getString("id");
                    String username = jsonObject.getString("userName");
                    UserPreferences.saveAccount(userId, username, password);
                    return true;
                } else {
                    // A refused login clears the saved account. A null reply or an exception
                    // leaves the stored account untouched.
                    UserPreferences.saveAccount("", "", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 验证用户名是否已经注册
     *
     * @param username
     * @return
     */
    public static boolean checkNameExists(String username) {
        String json = null;
        try {
            json = WatchApi.verifyUserName(username);
            LogUtil.logErrorMessageWithTag("ii", "json-->>>"+"name"+"-->>>"+json);
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                // Read before status is checked, so a reply without "exist" throws, which is
                // caught and returns false.
                int exist = jsonObject.getInt("exist");
                if (status == 1 && exist == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过用户名登录
     *
     * @param name
     * @param password
     * @return
     */
    public static boolean loginByName(String name, String password, Context context) {
        String userJson = null;
        try {
            // The password is sent unchanged here, while loginByEmail hashes it first.
            userJson = WatchApi.loginByUserName(name, password);
            LogUtil.logErrorWithTag("ii","userJson-->>>"+userJson);
            if (userJson != null) {
                JSONObject jsonObject = new JSONObject(userJson);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    String userId = jsonObject.getString("id");
                    String username = jsonObject.getString("userName");
                    UserPreferences.saveAccount(userId, username, password);
                    return true;
                } else {
                    UserPreferences.saveAccount("", "", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean resetPassword(String userName , String email,
                                        String password, Context context) {
        String json = null;

        // This call sits outside the try, so an unchecked exception from it reaches the caller.
        // Only parsing errors below are caught.
        json = WatchApi.resetPassword(userName, email, password);
        LogUtil.logErrorWithTag("ii","json-->>>"+json);
        if (json != null) {
            LogUtil.logErrorWithTag("", json);
            try {
                JSONObject jobject = new JSONObject(json);
                int status = jobject.getInt("status");
                // getString throws when "id" is missing, so a reply without an id is caught and
                // ends in false even if its status is 1.
                String userId = jobject.getString("id");
                if(status == 1 && userId != null) {
                    // On success the new password replaces the stored "user_password" value.
                    UserPreferences.putString("user_password", password);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
