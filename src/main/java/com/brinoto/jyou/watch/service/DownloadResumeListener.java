package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class DownloadResumeListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    DownloadResumeListener(ApkUpdateService apkupdateservice) {
        super();
        outerService = apkupdateservice;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        outerService.downloading = false;
        dialoginterface.dismiss();
    }
}
