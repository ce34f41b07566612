/*
 * Describes the server's endpoints as a Retrofit interface. Each method returns void and takes a
 * Callback last, so Retrofit runs the call asynchronously and delivers the parsed body or the
 * error to that callback. Paths carry resource ids, while values sent with posts travel as
 * multipart parts.
 */
package me.rentanex.prince.serverapi;

import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.model.results.AuthResult;
import me.rentanex.prince.model.results.UnreadResult;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.UserSettingsResult;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.model.results.base.ListResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The app's server, callback style. Every call carries the sign-in's token and user id; posts are
 * multipart, and a post without other parts sends BaseActivity.workaround.
 */
public interface RequestManager {
    /**
     * Header names for the sign-in's token and user id; the server reads them by these exact
     * names.
     */
    String TOKEN = "X-Auth-Token";
    String USER_ID = "X-User-Id";

    /**
     * The id in the path chooses the user; the result carries a user and a wish.
     */
    @GET("/users/{id}")
    void getUser(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                 @Path("id") String id, Callback<UserAndWishResult> callback);

    /**
     * Returns an AuthResult, not a plain result.
     */
    @Multipart
    @POST("/users/me/age")
    void postAge(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                 @Part("age") TypedString age, Callback<AuthResult> callback);

    /**
     * Every setting is sent as its own text part, including the coordinates and the push token.
     */
    @Multipart
    @POST("/users/me/settings")
    void postUserSettings(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                          @Part("version") TypedString version, @Part("platform") TypedString platform,
                          @Part("push_token") TypedString pushToken,
                          @Part("latitude") TypedString latitude, @Part("longitude") TypedString longitude,
                          @Part("timezone") TypedString timezone, @Part("locale") TypedString locale,
                          Callback<UserSettingsResult> callback);

    /**
     * Parsed straight into PremiumInfo, with no result wrapper.
     */
    @GET("/users/me/subscription")
    void getSubscriptionInfo(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                             Callback<PremiumInfo> callback);

    @GET("/users/me/unread")
    void getUnreadCount(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                        Callback<UnreadResult> callback);

    /**
     * The photo goes as a file part, with the mime type and content taken from the TypedFile.
     */
    @Multipart
    @POST("/photos")
    void postPhoto(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                   @Part("photo") TypedFile photo, Callback<User> callback);

    /**
     * The new order is sent as a single text part; the server answers with the updated User.
     */
    @Multipart
    @POST("/photos/order")
    void updatePhotos(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                      @Part("photos") TypedString photos, Callback<User> callback);

    /**
     * Takes no query, so which wishes come back is decided by the server.
     */
    @GET("/wishes")
    void getWishes(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                   Callback<ListResult<Wish>> callback);

    @GET("/wishes/{id}")
    void getWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                 @Path("id") String wishId, Callback<Wish> callback);

    /**
     * Creates one wish from the text and returns it.
     */
    @Multipart
    @POST("/wishes")
    void postWishes(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                    @Part("text") TypedString text, Callback<Wish> callback);

    @Multipart
    @POST("/wishes/{id}/delete")
    void deleteWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                    @Path("id") String wishId, @Part("workaround") TypedString workaround,
                    Callback<BaseResult> callback);

    /**
     * Same form as deleteWish: the wish id goes in the path, plus the workaround part.
     */
    @Multipart
    @POST("/wishes/{id}/perform")
    void performWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                     @Path("id") String wishId, @Part("workaround") TypedString workaround,
                     Callback<BaseResult> callback);

    @Multipart
    @POST("/wishes/{id}/report")
    void reportWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                    @Path("id") String wishId, @Part("workaround") TypedString workaround,
                    Callback<BaseResult> callback);

    /**
     * Each entry pairs a requesting user with the wish the request is for.
     */
    @GET("/requests")
    void getRequests(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                     Callback<ListResult<UserAndWishResult>> callback);

    /**
     * Two path ids: the wish and the user who asked for it. The result is the chat that was
     * started.
     */
    @Multipart
    @POST("/wishes/{id}/requests/{user}/chat")
    void startChat(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                   @Path("id") String wishId, @Path("user") String requestUserId,
                   @Part("workaround") TypedString workaround, Callback<Chat> callback);

    /**
     * Takes the same two ids as startChat but returns only a BaseResult.
     */
    @Multipart
    @POST("/wishes/{id}/requests/{user}/refuse")
    void refuseWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                    @Path("id") String wishId, @Path("user") String requestUserId,
                    @Part("workaround") TypedString workaround, Callback<BaseResult> callback);

    @GET("/chats")
    void getChats(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                  Callback<ListResult<Chat>> callback);

    /**
     * The chat id in the path selects whose messages are listed.
     */
    @GET("/chats/{id}/messages")
    void getMessages(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                     @Path("id") String chatId, Callback<ListResult<Message>> callback);

    /**
     * Returns the stored Message, which callers can add to the list in place of a local copy.
     */
    @Multipart
    @POST("/chats/{id}/messages")
    void postMessage(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                     @Path("id") String chatId, @Part("text") TypedString text,
                     Callback<Message> callback);

    /**
     * Another id-only post, so it also needs the workaround part.
     */
    @Multipart
    @POST("/chats/{id}/leave")
    void leaveChat(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                   @Path("id") String chatId, @Part("workaround") TypedString workaround,
                   Callback<BaseResult> callback);
}
