/* Stand-in for Tencent's IM SDK (V2TIMSDKListener): the connection never changes, so nothing is told. */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
}
