/*
 * Shows a success toast when the normal data sync service reports a finished upload with message
 * 23; any other code is ignored.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.LogUtil;

class UploadResultHandler extends Handler {
    /**
     * Strong reference to the service, used only for its application context.
     */
    final JYouNormalDataSyncService uploadService;

    UploadResultHandler(JYouNormalDataSyncService service) {
        super();
        uploadService = service;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // upload finished successfully
            case 23:
                LogUtil.logErrorWithTag("ii", "upload is successs");
                Toast.makeText(uploadService.getApplicationContext(), R.string.upload_data_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }


}
