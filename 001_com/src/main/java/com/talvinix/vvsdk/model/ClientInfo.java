/*
 * Mutable record of client and device details: screen size, operating system name, device model,
 * login type, serial, IMEI, account and session ids, language, nickname, age and a timestamp. It
 * holds no logic. Values are written through setters and read through getters, and each field
 * stays null or 0 until it is set.
 */
package com.talvinix.vvsdk.model;

public class ClientInfo {

	private int screenWidth;
	private int screenHeight;
	private String osName;
	private String deviceModel;

	/**
	 * The login type is kept as a plain int code, and this class neither checks nor names its
	 * values.
	 */
	private int loginType;
	private String serial;

	private String imei;
	private String accountId;
	private String sessionId;

	private String language;
	private String nickname;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	private int age;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * timestamp is a long, unlike the int fields here. It is declared after its accessors, which
	 * changes nothing because Java field order does not affect access.
	 */
	private long timestamp;

	public String getDeviceModel() { return deviceModel; }

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getImei() { return imei; }

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}



}
