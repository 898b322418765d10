/* Stand-in for Tencent's IM SDK (V2TIMUserFullInfo): a user's profile. */
package com.tencent.imsdk.v2;

/**
 * There are no getters here, unlike the SDK's class.
 */
public class V2TIMUserFullInfo {

    private String nickName;
    private String faceUrl;

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
