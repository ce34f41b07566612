/*
 * A serializable chat message extending BaseResult. The constructor sets only the text; sender and
 * creation time stay null until their setters run or the object is deserialized.
 */
package me.rentanex.prince.model;

import java.io.Serializable;

import me.rentanex.prince.model.results.base.BaseResult;

/**
 * Chat message; from holds the sender's user id and created an ISO date-time.
 */
public class Message extends BaseResult implements Serializable {
    private String text;
    private String from;
    private String created;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
