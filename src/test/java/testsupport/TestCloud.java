package testsupport;

import com.alibaba.sdk.android.cloud.api.CloudApiService;

import standin.CloudServer;

/** A fresh stand-in cloud on a free loopback port, with the SDK pointed at it. */
public class TestCloud {
	public static CloudServer start() throws Exception {
		CloudServer cloud = new CloudServer(0).start();
		System.setProperty(CloudApiService.ADDRESS_PROPERTY, cloud.address());
		return cloud;
	}
}
