/*
 * Filled by parseOtherShareList from each share element's attributes.
 */
package com.ixralin.bean;

/**
 * 别人分享给我的设备
 */
public class ShareDeviceBean {
	public String sId;
	public String srcUser;
	public String devSerial;
	public String devParent;
}
