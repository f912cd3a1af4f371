/*
 * Handles the cancel button of the download dialog. It dismisses the dialog and raises
 * downloadCancelled, so the download loop stops after its current chunk. It then removes the
 * partial file and cancels the service's notification.
 */
package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

import java.io.File;

class DownloadCancelListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    DownloadCancelListener(ApkUpdateService service) {
        super();
        outerService = service;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        outerService.downloadCancelled = true;
        try {
            if (outerService.apkPath != null) {
                File file = new File(outerService.apkPath);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception exception) {
        }
        outerService.notificationManager.cancel(outerService.notificationId);
    }
}
