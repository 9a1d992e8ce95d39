/*
 * One networking module from parseDeviceList; the list starts empty and receives each appliance
 * element nested in it.
 */
package com.ixralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 联网模块(父设备)及其下的家电
 */
public class SmartDevice {
	public String devSerial;
	public String devName;
	public String devParent;
	public String devIPAddress;
	public List<SmartAppliance> subDeviceList = new ArrayList<SmartAppliance>();
}
