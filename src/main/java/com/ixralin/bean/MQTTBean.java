/*
 * Plain holder for the four MQTT connection strings, filled by SDKFunctions.parseMQTT from the
 * mqtt element's attributes; an attribute missing from the reply is stored as an empty string.
 */
package com.ixralin.bean;

/**
 * MQTT连接参数: 服务器地址(host:port)、客户端标识、账号和密码
 */
public class MQTTBean {
	private String serverAddr;
	private String token;
	private String user;
	private String pwd;

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
