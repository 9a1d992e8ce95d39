package testsupport;

import com.alibaba.sdk.android.cloud.api.CloudApiService;
import com.ixralin.AliDeLanSDK.AliDeLanSDK;

import java.lang.reflect.Field;

import standin.CloudServer;

/** A fresh stand-in cloud on a free loopback port, and a fresh SDK singleton pointed at it. */
public class TestCloud {
	public static CloudServer start() throws Exception {
		CloudServer cloud = new CloudServer(0).start();
		System.setProperty(CloudApiService.ADDRESS_PROPERTY, cloud.address());
		Field instance = AliDeLanSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return cloud;
	}
}
