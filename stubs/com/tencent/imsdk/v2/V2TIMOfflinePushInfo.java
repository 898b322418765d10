/* Stand-in for Tencent's IM SDK (V2TIMOfflinePushInfo): no push service, so nothing is pushed. */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
