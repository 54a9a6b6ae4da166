// Stand-in for Sendbird's chat UIKit (not served by any registry; a chat service is not rebuilt
// here): it keeps the app id, the connected user and the user info, and answers its handlers.
package com.sendbird.uikit;

import android.content.Context;

public class SendBirdUIKit {

    public interface ConnectHandler {
        void onConnected(String userId, Exception e);
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(Exception e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    private static String appId;
    private static boolean connected;
    public static String nickname;
    public static String profileUrl;

    public static void init(String chatAppId, Context context) {
        appId = chatAppId;
    }

    /**
     * Calls the handler at once, with the app id as the user id and no network call, while
     * Sendbird's UIKit first connects to its chat service.
     */
    public static void connect(ConnectHandler handler) {
        connected = appId != null;
        handler.onConnected(connected ? appId : null, connected ? null : new IllegalStateException("not initialized"));
    }

    public static void updateUserInfo(String name, String url, UserInfoUpdateHandler handler) {
        if (connected) {
            nickname = name;
            profileUrl = url;
        }
        handler.onUpdated(connected ? null : new IllegalStateException("not connected"));
    }

    public static void disconnect(DisconnectHandler handler) {
        connected = false;
        if (handler != null) {
            handler.onDisconnected();
        }
    }
}
