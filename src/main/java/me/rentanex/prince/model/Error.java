/*
 * Exposes the ServerError carried by a result; BaseResult and ListResult implement it.
 */
package me.rentanex.prince.model;

import me.rentanex.prince.model.results.ServerError;

public interface Error {
    ServerError getError();
}
