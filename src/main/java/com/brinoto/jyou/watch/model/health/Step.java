/*
 * Holds one step record: stepData, targetStep, stepType, calories, a timestamp, two owner ids and
 * a sync flag. WatchApi.addStep sends userId, createTime and the four integer fields as decimal
 * strings. stepId, netUserId and sync are not sent.
 */
package com.brinoto.jyou.watch.model.health;

public class Step {
	private int stepId;
	private int stepData;
	private int targetStep;
	private int stepType;
	private int calories;
	private String createTime;
	/**
	 * Unlike in Sleep, the upload reads userId, so this field is not sent by addStep.
	 */
	private String netUserId;
	private String userId;
	private boolean sync;

	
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
	 * @return stepId
	 */
	public int getStepId() {
		return stepId;
	}

	/**
	 * @param stepId
	 *            要设置的 stepId
	 */
	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

	/**
	 * @return stepData
	 */
	public int getStepData() {
		return stepData;
	}

	/**
	 * @param netUserId
	 *            要设置的 netUserId
	 */
	public void setNetUserId(String netUserId) {
		this.netUserId = netUserId;
	}

	/**
	 * @param stepData
	 *            要设置的 stepData
	 */
	public void setStepData(int stepData) {
		this.stepData = stepData;
	}

	/**
	 * @return stepType
	 */
	public int getStepType() {
		return stepType;
	}

	/**
	 * @param netUserId
	 *            要设置的 userId
	 */
	public void setUserId(String netUserId) {
		// Writes userId despite the parameter name; this is the id addStep puts under its userId
		// key.
		this.userId = netUserId;
	}

	/**
	 * @param stepType
	 *            要设置的 stepType
	 */
	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

	/**
	 * @return calories
	 */
	public int getCalories() {
		return calories;
	}

	/**
	 * @param calories
	 *            要设置的 calories
	 */
	public void setCalories(int calories) {
		this.calories = calories;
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

	public int getTargetStep() {
		// Sent as its own field beside stepData, e.g. stepData 8000 and targetStep 10000 go as
		// "8000" and "10000".
		return targetStep;
	}
	
	public void setTargetStep(int targetStep) {
		this.targetStep = targetStep;
	}
	
	
}
