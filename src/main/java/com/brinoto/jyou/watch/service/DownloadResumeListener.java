/*
 * Clears the service's downloadCancelled flag and closes the dialog, so a download loop that is
 * still running carries on past its next chunk.
 */
package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class DownloadResumeListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    DownloadResumeListener(ApkUpdateService service) {
        super();
        outerService = service;
    }

    public void onClick(DialogInterface dialog, int which) {
        outerService.downloadCancelled = false;
        dialog.dismiss();
    }
}
