/*
 * Fetches a user's heart-rate records from the server through WatchApi and turns the JSON replies
 * into Page counts and Heart objects. The find methods ask only for the first page and read the
 * totals from it. The list methods then fetch one page of items, so a caller first calls a find
 * method and then walks currentPage up to the page count it got. A reply counts only when its
 * "status" field is 1. Errors are never thrown: the find methods give null, and the list methods
 * give an empty or partial list.
 */
package com.brinoto.jyou.watch.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinoto.jyou.watch.api2.WatchApi;
import com.brinoto.jyou.watch.model.common.Page;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.utils.LogUtil;

public class HeartApi {

    /**
     * Asks for page 1 with the given page size and a totalRows of 0, and reads only content.page
     * from the reply. Any items in that reply are ignored. Returns null when there is no reply,
     * the status is not 1, or the text is not valid JSON.
     */
    public static Page findAllHeart(String netUserId, int pageSize) {
        Page page = null;
        int totalRows = 0;
        int totalPages = 0;
        String jsonString =  WatchApi.sendPagedAction("FindAllHeart", netUserId, 1, pageSize, 0);
        if (jsonString != null) {
            try {
                LogUtil.logErrorWithTag("heart>>>>", jsonString);
                JSONObject jobject = new JSONObject(jsonString);
                int status = jobject.getInt("status");
                if (status == 1) {
                    // The Page is created before content is read, so a status-1 reply that lacks
                    // content or page still returns a Page whose totals were never set.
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
     * Same count query limited by sinceTime. The parameter order here is sinceTime first, while
     * sendTimedAction and listHeartByUser take the user id first, so callers must not swap the two
     * strings.
     */
    public static Page findLatestHeart(String sinceTime, String netUserId, int pageSize) {
        Page page = null;
        int totalRows = 0;
        int totalPages = 0;
        String jsonString =  WatchApi.sendTimedAction("FindLatestHeart", netUserId, sinceTime, 1, pageSize, 0);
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
     * Parses content.item of one page into Heart objects. Every key is required: a missing one
     * throws, the broad catch ends the loop, and the items parsed so far are still returned. For
     * example, if the third of five items lacks heartData, the list holds two entries.
     */
    public static List listHeart(String netUserId, int currentPage, int pageSize, int totalRows) {
        List seriesList = new ArrayList<>();
        String jsonString = WatchApi.findAllHeart(netUserId, currentPage, pageSize, totalRows);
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
                Heart hSeries = new Heart();
                String hData = series.getString("heartData");
                hSeries.setHeartData(hData);
                String createTime = series.getString("createTime");
                hSeries.setCreateTime(createTime);
                // Every record built here is flagged as synced, since it was just read from the
                // server.
                hSeries.setSync(true);//true
                String id = series.getString("userId");
                hSeries.setUserId(id);
                // The server's record id goes into netHeartId, while the item's own userId field
                // goes into userId.
                String netHeartId = series.getString("id");
                hSeries.setNetHeartId(netHeartId);
                seriesList.add(hSeries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seriesList;
    }

    /**
     * Same parsing as listHeart, but only for records since sinceTime. It takes netUserId before
     * sinceTime, the reverse of findLatestHeart.
     */
    public static List listHeartByUser(String netUserId, String sinceTime, int currentPage, int pageSize, int totalRows) {
        List seriesList = new ArrayList<>();
        String jsonString = WatchApi.findLatestHeart(netUserId, sinceTime, currentPage, pageSize, totalRows);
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
                Heart hSeries = new Heart();
                String hData = series.getString("heartData");
                hSeries.setHeartData(hData);
                String createTime = series.getString("createTime");
                hSeries.setCreateTime(createTime);
                hSeries.setSync(true);//true
                String netUserID = series.getString("userId");
                hSeries.setUserId(netUserID);
                String netHeartId = series.getString("id");
                hSeries.setNetHeartId(netHeartId);
                seriesList.add(hSeries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seriesList;
    }
}
