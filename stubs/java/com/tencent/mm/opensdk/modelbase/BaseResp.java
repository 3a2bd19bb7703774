// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the WeChat app's answer; errCode 0 is
// success.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
