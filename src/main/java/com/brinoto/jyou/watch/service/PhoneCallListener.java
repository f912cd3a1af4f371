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

    public void onCallStateChanged(int i, String s)
    {
        switch(i){
            
        case TelephonyManager.CALL_STATE_RINGING:
            if(UserPreferences.getBoolean("phone_remind"))
            {
                String s1 = outerService.queryContactName(s);
                if(s1 == null)
                    s1 = outerService.getString(R.string.phone_call);
                // Short names are padded with a leading space
                if(s1.length() <= 2)
                    s1 = (new StringBuilder()).append(" ").append(s1).toString();
                WatchService.executor.execute(new SendProfilePacketsRunnable(outerService, (byte)0, s1, s));
            }
            
            break;

        default:
            break;
        }
    }
}
