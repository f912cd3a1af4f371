/*
 * Holds one heart reading with its local id, server id, owner id and sync flag. WatchApi.addHeart
 * sends only userId, createTime and heartData.
 */
package com.brinoto.jyou.watch.model.health;

public class Heart {
	/**
	 * An int local key, kept apart from the string netHeartId; neither one is sent by addHeart.
	 */
	private int heartId;
	/**
	 * A string passed to the server untouched by addHeart.
	 */
	private String heartData;
	private String createTime;
	private String netHeartId;
	private String userId;
	/**
	 * Set and read only through setSync and isSync; WatchApi does not use it.
	 */
	private boolean sync;

	/**
	 * @return heartId
	 */
	public int getHeartId() {
		return heartId;
	}

	/**
	 * @param heartId
	 *            要设置的 heartId
	 */
	public void setHeartId(int heartId) {
		this.heartId = heartId;
	}

	/**
	 * @param heartData
	 *            要设置的 heartData
	 */
	public void setHeartData(String heartData) {
		this.heartData = heartData;
	}

	/**
	 * @param sync
	 *            要设置的 sync
	 */
	public void setSync(boolean sync) {
		this.sync = sync;
	}

	/**
	 * @return heartData
	 */
	public String getHeartData() {
		return heartData;
	}

	/**
	 * @param createTime
	 *            要设置的 createTime
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param netHeartId
	 *            要设置的 netHeartId
	 */
	public void setNetHeartId(String netHeartId) {
		this.netHeartId = netHeartId;
	}

	/**
	 * @return netHeartId
	 */
	public String getNetHeartId() {
		return netHeartId;
	}

	/**
	 * @param userId
	 *            要设置的 userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return sync
	 */
	public boolean isSync() {
		return sync;
	}

}
