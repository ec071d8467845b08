/*
 * Holds one ChatPowerSwitch in the field chatAuthView, which stays null until setChatAuthView is
 * called.
 */
package com.app.entity.response;

import com.app.entity.model.ChatPowerSwitch;

public class ChatPowerResponse {

    private ChatPowerSwitch chatAuthView;

    public ChatPowerSwitch getChatAuthView() {
        return chatAuthView;
    }

    public void setChatAuthView(ChatPowerSwitch chatAuthView) {
        this.chatAuthView = chatAuthView;
    }

}
