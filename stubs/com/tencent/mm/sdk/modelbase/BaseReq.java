package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase.BaseReq): a request sent to WeChat. */
public abstract class BaseReq {
}
