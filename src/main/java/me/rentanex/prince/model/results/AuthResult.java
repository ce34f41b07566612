package me.rentanex.prince.model.results;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.rentanex.prince.model.User;
import me.rentanex.prince.model.results.base.BaseResult;

/**
 * Sign-in answer: the token and user id that every later call carries, and the user.
 */
public class AuthResult extends BaseResult implements Serializable {
    private String token;
    /**
     * Gson reads the JSON key "user_id" into this field. Renaming the field keeps the key, but
     * changing the annotation breaks parsing.
     */
    @SerializedName("user_id")
    private String userId;
    /**
     * A primitive field, so an answer without new_user reads as false.
     */
    @SerializedName("new_user")
    private boolean newUser;
    private User user;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public User getUser() {
        return user;
    }
}
