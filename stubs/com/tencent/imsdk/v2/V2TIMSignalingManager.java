/* Stand-in for Tencent's IM SDK (V2TIMSignalingManager): invitations between
 * the users signed in to this process. Each V2TIMManager has its own (the SDK's is one per process). */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class V2TIMSignalingManager {

    private static final Map<String, Invitation> INVITATIONS = new HashMap<>();

    private final V2TIMManager mManager;
    private final List<V2TIMSignalingListener> mListeners = new ArrayList<>();

    private static class Invitation {
        String inviter;
        List<String> unanswered;
    }

    V2TIMSignalingManager(V2TIMManager manager) {
        mManager = manager;
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        mListeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        mListeners.remove(listener);
    }

    /**
     * onlineUserOnly and offlinePushInfo are ignored, so an invitee who is not signed in gets
     * nothing, even later; the real SDK can deliver the invitation as an offline push.
     */
    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                         int timeout, V2TIMCallback callback) {
        return inviteInGroup(null, Collections.singletonList(invitee), data, onlineUserOnly, timeout, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly,
                                int timeout, V2TIMCallback callback) {
        String inviter = mManager.getLoginUser();
        if (inviter == null) {
            V2TIMManager.answer(callback, 6014, "not logged in");
            return null;
        }
        String inviteID = UUID.randomUUID().toString();
        Invitation invitation = new Invitation();
        invitation.inviter = inviter;
        invitation.unanswered = new ArrayList<>(inviteeList);
        INVITATIONS.put(inviteID, invitation);
        for (String invitee : inviteeList) {
            deliver(invitee, l -> l.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data));
        }
        V2TIMManager.answer(callback, 0, null);
        if (timeout > 0) {
            V2TIMManager.post(timeout * 1000L, () -> {
                if (INVITATIONS.remove(inviteID) != null) {
                    List<String> left = invitation.unanswered;
                    deliver(inviter, l -> l.onInvitationTimeout(inviteID, left));
                    for (String invitee : left) {
                        deliver(invitee, l -> l.onInvitationTimeout(inviteID, left));
                    }
                }
            });
        }
        return inviteID;
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        Invitation invitation = INVITATIONS.remove(inviteID);
        if (invitation == null) {
            V2TIMManager.answer(callback, 8010, "invitation not found");
            return;
        }
        for (String invitee : invitation.unanswered) {
            deliver(invitee, l -> l.onInvitationCancelled(inviteID, invitation.inviter, data));
        }
        V2TIMManager.answer(callback, 0, null);
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, callback, (l, invitee) -> l.onInviteeAccepted(inviteID, invitee, data));
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, callback, (l, invitee) -> l.onInviteeRejected(inviteID, invitee, data));
    }

    private void answer(String inviteID, V2TIMCallback callback, BiConsumer<V2TIMSignalingListener, String> event) {
        String invitee = mManager.getLoginUser();
        Invitation invitation = INVITATIONS.get(inviteID);
        if (invitation == null || !invitation.unanswered.remove(invitee)) {
            V2TIMManager.answer(callback, 8010, "invitation not found");
            return;
        }
        if (invitation.unanswered.isEmpty()) {
            INVITATIONS.remove(inviteID);
        }
        deliver(invitation.inviter, l -> event.accept(l, invitee));
        V2TIMManager.answer(callback, 0, null);
    }

    private static void deliver(String userID, Consumer<V2TIMSignalingListener> event) {
        V2TIMManager user = V2TIMManager.ONLINE.get(userID);
        if (user != null) {
            V2TIMManager.post(0, () -> {
                for (V2TIMSignalingListener listener : new ArrayList<>(user.getSignalingManager().mListeners)) {
                    event.accept(listener);
                }
            });
        }
    }
}
