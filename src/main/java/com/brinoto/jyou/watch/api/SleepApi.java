/*
 * Fetches a user's sleep records from the server through WatchApi and maps the JSON replies onto
 * Page totals and Sleep objects. The find methods request page 1 only to learn totalRows and
 * totalPages. The list methods then fetch one page of items at a time for the caller to walk
 * through. A reply is used only when its "status" is 1. Failures are caught and printed, so
 * callers get null from a find method and an empty or shortened list from a list method. The two
 * list methods fill the Sleep id fields from different sources.
 */
package com.brinoto.jyou.watch.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinoto.jyou.watch.api2.WatchApi;
import com.brinoto.jyou.watch.model.common.Page;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.utils.LogUtil;

public class SleepApi {

    /**
     * Sends page 1, the page size and a totalRows of 0, and keeps only the totals from
     * content.page. Returns null for no reply, a status other than 1, or unparseable JSON.
     */
    public static Page findAllSleep(String netUserId, int pageSize) {
        Page page = null;
        int totalRows = 0;
        int totalPages = 0;
        String jsonString = WatchApi.sendPagedAction("FindAllSleep", netUserId, 1, pageSize, 0);
        if (jsonString != null) {
            try {
                LogUtil.logErrorWithTag("sleep", jsonString);
                JSONObject jobject = new JSONObject(jsonString);
                int status = jobject.getInt("status");
                if (status == 1) {
                    // Created before the nested objects are read, so a status-1 reply missing
                    // content or page yields a Page with unset totals instead of null.
                    page = new Page();
                    JSONObject content = jobject.getJSONObject("content");
                    totalRows = content.getJSONObject("page").getInt("totalRows");
                    totalPages = content.getJSONObject("page").getInt("totalPages");
                    page.setTotalRows(totalRows);
                    page.setTotalPages(totalPages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    /**
     * Count query for records since sinceTime. Note the parameter order (sinceTime, netUserId),
     * which is the reverse of sendTimedAction and listSleepByUser.
     */
    public static Page findLatestSleep(String sinceTime, String netUserId, int pageSize) {
        Page page = null;
        int totalRows = 0;
        int totalPages = 0;
        String jsonString =  WatchApi.sendTimedAction("FindLatestSleep", netUserId, sinceTime, 1, pageSize, 0);
        if (jsonString != null) {
            try {
                JSONObject jobject = new JSONObject(jsonString);
                int status = jobject.getInt("status");
                if (status == 1) {
                    page = new Page();
                    JSONObject content = jobject.getJSONObject("content");
                    totalRows = content.getJSONObject("page").getInt("totalRows");
                    totalPages = content.getJSONObject("page").getInt("totalPages");
                    page.setTotalRows(totalRows);
                    page.setTotalPages(totalPages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    /**
     * Turns one page of content.item into Sleep objects, reading the integer keys sleepTime and
     * sleepType. A missing or non-integer key throws, the catch stops the loop, and earlier items
     * stay in the list.
     */
    public static List listSleep(String netUserId, int currentPage, int pageSize, int totalRows) {
        List seriesList = new ArrayList<>();
        String jsonString = WatchApi.findAllSleep(netUserId, currentPage, pageSize, totalRows);
        // The raw reply is logged before the null check, so a null reply is logged too.
        LogUtil.logErrorWithTag("date", "sleepJson-->>>"+jsonString);
        if (jsonString == null) {
            return seriesList;
        }
        try {
            JSONObject jobject = new JSONObject(jsonString);
            int status = jobject.getInt("status");
            if (status != 1) {
                return seriesList;
            }
            JSONArray dataArray = jobject.getJSONObject("content").getJSONArray("item");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject series = (JSONObject) dataArray.get(i);
                Sleep sSeries = new Sleep();
                int sTime = series.getInt("sleepTime");
                sSeries.setSleepTime(sTime);
                int sType = series.getInt("sleepType");
                sSeries.setSleepType(sType);
                String createTime = series.getString("createTime");
                sSeries.setCreateTime(createTime);
                sSeries.setSync(true);//true
                // Here netUserId comes from the method argument, and the server record id is
                // stored through setUserId.
                sSeries.setNetUserId(netUserId);
                String id = series.getString("id");
                sSeries.setUserId(id);
                seriesList.add(sSeries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seriesList;
    }

    /**
     * Same as listSleep but restricted to records since sinceTime, with netUserId first, unlike
     * findLatestSleep.
     */
    public static List listSleepByUser(String netUserId, String sinceTime, int currentPage, int pageSize, int totalRows) {
        List seriesList = new ArrayList<>();
        String jsonString = WatchApi.findLatestSleep(netUserId, sinceTime, currentPage, pageSize, totalRows);
        LogUtil.logErrorWithTag("date", "sleepJson-->>>"+jsonString);
        if (jsonString == null) {
            return seriesList;
        }
        try {
            JSONObject jobject = new JSONObject(jsonString);
            int status = jobject.getInt("status");
            if (status != 1) {
                return seriesList;
            }
            JSONArray dataArray = jobject.getJSONObject("content").getJSONArray("item");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject series = (JSONObject) dataArray.get(i);
                Sleep sSeries = new Sleep();
                int sTime = series.getInt("sleepTime");
                sSeries.setSleepTime(sTime);
                int sType = series.getInt("sleepType");
                sSeries.setSleepType(sType);
                String createTime = series.getString("createTime");
                sSeries.setCreateTime(createTime);
                sSeries.setSync(true);//true
                // Unlike listSleep, netUserId comes from each item's userId field, while the
                // record id still goes through setUserId.
                String id = series.getString("userId");
                sSeries.setNetUserId(id);
                String sleepId = series.getString("id");
                sSeries.setUserId(sleepId);
                seriesList.add(sSeries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seriesList;
    }
}
