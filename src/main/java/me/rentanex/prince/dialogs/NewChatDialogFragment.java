/*
 * Shows a full-screen match dialog for another user and, when the start button is tapped, opens
 * the chat with that user. newInstance packs the user, the chat id and the wish into the fragment
 * arguments. onCreateDialog reads them back, fills the card through the inherited initPhoto and
 * initNameAge helpers, and wires the button. The button logs an analytics event, asks the request
 * manager for the current user's chats, and starts ChatActivity with the chat whose id equals the
 * stored chat id. The screen itself is logged to analytics each time the fragment resumes.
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
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.chat.ChatActivity;

public class NewChatDialogFragment extends BaseMatchScreenDialogFragment {

    // Constants
    public static final String ARG_USER = "User";
    /**
     * Key under which newInstance stores the Wish; the button handler reads its id back for the
     * tap event.
     */
    public static final String ARG_WISH_RESULT = "wishResult";
    /**
     * Card height used only for vertical placement: integer half of it (230) is passed to U.dpToPx
     * and subtracted from half the screen height.
     */
    public static final int HEIGHT_OF_CARD = 460;

    /**
     * Build the fragment through this factory: onCreateDialog reads the user, the wish and the
     * chat id from the arguments set here, so a fragment created without them fails when its
     * dialog is built.
     */
    public static NewChatDialogFragment newInstance(User user, String chatId, Wish wish) {

        NewChatDialogFragment f = new NewChatDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putString(ARG_CHAT_ID, chatId);
        args.putSerializable(ARG_WISH_RESULT, wish);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the dialog logs the screen again.
        Analytics.getInstance().trackScreen(getActivity(), "MATCH-AL");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.AppTheme);

        final View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_new_chat, null);
        adb.setView(dialogView);

        final AlertDialog dialog = adb.create();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#cc323232")));

        // init view
        TextView tvCheckYou = (TextView) dialogView.findViewById(R.id.tvCheckYou);
        TextView tv4Hours = (TextView) dialogView.findViewById(R.id.tv4Hours);

        View lCard = dialogView.findViewById(R.id.lCard);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lCard.getLayoutParams();
        // The margin is half the real screen height minus the value returned for 230; for example,
        // a height of 1920 and a returned 690 give 960 - 690 = 270.
        params.topMargin = U.getScreenRealSize(getActivity().getWindowManager()
                .getDefaultDisplay()).getHeight() / 2 - U.dpToPx(HEIGHT_OF_CARD / 2);
        lCard.setLayoutParams(params);

        // get user and wish from arguments
        final User user = (User) getArguments().getSerializable(ARG_USER);
        final Wish wishResult = (Wish) getArguments().getSerializable(ARG_WISH_RESULT);

        // init avatar and name
        initPhoto(dialogView, user);
        initNameAge(dialogView, user);

        // The prompt is picked by the shown user's gender: male users get check_you_male, everyone
        // else check_you_female.
        tvCheckYou.setText(user.isMale() ? R.string.check_you_male : R.string.check_you_female);
        tvCheckYou.setTypeface(PrinceApplication.getRegularTypeface());

        tv4Hours.setTypeface(PrinceApplication.getRegularTypeface());

        // init button
        final Button btnStartChat = (Button) dialogView.findViewById(R.id.btnStartChat);
        btnStartChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current user's id is loaded from the "User" entry in DataManager at tap
                // time, not when the dialog is built.
                String currentUserId = DataManager.getInstance().load("User", User.class).getId();
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("who", currentUserId);
                properties.put("wish", wishResult.getId());
                properties.put("with_whom", user.getId());

                Analytics.getInstance().trackEvent(getActivity(), "MATCH-AL_OPEN_CHAT_TAP", properties);

                ((PrinceApplication) getActivity().getApplication()).getRequestManager((BaseActivity) getActivity())
                        .getChats(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(),
                                new PrinceCallback<ListResult<Chat>>() {

                                    // This override dismisses the dialog on both success and
                                    // error, then hands on to the base callback.
                                    @Override
                                    public void afterResult(boolean withError) {
                                        dismiss();
                                        super.afterResult(withError);
                                    }

                                    @Override
                                    public void onSuccess(ListResult<Chat> result, int statusCode) {

                                        // A null or empty list returns here without opening any
                                        // chat.
                                        if(result == null || result.size() == 0){
                                            return;
                                        }

                                        // The target id comes from the arguments; the loop
                                        // compares it with equals against each chat's id, and
                                        // break keeps the first match.
                                        String paramChatId = getArguments().getString(ARG_CHAT_ID);
                                        Chat newChat = null;
                                        for (Chat chat : result) {
                                            // Only the chat whose id matches the chat id argument
                                            // is opened; with no match, no activity starts.
                                            if(chat.getId().equals(paramChatId)){
                                                newChat = chat;
                                                break;
                                            }
                                        }

                                        if (newChat == null) return;

                                        // The matched Chat is passed to ChatActivity through
                                        // IntentMaster, and only then is the dialog dismissed.
                                        IntentMaster.startActivity(getActivity(), ChatActivity.class, newChat);
                                        dismiss();
                                    }
                                });

            }
        });

        dialog.show();

        return dialog;
    }


}
