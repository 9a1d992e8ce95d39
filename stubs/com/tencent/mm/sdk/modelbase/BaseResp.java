/* Stand-in for the WeChat SDK's answer base (old com.tencent.mm.sdk package, not served). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
