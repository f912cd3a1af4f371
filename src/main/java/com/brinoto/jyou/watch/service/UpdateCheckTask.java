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

    public UpdateCheckTask(ApkUpdateService apkupdateservice, Context context, boolean pressToCheck) {
        super();
        outerService = apkupdateservice;
        this.context = context;
        this.pressToCheck = pressToCheck;
    }

    public void run() {
        PackageManager packagemanager = context.getPackageManager();
        try {
            PackageInfo packageinfo = packagemanager.getPackageInfo(outerService.packageName, 0);
            int i = packageinfo.versionCode;
            String s = AppUpdateApi.getUpdateApkUrl(i, outerService.brand, outerService.manufacture, outerService.packageName);
            LogUtil.logErrorMessageWithTag("up", (new StringBuilder()).append("json-->>").append(s).append(" isPressToCheck-->>>").append(pressToCheck).toString());
            if (s != null) {
                JSONObject jsonobject = new JSONObject(s);
                if (jsonobject.getInt("status") == 1) {
                    outerService.downloadUrl = (new StringBuilder()).append("http://www.update-server.example").append(jsonobject.getString("httppath")).toString();
                    outerService.apkPath = (new StringBuilder()).append(outerService.downloadDir).append(outerService.downloadUrl.substring(outerService.downloadUrl.lastIndexOf("/"))).toString();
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
