/*
 * Holds a chat room message reply: Gson reads the JSON object under "ChatRoomMessage" into the
 * public field, next to what RootResponse already carries.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Chat.ChatRoomMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatRoomMessageResponse extends RootResponse {

@SerializedName("ChatRoomMessage")
@Expose
public ChatRoomMessage chatRoomMessage;

    public ChatRoomMessage getChatRoomMessage() {
        return chatRoomMessage;
    }

    public void setChatRoomMessage(ChatRoomMessage chatRoomMessage) {
        this.chatRoomMessage = chatRoomMessage;
    }
}
