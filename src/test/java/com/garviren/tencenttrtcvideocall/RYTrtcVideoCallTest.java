/*
 * Tests the plugin component end to end through its JS methods, with alice as the component's user
 * and bob built from separate IM and TRTC instances in the same process. setUp creates the
 * component, registers the listener and logs alice in, then logs bob in and records what his
 * signalling and room listeners see in bobSaw. js sorts a call's callbacks into plain answers and
 * event pushes, and tests assert on the answers, on events and on bobSaw after letting the main
 * looper run.
 */
package com.garviren.tencenttrtcvideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The component's JS methods, called as the host calls them; bob, another user, is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class RYTrtcVideoCallTest {

    private Activity activity;
    private RelativeLayout container;
    private WXComponent component;
    /**
     * Every push carrying an eventType since setUp, in arrival order; count and last read it.
     */
    private final List<JSONObject> events = new ArrayList<>();

    private final V2TIMManager bob = new V2TIMManager();
    private final V2TIMSignalingManager bobSignaling = bob.getSignalingManager();
    private final TRTCCloud bobRoom = new TRTCCloud();
    /**
     * Readable lines from bob's listeners; tests compare these exact strings and their order.
     */
    private final List<String> bobSaw = new ArrayList<>();
    /**
     * Latest invitation id and data bob received; tests use them to accept, reject or read
     * room_id.
     */
    private String bobInviteId;
    private String bobInviteData;
    /**
     * Data of the latest reject bob got, replayed by unansweredCallsEndAsTheyShould when bob
     * rejects in turn.
     */
    private String bobRejectData;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        component = HostExample.createComponent(activity);
        container = activity.findViewById(R.id.container);
        // Listener before login, so every later event of the session reaches events.
        assertEquals(true, js("init", "{}").get("status"));
        assertEquals(true, js("setVideoCallListener", "{}").get("status"));
        assertEquals(true, js("login", "{sdkAppId:1,userId:'alice',userSig:'a'}").get("status"));
        // Same app id as alice, so the two users can signal each other.
        bob.initSDK(activity, 1, null, null);
        bob.login("bob", "b", null);
        bobSignaling.addSignalingListener(new V2TIMSignalingListener() {
            @Override
            public void onReceiveNewInvitation(String id, String inviter, String groupID, List<String> list, String data) {
                bobInviteId = id;
                bobInviteData = data;
                bobSaw.add("invited by " + inviter + " in " + groupID + " " + list);
            }

            @Override
            public void onInviteeRejected(String inviteID, String invitee, String data) {
                bobRejectData = data;
                bobSaw.add("rejected by " + invitee);
            }

            @Override
            public void onInvitationCancelled(String inviteID, String inviter, String data) {
                bobSaw.add("cancelled");
            }
        });
        bobRoom.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserEnterRoom(String userId) {
                bobSaw.add("enter " + userId);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                bobSaw.add("leave " + userId);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                bobSaw.add("video " + userId + " " + available);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                bobSaw.add("audio " + userId + " " + available);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // destroy ends any call and drops the engine, so the next test starts from a fresh one.
        js("destroy", "{}");
        bobRoom.exitRoom();
    }

    private JSONObject js(String method, String options) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // Plain answers go to answers; a kept-alive push goes to events when it has eventType and
        // to answers otherwise.
        HostExample.call(component, method, JSON.parseObject(options), new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add((JSONObject) data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                (((JSONObject) data).containsKey("eventType") ? events : answers).add((JSONObject) data);
            }
        });
        // Every JS method must answer by the time the looper is idle, or get(0) throws.
        return answers.get(0);
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward, delivering callbacks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Counts the events of that type, with that value (a userId) where one is given. */
    private long count(String eventType, Object value) {
        // containsValue matches any field, so a value of "bob" finds events whose userId or
        // sponsor is bob.
        return events.stream().filter(e -> eventType.equals(e.get("eventType"))
                && (value == null || e.containsValue(value))).count();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private void bobEnters(int roomId) {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 1;
        params.userId = "bob";
        params.userSig = "b";
        params.roomId = roomId;
        bobRoom.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Lets alice's engine hear of bob entering before the test goes on.
        idle(0);
    }

    private void inCallWithBob() throws Exception {
        js("call", "{userId:'bob'}");
        bobSignaling.accept(bobInviteId, null, null);
        // Bob joins the room named in the invitation's data, as the engine's callee would.
        bobEnters(JSON.parseObject(bobInviteData).getIntValue("room_id"));
    }

    private String bobCallsAlice() {
        // Bob's own invitation data, room 77, read by alice's engine as call type and room.
        String id = bobSignaling.invite("alice", "{call_type:2,room_id:77}", false, null, 30, null);
        idle(0);
        return id;
    }

    @Test
    public void componentViewIsShownWithItsContainer() {
        assertTrue(container.isShown());
    }

    @Test
    public void initRequestsTheMissingPermissions() {
        // The asked permissions and their order are fixed by this list.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void removedListenerHearsNothing() throws Exception {
        assertEquals(true, js("removeVideoCallListener", "{}").get("status"));
        // The invitation still arrives, but no push reaches events once the listener is removed.
        bobCallsAlice();
        assertTrue(events.isEmpty());
    }

    @Test
    public void signInOutAndProfileAnswerWithTheSdksCodes() throws Exception {
        // Exact codes are asserted: a missing userSig and an empty one give different codes.
        assertEquals(110, js("login", "{sdkAppId:1,userId:'alice'}").get("code"));
        assertEquals(6017, js("login", "{sdkAppId:1,userId:'alice',userSig:''}").get("code"));
        assertEquals(true, js("setSelfInfo", "{nickName:'Alice',faceUrl:'a.png'}").get("status"));
        assertEquals(true, js("logout", "{}").get("status"));
        // setSelfInfo after logout answers with a code instead of status true.
        assertEquals(6014, js("setSelfInfo", "{nickName:'Alice'}").get("code"));
        js("setVideoCallListener", "{}");
        js("call", "{userId:'bob'}");
        // A call while logged out fails in signalling: one onError push with the same code, and
        // bob sees no invitation.
        assertEquals(1, count("onError", null));
        assertEquals(6014, last(events).get("code"));
        assertTrue(bobSaw.isEmpty());
    }

    @Test
    public void answeredCallEndsWhenTheOtherLeaves() throws Exception {
        inCallWithBob();
        // Alice's audio shows up at once because enterRoom starts local audio; no video is seen
        // since no camera was opened.
        assertEquals(Arrays.asList("invited by alice in null [bob]", "enter alice", "audio alice true"), bobSaw);
        // The component's call without a type still sends call_type 2 in the invitation data.
        assertEquals(2, JSON.parseObject(bobInviteData).getIntValue("call_type"));
        assertEquals(1, count("onUserEnter", "bob"));
        bobRoom.exitRoom();
        idle(0);
        assertEquals(1, count("onUserLeave", "bob"));
        // Bob leaving empties the room with nobody waited for, so onCallEnd follows onUserLeave.
        assertEquals(1, count("onCallEnd", null));
    }

    @Test
    public void groupCallInvitesEveryIdAndTracksWhoIsLeft() throws Exception {
        js("groupCall", "{groupId:'team',userIdList:['bob','carol']}");
        // One group invitation lists both invitees with the group id.
        assertEquals("invited by alice in team [bob, carol]", bobSaw.get(0));
        bobSignaling.reject(bobInviteId, null, null);
        idle(0);
        assertEquals(1, count("onReject", "bob"));
        // Carol is still waited for, so the last push is the list update and no call end comes.
        assertEquals("[\"carol\"]", last(events).getString("userIdList"));
    }

    @Test
    public void incomingCallIsAnsweredHungUpAndRejected() throws Exception {
        bobCallsAlice();
        // The push carries callType 1 although bob's data has call_type 2.
        assertEquals(JSON.parseObject("{eventType:'onInvited',sponsor:'bob',userIdList:['alice'],isFromGroup:false,"
                + "callType:1}"), last(events));
        js("accept", "{}");
        bobEnters(77);
        assertEquals("enter alice", bobSaw.get(0));
        // hangup in a room leaves it, which bob's room reports.
        js("hangup", "{}");
        assertEquals("leave alice", last(bobSaw));
        // Leaving cleared the settled invitation, so the next one is offered, not refused as busy.
        bobCallsAlice();
        js("reject", "{}");
        assertEquals("rejected by alice", last(bobSaw));
        bobCallsAlice();
        // hangup with only a pending invitation rejects it, giving bob a second rejection.
        js("hangup", "{}");
        assertEquals(2, Collections.frequency(bobSaw, "rejected by alice"));
    }

    @Test
    public void unansweredCallsEndAsTheyShould() throws Exception {
        js("call", "{userId:'bob'}");
        // Alice is already in a room for her own call, so bob's invitation is refused as busy.
        bobCallsAlice();
        assertEquals("rejected by alice", last(bobSaw));
        // Bob sends that busy marker back as his reject, so alice hears onLineBusy and, waiting
        // for nobody, the call ends.
        bobSignaling.reject(bobInviteId, bobRejectData, null);
        idle(0);
        assertEquals(1, count("onLineBusy", "bob"));
        assertEquals(1, count("onCallEnd", null));

        js("call", "{userId:'bob'}");
        // hangup with bob still unanswered cancels the invitation bob holds.
        js("hangup", "{}");
        assertEquals("cancelled", last(bobSaw));
        js("call", "{userId:'bob'}");
        // 31 seconds passes the 30-second invitation timeout: onNoResp, then the second onCallEnd.
        idle(31);
        assertEquals(1, count("onNoResp", "bob"));
        assertEquals(2, count("onCallEnd", null));

        // Bob cancels the invitation alice holds, giving onCallingCancel.
        bobSignaling.cancel(bobCallsAlice(), null, null);
        idle(0);
        assertEquals(1, count("onCallingCancel", null));
        bobCallsAlice();
        // A new invitation from bob left unanswered times out on alice's side as onCallingTimeout.
        idle(31);
        assertEquals(1, count("onCallingTimeout", null));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void remoteViewSitsAtTheScaledRectUntilStopped() throws Exception {
        // The same user started twice must not add a second view.
        js("startRemoteView", "{userId:'bob',rect:{x:10,y:20,w:100,h:50}}");
        js("startRemoteView", "{userId:'bob',rect:{x:10,y:20,w:100,h:50}}");
        assertEquals(1, container.getChildCount());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // xxhdpi has density 3, so x 10, y 20, w 100, h 50 become margins 30 and 60 and size 300
        // by 150 pixels.
        assertEquals(Arrays.asList(30, 60, 300, 150),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        js("stopRemoteView", "{userId:'bob'}");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void cameraAndMicrophoneAreSeenByTheOtherSide() throws Exception {
        inCallWithBob();
        js("openCamera", "{isFront:true,rect:{x:0,y:0,w:10,h:10}}");
        // A second openCamera must reuse the local view rather than add one.
        js("openCamera", "{isFront:true,rect:{x:0,y:0,w:10,h:10}}");
        assertEquals(1, container.getChildCount());
        assertEquals(true, js("switchCamera", "{isFront:false}").get("status"));
        js("closeCamera", "{}");
        js("setMicMute", "{isMute:true}");
        assertEquals(true, js("setHandsFree", "{isHandsFree:true}").get("status"));
        // Bob sees alice's video start and stop with openCamera and closeCamera, then her audio
        // stop with the mute.
        assertEquals(Arrays.asList("video alice true", "video alice false", "audio alice false"),
                bobSaw.subList(bobSaw.size() - 3, bobSaw.size()));
    }

    @Test
    public void destroyEndsTheCallAndStopsListening() throws Exception {
        inCallWithBob();
        js("destroy", "{}");
        // destroy leaves the room, as bob's room reports.
        assertEquals("leave alice", last(bobSaw));
        bobCallsAlice();
        // After destroy the engine no longer hears invitations, so no onInvited arrives.
        assertEquals(0, count("onInvited", null));
    }
}
