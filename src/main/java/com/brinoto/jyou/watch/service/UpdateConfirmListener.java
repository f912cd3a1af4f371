/*
 * Confirm button of the update prompt. It dismisses the dialog first, then calls the service's
 * showDownloadProgress to continue the update flow.
 */
package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    UpdateConfirmListener(ApkUpdateService service) {
        super();
        outerService = service;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        outerService.showDownloadProgress();
    }
}
