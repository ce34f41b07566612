/*
 * The copy constructor takes the user, creation time, last message and wish id; id, activeTill,
 * haveUnread and error keep their defaults.
 */
package me.rentanex.prince.model;

import java.io.Serializable;

public class Request extends Chat implements Serializable {

    public Request(Request chat) {
        setUser(chat.getUser());
        setCreated(chat.getCreated());
        setLastMessage(chat.getLastMessage());
        setWishId(chat.getWishId());
    }

    public Request() {
    }
}
