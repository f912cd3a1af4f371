/*
 * Asks the update server whether a newer build exists for the installed version code, brand,
 * manufacturer and package. When the reply has status 1, it fills the service's downloadUrl and
 * apkPath and posts message 4 to the handler. Otherwise, only a check the user started
 * (pressToCheck) posts message 6, so automatic checks stay silent when there is no update, no
 * reply or an error.
 */
package com.brinoto.jyou.watch.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brinoto.jyou.watch.api2.AppUpdateApi;
import com.brinoto.jyou.watch.utils.LogUtil;

import org.json.JSONObject;

class UpdateCheckTask implements Runnable {
    private Context context;
    final ApkUpdateService outerService;
    private boolean pressToCheck;

    public UpdateCheckTask(ApkUpdateService service, Context context, boolean pressToCheck) {
        super();
        outerService = service;
        this.context = context;
        this.pressToCheck = pressToCheck;
    }

    public void run() {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(outerService.packageName, 0);
            int versionCode = packageInfo.versionCode;
            String json = AppUpdateApi.getUpdateApkUrl(versionCode, outerService.brand, outerService.manufacture, outerService.packageName);
            LogUtil.logErrorMessageWithTag("up", "json-->>" + json + " isPressToCheck-->>>" + pressToCheck);
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("status") == 1) {
                    outerService.downloadUrl = "http://www.update-server.example" + jsonObject.getString("httppath");
                    // Keeps the last path segment together with its slash: for httppath
                    // "/apk/app.apk", apkPath becomes downloadDir followed by "/app.apk". It is
                    // set before message 4 is posted, because ApkDownloadTask writes to this path.
                    outerService.apkPath = outerService.downloadDir + outerService.downloadUrl.substring(outerService.downloadUrl.lastIndexOf("/"));
                    outerService.handler.obtainMessage(4).sendToTarget();
                } else if (pressToCheck) {
                    outerService.handler.obtainMessage(6).sendToTarget();
                }
            } else if (pressToCheck) {
                outerService.handler.obtainMessage(6).sendToTarget();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (pressToCheck)
                outerService.handler.obtainMessage(6).sendToTarget();
        }
    }
}
