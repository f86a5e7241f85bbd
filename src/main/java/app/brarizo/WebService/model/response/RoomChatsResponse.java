/*
 * Gson target for a chat room list: the JSON key "chat_rooms" maps onto chatRooms and "paging"
 * onto paging, while the status is read through RootResponse.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Chat.ChatRoom;
import app.brarizo.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomChatsResponse extends RootResponse {

    @SerializedName("chat_rooms")
    private List<ChatRoom> chatRooms;

    @SerializedName("paging")
    private Paging paging;

    public List<ChatRoom> getChatRooms() {
        return chatRooms;
    }

    public Paging getPaging() {
        return paging;
    }
}
