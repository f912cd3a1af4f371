/*
 * Uploads locally stored health records the server has not yet seen, after the same credential
 * re-check used for downloading. Steps, sleep and heart records are sent one at a time in that
 * order. Each accepted record gets its server id stored and is marked synced, so only records left
 * unsynced are sent again on the next run. Message 23 goes to the handler once all three lists are
 * done.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.api.UserApi;
import com.brinoto.jyou.watch.api2.WatchApi;
import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.List;

import org.json.JSONObject;

public class UpSyncTask implements Runnable{

	private Context context;
    private Handler handler;
    /**
     * Selects which user's unsynced rows are loaded from the local database.
     */
    private String userId;
    
    public UpSyncTask(Context context, String userId,Handler handler) {
		this.userId = userId;
		this.context = context;
		this.handler = handler;
	}
    
	@Override
	public void run() {
		if ((!"".equals(UserPreferences.getUserNetId()))) {
			User user = UserPreferences.getUserInfo();
			LogUtil.logErrorWithTag("ii", "user UpUnSyn--->>>user-->>"+user.getUserName());
			boolean loggedIn = UserApi.loginByName(user.getUserName(), user.getPassword(), context);
			LogUtil.logErrorWithTag("ii", "flag---->>>UpUnsyn-->>"+loggedIn);
			// A failed login clears the saved account, opens the login screen, and uploads
			// nothing.
			if(!loggedIn){
				Toast.makeText(context, R.string.password_error, Toast.LENGTH_SHORT).show();
				UserPreferences.putString("user_net_id", "");
				UserPreferences.saveUserInfo(new User());
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;	
			}
			LogUtil.logErrorWithTag("JYouNormalDataSyncService>>>>>>>>>>>", "上传");
			try {
				// 步数
				List<Step> stepList = HealthDao.loadUnsyncedSteps(userId);
				LogUtil.logErrorWithTag("sync", "----> up sync step");
				for (Step step : stepList) {
					String result = WatchApi.addStep(step);
					// A null reply or a status other than 1 leaves the record unsynced for a later
					// run.
					if (result != null) {
						JSONObject object = new JSONObject(result);
						if (object.getInt("status") == 1) {
							// The server id is stored first, then the row is marked synced, so a
							// synced row always carries its net id.
							HealthDao.setStepNetId(object.getString("id"), step.getStepId());
							HealthDao.markStepSynced(step.getStepId());
						}
					}
				}
				// 睡眠
				List<Sleep> sleepList = HealthDao.loadUnsyncedSleep(userId);
				LogUtil.logErrorWithTag("sync", "----> up sync sleep-->>"+sleepList);
				for (Sleep sleep : sleepList) {
					String result = WatchApi.addSleep(sleep);
					LogUtil.logErrorWithTag("sync", "----> up sync sleepList-->>>"+result);
					if (result != null) {
						JSONObject object = new JSONObject(result);
						if (object.getInt("status") == 1) {
							HealthDao.setSleepNetId(object.getString("id"), sleep.getSleepId());
							HealthDao.markSleepSynced(sleep.getSleepId());
						}
					}
				}
				// 心跳
				List<Heart> heartList = HealthDao.loadUnsyncedHeart(userId);
				LogUtil.logErrorWithTag("sync", "----> up sync heart-->>"+heartList);
				for (Heart heart : heartList) {
					String result = WatchApi.addHeart(heart);
					LogUtil.logErrorWithTag("sync", "----> up sync heartList-->>>"+result);
					if (result != null) {
						JSONObject object = new JSONObject(result);
						if (object.getInt("status") == 1) {
							HealthDao.setHeartNetId(object.getString("id"), heart.getHeartId());
							HealthDao.markHeartSynced(heart.getHeartId());
						}
					}
				}
				// Reached only when no exception occurred. A bad reply, such as invalid JSON or a
				// missing key, ends all remaining uploads, including later categories, without
				// sending 23.
				handler.obtainMessage(23).sendToTarget(); 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
