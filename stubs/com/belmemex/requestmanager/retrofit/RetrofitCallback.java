// Replacement for the maker's requestmanager library (not served): a Retrofit 1.9 callback that
// drops results once needCancel() says so, sends error results and HTTP errors to onHttpError and
// always ends with afterResult.
package com.belmemex.requestmanager.retrofit;

import android.util.Log;

import com.belmemex.requestmanager.Result;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public abstract class RetrofitCallback<T extends Result> implements Callback<T> {

    private static final String TAG = "RetrofitCallback";

    public abstract void onSuccess(T result, int status);

    public void afterResult(boolean withError) {
    }

    public void onHttpError(int code, String reason, String body) {
        Log.d(TAG, "HTTP error " + code + " " + reason + ": " + body);
    }

    public boolean needCancel() {
        return false;
    }

    @Override
    public void success(T result, Response response) {
        if (needCancel()) {
            return;
        }

        final boolean withError = !result.isSuccess();
        if (withError) {
            // Retrofit has already consumed the body, so the error result itself is sent back as JSON.
            onHttpError(response.getStatus(), response.getReason(), new Gson().toJson(result));
        } else {
            onSuccess(result, response.getStatus());
        }
        afterResult(withError);
    }

    @Override
    public void failure(RetrofitError error) {
        if (needCancel()) {
            return;
        }

        final Response response = error.getResponse();
        final int status = response == null ? 0 : response.getStatus();
        final String reason = response == null || response.getReason() == null
                ? error.getMessage() : response.getReason();
        final String body = response == null ? null : readBody(response.getBody());

        onHttpError(status, reason, body);
        afterResult(true);
    }

    private static String readBody(TypedInput body) {
        if (body == null) {
            return null;
        }
        try {
            final InputStream in = body.in();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.d(TAG, "Cannot read the error body", e);
            return null;
        }
    }
}
