package com.brinoto.jyou.watch.model.health;

public class Heart {
	private int heartId;
	private String heartData;
	private String createTime;
	private String heartInfo;
	private String userId;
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
	 * @param heartInfo
	 *            要设置的 heartInfo
	 */
	public void setHeartInfo(String heartInfo) {
		this.heartInfo = heartInfo;
	}

	/**
	 * @return heartInfo
	 */
	public String getHeartInfo() {
		return heartInfo;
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
