package me.rentanex.prince.model.results;

import java.io.Serializable;

/**
 * Error object of a server answer: {"error": {"code": "...", "message": "..."}}.
 */
public class ServerError implements Serializable {
    /**
     * Either one is null when the answer leaves it out.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
