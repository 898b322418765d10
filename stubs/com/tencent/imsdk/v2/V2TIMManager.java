/* Stand-in for Tencent's IM SDK (V2TIMManager): the users of this process
 * sign in here and reach each other through it. Answers and deliveries are posted to the main looper, like a
 * network. getInstance() is the app's user; another phone is a new V2TIMManager(). */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class V2TIMManager {

    static final Map<String, V2TIMManager> ONLINE = new HashMap<>();
    private static V2TIMManager sInstance;

    private final V2TIMSignalingManager mSignalingManager = new V2TIMSignalingManager(this);
    private int mSdkAppId;
    private String mLoginUser;
    private V2TIMUserFullInfo mSelfInfo;

    public static synchronized V2TIMManager getInstance() {
        if (sInstance == null) {
            sInstance = new V2TIMManager();
        }
        return sInstance;
    }

    /**
     * The context, config and listener are ignored and nothing connects; the real SDK connects to
     * its servers and reports connection changes to the listener.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        mSdkAppId = sdkAppID;
        return sdkAppID > 0;
    }

    /**
     * Any non-empty userSig is accepted here, while the real SDK has its server verify the
     * signature and fails the login on a bad one.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (mSdkAppId <= 0) {
            answer(callback, 6013, "sdk not initialized");
        } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            answer(callback, 6017, "invalid parameters");
        } else {
            ONLINE.remove(mLoginUser, this);
            mLoginUser = userID;
            ONLINE.put(userID, this);
            answer(callback, 0, null);
        }
    }

    public void logout(V2TIMCallback callback) {
        ONLINE.remove(mLoginUser, this);
        mLoginUser = null;
        answer(callback, 0, null);
    }

    public String getLoginUser() {
        return mLoginUser;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (mLoginUser == null) {
            answer(callback, 6014, "not logged in");
            return;
        }
        mSelfInfo = info;
        answer(callback, 0, null);
    }

    public V2TIMSignalingManager getSignalingManager() {
        return mSignalingManager;
    }

    static void answer(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            post(0, () -> {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, desc);
                }
            });
        }
    }

    static void post(long delayMillis, Runnable delivery) {
        new Handler(Looper.getMainLooper()).postDelayed(delivery, delayMillis);
    }
}
