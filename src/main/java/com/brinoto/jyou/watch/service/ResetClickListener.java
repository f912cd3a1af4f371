/*
 * Dialog click handler for WatchService that starts a new thread running a ResetTask, so the reset
 * happens off the thread that delivers the click.
 */
package com.brinoto.jyou.watch.service;

import android.content.DialogInterface;

class ResetClickListener implements android.content.DialogInterface.OnClickListener
{
    final WatchService outerService;

    ResetClickListener(WatchService watchservice)
    {
        super();
        outerService = watchservice;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        (new Thread(new ResetTask(this))).start();
    }
}
