/*
 * Downloads health records from the server into the local database after re-checking the stored
 * credentials. It handles steps, sleep and heart rate in that order. For each, it takes a saved
 * start time, asks the server for the page count, fetches every page and inserts records not yet
 * found locally. It then saves the create time of the last record seen as the next start time. Any
 * early return skips the categories after it, and the two update broadcasts go out only when all
 * three finish.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.api.HeartApi;
import com.brinoto.jyou.watch.api.SleepApi;
import com.brinoto.jyou.watch.api.StepApi;
import com.brinoto.jyou.watch.api.UserApi;
import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.common.Page;
import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.List;

public class DownSyncTask implements Runnable{
    
    private Context context;
    
    private String userId;

    /**
     * Rows per page; the same value goes to the page-count query and to every page request.
     */
    private int pageSize = 10;
    
	/**
	 * Start time for this run, used unchanged for every page request of the step download.
	 */
	private String stepDownTime;

	/**
	 * Progress cursor; it moves to each received record's create time and is the value saved back.
	 */
	private String lastStepTime;

	private String sleepDownTime;

	private String lastSleepTime;

	private String heartDownTime;

	private String lastHeartTime;
    
    public DownSyncTask(Context context, String userId){
    	this.context=context;
    	this.userId=userId;
    }
	
	@Override
	public void run() {
		if (!"".equals(UserPreferences.getUserNetId())) {
			User user = UserPreferences.getUserInfo();
			LogUtil.logErrorWithTag("ii", "user.getUserName()-->>>"+user.getUserName());
			boolean loggedIn = UserApi.loginByName(user.getUserName(), user.getPassword(), context);
			// A failed login clears the saved net id and user, opens the login screen as a new
			// task, and ends the run without syncing.
			if(!loggedIn){
				Toast.makeText(context, R.string.password_error, Toast.LENGTH_SHORT).show();
				UserPreferences.putString("user_net_id", "");
				UserPreferences.saveUserInfo(new User());
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;	
			}
			LogUtil.logErrorWithTag("JYouNormalDataSyncService>>>>>>>>>>>", "下载");
			stepDownTime = UserPreferences.getString("step_down_time");
			lastStepTime = stepDownTime;
			
			sleepDownTime = UserPreferences.getString("sleep_down_time");
			lastSleepTime = sleepDownTime;
			
			heartDownTime = UserPreferences.getString("heart_down_time");
			lastHeartTime = heartDownTime;
			
			// All three start times must already be saved; if any is empty the whole download is
			// skipped, so this task never performs the first sync.
			if(stepDownTime.equals("")||sleepDownTime.equals("")||heartDownTime.equals("")){
				LogUtil.logErrorWithTag("sync", "--->We do not do first sync");
				return;
			}
			//////////////////////////////////////////////////////////////////////
			LogUtil.logErrorWithTag("sync", "----> down sync step");
			// 获取最新数据更新时间
			Page latestStepPage = StepApi.findLatestStep(stepDownTime, userId,
					pageSize);
			if (latestStepPage == null) {
				return;
			}
			// Pages are numbered from 1; with totalPages of 3, pages 1, 2 and 3 are requested,
			// each also given the total row count from the first query.
			for (int i = 1; i <= latestStepPage.getTotalPages(); i++) {
				List<Step> list = StepApi.listStepByUser(userId, stepDownTime,
						i, pageSize, latestStepPage.getTotalRows());
				if (list == null) {
					// A failed page saves the progress so far and also abandons sleep and heart.
					// For example, if page 2 fails, the cursor is the last record of page 1.
					UserPreferences.putString("step_down_time", lastStepTime);
					return;
				}
				for (Step entity : list) {
					// 从本地查询最新的数据
					if (HealthDao.findStepIdByNetId(entity.getNetUserId()) == -1) {
						// 在本地查询不到最新数据,需保存
						HealthDao.insertStep(entity);
					}
					// The cursor advances even for records already stored, so skipped duplicates
					// still move it forward.
					lastStepTime = entity.getCreateTime();
				}
			}
			UserPreferences.putString("step_down_time", lastStepTime);
			//////////////////////////////////////////////////////////////////////
			LogUtil.logErrorWithTag("sync", "----> down sync sleep");
			// 获取最新数据更新时间
			Page latestSleepPage = SleepApi.findLatestSleep(sleepDownTime,
					userId, pageSize);
			if (latestSleepPage == null) {
				return;
			}
			for (int i = 1; i <= latestSleepPage.getTotalPages(); i++) {
				List<Sleep> list = SleepApi.listSleepByUser(userId,
						sleepDownTime, i, pageSize, latestSleepPage
								.getTotalRows());
				if (list == null) {
					UserPreferences.putString("sleep_down_time", lastSleepTime);
					return;
				}
				for (Sleep entity : list) {
					// 从本地查询最新的数据
					if (HealthDao.findSleepIdByNetId(entity.getUserId()) == -1) {
						// 在本地查询不到最新数据,需保存
						HealthDao.insertSleep(entity);
					}
					lastSleepTime = entity.getCreateTime();
				}
			}
			UserPreferences.putString("sleep_down_time", lastSleepTime);
			//////////////////////////////////////////////////////////////////////
			LogUtil.logErrorWithTag("sync", "----> down sync heart");
			// 获取最新数据更新时间
			Page latestHeartPage = HeartApi.findLatestHeart(heartDownTime,
					userId, pageSize);
			if (latestHeartPage == null) {
				return;
			}
			for (int i = 1; i <= latestHeartPage.getTotalPages(); i++) {
				List<Heart> list = HeartApi.listHeartByUser(userId,
						heartDownTime, i, pageSize, latestHeartPage
								.getTotalRows());
				if (list == null) {
					UserPreferences.putString("heart_down_time", lastHeartTime);
					return;
				}
				for (Heart entity : list) {
					// 从本地查询最新的数据
					if (HealthDao.findHeartIdByNetId(entity.getNetHeartId()) == -1) {
						// 在本地查询不到最新数据,需保存
						HealthDao.insertHeart(entity);
					}
					lastHeartTime = entity.getCreateTime();
				}
			}
			UserPreferences.putString("heart_down_time", lastHeartTime);
			// Both broadcasts are sent only after all three categories completed.
			context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA"));
			context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_DATA"));
			//////////////////////////////////////////////////////////////////////
		}
	}

}
