/*
 * Stores one heart reading as an unsynced Heart row for the current user on a background thread.
 */
package com.brinoto.jyou.watch.command;

import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class SaveUserRecordThread extends Thread{
	
	private String heart;
	private String createTime;
	
	public SaveUserRecordThread(String heart, String createTime) {
		super();
		this.heart = heart;
		this.createTime = createTime;
	}

	@Override
	public void run() {
		String netUserId = UserPreferences.getUserNetId();
		// When the stored net user id is empty, the reading is dropped and nothing is inserted.
		if (!"".equals(netUserId)) {
			Heart h = new Heart();
			h.setCreateTime(createTime);
			h.setHeartData(heart);
			h.setSync(false);
			h.setUserId(netUserId);
			HealthDao.insertHeart(h);
		}
	}
}
