/*
 * A result pairing a user with a wish and a creation string; the class only reads these fields,
 * which stay null unless deserialization fills them.
 */
package me.rentanex.prince.model.results;

import java.io.Serializable;

import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.BaseResult;

public class UserAndWishResult extends BaseResult implements Serializable {
    private User user;
    private Wish wish;
    private String created;

    public User getUser() {
        return user;
    }

    public Wish getWish() {
        return wish;
    }

    public String getCreated() {
        return created;
    }
}
