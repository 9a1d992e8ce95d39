/*
 * Mutable holder filled by the constructor: command id, result code and raw payload bytes.
 */
package com.ixralin.BasicSDK;

/**
 * 云端返回的命令、结果码和数据
 */
public class ResponseObject {
	public int retCmd;
	public int retCode;
	public byte[] retData;

	public ResponseObject(int retCmd, int retCode, byte[] retData) {
		this.retCmd = retCmd;
		this.retCode = retCode;
		this.retData = retData;
	}
}
