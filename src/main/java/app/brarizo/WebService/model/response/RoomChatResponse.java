/*
 * Reply wrapper for a single chat room: Gson reads the JSON object under "ChatRoom" into the
 * public field, beside the RootResponse fields.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Chat.ChatRoom;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomChatResponse extends RootResponse {

@SerializedName("ChatRoom")
@Expose
public ChatRoom chatRoom;

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }
}
