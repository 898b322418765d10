/*
 * Declares the calling engine's contract: register delegates, log in with an app id, user id and
 * signature, then place, answer or end calls and drive camera, microphone and audio route. Only
 * login and logout answer through ActionCallBack; every other outcome reaches the delegates later,
 * as events.
 */
package com.garviren.tencenttrtcvideocall.model;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

/**
 * The calling engine that RYTrtcVideoCall drives: IM signalling to invite, TRTC rooms to talk. Events reach every
 * added TRTCCallingDelegate.
 */
public interface TRTCCalling {

    void addDelegate(TRTCCallingDelegate delegate);

    void removeDelegate(TRTCCallingDelegate delegate);

    void destroy();

    void login(int sdkAppId, String userId, String userSig, ActionCallBack callback);

    void logout(ActionCallBack callback);

    void call(String userId, int type);

    void groupCall(List<String> userIdList, int type, String groupId);

    void accept();

    void reject();

    void hangup();

    void startRemoteView(String userId, TXCloudVideoView view);

    void stopRemoteView(String userId);

    void openCamera(boolean isFrontCamera, TXCloudVideoView view);

    void closeCamera();

    void switchCamera(boolean isFrontCamera);

    void setMicMute(boolean isMute);

    void setHandsFree(boolean isHandsFree);

    /**
     * TRTCCallingImpl wraps the IM SDK's own login or logout callback in this and forwards both
     * outcomes unchanged.
     */
    interface ActionCallBack {
        void onError(int code, String msg);

        void onSuccess();
    }
}
