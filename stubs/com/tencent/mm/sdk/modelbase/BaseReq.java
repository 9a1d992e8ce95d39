/* Stand-in for the WeChat SDK's request base (old com.tencent.mm.sdk package, not served). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
