/*
 * A wish with its text and owner, extending BaseResult.
 */
package me.rentanex.prince.model;

import java.io.Serializable;

import me.rentanex.prince.model.results.base.BaseResult;

public class Wish extends BaseResult implements Serializable {
    private String id;
    private String text;
    private User user;

    /**
     * Copies id, text and user; a null source gives an empty wish.
     */
    public Wish(Wish wish) {
        // The copy is shallow: the new wish points to the same User object, so a change to that
        // user shows in both wishes.
        if (wish != null) {
            id = wish.id;
            text = wish.text;
            user = wish.user;
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
