/*
 * A result carrying one unread count, which stays 0 when not set.
 */
package me.rentanex.prince.model.results;

import java.io.Serializable;

import me.rentanex.prince.model.results.base.BaseResult;

public class UnreadResult extends BaseResult implements Serializable {
    private int unread;

    public int getUnread() {
        return unread;
    }
}
