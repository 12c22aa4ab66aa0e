/*
 * Only holds the callback through which the app loader hands over its finished list.
 */
package com.peldevo.clear.pro.best.chat;

import com.peldevo.clear.pro.best.bean.ChatAppBean;

import java.util.LinkedList;

public class ChatAppLoadCallbacks {

    /**
     * Receives the installed apps once they are loaded.
     */
    public interface LoadCallback {
        void onLoaded(LinkedList<ChatAppBean> localChatApps);
    }
}
