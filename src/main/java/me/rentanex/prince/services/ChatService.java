/*
 * Wraps the chat calls of the callback-style RequestManager for the signed-in user. Each method
 * reads the auth token and user id from BaseActivity at call time and passes them, with its own
 * arguments, to the matching RequestManager call, which answers through the given callback. It
 * keeps no state beyond the request manager.
 */
package me.rentanex.prince.services;

import com.belmemex.requestmanager.retrofit.RetrofitCallback;

import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.serverapi.RequestManager;

import retrofit.mime.TypedString;

/**
 * The signed-in user's chats and their messages.
 */
public class ChatService {
    private final RequestManager mRequestManager;

    public ChatService(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    public void getChats(RetrofitCallback<ListResult<Chat>> callback) {
        mRequestManager.getChats(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), callback);
    }

    public void getMessages(String chatId, RetrofitCallback<ListResult<Message>> callback) {
        mRequestManager.getMessages(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), chatId, callback);
    }

    /**
     * The text is wrapped in a TypedString, the text/plain body Retrofit sends unchanged.
     */
    public void postMessage(String chatId, String text, RetrofitCallback<Message> callback) {
        mRequestManager.postMessage(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), chatId,
                new TypedString(text), callback);
    }

    public void leave(String chatId, RetrofitCallback<BaseResult> callback) {
        mRequestManager.leaveChat(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), chatId,
                BaseActivity.workaround, callback);
    }
}
