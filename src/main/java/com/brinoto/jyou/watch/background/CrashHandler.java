/*
 * Becomes the default handler for uncaught exceptions and, on a crash, shows an error toast,
 * collects Build fields and the app version into deviceInfo, then appends the stack trace to build
 * a report. The report is mailed on its own thread only when a network is connected, and the
 * process is killed three seconds later. init must run first so that the shared context is set.
 */
package com.brinoto.jyou.watch.background;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.NetworkUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();	
    private CrashHandler() {
	}
    public static CrashHandler getInstance() {
		return instance;
	}
    /**
     * Null until init is called; both the toast thread and the network check read it.
     */
    Context context;
    private Map deviceInfo = new HashMap();
    private void handleException(Throwable ex) {
		StringBuffer info = new StringBuffer();
        for (Map.Entry entry : (Set<Map.Entry>)deviceInfo.entrySet()) {
        	String key = (String) entry.getKey();
            String value = (String)entry.getValue();
            // The TIME entry shows the moment of the crash rather than the collected Build value.
            if(key.equals("TIME")){
            	info.append(key + "=" + AppUtil.formatDateTimeDisplay(new Date()) + "<br/>");
            }else{
            	info.append(key + "=" + value + "<br/>");
            }
        }
		StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        info.append(writer.toString());
        if(NetworkUtil.isNetworkConnected(context)){
        	new Thread(new ErrorReportMailer(this, info)).start();
        }
		try {
			// give the error toast and the report time before the process is killed
			Thread.sleep(3000);
			// If the sleep is interrupted, both the kill and the exit are skipped.
			android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
		} catch (InterruptedException e) {
		}
	}   
	public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @SuppressWarnings("deprecation")
	public void collectDeviceInfo(Context ctx) {  
        Field[] fields = Build.class.getDeclaredFields();  
        for (Field field : fields) {  
            try {  
            	field.setAccessible(true);  
                // A null value or a failed read throws here, and that field is left out of the
                // report.
                deviceInfo.put(field.getName(), field.get(null).toString());  
            } catch (Exception e) {  
                	//IGNORE
            }  
        }  
        try {  
            PackageManager pm = ctx.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);  
            if (pi != null) {  
                String versionName = pi.versionName==null?"null":pi.versionName;  
                deviceInfo.put("VersionName", versionName);  
            }  
        } catch (PackageManager.NameNotFoundException e) {  
        	//IGNORE
        }  
    } 
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			// Started before the slower collection work so the message appears while the report is
			// being built.
			new ErrorToastThread(this).start();
			collectDeviceInfo(context);
			handleException(ex);
        }
	}    
}
