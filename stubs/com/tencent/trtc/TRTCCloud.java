/* Stand-in for Tencent's TRTC SDK (TRTCCloud): the rooms of this process, who is in them and who publishes video
 * and audio; events are posted to the main looper. Camera, microphone, speaker and rendering are devices, left plain:
 * nothing is drawn, microphones hear silence. sharedInstance() is the app's; another phone is a new TRTCCloud(). */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {

    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mVolumeReport = this::reportVolume;
    private TRTCCloudListener mListener;
    private String mUserId;
    private List<TRTCCloud> mRoom;
    private boolean mVideo;
    private boolean mAudio;
    private boolean mAudioMuted;
    private int mVolumeInterval;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.exitRoom();
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    /**
     * sdkAppId, userSig and scene are not checked, and this instance's own listener is told
     * nothing on success; the real SDK verifies the signature and reports onEnterRoom.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params.roomId <= 0 || TextUtils.isEmpty(params.userId)) {
            post(this, l -> l.onError(-3316, "invalid room params", null));
            return;
        }
        exitRoom();
        mUserId = params.userId;
        mRoom = ROOMS.computeIfAbsent(params.roomId, id -> new ArrayList<>());
        for (TRTCCloud other : mRoom) {
            announce(other, this);
            announce(this, other);
        }
        mRoom.add(this);
        scheduleVolume();
    }

    /**
     * Only the other users are told; the real SDK also reports onExitRoom to this instance's own
     * listener.
     */
    public void exitRoom() {
        if (mRoom != null) {
            mRoom.remove(this);
            String userId = mUserId;
            toOthers(l -> l.onRemoteUserLeaveRoom(userId, 0));
            mRoom = null;
            mHandler.removeCallbacks(mVolumeReport);
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        setVideo(true);
    }

    public void stopLocalPreview() {
        setVideo(false);
    }

    public void switchCamera() {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId, int streamType) {
    }

    public void startLocalAudio() {
        mAudio = true;
        audioChanged();
    }

    public void muteLocalAudio(boolean mute) {
        mAudioMuted = mute;
        audioChanged();
    }

    public void setAudioRoute(int route) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        mVolumeInterval = intervalMs;
    }

    private void setVideo(boolean available) {
        mVideo = available;
        String userId = mUserId;
        toOthers(l -> l.onUserVideoAvailable(userId, available));
    }

    private void audioChanged() {
        boolean available = mAudio && !mAudioMuted;
        String userId = mUserId;
        toOthers(l -> l.onUserAudioAvailable(userId, available));
    }

    private void scheduleVolume() {
        if (mRoom != null && mVolumeInterval > 0) {
            mHandler.postDelayed(mVolumeReport, mVolumeInterval);
        }
    }

    private void reportVolume() {
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        for (TRTCCloud user : mRoom) {
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = user.mUserId;
            volumes.add(info);
        }
        if (mListener != null) {
            mListener.onUserVoiceVolume(volumes, 0);
        }
        scheduleVolume();
    }

    private static void announce(TRTCCloud to, TRTCCloud user) {
        String userId = user.mUserId;
        boolean video = user.mVideo;
        boolean audio = user.mAudio && !user.mAudioMuted;
        post(to, l -> {
            l.onRemoteUserEnterRoom(userId);
            if (video) {
                l.onUserVideoAvailable(userId, true);
            }
            if (audio) {
                l.onUserAudioAvailable(userId, true);
            }
        });
    }

    private void toOthers(Consumer<TRTCCloudListener> event) {
        if (mRoom != null) {
            for (TRTCCloud other : mRoom) {
                if (other != this) {
                    post(other, event);
                }
            }
        }
    }

    private static void post(TRTCCloud to, Consumer<TRTCCloudListener> event) {
        to.mHandler.post(() -> {
            if (to.mListener != null) {
                event.accept(to.mListener);
            }
        });
    }
}
