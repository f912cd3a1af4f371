/*
 * Watches connectivity broadcasts for ListenNetStateService. Once an active network is available,
 * it sends the feedback text saved in UserPreferences under feedback_content on a FeedbackThread.
 * After sending, it clears the stored text and stops the owning service, so each saved message
 * goes out once.
 */
package com.brinoto.jyou.watch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brinoto.jyou.watch.background.FeedbackThread;
import com.brinoto.jyou.watch.utils.UserPreferences;

class NetworkChangeReceiver extends BroadcastReceiver
{
    final ListenNetStateService netService;

    NetworkChangeReceiver(ListenNetStateService service)
    {
        super();
        netService = service;
    }

    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            netService.connectivityManager = (ConnectivityManager)netService.getSystemService(Context.CONNECTIVITY_SERVICE);
            netService.networkInfo = netService.connectivityManager.getActiveNetworkInfo();
            // Send pending feedback once the network is back, then stop listening
            if(netService.networkInfo != null && netService.networkInfo.isAvailable() && !"".equals(UserPreferences.getString("feedback_content")))
            {
                (new FeedbackThread(null, UserPreferences.getString("feedback_content"))).start();
                // Cleared right after the thread starts, so another connectivity broadcast that
                // arrives before the service stops does not send the same text again.
                UserPreferences.putString("feedback_content", "");
                netService.stopService(new Intent(netService.getApplicationContext(), ListenNetStateService.class));
            }
        }
    }
}
