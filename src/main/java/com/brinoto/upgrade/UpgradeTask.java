/*
 * Asks the update service whether the watch has newer firmware, downloads it to external storage
 * in the background, and then acts on the UI thread. doInBackground returns 1 when the file was
 * saved, -1 when the service refused or a step threw, and 0 when the service gave no answer.
 * onPostExecute uses that code either to post a delayed RebootRunnable on the activity's handler
 * or to show a toast. Error text passes from the background step to the UI step through the
 * message field.
 */
package com.brinoto.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.api2.AppUpdateApi;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class UpgradeTask extends AsyncTask<Void,Void,Integer>{

	final UpgradeActivity activity;
	private Context context;
	/**
	 * Set on the background thread before returning -1; onPostExecute shows it as the toast text.
	 */
	private String message = null;

	  
	public UpgradeTask(UpgradeActivity upgradeActivity,Context context){
		this.activity = upgradeActivity;
		this.context = context;
	}
	
	 
	
	  @Override
      protected Integer doInBackground(Void... params) {
  		int deviceVersion = UserPreferences.getIntWithDefault("save_de_version", 0);
  		final String watchName = UserPreferences.getString("watch_name");
  		// Drops the last five characters of the saved watch name, so "Band01234" gives "Band".
  		// This needs a name of at least five characters and sits outside the try block.
  		String manufacture = watchName.substring(0, watchName.length() - 5);
  		LogUtil.logError("---> The manufacture :" + manufacture);
  		final String result = AppUpdateApi.getUpdateApkUrl(deviceVersion,"jyou", manufacture, "com.aceband.jyou.bin");
  		if(result != null){
	  		try {
				final JSONObject json = new JSONObject(result);
				LogUtil.logError("---> json: " + result);
				// A status of 1 means an update exists and httppath holds the server path of the
				// file; any other status returns -1 with the service's message.
				if(json.getInt("status") == 1) {
					final String fileUrl = "http://www.firmware.example" + json.getString("httppath");
					// 当前手环软件有更新, 需要下载
					final String targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Upgrade";
					final String targetFile = targetDir + "/" + "upgrade.bin";
					//开始下载
					final HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
					// Connecting and each read may each block for up to 30 seconds before they
					// throw into the catch below.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.connect();
					final InputStream is = conn.getInputStream();
					//创建目录
					File dir = new File(targetDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					//创建文件
					File destFile = new File(targetFile);
					// Any old upgrade.bin is deleted and created again, so the download never
					// mixes with earlier bytes.
					if (!destFile.exists()) {
						destFile.createNewFile();
					} else {
						destFile.delete();
						destFile.createNewFile();
					}
					//开始下载
					final FileOutputStream fos = new FileOutputStream(destFile);
					try {
						// Reads in chunks of 51200 bytes. The loop stops as soon as read returns 0
						// or -1.
						final byte[] buffer = new byte[1024*50];
						int readSize;
						do {
							readSize = is.read(buffer);
							if (readSize <= 0) {
								break;
							}
							fos.write(buffer, 0, readSize);
						} while (readSize > 0);
						fos.flush();
					} finally {
						// Closing here runs on success and on failure, but the exception still
						// reaches the outer catch, which then returns -1.
						fos.close();
						is.close();
						conn.disconnect();
					}
					return 1;
				}else {
					this.message = json.getString("message");
					if(message.contains("apk")){
						// Swaps the word "apk" in the server's text for the upgrade-package
						// wording before it is shown.
						message = message.replaceAll("apk", "升级包");
					}
					return -1;
				}
			} catch (Exception e) {
				// Deletes the file at the activity's firmwarePath and keeps the exception text for
				// the toast in onPostExecute.
				new File(activity.firmwarePath).delete();
				this.message = e.getMessage();
				return -1;
				}
  		}
  		// Reached only when the service call returned null; the UI treats 0 as "already up to
  		// date".
  		return 0;
      }  
  
      @Override  
      protected void onPreExecute() {
        super.onPreExecute();
        activity.downloadProgress.setVisibility(View.VISIBLE);
      }  
  
      @Override  
      protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.downloadProgress.setVisibility(View.INVISIBLE);
        if(result == 1){
        	// The reboot is scheduled only while the watch is connected: the start broadcast goes
        	// out and RebootRunnable runs after rebootDelay milliseconds.
        	if(GattManager.isConnected()){
        		context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_START"));
        		LogUtil.logError("---> reboot");
        		activity.handler.postDelayed(new RebootRunnable(this), activity.rebootDelay);
        	}else{
        		Toast.makeText(context, R.string.disconnect_watch_title, Toast.LENGTH_LONG).show();
        	}
		}
		if (result == 0) {
			Toast.makeText(context, R.string.latest_soft_text, Toast.LENGTH_LONG).show();
			activity.upgradeButton.setText(R.string.button_upgrade_text_upgrade);
		}
		// Both 0 and -1 reset the button to its upgrade label so the user can try again.
		if (result == -1) {
			Toast.makeText(context,message,Toast.LENGTH_LONG).show();
			activity.upgradeButton.setText(R.string.button_upgrade_text_upgrade);
		}
	  }
}
