/*
 * Declares, as a Retrofit interface, the server calls the services use in RxJava form: each method
 * maps to one HTTP path and returns an Observable of the parsed answer. Every call other than
 * login and settings carries the auth token and user id as headers named by RequestManager's
 * constants, which the services take from BaseActivity. Multipart methods send each field as a
 * text part.
 */
package me.rentanex.prince.serverapi;

import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.model.results.AuthResult;
import me.rentanex.prince.model.results.SettingsResult;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.base.BaseResult;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedString;

import rx.Observable;

import static me.rentanex.prince.serverapi.RequestManager.TOKEN;
import static me.rentanex.prince.serverapi.RequestManager.USER_ID;

/**
 * The same server as RequestManager, Observable style.
 */
public interface RxRequestManager {

    /**
     * Sends the social network's id and token; the answer carries the app's own token and user id
     * for the later calls.
     */
    @Multipart
    @POST("/login")
    Observable<AuthResult> login(@Part("network") TypedString network,
                                 @Part("social_id") TypedString socialId,
                                 @Part("social_token") TypedString socialToken);

    @GET("/settings")
    Observable<SettingsResult> getSettings();

    /**
     * The caller's id goes in the USER_ID header and the requested id in the path; UserService
     * passes its own id to both.
     */
    @GET("/users/{id}")
    Observable<UserAndWishResult> getUser(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                                          @Path("id") String id);

    @Multipart
    @POST("/users/me/subscription")
    Observable<PremiumInfo> updateSubscriptionInfo(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                                                   @Part("data") TypedString data,
                                                   @Part("signature") TypedString signature);

    @GET("/wishes/{id}")
    Observable<Wish> getWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                             @Path("id") String wishId);

    @Multipart
    @POST("/wishes/{id}/hide")
    Observable<BaseResult> hideWish(@Header(TOKEN) String token, @Header(USER_ID) String userId,
                                    @Path("id") String wishId, @Part("workaround") TypedString workaround);
}
