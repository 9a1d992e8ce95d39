/*
 * Listener that DeviceConfigSDK calls from its sending thread with each parsed device answer.
 */
package com.ixralin.BasicSDK;

import com.ixralin.bean.SmartDevice;

/**
 * 一键配网时每个应答的设备回调一次
 */
public interface ConfigResponseDevice {
	public void onConfiging(SmartDevice device);
}
