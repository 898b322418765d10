/*
 * Exposes a video-calling engine to a Weex page as a component: each @JSMethod forwards to a
 * TRTCCalling object or V2TIMManager and answers its JS callback once with {status:true} or {code,
 * msg}. init must run first, because most other methods use the videoCall it creates, and the call
 * and event paths use its dataModel. Engine events reach the page through one delegate built in
 * setVideoCallListener, which turns each event into JSON tagged with eventType and sends it on a
 * kept-alive callback. Video views are created on demand and placed in the container from the
 * inflated layout, with rect values scaled by dipToPix.
 */
package com.garviren.tencenttrtcvideocall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvideocall.model.TRTCCalling;
import com.garviren.tencenttrtcvideocall.model.TRTCCallingDelegate;
import com.garviren.tencenttrtcvideocall.model.impl.TRTCCallingImpl;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RYTrtcVideoCall extends WXComponent {

    /**
     * Root view from the main layout; it is returned as the component's host view.
     */
    private View mMainViewLayout;
    /**
     * RelativeLayout that holds every video view; set in initComponentHostView and used by
     * startRemoteView, stopRemoteView and openCamera.
     */
    private RelativeLayout mContainer;

    /**
     * Set in init and again in login; setSelfInfo uses it.
     */
    private V2TIMManager mTIMManager;
    /**
     * Calling engine from TRTCCallingImpl.sharedInstance; null until init runs, and most JS
     * methods dereference it.
     */
    private TRTCCalling videoCall;
    /**
     * Converts call-type codes for call, groupCall and onInvited; created in init.
     */
    private RYDataModel dataModel;

    /**
     * Delegate currently registered with videoCall; null until the first setVideoCallListener.
     */
    private TRTCCallingDelegate mTrtcCallingDelegate;
    /**
     * Remote video view per userId. stopRemoteView takes a view out of the container but leaves
     * its entry here; the next startRemoteView for that user overwrites it.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;
    /**
     * Local camera preview; each openCamera swaps in a new one.
     */
    private TXCloudVideoView mLocalView;

    /**
     * Callback that receives all engine events; when null, every delegate handler returns without
     * sending anything.
     */
    private JSCallback videoCallListenCallback;

    public RYTrtcVideoCall(WXSDKInstance instance, WXVContainer container, BasicComponentData basicComponentData) {
        super(instance, container, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // mContainer is cached here; every method that places or removes a video view depends on
        // it.
        mMainViewLayout = View.inflate(getContext(), R.layout.main, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    /**
     * Starts a permission request without waiting for the user's answer, builds the helpers, and
     * replies status true whether or not permissions are still pending.
     */
    @JSMethod(uiThread = false)
    public void init(JSONObject options, JSCallback callback) {
        //检查权限
        checkPermission();
        // These assignments must happen before any other JS method except dipToPix. Calling init
        // again replaces mRemoteViewList, so views already added stay in the container but drop
        // out of the map.
        dataModel = new RYDataModel();
        mRemoteViewList = new HashMap<>();
        videoCall = TRTCCallingImpl.sharedInstance(getContext());
        mTIMManager = V2TIMManager.getInstance();
        callbackSucc(callback);
    }

    /**
     * The JS callback is kept alive and reused for every event. A second call removes the earlier
     * delegate before adding its own.
     */
    @JSMethod(uiThread = false)
    public void setVideoCallListener(JSONObject options, JSCallback callback) {
        // On the first call mTrtcCallingDelegate is still null, so null is passed here.
        videoCall.removeDelegate(mTrtcCallingDelegate);
        videoCallListenCallback = callback;
        // Every handler sends one JSON object whose eventType names the handler, plus that
        // handler's arguments under fixed keys.
        mTrtcCallingDelegate = new TRTCCallingDelegate() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onError");
                json.put("code", errCode);
                json.put("msg", errMsg);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {
                if (videoCallListenCallback == null) {
                    return;
                }
                // Copies the ids in list order; an empty list becomes an empty array.
                JSONArray json_user_id_list = new JSONArray();
                for (String userId : userIdList) {
                    json_user_id_list.add(userId);
                }
                // The engine code is converted before it reaches JS: for example, 1 becomes 2, 2
                // becomes 1, 0 stays 0 and any other value becomes -1.
                int rCallType = dataModel.jsCallType(callType);
                JSONObject result = new JSONObject();
                result.put("eventType", "onInvited");
                result.put("sponsor", sponsor);
                result.put("userIdList", json_user_id_list);
                result.put("isFromGroup", isFromGroup);
                result.put("callType", rCallType);
                videoCallListenCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onGroupCallInviteeListUpdate(List<String> userIdList) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONArray json_user_id_list = new JSONArray();
                for (String userId : userIdList) {
                    json_user_id_list.add(userId);
                }

                JSONObject json = new JSONObject();
                json.put("eventType", "onGroupCallInviteeListUpdate");
                json.put("userIdList", json_user_id_list);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onUserEnter(String userId) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onUserEnter");
                json.put("userId", userId);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onUserLeave(String userId) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onUserLeave");
                json.put("userId", userId);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onReject(String userId) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onReject");
                json.put("userId", userId);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onNoResp(String userId) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onNoResp");
                json.put("userId", userId);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onLineBusy(String userId) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onLineBusy");
                json.put("userId", userId);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onCallingCancel() {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onCallingCancel");
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onCallingTimeout() {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onCallingTimeout");
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onCallEnd() {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onCallEnd");
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onUserVideoAvailable");
                json.put("userId", userId);
                json.put("available", isVideoAvailable);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onUserAudioAvailable");
                json.put("userId", userId);
                json.put("available", isAudioAvailable);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
                if (videoCallListenCallback == null) {
                    return;
                }
                JSONArray json_user_volume_list = new JSONArray();
                // Flattens the map into [{userId, volume}, ...]; array order follows the map's
                // iteration order, and an empty map gives an empty volumeList.
                for (Map.Entry<String, Integer> entry : volumeMap.entrySet()) {
                    JSONObject json_user_volume = new JSONObject();
                    json_user_volume.put("userId", entry.getKey());
                    json_user_volume.put("volume", entry.getValue());
                    json_user_volume_list.add(json_user_volume);
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onUserVoiceVolume");
                json.put("volumeList", json_user_volume_list);
                videoCallListenCallback.invokeAndKeepAlive(json);
            }
        };
        // Registered only after the field is set, so removeDelegate on a later call gets this
        // exact instance.
        videoCall.addDelegate(mTrtcCallingDelegate);
        JSONObject result = new JSONObject();
        result.put("status", true);
        // The first message on the kept-alive callback is {status:true} with no eventType, so the
        // page must tell it apart from events.
        videoCallListenCallback.invokeAndKeepAlive(result);
    }

    @JSMethod(uiThread = false)
    public void removeVideoCallListener(JSONObject options, JSCallback callback) {
        // Clearing the callback below makes any handler that is still invoked return early.
        videoCall.removeDelegate(mTrtcCallingDelegate);
        if (videoCallListenCallback != null) {
            videoCallListenCallback = null;
        }
        callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void destroy(JSONObject options, JSCallback callback) {
        // Only videoCall.destroy is called; the fields, delegate and video views in this component
        // are left as they are.
        videoCall.destroy();
        callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void login(JSONObject options, JSCallback callback) {
        // Only key presence is checked; a present key with a null value reads as 0 or null.
        // Missing keys get a reply with code 110.
        if (!(options.containsKey("sdkAppId") && options.containsKey("userId") && options.containsKey("userSig"))) {
            callbackParam(callback, "sdkAppId、userId和userSig参数为必填");
            return;
        }
        int sdkAppId = options.getIntValue("sdkAppId");
        String userId = options.getString("userId");
        String userSig = options.getString("userSig");
        mTIMManager = V2TIMManager.getInstance();
        // Replies later from the engine's callback: {status:true} on success, or the engine's
        // errCode and errMsg on failure.
        videoCall.login(sdkAppId, userId, userSig, new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback, errCode, errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void logout(JSONObject options, JSCallback callback) {
        // Same reply pattern as login: the callback is answered only when the engine reports a
        // result.
        videoCall.logout(new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback, errCode, errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    /**
     * The call type is fixed: txCallType(1) gives 2, and no type is read from options. Success
     * means the call was started; an answer, rejection, no response or busy line arrives later as
     * a listener event.
     */
    @JSMethod(uiThread = false)
    public void call(JSONObject options, JSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        int rCallType = dataModel.txCallType(1);
        videoCall.call(userId, rCallType);
        callbackSucc(callback);
    }

    /**
     * Both keys are required; groupId is read as a string and each array element through
     * getString, keeping order.
     */
    @JSMethod(uiThread = false)
    public void groupCall(JSONObject options, JSCallback callback) {
        if (!(options.containsKey("userIdList") && options.containsKey("groupId"))) {
            callbackParam(callback, "userIdList和groupId参数为必填");
            return;
        }
        JSONArray jsonArray = options.getJSONArray("userIdList");
        String groupId = options.getString("groupId");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            userIdList.add(jsonArray.getString(i));
        }
        // Same fixed call type as call: 1 maps to 2.
        int rCallType = dataModel.txCallType(1);
        videoCall.groupCall(userIdList, rCallType, groupId);
        callbackSucc(callback);
    }

    /**
     * Replies status true right after handing off to the engine; any outcome comes through the
     * listener.
     */
    @JSMethod(uiThread = false)
    public void accept(JSONObject options, JSCallback callback) {
        videoCall.accept();
        callbackSucc(callback);
    }

    /**
     * Like accept, replies before the engine reports anything.
     */
    @JSMethod(uiThread = false)
    public void reject(JSONObject options, JSCallback callback) {
        videoCall.reject();
        callbackSucc(callback);
    }

    /**
     * Like accept, replies before the engine reports anything.
     */
    @JSMethod(uiThread = false)
    public void hangup(JSONObject options, JSCallback callback) {
        videoCall.hangup();
        callbackSucc(callback);
    }

    /**
     * Runs on the UI thread because it creates and adds views. Rect values are scaled by dipToPix;
     * at densityDpi 440, {x:10, y:20, w:100, h:150} becomes left margin 27, top margin 55 and a
     * 275 by 412 view. Missing rect keys read as 0.
     */
    @JSMethod(uiThread = true)
    public void startRemoteView(JSONObject options, JSCallback callback) {
        if (!(options.containsKey("userId") && options.containsKey("rect"))) {
            callbackParam(callback, "userId和rect参数为必填");
            return;
        }
        String userId = options.getString("userId");
        JSONObject rect = options.getJSONObject("rect");
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        // Position comes only from the left and top margins inside the RelativeLayout.
        layoutParams.setMargins(x, y, 0, 0);
        TXCloudVideoView remoteView = new TXCloudVideoView(getContext());
        // A second start for the same userId replaces the older view.
        mContainer.removeView(mRemoteViewList.put(userId, remoteView));
        // Added last, so it draws above views added earlier where they overlap.
        mContainer.addView(remoteView, layoutParams);
        // The engine renders into the same view object stored in mRemoteViewList.
        videoCall.startRemoteView(userId, remoteView);
        callbackSucc(callback);
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(JSONObject options, JSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // An unknown userId gives null here.
        TXCloudVideoView remoteView = mRemoteViewList.get(userId);
        mContainer.removeView(remoteView);
        // The engine is told to stop even when no view was registered for this user.
        videoCall.stopRemoteView(userId);
        callbackSucc(callback);
    }

    @JSMethod(uiThread = true)
    public void openCamera(JSONObject options, JSCallback callback) {
        // Read before the rect check; an absent isFront reads as false.
        Boolean isFront = options.getBooleanValue("isFront");
        if (!options.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);
        // Each openCamera replaces the older view. closeCamera does not remove it from the container.
        mContainer.removeView(mLocalView);
        // Stored in mLocalView so the next openCamera can take it out of the container.
        mLocalView = new TXCloudVideoView(getContext());
        mContainer.addView(mLocalView, layoutParams);
        videoCall.openCamera(isFront, mLocalView);
        callbackSucc(callback);
    }

    /**
     * An absent isFront means false; no view changes here, so it runs off the UI thread.
     */
    @JSMethod(uiThread = false)
    public void switchCamera(JSONObject options, JSCallback callback) {
        Boolean isFront = false;
        if (options.containsKey("isFront")) {
            isFront = options.getBooleanValue("isFront");
        }
        videoCall.switchCamera(isFront);
        callbackSucc(callback);
    }

    @JSMethod(uiThread = true)
    public void closeCamera(JSONObject options, JSCallback callback) {
        // Only tells the engine to stop the camera; mLocalView keeps its reference.
        videoCall.closeCamera();
        callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMicMute(JSONObject options, JSCallback callback) {
        // The key must be present; a present null value reads as false through getBooleanValue.
        if (!options.containsKey("isMute")) {
            callbackParam(callback, "isMute参数为必填");
            return;
        }
        Boolean isMute = options.getBooleanValue("isMute");
        videoCall.setMicMute(isMute);
        callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setHandsFree(JSONObject options, JSCallback callback) {
        // Same rule as setMicMute: the key is required, and a null value reads as false.
        if (!options.containsKey("isHandsFree")) {
            callbackParam(callback, "isHandsFree参数为必填");
            return;
        }
        Boolean isHandsFree = options.getBooleanValue("isHandsFree");
        videoCall.setHandsFree(isHandsFree);
        callbackSucc(callback);
    }

    /**
     * Needs mTIMManager from init or login. No key is required: a missing nickName or faceUrl is
     * passed on as null. The reply waits for the result of setSelfInfo.
     */
    @JSMethod(uiThread = false)
    public void setSelfInfo(JSONObject options, JSCallback callback) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(options.getString("nickName"));
        info.setFaceUrl(options.getString("faceUrl"));
        mTIMManager.setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback, errCode, errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    /**
     * 接口类型：权限相关接口
     * <p>
     * 检查存储、摄像头和录音权限
     */
    private Boolean checkPermission() {
        // Below API 23 this returns true without checking. Otherwise it collects each of the four
        // permissions not yet granted and, if there are any, requests them in one call with
        // request code 0x1000 and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            // 读写权限
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // 摄像头
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // 录音
            if(ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            // 读存储权限
            if(ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // An empty list means all four are granted, so nothing is requested and true is
            // returned.
            if (permissions.size() != 0) {// 请求权限方法
                // getContext() must be an Activity here, or the cast throws ClassCastException.
                ActivityCompat.requestPermissions((Activity) getContext(),
                        permissions.toArray(new String[0]), 0x1000);
                return false;
            }
        }
        return true;
    }

    /**
     * 按屏幕密度缩放数值
     *
     * @param dipValue 原始值
     * @return 乘以屏幕密度后的值
     */
    public int dipToPix(int dipValue) {
        // This multiplies by density, turning dp-like input into physical pixels. At densityDpi 440
        // the factor is 2.75, so 100 becomes 275. Fractions are truncated toward zero, so 1 at 2.75
        // becomes 2.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        // densityDpi is an int, so the cast to float on the divisor keeps the fraction; without it
        // 440 / 160 would give 2 instead of 2.75.
        return (int) (dipValue * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 回调参数异常事件
     *
     * @param callback 回调处理器
     * @param errMsg   错误信息
     * @param errCode  错误码
     */
    private void callbackParam(JSCallback callback, int errCode, String errMsg) {
        // Replies once with {code, msg}, the same shape as callbackFail; parameter errors are told
        // apart only by the code, which is 110 from the overload below.
        JSONObject result = new JSONObject();
        result.put("code", errCode);
        result.put("msg", errMsg);
        callback.invoke(result);
    }

    /**
     * 回调参数异常事件（默认错误码110）
     *
     * @param callback 回调处理器
     * @param errMsg   错误信息
     */
    private void callbackParam(JSCallback callback, String errMsg) {
        callbackParam(callback, 110, errMsg);
    }

    /**
     * 回调成功事件
     *
     * @param callback  回调处理器
     * @param status    成功标志
     */
    private void callbackSucc(JSCallback callback, Boolean status) {
        // Replies once with {status}; invoke here does not keep the callback alive, unlike the
        // listener callback.
        JSONObject result = new JSONObject();
        result.put("status", status);
        callback.invoke(result);
    }

    /**
     * 回调成功事件（默认成功标志true）
     *
     * @param callback 回调处理器
     */
    private void callbackSucc(JSCallback callback) {
        callbackSucc(callback, true);
    }

    /**
     * 回调失败事件
     *
     * @param callback 回调处理器
     * @param errMsg   错误信息
     * @param errCode  错误码
     */
    private void callbackFail(JSCallback callback, int errCode, String errMsg) {
        // Engine and messaging failures pass their own errCode through unchanged.
        JSONObject result = new JSONObject();
        result.put("code", errCode);
        result.put("msg", errMsg);
        callback.invoke(result);
    }

    /**
     * 回调失败事件（默认错误码911）
     *
     * @param callback 回调处理器
     * @param errMsg   错误信息
     */
    private void callbackFail(JSCallback callback, String errMsg) {
        callbackFail(callback, 911, errMsg);
    }

}
