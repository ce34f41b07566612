/*
 * Base dialog fragment that restores and saves its fields through Icepick, tracks whether it is
 * paused, and passes activity operations (result, finish, progress and auth data) on to the
 * hosting BaseActivity. Most of these calls are wrapped in BaseActivity.tryThis. The inner
 * PrinceCallback ties request callbacks to this fragment: it hides the activity's progress after a
 * result, routes HTTP errors to the activity, and reports cancellation when either the activity or
 * this dialog asks for it.
 */
package me.rentanex.prince.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import com.belmemex.requestmanager.Result;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;

import icepick.Icepick;

import me.rentanex.prince.screens.base.BaseActivity;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * True after onPause and false after onResume; PrinceCallback.needCancel reads it, so
     * callbacks report cancellation while the dialog is not resumed.
     */
    public boolean mNeedCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mNeedCancel = false;
    }

    @Override
    public void onPause() {
        mNeedCancel = true;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    protected BaseActivity getBaseActivity() {
        // Casts without a check, so the fragment must be hosted by a BaseActivity; it returns null
        // once the fragment is detached.
        return (BaseActivity) getActivity();
    }

    protected void setResult(int result) {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getActivity().setResult(result);
            }
        });
    }

    protected View findViewById(int resId) {
        View view = null;
        try {
            // getView() is null before the view is created or after it is destroyed; the resulting
            // NullPointerException is caught and null is returned.
            view = getView().findViewById(resId);
        } catch (NullPointerException | WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
        return view;
    }

    protected void finish() {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }

    protected void setResult(final int result, final Intent data) {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getActivity().setResult(result, data);
            }
        });
    }

    protected void showProgress() {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().showProgress();
            }
        });
    }

    protected void hideProgress() {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().hideProgress();
            }
        });
    }

    protected String getAuthUserId() {
        // Returns null when not authorized, without reading the stored id.
        return isAuthorized() ? BaseActivity.getAuthUserId() : null;
    }

    protected boolean isAuthorized() {
        return BaseActivity.isAuthorized();
    }

    protected String getAuthToken() {
        return BaseActivity.getAuthToken();
    }

    /**
     * As an inner class it must be created from an instance of this fragment, because it reads
     * that fragment's mNeedCancel and getActivity().
     */
    public abstract class PrinceCallback<T extends Result> extends RetrofitCallback<T> {

        @Override
        public void afterResult(boolean withError) {
            BaseActivity.tryThis(new Runnable() {
                @Override
                public void run() {
                    // Subclasses can override needHideProgress to leave the progress showing; the
                    // activity check skips the call once the fragment is detached.
                    if (needHideProgress()) {
                        if (getActivity() != null) {
                            getBaseActivity().hideProgress();
                        }
                    }
                }
            });
        }

        @Override
        public void onHttpError(final int code, final String reason, final String body) {
            BaseActivity.tryThis(new Runnable() {
                @Override
                public void run() {
                    getBaseActivity().onHttpError(code, reason, body);
                }
            });
        }

        protected boolean needHideProgress() {
            return true;
        }

        @Override
        public boolean needCancel() {
            try {
                // Cancels if the activity wants to cancel or this dialog is paused. If the
                // activity is gone, the NullPointerException is caught and only the fragment's
                // flag decides.
                return getBaseActivity().needCancel() || mNeedCancel;
            } catch (NullPointerException | WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
                return mNeedCancel;
            }
        }
    }
}
