/* Stand-in for Tencent's IM SDK (V2TIMCallback): the answer to a call, posted to the main looper. */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onError(int code, String desc);

    void onSuccess();
}
