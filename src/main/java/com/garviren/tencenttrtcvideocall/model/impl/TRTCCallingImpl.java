/*
 * Runs one call at a time by pairing two SDKs: invitations travel through IM signalling with JSON
 * data holding call_type and room_id, and both sides then enter that TRTC room. Shared state
 * (mIsInRoom, mCurInviteId, mWaitingInvites, mRoomUsers) decides what hangup does, whether a new
 * invitation is refused as busy, and when the call ends. Signalling and TRTC listener callbacks
 * update that state and fan each event out to every delegate through notifyDelegates. Call
 * sharedInstance, then login, before calling: enterRoom takes its app id, user and signature from
 * what login stored in mParams.
 */
package com.garviren.tencenttrtcvideocall.model.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvideocall.model.TRTCCalling;
import com.garviren.tencenttrtcvideocall.model.TRTCCallingDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The calling engine, one per process: invitations go through the IM SDK's signalling, whose data carries the call
 * type and the room; the call itself is a TRTC room.
 */
public class TRTCCallingImpl implements TRTCCalling {

    /** How long an invitation waits for an answer, in seconds. */
    private static final int TIME_OUT = 30;
    /**
     * Milliseconds between volume reports, passed to enableAudioVolumeEvaluation, so
     * onUserVoiceVolume arrives about once a second during a call.
     */
    private static final int VOLUME_INTERVAL = 1000;
    private static final String KEY_CALL_TYPE = "call_type";
    private static final String KEY_ROOM_ID = "room_id";
    /**
     * Sent as the data of a reject when this side is busy; a reject whose data equals this string
     * exactly is reported as onLineBusy instead of onReject.
     */
    private static final String LINE_BUSY = "{\"line_busy\":true}";

    /**
     * Kept until destroy clears it, so sharedInstance builds a fresh engine after destroy.
     */
    private static TRTCCallingImpl sInstance;

    private final Context mContext;
    /**
     * A plain list: adding one delegate twice makes it hear every event twice, and remove drops
     * one occurrence.
     */
    private final List<TRTCCallingDelegate> mDelegates = new ArrayList<>();
    private final V2TIMManager mTIMManager = V2TIMManager.getInstance();
    private final V2TIMSignalingManager mSignaling = mTIMManager.getSignalingManager();
    private final TRTCCloud mTRTCCloud;
    /** The signed-in user, and the room of the call. */
    private final TRTCCloudDef.TRTCParams mParams = new TRTCCloudDef.TRTCParams();

    /**
     * Chosen by groupCall when not in a room, or read from a received invitation; invites sent
     * while already in a room reuse it.
     */
    private int mCallType;
    private boolean mIsInRoom;
    /**
     * Non-empty only for group calls; answered sends invitee list updates only while it is set.
     */
    private String mGroupId;
    /** The invitees not answered yet, each with the id of the invitation it got. */
    private final Map<String, String> mWaitingInvites = new HashMap<>();
    /**
     * Remote users currently in the TRTC room, kept from the enter and leave callbacks; endIfAlone
     * needs it empty.
     */
    private final Set<String> mRoomUsers = new HashSet<>();
    /**
     * The received invitation not yet settled; accept leaves it set, so further invitations are
     * rejected as busy until exitRoom, reject, cancel or timeout clears it.
     */
    private String mCurInviteId;
    /**
     * Tracked because TRTC's switchCamera only toggles; see switchCamera.
     */
    private boolean mIsFrontCamera;

    /**
     * Both listeners are registered once here and stay for the life of the instance; destroy
     * removes the signalling one.
     */
    private TRTCCallingImpl(Context context) {
        mContext = context;
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.setListener(mTRTCListener);
        mSignaling.addSignalingListener(mSignalingListener);
    }

    /**
     * Synchronized so two threads cannot build two engines; only the first caller's context is
     * kept, later contexts are ignored.
     */
    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCallingImpl(context);
        }
        return sInstance;
    }

    @Override
    public void addDelegate(TRTCCallingDelegate delegate) {
        mDelegates.add(delegate);
    }

    @Override
    public void removeDelegate(TRTCCallingDelegate delegate) {
        mDelegates.remove(delegate);
    }

    @Override
    public void destroy() {
        // Runs first so a live call is left or a pending invitation rejected while the listeners
        // and TRTC still exist.
        hangup();
        mSignaling.removeSignalingListener(mSignalingListener);
        // Releases TRTC's shared instance, so a new engine from sharedInstance gets a new
        // TRTCCloud.
        TRTCCloud.destroySharedInstance();
        sInstance = null;
    }

    @Override
    public void login(int sdkAppId, String userId, String userSig, final ActionCallBack callback) {
        // Stored for enterRoom, which uses these params for every later room; the room id is
        // filled in per call.
        mParams.sdkAppId = sdkAppId;
        mParams.userId = userId;
        mParams.userSig = userSig;
        // The IM SDK is initialised on every login, with the same app id TRTC will use.
        mTIMManager.initSDK(mContext, sdkAppId, new V2TIMSDKConfig(), null);
        mTIMManager.login(userId, userSig, toTIMCallback(callback));
    }

    @Override
    public void logout(ActionCallBack callback) {
        mTIMManager.logout(toTIMCallback(callback));
    }

    @Override
    public void call(String userId, int type) {
        // A one-user call with no group, so groupCall sends a single direct invitation.
        groupCall(Collections.singletonList(userId), type, null);
    }

    @Override
    public void groupCall(List<String> userIdList, int type, String groupId) {
        // Only a fresh call picks type, group and room; inviting more users mid-call reuses them
        // so the newcomers join the same room.
        if (!mIsInRoom) {
            mCallType = type;
            mGroupId = groupId;
            // Room ids run from 1 to Integer.MAX_VALUE - 1: nextInt gives 0 to MAX_VALUE - 2 and
            // one is added, so 0 is never chosen.
            mParams.roomId = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        }
        JSONObject json = new JSONObject();
        json.put(KEY_CALL_TYPE, mCallType);
        json.put(KEY_ROOM_ID, mParams.roomId);
        String data = json.toJSONString();
        // Without a group every user gets an own invitation and id; in a group one invitation
        // covers the whole list, and each invitee waits under that single id.
        if (TextUtils.isEmpty(groupId)) {
            for (String userId : userIdList) {
                waitFor(userId, mSignaling.invite(userId, data, false, null, TIME_OUT, mSignalingCallback));
            }
        } else {
            String inviteId = mSignaling.inviteInGroup(groupId, userIdList, data, false, TIME_OUT, mSignalingCallback);
            for (String userId : userIdList) {
                waitFor(userId, inviteId);
            }
        }
        // The room is entered only once at least one invitation got an id; if every invite
        // returned null, the caller stays out and nothing needs undoing.
        if (!mIsInRoom && !mWaitingInvites.isEmpty()) {
            enterRoom();
        }
    }

    @Override
    public void accept() {
        // Without a pending invitation accept does nothing; the room id was already taken from the
        // invitation's data.
        if (mCurInviteId != null) {
            mSignaling.accept(mCurInviteId, null, mSignalingCallback);
            enterRoom();
        }
    }

    @Override
    public void reject() {
        // Also reached from hangup outside a room, which is how an incoming invitation is turned
        // down.
        mSignaling.reject(mCurInviteId, null, null);
        mCurInviteId = null;
    }

    @Override
    public void hangup() {
        // Out of a room there is no call to end, only an incoming invitation to decline.
        if (!mIsInRoom) {
            reject();
            return;
        }
        // Copied into a set because a group invitation is stored once per invitee but must be
        // cancelled once; e.g. bob and carol under one id give one cancel.
        for (String inviteId : new HashSet<>(mWaitingInvites.values())) {
            mSignaling.cancel(inviteId, null, null);
        }
        // hangup sends no onCallEnd; only endIfAlone reports the end of a call.
        exitRoom();
    }

    @Override
    public void startRemoteView(String userId, TXCloudVideoView view) {
        // Always shows the remote user's big (main) stream.
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    @Override
    public void stopRemoteView(String userId) {
        mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    @Override
    public void openCamera(boolean isFrontCamera, TXCloudVideoView view) {
        mIsFrontCamera = isFrontCamera;
        mTRTCCloud.startLocalPreview(isFrontCamera, view);
    }

    @Override
    public void closeCamera() {
        mTRTCCloud.stopLocalPreview();
    }

    @Override
    public void switchCamera(boolean isFrontCamera) {
        // TRTC's switchCamera just toggles, so it runs only when the asked side differs: front
        // open, switchCamera(false) toggles once, a second switchCamera(false) does nothing.
        if (mIsFrontCamera != isFrontCamera) {
            mIsFrontCamera = isFrontCamera;
            mTRTCCloud.switchCamera();
        }
    }

    @Override
    public void setMicMute(boolean isMute) {
        mTRTCCloud.muteLocalAudio(isMute);
    }

    @Override
    public void setHandsFree(boolean isHandsFree) {
        // true routes sound to the speaker, false to the earpiece.
        mTRTCCloud.setAudioRoute(isHandsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
                : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    private void waitFor(String userId, String inviteId) {
        // A null id means the invite gave no invitation, so that user is not waited for and cannot
        // keep the call alive.
        if (inviteId != null) {
            mWaitingInvites.put(userId, inviteId);
        }
    }

    private void enterRoom() {
        // Volume evaluation and local audio are started before entering, so both are live from the
        // first moment in the room.
        mTRTCCloud.enableAudioVolumeEvaluation(VOLUME_INTERVAL);
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.enterRoom(mParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Set at once, without waiting for TRTC to confirm entry; from here new invitations are
        // refused as busy.
        mIsInRoom = true;
    }

    /** Leaves the room and forgets the call. */
    private void exitRoom() {
        mTRTCCloud.exitRoom();
        mIsInRoom = false;
        // Clears every piece of call state, so the next groupCall starts fresh and new invitations
        // are accepted again.
        mGroupId = null;
        mCurInviteId = null;
        mWaitingInvites.clear();
        mRoomUsers.clear();
    }

    /** The call ends when nobody is waited for and nobody else is in the room. */
    private void endIfAlone() {
        // E.g. a one-to-one call where bob rejects: nobody waits and nobody is in the room, so the
        // room is left and onCallEnd sent.
        if (mIsInRoom && mWaitingInvites.isEmpty() && mRoomUsers.isEmpty()) {
            exitRoom();
            notifyDelegates(TRTCCallingDelegate::onCallEnd);
        }
    }

    /** An invitee answered, or its invitation timed out; event is null when it accepted. */
    private void answered(String inviteId, String userId, Consumer<TRTCCallingDelegate> event) {
        // remove(key, value) only acts when this user still waits on this very invitation, so
        // stale or unrelated answers are ignored: bob re-invited with a new id is not dropped by a
        // timeout of the old one.
        if (!mWaitingInvites.remove(userId, inviteId)) {
            return;
        }
        if (event != null) {
            notifyDelegates(event);
        }
        // Group calls report who is still waited for after each answer, e.g. [carol] after bob
        // rejects.
        if (!TextUtils.isEmpty(mGroupId)) {
            List<String> waiting = new ArrayList<>(mWaitingInvites.keySet());
            notifyDelegates(d -> d.onGroupCallInviteeListUpdate(waiting));
        }
        // An accept never ends the call here; the room check runs again when a user leaves or
        // another invitee answers.
        if (event != null) {
            endIfAlone();
        }
    }

    private void notifyDelegates(Consumer<TRTCCallingDelegate> event) {
        // Iterates a copy so a delegate may add or remove delegates while being notified.
        for (TRTCCallingDelegate delegate : new ArrayList<>(mDelegates)) {
            event.accept(delegate);
        }
    }

    /**
     * callback must not be null: both outcomes call it without a check.
     */
    private static V2TIMCallback toTIMCallback(final ActionCallBack callback) {
        return new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        };
    }

    /** Signalling that fails reaches the delegates as onError. */
    private final V2TIMCallback mSignalingCallback = new V2TIMCallback() {
        @Override
        public void onError(int code, String desc) {
            notifyDelegates(d -> d.onError(code, desc));
        }

        @Override
        public void onSuccess() {
        }
    };

    /**
     * Handles both roles: invitations this user receives, and answers to invitations it sent.
     */
    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList,
                                           String data) {
            // Busy while in a room or while holding an unsettled invitation; LINE_BUSY lets the
            // caller tell this from a plain reject.
            if (mIsInRoom || mCurInviteId != null) {
                mSignaling.reject(inviteID, LINE_BUSY, null);
                return;
            }
            // getIntValue gives 0 for a missing key, so data without room_id sets room 0.
            JSONObject json = JSON.parseObject(data);
            mCurInviteId = inviteID;
            mCallType = json.getIntValue(KEY_CALL_TYPE);
            mParams.roomId = json.getIntValue(KEY_ROOM_ID);
            // A null invitee list becomes an empty one, so delegates never see null.
            List<String> userIdList = inviteeList == null ? new ArrayList<String>() : inviteeList;
            // isFromGroup is true for any non-empty group id.
            notifyDelegates(d -> d.onInvited(inviter, userIdList, !TextUtils.isEmpty(groupID), mCallType));
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            answered(inviteID, invitee, null);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            answered(inviteID, invitee, LINE_BUSY.equals(data) ? d -> d.onLineBusy(invitee) : d -> d.onReject(invitee));
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            // Only the invitation this side holds matters; cancels of other ids are ignored.
            if (inviteID.equals(mCurInviteId)) {
                mCurInviteId = null;
                notifyDelegates(TRTCCallingDelegate::onCallingCancel);
            }
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            // A timeout of the received invitation ends it for the callee; any other id is one
            // this side sent, and each listed invitee gets onNoResp and may end the call.
            if (inviteID.equals(mCurInviteId)) {
                mCurInviteId = null;
                notifyDelegates(TRTCCallingDelegate::onCallingTimeout);
                return;
            }
            for (String userId : inviteeList) {
                answered(inviteID, userId, d -> d.onNoResp(userId));
            }
        }
    };

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            notifyDelegates(d -> d.onError(errCode, errMsg));
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Recorded before delegates hear of it, so the user already counts as present.
            mRoomUsers.add(userId);
            notifyDelegates(d -> d.onUserEnter(userId));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            mRoomUsers.remove(userId);
            notifyDelegates(d -> d.onUserLeave(userId));
            // The last remote user leaving, with nobody waited for, ends the call.
            endIfAlone();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            notifyDelegates(d -> d.onUserVideoAvailable(userId, available));
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            notifyDelegates(d -> d.onUserAudioAvailable(userId, available));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Per-user volumes as a map; a repeated user id keeps the last value.
            Map<String, Integer> volumeMap = new HashMap<>();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                volumeMap.put(info.userId, info.volume);
            }
            notifyDelegates(d -> d.onUserVoiceVolume(volumeMap));
        }
    };
}
