/*
 * Unpacks a ChartData message on the looper thread this handler was created on: its items go into
 * SportFragment.heartList and its int values go to showSportData.
 */
package com.brinoto.jyou.watch.dashboard;

import android.os.Handler;
import android.os.Message;

import com.brinoto.jyou.watch.model.common.ChartData;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.ArrayList;

class SportDataHandler extends Handler
{

    final SportFragment fragment;

    SportDataHandler(SportFragment sportfragment)
    {
        super();
        fragment = sportfragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        ChartData data = (ChartData)message.obj;
        int sportdata[] = data.getValues();
        // heartList is set before showSportData, and the heart-rate taps in SportFragment check it
        // for being non-empty.
        fragment.heartList = (ArrayList)data.getItems();
        LogUtil.logError((new StringBuilder()).append("------------------------------> heart list:").append(fragment.heartList.size()).toString());
        fragment.showSportData(sportdata);
    }
}
