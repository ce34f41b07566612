/*
 * Holds the premium-subscription state: whether it is a trial, when it expires, and whether the
 * user is subscribed. As a BaseResult it can carry a server error in place of data; MainActivity
 * stores a successful result under "SubscriptionInfo".
 */
package me.rentanex.prince.model.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.rentanex.prince.model.results.base.BaseResult;

public class PremiumInfo extends BaseResult implements Serializable {
    /**
     * The annotation maps this field to the is_trial key, while its accessors are isTrial() and
     * setTrial().
     */
    @SerializedName("is_trial")
    private boolean isTrial;
    /**
     * The expiry is kept as the raw string and is never parsed into a date here.
     */
    @SerializedName("expires_date")
    private String expiresDate;
    private boolean subscribed;

    public String getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(String expiresDate) {
        this.expiresDate = expiresDate;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
