package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

import java.io.File;

class DownloadCancelListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    DownloadCancelListener(ApkUpdateService apkupdateservice) {
        super();
        outerService = apkupdateservice;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        outerService.downloading = true;
        try {
            if (outerService.apkPath != null) {
                java.io.File file = new File(outerService.apkPath);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception exception) {
        }
        outerService.notificationManager.cancel(outerService.notificationId);
    }
}
