package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class UpdateDismissListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    UpdateDismissListener(ApkUpdateService apkupdateservice) {
        super();
        outerService = apkupdateservice;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
