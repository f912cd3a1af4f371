/*
 * Turns numbered messages from the first data sync service into feedback for the user: progress,
 * failure and completion updates on three notifications (step, sleep and heart), plus toasts. For
 * the stream-specific codes, msg.arg2 picks the stream by matching one of the service's
 * notification IDs, and msg.arg1 carries a count or progress value. The handler works directly on
 * the service's notification builders, its notification manager and its static page objects, so
 * the service must set these up before it sends messages. Heart completion stops the service, and
 * message 9 clears the running flag and removes all three notifications.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.WidgetUtil;

import java.lang.ref.WeakReference;

/**
 * Created with the default Handler constructor, so messages run on the Looper of the thread that
 * built the handler.
 */
public class SyncNotifyHandler extends Handler {
    /**
     * Weak reference, so pending messages do not keep the service alive. It is a raw type, so each
     * use casts to JYouFirstDataSyncService. It stays null when the no-arg constructor is used.
     */
    WeakReference serviceRef;
    /**
     * Static, so all instances share it. It holds the context from the most recent two-argument
     * construction, and messages 7 and 8 rely on it even after the service is gone.
     */
    private static Context appContext;
    /**
     * Leaves serviceRef null, so handleMessage drops every code except 7 and 8. Those two still
     * need appContext to have been set by an earlier two-argument construction.
     */
    public SyncNotifyHandler() {
    }

    public SyncNotifyHandler(JYouFirstDataSyncService service, Context context) {
        this.serviceRef = new WeakReference(service);
        // Writing the static field here replaces the context for every existing handler, not just
        // this one.
        appContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops the message once no service is reachable, because every other case calls
        // serviceRef.get() many times. Codes 7 and 8 pass through because they use only
        // appContext.
        if ((serviceRef == null || serviceRef.get() == null) && msg.what != 7 && msg.what != 8) {
            return;
        }
        switch (msg.what) {
        // Progress update. The three ID checks below are separate ifs, not else-if, so a message
        // whose arg2 matches more than one ID updates each of those notifications. setDefaults(0)
        // keeps the repeated posts free of default sound, vibration and lights.
        case 1:
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId) {
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setDefaults(0);
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getString(R.string.step_sync_list)
                                .replace("%1", msg.arg1 + "") );
                // The percentage is arg1 * 100 / total rows, multiplying first so integer division
                // keeps precision. For example, 30 of 120 rows gives 3000 / 120 = 25. Without a
                // page object, arg1 itself is used as the percentage. The text always shows the
                // raw arg1 in place of "%1".
                if (JYouFirstDataSyncService.stepPage != null)
                    ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                            .setProgress(
                                    100,
                                    (msg.arg1 * 100 / JYouFirstDataSyncService.stepPage
                                            .getTotalRows()), false);
                else
                    ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                            .setProgress(100, msg.arg1, false);
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .notify(((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId,
                                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification.build());
            }
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId) {
                LogUtil.logErrorWithTag("xuehua", "progress:"+msg.arg1);
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setDefaults(0);
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getString(R.string.sleep_sync_list)
                                .replace("%1", msg.arg1 + ""));
                // Same calculation as for steps, but against the sleep page's total rows.
                if (JYouFirstDataSyncService.sleepPage != null)
                    ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                            .setProgress(
                                    100,
                                    (msg.arg1 * 100 / JYouFirstDataSyncService.sleepPage
                                            .getTotalRows()), false);
                else
                    ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                            .setProgress(100, msg.arg1, false);
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .notify(((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId,
                                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification.build());
            }
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId) {
                LogUtil.logErrorWithTag("xuehua", "progress:"+msg.arg1);
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setDefaults(0);
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getString(R.string.heart_sync_list).replace(
                                        "%1", msg.arg1 + ""));

                // Same calculation again, using the heart page's total rows.
                if (JYouFirstDataSyncService.heartPage != null)
                    ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                            .setProgress(
                                    100,
                                    (msg.arg1 * 100 / JYouFirstDataSyncService.heartPage
                                            .getTotalRows()), false);
                else
                    ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                            .setProgress(100, msg.arg1, false);
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .notify(((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId,
                                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification.build());
            }
            break;
        // Failure. Only the builder changes here: the visible notification shows the failure text
        // only when a later notify posts this builder, as cases 4 to 6 do.
        case 2:
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId) {
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getResources().getString(
                                        R.string.data_sync_failure));
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setAutoCancel(true);
            }
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId) {
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getResources().getString(
                                        R.string.data_sync_failure));
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setAutoCancel(true);
            }
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId) {
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getResources().getString(
                                        R.string.data_sync_failure));
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setAutoCancel(true);
            }
            break;
        // Completion. The order per stream is: fill the bar, set the done text, post, then cancel
        // the same ID. So the finished notification is removed right after it is posted, and the
        // toast is what remains visible. setAutoCancel comes after build, so it only affects later
        // builds from this builder.
        case 3:
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId) {
                LogUtil.logErrorWithTag("xuehua", "----> stepNotificationId :"+msg.arg1);
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setDefaults(0);
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setProgress(100, 100, false);
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getString(R.string.step_sync_isok));
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .notify(((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId,
                                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification.build());
                ((JYouFirstDataSyncService) serviceRef.get()).stepNotification
                        .setAutoCancel(true);
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .cancel(((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId);
                Toast.makeText((Context) serviceRef.get(),
                        R.string.step_sync_isok, Toast.LENGTH_SHORT).show();
            }
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId) {
                LogUtil.logErrorWithTag("xuehua", "----> sleepNotificationId :"+msg.arg1);
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setDefaults(0);
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setProgress(100, 100, false);
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getString(R.string.sleep_sync_isok));
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .notify(((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId,
                                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification.build());
                ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification
                        .setAutoCancel(true);
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .cancel(((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId);
                Toast.makeText((Context) serviceRef.get(),
                        R.string.sleep_sync_isok, Toast.LENGTH_SHORT).show();
            }
            // Unlike step and sleep, heart completion is posted with the default sound.
            if (msg.arg2 == ((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId) {
                LogUtil.logErrorWithTag("xuehua", "----> heartNotificationId :"+msg.arg1);
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setDefaults(Notification.DEFAULT_SOUND);
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setProgress(100, 100, false);
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setContentText(((JYouFirstDataSyncService) serviceRef.get())
                                .getString(R.string.heart_sync_isok));
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .notify(((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId,
                                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification.build());
                ((JYouFirstDataSyncService) serviceRef.get()).heartNotification
                        .setAutoCancel(true);
                ((JYouFirstDataSyncService) serviceRef.get()).notificationManager
                        .cancel(((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId);
                // The service itself is the context for the toast and for the stop intent, so
                // stopService targets the service's own class.
                Toast.makeText((Context) serviceRef.get(),
                        R.string.heart_sync_isok, Toast.LENGTH_SHORT).show();
                // heart data is the last to sync, so the service stops here
                ((JYouFirstDataSyncService) serviceRef.get()).stopService(new Intent(
                        (Context) serviceRef.get(),
                        JYouFirstDataSyncService.class));
            }
            break;
        // Cases 4 to 6 post the current builder state for step, sleep and heart respectively.
        // Changes made by case 2 become visible only through one of these.
        case 4:
            ((JYouFirstDataSyncService) serviceRef.get()).notificationManager.notify(
                    ((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId,
                    ((JYouFirstDataSyncService) serviceRef.get()).stepNotification.build());
            break;
        case 5:
            ((JYouFirstDataSyncService) serviceRef.get()).notificationManager.notify(
                    ((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId,
                    ((JYouFirstDataSyncService) serviceRef.get()).sleepNotification.build());
            break;
        case 6:
            ((JYouFirstDataSyncService) serviceRef.get()).notificationManager.notify(
                    ((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId,
                    ((JYouFirstDataSyncService) serviceRef.get()).heartNotification.build());
            break;
            // Codes 7 and 8 use the static appContext instead of the service, which is why the
            // guard lets them through when serviceRef is empty.
            case 7:
                Toast.makeText(appContext, R.string.password_error, Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(appContext, R.string.net_not_conn, Toast.LENGTH_SHORT).show();
                break;
        // Clears the service's running flag and removes all three notifications, but does not stop
        // the service itself.
        case 9:
            ((JYouFirstDataSyncService) serviceRef.get()).running = false;
            ((JYouFirstDataSyncService) serviceRef.get()).notificationManager.cancel(((JYouFirstDataSyncService) serviceRef.get()).stepNotificationId);
            ((JYouFirstDataSyncService) serviceRef.get()).notificationManager.cancel(((JYouFirstDataSyncService) serviceRef.get()).sleepNotificationId);
            ((JYouFirstDataSyncService) serviceRef.get()).notificationManager.cancel(((JYouFirstDataSyncService) serviceRef.get()).heartNotificationId);
            break;
            // Needs the live service as the context for WidgetUtil.
            case 18:
                WidgetUtil.showToast((Context) serviceRef.get(),R.string.check_login);
                break;
        }
    }

}
