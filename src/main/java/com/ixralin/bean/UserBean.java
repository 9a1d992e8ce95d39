/*
 * Mutable user record filled by SDKFunctions. parseLoginInfo sets id, sessionId, name, mobile and
 * email, and parseUserInfo also sets nickName, imageIcon, sex and address. Fields a parser does
 * not set keep their earlier values, so one object can be passed to both calls.
 */
package com.ixralin.bean;

/**
 * 用户信息; 登录后id和sessionId用于之后的每个请求
 */
public class UserBean {
	private String id;
	private String sessionId;
	private String name;
	private String mobile;
	private String email;
	private String nickName;
	private String imageIcon;
	private int sex;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Leaves out sessionId, imageIcon and address, so logging this string shows none of them.
	 */
	@Override
	public String toString() {
		return "UserBean[id=" + id + ", name=" + name + ", mobile=" + mobile + ", email=" + email + ", nickName=" + nickName + ", sex=" + sex + "]";
	}
}
