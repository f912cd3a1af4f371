/*
 * Fetches a user's step records from the server through WatchApi and converts the replies into
 * Page totals and Step objects carrying calories, step count, target and type. A find method is
 * called first to get totalRows and totalPages from page 1. The matching list method is then
 * called per page to get the items. Only replies whose "status" is 1 are used. Errors end in null
 * from the find methods and an empty or partial list from the list methods. The list methods catch
 * only JSONException, so other runtime errors reach the caller.
 */
package com.brinoto.jyou.watch.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinoto.jyou.watch.api2.WatchApi;
import com.brinoto.jyou.watch.model.common.Page;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.LogUtil;

public class StepApi {

    /**
     * Requests page 1 with the page size and a totalRows of 0, keeping only the counts in
     * content.page. Returns null for no reply, a status other than 1, or a JSON error.
     */
    public static Page findAllStep(String netUserId, int pageSize) {
        Page page = null;
        int totalRows = 0;
        int totalPages = 0;
        String jsonString = WatchApi.sendPagedAction("FindAllStep", netUserId, 1, pageSize,0);
        if (jsonString != null) {
            // Logged before parsing, so even a reply that later fails to parse appears in the log.
            LogUtil.logErrorWithTag("step>>>>", jsonString);
            try {
                JSONObject jobject = new JSONObject(jsonString);
                int status = jobject.getInt("status");
                if (status == 1) {
                    // Built before content is read, so a status-1 reply without content or page
                    // returns a Page whose totals were never set.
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
     * Count query for records since sinceTime. The parameters run (sinceTime, netUserId), opposite
     * to sendTimedAction and listStepByUser.
     */
    public static Page findLatestStep(String sinceTime, String netUserId, int pageSize) {
        Page page = null;
        int totalRows = 0;
        int totalPages = 0;
        String jsonString =  WatchApi.sendTimedAction("FindLatestStep", netUserId, sinceTime, 1, pageSize, 0);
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
     * Converts content.item of one page into Step objects from five required keys. A missing key
     * throws JSONException, which is caught, and the steps already built are returned. An item
     * that is not a JSON object fails the cast with ClassCastException, which this catch does not
     * handle, so it reaches the caller.
     */
    public static List listStep(String netUserId, int currentPage, int pageSize, int totalRows) {
        List sList = new ArrayList<>();
        String jsonString = WatchApi.findAllStep(netUserId, currentPage, pageSize, totalRows);
        LogUtil.logErrorWithTag("date", "step.id-->>>stepJson-->>>"+jsonString);
        if (jsonString == null) {
            return sList;
        }
        try {
            JSONObject jobject = new JSONObject(jsonString);
            int status = jobject.getInt("status");
            if (status != 1) {
                return sList;
            }
            JSONArray jsonArray = jobject.getJSONObject("content").getJSONArray("item");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject series = (JSONObject) jsonArray.get(i);
                Step step = new Step();
                int cal = series.getInt("calories");
                step.setCalories(cal);
                String createTime = series.getString("createTime");
                step.setCreateTime(createTime);
                int stepData = series.getInt("stepData");
                step.setStepData(stepData);
                int targetStep = series.getInt("targetStep");
                step.setTargetStep(targetStep);
                int stepType = series.getInt("stepType");
                step.setStepType(stepType);
                // Steps read from the server are marked as synced.
                step.setSync(true);//true
                // In this method userId is the argument passed in, and netUserId holds the server
                // record id.
                step.setUserId(netUserId);
                step.setNetUserId(series.getString("id"));
                sList.add(step);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sList;
    }

    /**
     * Same parsing as listStep for records since sinceTime, taking netUserId before sinceTime,
     * unlike findLatestStep.
     */
    public static List listStepByUser(String netUserId, String sinceTime, int currentPage, int pageSize, int totalRows) {
        List sList = new ArrayList<>();
        String jsonString = WatchApi.findLatestStep(netUserId, sinceTime, currentPage, pageSize, totalRows);
        LogUtil.logErrorWithTag("date", "step.id-->>>stepJson-->>>"+jsonString);
        if (jsonString == null) {
            return sList;
        }
        try {
            JSONObject jobject = new JSONObject(jsonString);
            int status = jobject.getInt("status");
            if (status != 1) {
                return sList;
            }
            JSONArray jsonArray = jobject.getJSONObject("content").getJSONArray("item");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject series = (JSONObject) jsonArray.get(i);
                Step step = new Step();
                int cal = series.getInt("calories");
                step.setCalories(cal);
                String createTime = series.getString("createTime");
                step.setCreateTime(createTime);
                int stepData = series.getInt("stepData");
                step.setStepData(stepData);
                int targetStep = series.getInt("targetStep");
                step.setTargetStep(targetStep);
                int stepType = series.getInt("stepType");
                step.setStepType(stepType);
                step.setSync(true);//true
                // Here userId comes from each item's own userId field instead of the argument.
                // netUserId still holds the record id.
                step.setUserId(series.getString("userId"));
                step.setNetUserId(series.getString("id"));
                sList.add(step);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sList;
    }
}
