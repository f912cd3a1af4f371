/*
 * Holds one sleep record with local id, duration, type, timestamp, two owner ids and a sync flag.
 * WatchApi.addSleep sends netUserId under the server key userId, together with createTime,
 * sleepTime and sleepType.
 */
package com.brinoto.jyou.watch.model.health;

public class Sleep {
	private int sleepId;
	private int sleepTime;
	private int sleepType;
	private String createTime;
	private String userId;
	/**
	 * This is the id addSleep sends. userId is kept separately and is not part of the upload.
	 */
	private String netUserId;
	private boolean sync;

	/**
	 * @return sleepId
	 */
	public int getSleepId() {
		return sleepId;
	}

	/**
	 * @param sleepId
	 *            要设置的 sleepId
	 */
	public void setSleepId(int sleepId) {
		this.sleepId = sleepId;
	}

	/**
	 * @param createTime
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @param sync
	 *            要设置的 sync
	 */
	public void setSync(boolean sync) {
		this.sync = sync;
	}

	/**
	 * @return sleepTime
	 */
	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * @param netUserId
	 *            要设置的 netUserId
	 */
	public void setNetUserId(String netUserId) {
		this.netUserId = netUserId;
	}

	/**
	 * @param sleepTime
	 *            要设置的 sleepTime
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * @return sleepType
	 */
	public int getSleepType() {
		return sleepType;
	}

	/**
	 * @param netUserId
	 *            要设置的 userId
	 */
	public void setUserId(String netUserId) {
		// Despite the parameter name, this writes userId, not netUserId. setNetUserId is the
		// setter addSleep depends on.
		this.userId = netUserId;
	}

	/**
	 * @param sleepType
	 *            要设置的 sleepType
	 */
	public void setSleepType(int sleepType) {
		this.sleepType = sleepType;
	}

	/**
	 * @return createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @return netUserId
	 */
	public String getNetUserId() {
		return netUserId;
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

	@Override
	public String toString() {
		// userId is left out of this text.
		return "Sleep [sleepId=" + sleepId + ", sleepTime=" + sleepTime
				+ ", sleepType=" + sleepType + ", creatTime=" + createTime
				+ ", netUserId=" + netUserId + ", sync=" + sync + "]";
	}
	

}
