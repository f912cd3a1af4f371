/*
 * Profile of one account, filled field by field through setters and read by WatchApi when
 * registering, updating or fetching a user. WatchApi hashes password in addNetUser and updateUser,
 * so it is kept unhashed for those calls. sex travels to and from the server as 1 or 0, and photo
 * as Base64 text. toString prints every field, the password and every photo byte included.
 */
package com.brinoto.jyou.watch.model.common;

import java.util.Arrays;

public class User {
	/**
	 * The server-side user id that updateUser sends under key id. getUser does not fill it in.
	 */
	private String id;
	private String userName;
	private String userNickName;
	private String email;
	private String password;
	private String phone;
	/**
	 * true is sent as 1 by updateUser, and only 1 is read back as true by getUser.
	 */
	private boolean sex;
	private int age;
	private int height;
	private int weight;
	/**
	 * Stored by reference, and getPhoto returns the same array, so a caller's later changes to it
	 * show in this User.
	 */
	private byte[] photo;
	/**
	 * Only logged by updateUser, which always sends .png as the photo type.
	 */
	private String photoType;
	/**
	 * Sent unchanged by addNetUser; no format is checked here.
	 */
	private String createTime;

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	/**
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @param userName
	 *            要设置的 userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return userNickName
	 */
	public String getUserNickName() {
		return userNickName;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * @param userNickName
	 *            要设置的 userNickName
	 */
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	/**
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            要设置的 email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            要设置的 password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            要设置的 phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param createTime
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return sex
	 */
	public boolean isSex() {
		return sex;
	}

	/**
	 * @return age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @return height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return weight
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * @return photo
	 */
	public byte[] getPhoto() {
		return photo;
	}

	/**
	 * @return photoType
	 */
	public String getPhotoType() {
		return photoType;
	}

	/**
	 * @return createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", userName=" + userName + ", userNickName="
				+ userNickName + ", email=" + email + ", password=" + password
				+ ", phone=" + phone + ", sex=" + sex + ", age=" + age
				+ ", height=" + height + ", weight=" + weight + ", photo="
				+ Arrays.toString(photo) + ", photoType=" + photoType
				+ ", createTime=" + createTime + "]";
	}

}
