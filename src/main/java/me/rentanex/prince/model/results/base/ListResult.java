package me.rentanex.prince.model.results.base;

import com.belmemex.requestmanager.Result;

import java.io.Serializable;
import java.util.ArrayList;

import me.rentanex.prince.model.results.ServerError;

/**
 * An ArrayList that also carries an optional ServerError, so a list response follows the same
 * null-error success rule as BaseResult. An empty list with no error still reports success.
 */
public class ListResult<T> extends ArrayList<T> implements Result, me.rentanex.prince.model.Error, Serializable {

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
