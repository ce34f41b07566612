/*
 * Shows a full-screen dialog for a wish request from another user, with three choices: start a
 * chat, refuse, or decide later. newInstance stores the user, the chat id and the wish id in the
 * arguments. onCreateDialog reads the user from the arguments and the wish id from the "Wish"
 * entry in DataManager, then fills the card through the inherited helpers. Start asks the request
 * manager to create a chat for that wish and user and opens ChatActivity with the returned chat.
 * Refuse sends a refusal and dismisses on success, and later only dismisses. Each of the three
 * taps is logged to analytics.
 */
package me.rentanex.prince.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.utils.U;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.chat.ChatActivity;

public class NewRequestDialogFragment extends BaseMatchScreenDialogFragment {

    // Constants
    public static final String ARG_WISH_ID = "wishId";
    /**
     * Card height for vertical placement; half of it (281, by integer division) is passed to
     * U.dpToPx.
     */
    public static final int HEIGHT_OF_CARD = 562;

    /**
     * Factory that stores its inputs as arguments; onCreateDialog needs the user set here and
     * fails if the arguments are missing.
     */
    public static NewRequestDialogFragment newInstance(User user, String chatId, String wishId) {

        NewRequestDialogFragment f = new NewRequestDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putString(ARG_CHAT_ID, chatId);
        args.putString(ARG_WISH_ID, wishId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so returning to the dialog records the screen again.
        Analytics.getInstance().trackScreen(getActivity(), "REQUEST-AL");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.AppTheme);

        final View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_new_request, null);
        adb.setView(dialogView);

        final AlertDialog dialog = adb.create();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#cc323232")));

        // init view
        TextView tvWantDesc = (TextView) dialogView.findViewById(R.id.tvWantDesc);
        Button btnRefuse = (Button) dialogView.findViewById(R.id.btnRefuse);
        Button btnLater = (Button) dialogView.findViewById(R.id.btnLater);

        View lCard = dialogView.findViewById(R.id.lCard);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lCard.getLayoutParams();
        // Same placement as the chat dialog: with a screen height of 1920 and 843 returned for
        // 281, the margin is 960 - 843 = 117. If the returned value exceeds half the height, the
        // margin goes negative.
        params.topMargin = U.getScreenRealSize(getActivity().getWindowManager()
                .getDefaultDisplay()).getHeight() / 2 - U.dpToPx(HEIGHT_OF_CARD / 2);
        lCard.setLayoutParams(params);

        // get user from arguments and wish from stored data
        final User user = (User) getArguments().getSerializable(ARG_USER);
        // Read once when the dialog is built, from the Wish last saved under "Wish". Both the
        // start and the refuse handlers reuse this one id.
        final String wishId = DataManager.getInstance().load("Wish", Wish.class).getId();

        // init avatar and name
        initPhoto(dialogView, user);
        initNameAge(dialogView, user);

        // Chosen by the shown user's gender: male users get want_make_your_wish_female2, everyone
        // else want_make_your_wish_male2.
        tvWantDesc.setText(user.isMale() ? R.string.want_make_your_wish_female2
                : R.string.want_make_your_wish_male2);
        tvWantDesc.setTypeface(PrinceApplication.getRegularTypeface());

        // init buttons
        final Button btnStartChat = (Button) dialogView.findViewById(R.id.btnStartChat);
        btnStartChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String currentUserId = DataManager.getInstance().load("User", User.class).getId();
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("who", currentUserId);
                properties.put("wish", wishId);
                properties.put("with_whom", user.getId());

                Analytics.getInstance().trackEvent(getActivity(), "REQUEST-AL_CREATE_CHAT_TAP", properties);

                ((PrinceApplication) getActivity().getApplication()).getRequestManager().startChat(getAuthToken(),
                        getAuthUserId(), wishId, user.getId(), BaseActivity.workaround,
                        new PrinceCallback<Chat>() {

                            // Dismisses on both success and error before the base handling runs.
                            @Override
                            public void afterResult(boolean withError) {
                                dismiss();
                                super.afterResult(withError);
                            }

                            @Override
                            public void onSuccess(Chat result, int statusCode) {

                                // startChat returns the Chat itself, so it goes straight to
                                // ChatActivity with no list lookup.
                                IntentMaster.startActivity(getActivity(), ChatActivity.class, result);
                                dismiss();
                            }
                        });

            }
        });

        btnRefuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Analytics.getInstance().trackEvent(getActivity(), "REQUEST-AL_DENY_REQUEST");

                ((PrinceApplication) getActivity().getApplication()).getRequestManager()
                        .refuseWish(getAuthToken(), getAuthUserId(), wishId, user.getId(),
                                BaseActivity.workaround, new PrinceCallback<BaseResult>() {

                                    // Dismissal happens only in onSuccess here, because this
                                    // callback does not override afterResult.
                                    @Override
                                    public void onSuccess(BaseResult baseResult, int statusCode) {

                                        dismiss();
                                    }
                                });
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Later makes no request-manager call; it only logs the tap and closes the dialog.
                Analytics.getInstance().trackEvent(getActivity(), "REQUEST-AL_LATE");

                dismiss();
            }
        });

        dialog.show();

        return dialog;
    }


}
