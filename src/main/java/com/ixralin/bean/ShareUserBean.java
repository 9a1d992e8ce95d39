/*
 * Filled by parseMineShareList: one bean per share element, holding that element's sId and
 * destUser attributes.
 */
package com.ixralin.bean;

/**
 * 设备被分享给的用户
 */
public class ShareUserBean {
	private String sId;
	private String destUser;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getDestUser() {
		return destUser;
	}

	public void setDestUser(String destUser) {
		this.destUser = destUser;
	}
}
