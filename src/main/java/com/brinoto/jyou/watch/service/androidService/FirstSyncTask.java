/*
 * Performs the first full download of step, sleep and heart records from the server into the local
 * database on a worker thread, reporting progress through the service's handler. It first checks
 * the network, then logs in again with the stored credentials. Each of the three types follows the
 * same steps: one call learns the page count and row total, each page is listed in turn, records
 * not yet stored are inserted, and a running count is compared with the total to choose between
 * message 3 (done, with the last record's createTime saved as that type's down time) and message
 * 2. Counters, page size and pages are static fields of JYouFirstDataSyncService. The service's
 * running flag is polled between pages and between records.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.content.Intent;

import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.api.HeartApi;
import com.brinoto.jyou.watch.api.SleepApi;
import com.brinoto.jyou.watch.api.StepApi;
import com.brinoto.jyou.watch.api.UserApi;
import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.NetworkUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Calendar;
import java.util.List;

class FirstSyncTask implements Runnable {
	final JYouFirstDataSyncService service;

	FirstSyncTask(JYouFirstDataSyncService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Offline: only message 8 is posted and nothing is synced or cleared.
		if (!NetworkUtil.isNetworkConnected(service.getApplicationContext())) {
			service.handler.obtainMessage(8).sendToTarget();
			return;
		}
		User user = UserPreferences.getUserInfo();
		boolean loggedIn = UserApi.loginByName(user.getUserName(), user.getPassword(), service.getApplicationContext());
		LogUtil.logErrorWithTag("xuehua", "flag-->>>" + loggedIn);
		// Message 7 is posted before the stored user is reset.
		if (!loggedIn) {
			// Login failed: clear the stored user and open the login screen.
			service.handler.obtainMessage(7).sendToTarget();
			// Blanking user_net_id makes the next onStartCommand post message 18 instead of
			// syncing.
			UserPreferences.putString("user_net_id", "");
			user = new User();
			UserPreferences.saveUserInfo(user);
			Intent intent = new Intent(service.getApplicationContext(), LoginActivity.class);
			// Required because the activity is started from a Service context rather than an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		} else {
			// The counters are static and keep values from an earlier run, so they must return to
			// 0 before counting; each page requests 10 rows.
			JYouFirstDataSyncService.pageSize = 10;
			JYouFirstDataSyncService.stepSynced = 0;
			JYouFirstDataSyncService.sleepSynced = 0;
			JYouFirstDataSyncService.heartSynced = 0;
			JYouFirstDataSyncService.retryCount = 0;
			String userId = UserPreferences.getUserNetId();
			// The default is the current time. With 0 total rows no record is read, the count 0
			// equals the total, and this time is saved as step_down_time.
			String fromStepTime = AppUtil.formatDateTime(Calendar.getInstance().getTime());
			String fromSleepTime = AppUtil.formatDateTime(Calendar.getInstance().getTime());
			String fromHeartTime = AppUtil.formatDateTime(Calendar.getInstance().getTime());
			JYouFirstDataSyncService.stepPage = StepApi.findAllStep(userId, JYouFirstDataSyncService.pageSize);
			if (JYouFirstDataSyncService.stepPage != null) {
				// Pages are numbered from 1 through getTotalPages inclusive.
				for (int i = 1; i <= JYouFirstDataSyncService.stepPage.getTotalPages(); i++) {
					if (!service.running) {
						service.handler.obtainMessage(9).sendToTarget();
						break;
					}
					List<Step> steps = StepApi.listStep(userId, i, JYouFirstDataSyncService.pageSize,
							JYouFirstDataSyncService.stepPage.getTotalRows());
					if (steps == null) {
						LogUtil.logErrorWithTag("xuehua", "step Page:" + i + " all page:"
								+ JYouFirstDataSyncService.stepPage.getTotalPages());
						// A null page ends the loop early, so stepSynced falls short of the total
						// and message 2 is sent below.
						break;
					}
					for (int j = 0; j < steps.size() && service.running; j++) {
						Step step = steps.get(j);
						// A lookup result of -1 means the record is not stored yet, so a rerun
						// does not insert duplicates; skipped records are still counted.
						if (HealthDao.findStepIdByNetId(step.getNetUserId()) == -1) {
							HealthDao.insertStep(step);
						}
						fromStepTime = step.getCreateTime();
						JYouFirstDataSyncService.stepSynced += 1;
					}
					// arg1 is the cumulative record count, not a percentage (20 after two full
					// pages of 10), and arg2 selects the notification.
					service.handler.obtainMessage(
							1, JYouFirstDataSyncService.stepSynced, service.stepNotificationId)
							.sendToTarget();
				}
			} else {
				LogUtil.logErrorWithTag("xuehua", "stepPage==null");
				// With no first page, a 100 progress update is still posted. Because stepPage is
				// null, the check below then sends message 2.
				service.handler.obtainMessage(1,
						100, service.stepNotificationId).sendToTarget();
			}

			// Example: 23 rows in 3 pages. If page 3 returns null, stepSynced is 20, which differs
			// from 23, so message 2 is sent with arg1 0.
			if (JYouFirstDataSyncService.stepPage == null
					|| JYouFirstDataSyncService.stepSynced != JYouFirstDataSyncService.stepPage.getTotalRows()) {
				LogUtil.logErrorWithTag("xuehua", "step sync not all");
				service.handler.obtainMessage(2,
						0, service.stepNotificationId)
						.sendToTarget();
			} else {
				UserPreferences.putString("step_down_time", fromStepTime);
				service.handler.obtainMessage(
						3, 100,
						service.stepNotificationId).sendToTarget();
				JYouFirstDataSyncService.retryCount = 0;
			}
			// Sleep sync runs whatever the step result was.
			JYouFirstDataSyncService.sleepPage = SleepApi.findAllSleep(userId, JYouFirstDataSyncService.pageSize);
			if (JYouFirstDataSyncService.sleepPage != null) {
				for (int i = 1; i <= JYouFirstDataSyncService.sleepPage.getTotalPages(); i++) {
					if (!service.running){
						service.handler.obtainMessage(9).sendToTarget();
						break;
					}
					List<Sleep> sleeps = SleepApi.listSleep(userId, i, JYouFirstDataSyncService.pageSize,
							JYouFirstDataSyncService.sleepPage.getTotalRows());
					if (sleeps == null) {
						LogUtil.logErrorWithTag("xuehua", "sleep  page:" + i + " all page:"
								+ JYouFirstDataSyncService.sleepPage.getTotalPages());
						break;
					}
					// This inner loop stops without posting 9 when running turns false. The next
					// page's check posts it, unless this was the last page.
					for (Sleep sleep : sleeps) {
						if (!service.running) {
							break;
						}
						if (HealthDao.findSleepIdByNetId(sleep.getUserId()) == -1) {
							HealthDao.insertSleep(sleep);
						}
						fromSleepTime = sleep.getCreateTime();
						JYouFirstDataSyncService.sleepSynced += 1;
					}
					service.handler.obtainMessage(
							1, JYouFirstDataSyncService.sleepSynced, service.sleepNotificationId)
							.sendToTarget();
				}
			} else {
				LogUtil.logErrorWithTag("xuehua", "sleep sync  null");
				service.handler.obtainMessage(1, 100, service.sleepNotificationId).sendToTarget();
			}
			if (JYouFirstDataSyncService.sleepPage == null
					|| JYouFirstDataSyncService.sleepSynced != JYouFirstDataSyncService.sleepPage.getTotalRows()) {
				LogUtil.logErrorWithTag("xuehua", "sleep sync not all");
				service.handler.obtainMessage(2, 0, service.sleepNotificationId).sendToTarget();
			} else {
				UserPreferences.putString("sleep_down_time", fromSleepTime);
				service.handler.obtainMessage(3, 100, service.sleepNotificationId).sendToTarget();
				JYouFirstDataSyncService.retryCount = 0;
			}
			// Heart sync follows the same pattern as step and sleep.
			JYouFirstDataSyncService.heartPage = HeartApi.findAllHeart(userId, JYouFirstDataSyncService.pageSize);
			if (JYouFirstDataSyncService.heartPage != null) {
				for (int i = 1; i <= JYouFirstDataSyncService.heartPage.getTotalPages(); i++) {
					if (!service.running) {
						service.handler.obtainMessage(9).sendToTarget();
						break;
					}
					List<Heart> hearts = HeartApi.listHeart(userId, i, JYouFirstDataSyncService.pageSize,
							JYouFirstDataSyncService.heartPage.getTotalRows());
					if (hearts == null) {
						LogUtil.logErrorWithTag("xuehua", "heart  page:" + i + " all page:"
								+ JYouFirstDataSyncService.heartPage.getTotalPages());
						break;
					}
					for (Heart heart : hearts) {
						if (!service.running){
							service.handler.obtainMessage(9).sendToTarget();
							break;
						}
						if (HealthDao.findHeartIdByNetId(heart.getNetHeartId()) == -1) {
							HealthDao.insertHeart(heart);
						}
						fromHeartTime = heart.getCreateTime();
						JYouFirstDataSyncService.heartSynced += 1;
					}
					service.handler.obtainMessage(1, JYouFirstDataSyncService.heartSynced,
							service.heartNotificationId).sendToTarget();
				}
			} else {
				LogUtil.logErrorWithTag("", "heartPage==null");
				service.handler.obtainMessage(1, 100, service.heartNotificationId).sendToTarget();
			}
			if (JYouFirstDataSyncService.heartPage == null
					|| JYouFirstDataSyncService.heartSynced != JYouFirstDataSyncService.heartPage.getTotalRows()) {
				LogUtil.logErrorWithTag("xuehua", "heart sync not all");
				service.handler.obtainMessage(2, 0, service.heartNotificationId).sendToTarget();
				// An incomplete heart sync also posts 9, the code CancelReceiver sends.
				service.handler.obtainMessage(9).sendToTarget();
			} else {
				UserPreferences.putString("heart_down_time", fromHeartTime);
				service.handler.obtainMessage(3, 100, service.heartNotificationId).sendToTarget();
			}
			// Cleared after all three types finish, whatever their outcome; onStartCommand sets it
			// to true.
			UserPreferences.putBoolean("is_sync_data", false);
			// Lets registered receivers know that new sleep and general data are in the database.
			service.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA"));
			service.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_DATA"));
		}
	}
}
