/*
 * Reacts to incoming calls for WatchService when the phone_remind preference is on. It looks up
 * the caller's contact name, falls back to a fixed string resource, and queues a
 * SendProfilePacketsRunnable on the service's shared executor, so the sending runs off the
 * telephony callback.
 */
package com.brinoto.jyou.watch.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.command.SendProfilePacketsRunnable;
import com.brinoto.jyou.watch.utils.UserPreferences;

class PhoneCallListener extends PhoneStateListener
{
    final WatchService outerService;

    PhoneCallListener(WatchService watchservice)
    {
        super();
        outerService = watchservice;
    }

    public void onCallStateChanged(int state, String phoneNumber)
    {
        switch(state){
            
        // Only the ringing state is acted on; every other state falls through to default and does
        // nothing.
        case TelephonyManager.CALL_STATE_RINGING:
            if(UserPreferences.getBoolean("phone_remind"))
            {
                String name = outerService.queryContactName(phoneNumber);
                if(name == null)
                    name = outerService.getString(R.string.phone_call);
                // Short names are padded with a leading space
                if(name.length() <= 2)
                    name = (new StringBuilder()).append(" ").append(name).toString();
                // For example, a two-letter name "Al" arrives here as " Al". The raw phone number
                // is passed along with the name, together with the byte 0.
                WatchService.executor.execute(new SendProfilePacketsRunnable(outerService, (byte)0, name, phoneNumber));
            }
            
            break;

        default:
            break;
        }
    }
}
