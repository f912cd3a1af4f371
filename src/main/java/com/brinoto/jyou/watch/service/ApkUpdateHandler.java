/*
 * Turns numbered messages into UI work for the update service. It reads the service's shared
 * fields (progress value, notification builder, dialogs, APK path) and uses them to update the
 * progress bar, the download notification and the dialogs, or to start installation. A Handler
 * processes messages on the thread of the Looper it was created with. The service creates this one
 * in a field initialiser during construction, on the main thread, so these UI calls run there
 * rather than on the download thread.
 */
package com.brinoto.jyou.watch.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;

import java.io.File;

class ApkUpdateHandler extends Handler {
    final ApkUpdateService outerService;

    ApkUpdateHandler(ApkUpdateService service) {
        outerService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            // downloadProgress is a percentage: a value of 42 shows 42 of 100 on both the dialog
            // bar (max 100) and the notification.
            case 1:
                outerService.progressBar.setProgress(outerService.downloadProgress);
                outerService.notificationBuilder.setProgress(100, outerService.downloadProgress, false);
                outerService.notificationManager.notify(outerService.notificationId, outerService.notificationBuilder.build());
                break;
            case 2:
                outerService.notificationBuilder.setProgress(100, outerService.downloadProgress, false);
                outerService.notificationBuilder.setContentText("Download failed");
                // Clearing the content intent makes tapping the failed notification do nothing,
                // and auto-cancel removes it on tap.
                outerService.notificationBuilder.setContentIntent(null);
                outerService.notificationBuilder.setAutoCancel(true);
                outerService.notificationManager.notify(outerService.notificationId, outerService.notificationBuilder.build());
                break;
            case 3:
                Uri uri = Uri.fromFile(new File(outerService.apkPath));
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                // The same PendingIntent is used as both content and delete intent, so tapping or
                // swiping away the finished notification each open the package installer for
                // apkPath.
                PendingIntent pendingIntent = PendingIntent.getActivity(outerService.getApplicationContext(), 0, installIntent, 0);
                outerService.notificationBuilder.setContentIntent(pendingIntent);
                outerService.notificationBuilder.setDeleteIntent(pendingIntent);
                outerService.notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                outerService.notificationBuilder.setProgress(100, 100, false);
                outerService.notificationBuilder.setContentText(outerService.getResources().getString(R.string.update_download_finish));

                outerService.notificationManager.notify(outerService.notificationId, outerService.notificationBuilder.build());

                // progressDialog is created in showDownloadProgress, so this case and case 5
                // assume that method has already run; installation also starts here directly,
                // without waiting for a tap.
                outerService.progressDialog.dismiss();
                outerService.installApk();
                break;
            case 4:
                outerService.updateDialog.show();
                break;
            case 5:
                outerService.progressDialog.show();
                break;
            case 6:
                Toast.makeText(outerService.getApplicationContext(), R.string.no_need_update, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
