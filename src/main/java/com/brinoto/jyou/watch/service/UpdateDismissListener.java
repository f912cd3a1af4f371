/*
 * Dismiss button of the update prompt. It only closes the dialog and changes no state on the
 * service.
 */
package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class UpdateDismissListener implements android.content.DialogInterface.OnClickListener {
    final ApkUpdateService outerService;

    UpdateDismissListener(ApkUpdateService service) {
        super();
        outerService = service;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
