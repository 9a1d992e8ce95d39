/*
 * Singleton holding the "ACache" directory under the app cache directory; the directory is created
 * on the first get, under the class lock, and later calls ignore their context.
 */
package com.ixralin.app.Util;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存, 目录为应用缓存目录下的ACache
 */
public class ACache {
	private static ACache instance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		if (instance == null) {
			instance = new ACache(new File(context.getCacheDir(), "ACache"));
		}
		return instance;
	}
}
