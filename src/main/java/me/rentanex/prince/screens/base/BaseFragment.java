/*
 * Base fragment that forwards activity-level actions (results, finishing, back, progress, fragment
 * swaps, top-bar buttons) to its host BaseActivity, each one wrapped in BaseActivity.tryThis.
 * Fields marked for Icepick are restored in onCreate and saved in onSaveInstanceState. mNeedCancel
 * records whether the fragment is paused. The inner PrinceCallback combines that flag with the
 * activity's own needCancel to decide whether to drop a network result, and it hides the shared
 * progress indicator after each request.
 */
package me.rentanex.prince.screens.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belmemex.lightutils.utils.U;
import com.belmemex.requestmanager.Result;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;

import icepick.Icepick;

import me.rentanex.prince.R;
import me.rentanex.prince.model.User;

public abstract class BaseFragment extends Fragment {
    /**
     * False by default and after each onResume, true from onPause onward;
     * PrinceCallback.needCancel reads it so results arriving while the fragment is paused are
     * cancelled.
     */
    public boolean mNeedCancel;

    protected abstract int getLayoutId();

    protected ViewGroup vContentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        // Null if the layout has no view with this id, in which case hideViews and showViews pass
        // null along.
        vContentContainer = (ViewGroup) rootView.findViewById(R.id.vContentContainer);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation and holds what onSaveInstanceState stored after a
        // recreation.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Each fragment starts with the location, chat and side-nav buttons gone; subclasses call
        // showLocationAndChatButtons to bring back the first two only.
        goneTopButtons();
    }

    protected void goneTopButtons() {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().getBtnLocation().setVisibility(View.GONE);
                getBaseActivity().getBtnChat().setVisibility(View.GONE);
                getBaseActivity().getBtnSideNav().setVisibility(View.GONE);
            }
        });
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

    protected User getMyUser() {
        return getBaseActivity().getMyUser();
    }

    protected void showLocationAndChatButtons() {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().getBtnLocation().setVisibility(View.VISIBLE);
                getBaseActivity().getBtnChat().setVisibility(View.VISIBLE);
            }
        });
    }

    protected void hideViews() {
        U.hideView(vContentContainer);
    }

    protected void showViews() {
        U.showView(vContentContainer);
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException under a host that is not a BaseActivity, and returns null once
        // the fragment is detached.
        return (BaseActivity) getActivity();
    }

    protected void setResult(final int result) {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getActivity().setResult(result);
            }
        });
    }

    /**
     * Returns null instead of throwing when the view is not yet created or already destroyed,
     * since getView() is then null and the NullPointerException is caught.
     */
    protected View findViewById(int resId) {
        View view = null;

        try {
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

    protected void onBackPressed() {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getActivity().onBackPressed();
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

    public void replaceFragment(final Fragment fragment) {
        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                getBaseActivity().replaceFragment(fragment);
            }
        });
    }

    protected String getAuthUserId() {
        // Yields null for an unauthorized session rather than whatever id BaseActivity holds.
        return isAuthorized() ? BaseActivity.getAuthUserId() : null;
    }

    protected boolean isAuthorized() {
        return BaseActivity.isAuthorized();
    }

    protected String getAuthToken() {
        return BaseActivity.getAuthToken();
    }

    public void onSelected() {
    }

    /**
     * Inner rather than static, so each callback keeps its fragment and reads the fragment's
     * current mNeedCancel and activity.
     */
    public abstract class PrinceCallback<T extends Result> extends RetrofitCallback<T> {

        @Override
        public void afterResult(boolean withError) {
            BaseActivity.tryThis(new Runnable() {
                @Override
                public void run() {
                    // The getActivity() check skips hiding when the fragment was detached before
                    // the response arrived.
                    if (needHideProgress() && getActivity() != null) {
                        getBaseActivity().hideProgress();
                    }
                }
            });
        }

        @Override
        public void onHttpError(int code, String error, String errorDescription) {
            BaseActivity.tryThis(new Runnable() {
                @Override
                public void run() {
                    getBaseActivity().onHttpError(code, error, errorDescription);
                }
            });
        }

        @Override
        public boolean needCancel() {
            // Starts as true, so if the activity lookup throws, for example because
            // getBaseActivity() is null after detaching, the result is cancelled.
            boolean cancel = true;

            try {
                cancel = getBaseActivity().needCancel()
                        || mNeedCancel;

            } catch (NullPointerException | WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
            }

            return cancel;
        }

        /**
         * Subclasses return false to keep the progress indicator showing after a request ends.
         */
        protected boolean needHideProgress() {
            return true;
        }
    }
}
