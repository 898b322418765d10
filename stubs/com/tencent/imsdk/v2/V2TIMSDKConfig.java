/* Stand-in for Tencent's IM SDK (V2TIMSDKConfig): nothing is configured. */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
