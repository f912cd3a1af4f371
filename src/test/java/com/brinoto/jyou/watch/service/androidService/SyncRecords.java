/*
 * Seeds records on the CloudServer stub and reads values back from the app's database for the sync
 * tests. cloud builds one record map from a user id, a create time and name/value pairs, and
 * returns the id the stub assigns to the record; cloudSteps fills in the step fields.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.database.Cursor;

import com.brinoto.jyou.watch.db.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import stubs.CloudServer;

/** Test helper: records held on the cloud replacement, rows held in the app's database. */
class SyncRecords {

	static String cloud(String kind, String userId, String createTime, String... fields) {
		Map record = new HashMap();
		record.put("userId", userId);
		record.put("createTime", createTime);
		// fields must come in name/value pairs; an odd count reads past the end of the array and
		// throws.
		for (int i = 0; i < fields.length; i += 2) {
			record.put(fields[i], fields[i + 1]);
		}
		return CloudServer.addRecord(kind, record);
	}

	static String cloudSteps(String userId, String createTime, int steps) {
		return cloud("Step", userId, createTime, "calories", "30", "stepType", "0", "stepData", String.valueOf(steps), "targetStep", "8000");
	}

	/** The first column of the query's first row, as text. */
	static String local(String sql) {
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		// The query must return at least one row; the cursor is closed before the value is
		// returned.
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}
}
