/*
 * Base for single-object responses, shared with the Error contract. A response counts as
 * successful exactly when no ServerError has been set, whatever its other fields hold.
 */
package me.rentanex.prince.model.results.base;

import com.belmemex.requestmanager.Result;

import java.io.Serializable;

import me.rentanex.prince.model.results.ServerError;

public class BaseResult implements Result, me.rentanex.prince.model.Error, Serializable {

    private ServerError error;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public ServerError getError() {
        return error;
    }

    public void setError(ServerError error) {
        this.error = error;
    }
}
