/*
 * Holds one chat as parsed from JSON, presumably by Gson: fields marked @SerializedName read
 * snake_case keys, and the others match by field name. Extending BaseResult lets the same object
 * carry a ServerError, and isSuccess() is true only when that error is null.
 */
package me.rentanex.prince.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.rentanex.prince.model.results.base.BaseResult;

public class Chat extends BaseResult implements Serializable {
    private String id;
    private User user;
    @SerializedName("wish_id")
    private String wishId;
    /**
     * Creation time is kept as the raw string from the payload, with no parsing or validation
     * here.
     */
    private String created;
    @SerializedName("active_till")
    private String activeTill;
    @SerializedName("last_message")
    private Message lastMessage;
    @SerializedName("have_unread")
    private boolean haveUnread;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getWishId() {
        return wishId;
    }

    public void setWishId(String wishId) {
        this.wishId = wishId;
    }

    public String getActiveTill() {
        return activeTill;
    }

    public void setActiveTill(String activeTill) {
        this.activeTill = activeTill;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isHaveUnread() {
        return haveUnread;
    }

    public void setHaveUnread(boolean haveUnread) {
        this.haveUnread = haveUnread;
    }
}
