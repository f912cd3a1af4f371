package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    UpdateConfirmListener(ApkUpdateService apkupdateservice) {
        super();
        outerService = apkupdateservice;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        outerService.showDownloadProgress();
    }
}
