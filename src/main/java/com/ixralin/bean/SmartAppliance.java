/*
 * Serializable, so it can be written with Java serialization; parseDeviceList sets devParent to
 * the enclosing device's serial and sets absent numeric attributes to 0.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * 家电(子设备); devName为URL编码, devBelong 0为自己的设备, 1或3为别人分享的(分享类型)
 */
public class SmartAppliance implements Serializable {
	private static final long serialVersionUID = 1L;

	public String devSerial;
	public String devName;
	public String devParent;
	public String devVersion;
	public String devBrand;
	public int devType;
	public int devBelong;
	public int onLine;
}
