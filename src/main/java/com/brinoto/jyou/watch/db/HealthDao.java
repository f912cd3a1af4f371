/*
 * Static helpers that store heart, sleep and step records in the local database held by the
 * DatabaseHelper singleton and track which rows are flagged as synced. Each table has a sync
 * column written as 1 or 0. The insert methods copy a model's fields into a row and write the new
 * row id back into the model. The loadUnsynced methods return rows with sync=0 as models, and the
 * mark and set-net-id methods update a single row by its local id. The find-by-net-id methods map
 * a net id back to a local row id, and saveOrUpdateStep keeps step data per stored user and day.
 */
package com.brinoto.jyou.watch.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthDao {
	/**
	 * The row id returned by insert (-1 if the insert fails) is narrowed to int and stored as the
	 * heart's local id.
	 */
	public static long insertHeart(Heart heart){
		ContentValues values = new ContentValues();
		values.put("heart_data", heart.getHeartData());
		values.put("create_time", heart.getCreateTime());
		values.put("net_heart_id", heart.getNetHeartId());
		values.put("net_user_id", heart.getUserId());
		values.put("sync", heart.isSync()?1:0);
		Long row = DatabaseHelper.getInstance().getDatabase().insert("heart", null, values);
		heart.setHeartId(row.intValue());
		return row;
	}	
	
	public static long insertSleep(Sleep sleep) {
		ContentValues values = new ContentValues();
		values.put("sleep_time", sleep.getSleepTime());
		values.put("sleep_type", sleep.getSleepType());
		values.put("create_time", sleep.getCreateTime());
		// getUserId fills net_sleep_id and getNetUserId fills net_user_id; loadUnsyncedSleep reads
		// them back into the same setters, so the two methods must change together.
		values.put("net_sleep_id", sleep.getUserId());
		values.put("net_user_id", sleep.getNetUserId());
		values.put("sync", sleep.isSync()?1:0);
		Long row = DatabaseHelper.getInstance().getDatabase().insert("sleep", null, values);
		sleep.setSleepId(row.intValue());
		return row;
	}
	
	public static long insertStep(Step step) {
		ContentValues values = new ContentValues();
		values.put("step_data", step.getStepData());
		values.put("step_target", step.getTargetStep());
		values.put("step_type", step.getStepType());
		values.put("calories", step.getCalories());
		values.put("create_time", step.getCreateTime());
		// Same pairing as for sleep: getNetUserId goes to net_step_id and getUserId goes to
		// net_user_id, mirrored in loadUnsyncedSteps.
		values.put("net_step_id", step.getNetUserId());
		values.put("net_user_id", step.getUserId());
		values.put("sync", step.isSync()?1:0);
		Long row = DatabaseHelper.getInstance().getDatabase().insert("step", null, values);
		step.setStepId(row.intValue());
		return row;
	}
	

	
	
	
	


	//sleep //sleep //sleep //sleep //sleep
	public static List loadUnsyncedSleep(String userId) {
		List sleeps = new ArrayList();
		// sqlEscapeString wraps the id in quotes and doubles embedded quotes; a null userId
		// becomes the text "null" through String.valueOf and matches only rows storing that text.
		String sql = "select * from sleep where  net_user_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " and sync=0";
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		while(cursor.moveToNext()){
			Sleep sleep = new Sleep();
			sleep.setSleepId(cursor.getInt(cursor.getColumnIndex("sleep_id")));
			sleep.setSleepType(cursor.getInt(cursor.getColumnIndex("sleep_type")));
			sleep.setSleepTime(cursor.getInt(cursor.getColumnIndex("sleep_time")));
			sleep.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
			sleep.setUserId(cursor.getString(cursor.getColumnIndex("net_sleep_id")));
			sleep.setNetUserId(cursor.getString(cursor.getColumnIndex("net_user_id")));
			// Any sync value other than 1 maps to false.
			sleep.setSync(cursor.getInt(cursor.getColumnIndex("sync"))==1?true:false);
			sleeps.add(sleep);
		}
		cursor.close();
		return sleeps;
	}	
	
	/**
	 * Setting sync=1 removes the row from what loadUnsyncedSleep returns.
	 */
	public static void markSleepSynced(long sleepId){
        ContentValues values = new ContentValues();
        values.put("sync", 1);
        DatabaseHelper.getInstance().getDatabase().update("sleep", values, "sleep_id=?", new String[] {String.valueOf(sleepId)});
	}
	
	/**
	 * Only net_sleep_id changes; the sync flag is left untouched.
	 */
	public static void setSleepNetId(String netId, long sleepId){
        ContentValues values = new ContentValues();
        values.put("net_sleep_id", netId);
        DatabaseHelper.getInstance().getDatabase().update("sleep", values, "sleep_id=?", new String[] {String.valueOf(sleepId)});
	}
	
	
	
	
	/**
	 * Returns the local id of the first matching row, or -1 when no row has this net id.
	 */
	public static int findSleepIdByNetId(String netId){
		String sql = "select * from sleep where net_sleep_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(netId));
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		int sleepId = -1;
		if(cursor.moveToFirst()){
			sleepId = cursor.getInt(cursor.getColumnIndex("sleep_id"));
		}
		cursor.close();
		return sleepId;
	}
	
	
	
	/**
	 * Looks for a row of the stored user whose create_time falls on the step's day and overwrites
	 * its count and calories; otherwise inserts the step. Does nothing when the stored user id is
	 * empty, and returns 0 in every case.
	 */
	public static long saveOrUpdateStep(Step step) {
		String userId = UserPreferences.getUserNetId();
		if(!userId.equals("")){
			// The first ten characters are taken as the day, which assumes create_time starts with
			// a yyyy-MM-dd date; a shorter string throws StringIndexOutOfBoundsException.
			String dateStr = step.getCreateTime().substring(0,10);
			String startTime = dateStr+" 00:00:00";
			// The bounds are compared as text, so a row stamped after 23:59:00, such as at
			// 23:59:30, lies outside the window and is not matched.
			String endTime = dateStr+" 23:59:00";
			String sql = "select step_id,create_time,net_user_id from step" +
					" where create_time>="+DatabaseUtils.sqlEscapeString(startTime)+" and create_time<="+DatabaseUtils.sqlEscapeString(endTime)+" and net_user_id="+DatabaseUtils.sqlEscapeString(userId);
			DatabaseHelper db = DatabaseHelper.getInstance();
			Cursor cursor = db.query(sql);
			int stepId = 0;
			// Only the first matching row is used; stepId stays 0 when nothing matches, which
			// selects the insert branch.
			if(cursor.moveToNext()){
				stepId = cursor.getInt(cursor.getColumnIndex("step_id"));	
			}
			cursor.close();
			if(stepId>0){
				// Only step_data and calories are replaced; the target, type, net ids and sync
				// flag of the existing row stay as they were.
				String updateSql = "update step set step_data="+step.getStepData() +",calories="+step.getCalories() +" where  step_id="+stepId;
				db.execute(updateSql);
				LogUtil.logError("updateSql:"+updateSql);
			}else{
				// The inserted row takes net_user_id from step.getUserId(), while the lookup above
				// used the stored preference id.
				insertStep(step);
				LogUtil.logError("save step "+step.toString());
			}
			
		}
		return 0;
	}
	

	
	public static void markHeartSynced(long heartId) {
        ContentValues values = new ContentValues();
        values.put("sync", 1);
        DatabaseHelper.getInstance().getDatabase().update("heart", values, "heart_id=?", new String[] {String.valueOf(heartId)});
		
	}

	public static void setHeartNetId(String netId, long heartId) {
        ContentValues values = new ContentValues();
        values.put("net_heart_id", netId);
        DatabaseHelper.getInstance().getDatabase().update("heart", values, "heart_id=?", new String[] {String.valueOf(heartId)});		
	}
	
	/**
	 * Same pattern as loadUnsyncedSleep for the heart table, with heart_data read as a string.
	 */
	public static List loadUnsyncedHeart(String userId) {
		List heart = new ArrayList();
		String sql = "select * from heart where  net_user_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " and sync=0";
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		while(cursor.moveToNext()){
			Heart h = new Heart();
			h.setHeartId(cursor.getInt(cursor.getColumnIndex("heart_id")));
			h.setHeartData(cursor.getString(cursor.getColumnIndex("heart_data")));
			h.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
			h.setNetHeartId(cursor.getString(cursor.getColumnIndex("net_heart_id")));
			h.setUserId(cursor.getString(cursor.getColumnIndex("net_user_id")));
			h.setSync(cursor.getInt(cursor.getColumnIndex("sync"))==1?true:false);
			heart.add(h);
		}
		cursor.close();
		return heart;
	}
	
	
	/**
	 * Marks one step row as synced so that loadUnsyncedSteps skips it.
	 */
	public static void markStepSynced(long stepId) {
        ContentValues values = new ContentValues();
        values.put("sync", 1);
        DatabaseHelper.getInstance().getDatabase().update("step", values, "step_id=?", new String[] {String.valueOf(stepId)});		
	}
	
	public static void setStepNetId(String netId, long stepId) {
        ContentValues values = new ContentValues();
        values.put("net_step_id", netId);
        DatabaseHelper.getInstance().getDatabase().update("step", values, "step_id=?", new String[] {String.valueOf(stepId)});		
	}
	
	/**
	 * Returns -1 when no heart row carries this net id.
	 */
	public static int findHeartIdByNetId(String netId){
		String sql = "select * from heart where net_heart_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(netId));
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		int heartId = -1;
		if(cursor.moveToFirst()){
			heartId = cursor.getInt(cursor.getColumnIndex("heart_id"));
		}
		cursor.close();
		return heartId;
	}
	
	public static List loadUnsyncedSteps(String userId) {
		List steps = new ArrayList();
		// The cut-off is midnight of the current day in AppUtil.formatDate's layout; with the text
		// comparison below, rows created today, which saveOrUpdateStep may still overwrite, are
		// left out.
		String curDate = AppUtil.formatDate(new Date())+" 00:00:00";
		String sql = "select * from step where  net_user_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " and sync=0 "
				+ " and create_time<'"+curDate+"' ";
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		while(cursor.moveToNext()){
			Step step = new Step();
			step.setStepId(cursor.getInt(cursor.getColumnIndex("step_id")));
			step.setStepData(cursor.getInt(cursor.getColumnIndex("step_data")));
			step.setStepType(cursor.getInt(cursor.getColumnIndex("step_type")));
			step.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
			step.setTargetStep(cursor.getInt(cursor.getColumnIndex("step_target")));
			step.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
			step.setNetUserId(cursor.getString(cursor.getColumnIndex("net_step_id")));
			step.setUserId(cursor.getString(cursor.getColumnIndex("net_user_id")));
			step.setSync(cursor.getInt(cursor.getColumnIndex("sync"))==1?true:false);
			steps.add(step);
		}
		cursor.close();
		return steps;				
	}
	
	/**
	 * Same as findSleepIdByNetId: the first match's local id, or -1.
	 */
	public static int findStepIdByNetId(String netId){
		String sql = "select * from step where net_step_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(netId));
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		int stepId = -1;
		if(cursor.moveToFirst()){
			stepId = cursor.getInt(cursor.getColumnIndex("step_id"));
		}
		cursor.close();
		return stepId;
	}
	
	
	
	
	
}
