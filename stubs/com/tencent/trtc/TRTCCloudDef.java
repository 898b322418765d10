/* Stand-in for Tencent's TRTC SDK (TRTCCloudDef): the values the engine uses. */
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    /**
     * This stub holds only these four fields, while the SDK's TRTCParams also carries others, such
     * as role and strRoomId.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
