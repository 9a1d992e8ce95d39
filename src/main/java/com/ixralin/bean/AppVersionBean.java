/*
 * Version name, code and download URL that parseVersonInfo fills in.
 */
package com.ixralin.bean;

/**
 * 应用的最新版本
 */
public class AppVersionBean {
	public String verName;
	public int verCode;
	public String downURL;
}
