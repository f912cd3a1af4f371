/*
 * Stops the service's vibration and the disconnect sound, then clears the findPhoneRinging and
 * lostAlertShown flags.
 */
package com.brinoto.jyou.watch.service;

import com.brinoto.jyou.watch.utils.DisconnectSoundPlayer;

class ResetTask implements Runnable
{
    final ResetClickListener outerListener;

    ResetTask(ResetClickListener resetclicklistener)
    {
        super();
        outerListener = resetclicklistener;
    }

    public void run()
    {
        try
        {
            // If this call or stopSound throws, the flag resets below are skipped and the
            // exception is only printed.
            outerListener.outerService.vibrator.cancel();
            DisconnectSoundPlayer.stopSound();
            outerListener.outerService.findPhoneRinging = false;
            outerListener.outerService.lostAlertShown = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
