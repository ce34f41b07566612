/*
 * Wraps the calls for other users' wishes, using both request managers. Listing and performing go
 * through callback-style RequestManager, while hiding and fetching a single wish return
 * Observables from RxRequestManager that deliver on the Android main thread. Each call reads the
 * token and user id from BaseActivity when it is made, so it sends whatever authorization is
 * current.
 */
package me.rentanex.prince.services;

import com.belmemex.requestmanager.retrofit.RetrofitCallback;

import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Other users' wishes: the nearest ones, hiding and performing them. Observables answer on the
 * main thread.
 */
public class WishService {
    private final RequestManager mRequestManager;
    private final RxRequestManager mRxRequestManager;

    public WishService(RequestManager requestManager, RxRequestManager rxRequestManager) {
        mRequestManager = requestManager;
        mRxRequestManager = rxRequestManager;
    }

    public void getWishes(RetrofitCallback<ListResult<Wish>> callback) {
        mRequestManager.getWishes(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), callback);
    }

    public Observable<BaseResult> hideWish(String wishId) {
        // Nothing is stored here; the Observable only relays the server's result to main-thread
        // subscribers.
        return mRxRequestManager.hideWish(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), wishId,
                BaseActivity.workaround)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void performWish(String wishId, RetrofitCallback<BaseResult> callback) {
        mRequestManager.performWish(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), wishId,
                BaseActivity.workaround, callback);
    }

    public Observable<Wish> getWish(String wishId) {
        return mRxRequestManager.getWish(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), wishId)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
