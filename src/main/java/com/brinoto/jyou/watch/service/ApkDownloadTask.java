/*
 * Downloads the update package on a worker thread, streaming it from the service's downloadUrl
 * into apkPath under downloadDir. It reports to the service's handler with message 1 for periodic
 * progress, 3 when the stream ends and 2 on any failure. The service's downloadCancelled flag,
 * which the dialog listeners set and clear, is checked after each chunk so the loop can stop
 * early.
 */
package com.brinoto.jyou.watch.service;

import com.brinoto.jyou.watch.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadTask implements Runnable {
    final ApkUpdateService outerService;

    ApkDownloadTask(ApkUpdateService service) {
        super();
        outerService = service;
    }

    public void run() {
        LogUtil.logErrorWithTag("ApkUpdateService", "---> Download thread started !");
        try {
            URL url = new URL(outerService.downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();
            // Content length is -1 when the server omits it, and progress is then left unchanged.
            int contentLength = connection.getContentLength();
            InputStream inputStream = connection.getInputStream();
            File file = new File(outerService.downloadDir);
            if (!file.exists())
                file.mkdir();
            // Any earlier file at apkPath is removed so the download starts from an empty file.
            file = new File(outerService.apkPath);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                byte buffer[] = new byte[102400];
                int totalRead = 0;
                int chunkCount = 0;
                do {
                    int bytesRead = inputStream.read(buffer);
                    totalRead += Math.max(bytesRead, 0);
                    // Example: 250,000 of 1,000,000 bytes gives 25 percent.
                    if (contentLength > 0)
                        outerService.downloadProgress = (int) (((float) totalRead / (float) contentLength) * 100F);
                    // Report progress every tenth chunk
                    if (chunkCount % 10 == 0)
                        outerService.handler.sendEmptyMessage(1);
                    // A read of zero or less ends the loop with message 3, before anything is
                    // written.
                    if (bytesRead <= 0) {
                        outerService.handler.sendEmptyMessage(3);
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                    chunkCount++;
                } while (!outerService.downloadCancelled);
            } finally {
                // Runs however the loop exits (finished, cancelled or thrown), so the streams and
                // the connection are released.
                outputStream.close();
                inputStream.close();
                connection.disconnect();
            }
        } catch (Exception exception) {
            LogUtil.logErrorWithTag("ApkUpdateService", "---> DOWNLOAD_FALL");
            outerService.handler.sendEmptyMessage(2);
            exception.printStackTrace();
        }
    }
}
