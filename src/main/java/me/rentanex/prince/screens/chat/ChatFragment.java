/*
 * Chat screen body: loads a chat's messages into a list, sends new ones, and appends messages that
 * arrive by broadcast. The chat always comes from the host activity's intent extra. While resumed
 * it stores the chat id in DataManager under KEY_CURRENT_CHAT_ID and listens for
 * BROADCAST_ACTION_MESSAGE, and onPause undoes both, so they stay paired. Each successful refresh
 * replaces the adapter with a new one, and both the broadcast and the send path add to whichever
 * adapter is current. Server errors for closed or expired chats end in an alert that leaves the
 * screen.
 */
package me.rentanex.prince.screens.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.Get;
import com.google.gson.JsonSyntaxException;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.results.ServerError;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.profile.another.ProfileActivity;
import me.rentanex.prince.services.ChatService;
import me.rentanex.prince.services.UserService;

public class ChatFragment extends BaseFragment {

    /**
     * Action of the broadcasts that carry a new message as an IntentMaster extra; the receiver is
     * registered for it only between onResume and onPause.
     */
    public static final String BROADCAST_ACTION_MESSAGE = "me.rentanex.prince.screens.base.MessageBroadcast";
    /**
     * DataManager key holding the open chat's id; saved in onViewCreated and onResume, removed in
     * onPause.
     */
    public static final String KEY_CURRENT_CHAT_ID = "currentChatId";

    /**
     * Both services are set by the inject call in onCreate, so they are null before that.
     */
    @Inject
    ChatService mChatService;
    @Inject
    UserService mUserService;

    private BroadcastReceiver mNewMessageReceiver;
    /**
     * Null until the first message load succeeds; replaced on each later successful load.
     */
    private RecyclerAdapter mAdapter;

    private RecyclerView vRecycler;
    private Button btnSend;
    private EditText etMessage;
    private SwipeRefreshLayout lSwipeRefresh;


    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getActivity().getApplication()).getServicesComponent().inject(this);

        // Lets this fragment add the chat menu in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        // Built once here and reused for every register and unregister pair in onResume and
        // onPause.
        mNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final Message message = (Message) IntentMaster.getExtra(intent);

                // Before the first load there is no list yet; that load brings the message.
                if (mAdapter != null) {
                    mAdapter.add(message);
                }
            }
        };
    }

    @Override
    public void onPause() {
        // Cleared on pause so the stored id names a chat only while this screen is in front.
        DataManager.getInstance().remove(KEY_CURRENT_CHAT_ID);

        getActivity().unregisterReceiver(mNewMessageReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Saved again on each resume because onPause removed it.
        final Chat chat = (Chat) IntentMaster.getExtra(getActivity());
        DataManager.getInstance().save(KEY_CURRENT_CHAT_ID, chat.getId());

        // Registered here and unregistered in onPause, so broadcast messages are appended only
        // while resumed.
        getActivity().registerReceiver(mNewMessageReceiver, new IntentFilter(BROADCAST_ACTION_MESSAGE));

        Analytics.getInstance().trackScreen(getActivity(), "CHAT");

        // Reloads each time the screen returns to the front, picking up messages that came while
        // paused.
        refresh();
    }

    private void refresh() {
        final Chat chat = (Chat) IntentMaster.getExtra(getActivity());

        // The spinner is turned off again in afterResult below.
        lSwipeRefresh.setRefreshing(true);

        mChatService.getMessages(chat.getId(), new PrinceCallback<ListResult<Message>>() {
            @Override
            public void onSuccess(ListResult<Message> result, int statusCode) {
                // A new adapter replaces any earlier one, so the list holds just the freshly
                // loaded messages, with the same spacer layout used as header and footer.
                mAdapter = new RecyclerAdapter(ChatFragment.this.getActivity(), result, chat,
                        ChatFragment.this.getResources());

                mAdapter.setHeaderResId(R.layout.header_footer_space);
                mAdapter.setFooterResId(R.layout.header_footer_space);

                vRecycler.setAdapter(mAdapter);
            }

            @Override
            public void onHttpError(int code, String message, String body) {
                // Stays null when the body cannot be parsed; the syntax error is only printed.
                BaseResult baseResult = null;
                try {
                    baseResult = DataManager.getInstance().getGson()
                            .fromJson(body, BaseResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // No body, one that is not JSON, or one without an error gets the default handling.
                final String errorCode = baseResult == null || baseResult.getError() == null
                        ? null : baseResult.getError().getCode();

                // The constant comes first so a null code falls through to the default handling
                // instead of failing.
                if ("CHATISCLOSEDERROR".equals(errorCode)) {

                    showChatError(baseResult.getError(), R.string.chat_is_closed);

                } else if ("CHATISEXPIREDERROR".equals(errorCode)) {

                    showChatError(baseResult.getError(), R.string.chat_is_expired);
                } else {
                    // Any other error goes to the callback's default handling.
                    super.onHttpError(code, message, body);
                }
            }

            @Override
            public void afterResult(boolean withError) {
                lSwipeRefresh.setRefreshing(false);

                super.afterResult(withError);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Chat chat = (Chat) IntentMaster.getExtra(getActivity());
        // Saved here too, so the id is present from view creation, before onResume runs.
        DataManager.getInstance().save(KEY_CURRENT_CHAT_ID, chat.getId());

        // The toolbar shows the name of the chat's user.
        getBaseActivity().getToolbar().setTitle(chat.getUser().getName());

        lSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.lSwipeRefresh);
        lSwipeRefresh.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);

        // Pulling to refresh only hides the spinner again; it does not reload messages.
        lSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                lSwipeRefresh.setRefreshing(false);
            }
        });

        vRecycler = (RecyclerView) view.findViewById(R.id.vRecycler);

        vRecycler.setHasFixedSize(false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps the list anchored to the bottom, where the newest messages
        // are added.
        layoutManager.setStackFromEnd(true);
        vRecycler.setLayoutManager(layoutManager);

        btnSend = (Button) view.findViewById(R.id.btnSend);

        etMessage = (EditText) view.findViewById(R.id.etMessage);
        etMessage.setTypeface(PrinceApplication.getRegularTypeface());
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sending is enabled whenever the field has any text; whitespace-only text still
                // enables it and is dealt with on click.
                btnSend.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> properties = new HashMap<>();
                // The tap is tracked before the text is checked, so taps that send nothing are
                // counted too.
                properties.put("who", mUserService.getCurrentUser().getId());
                Analytics.getInstance().trackEvent(getActivity(), "CHAT_SENDMESSAGE_TAP", properties);

                String text = Get.string(etMessage);
                if (text.length() > 0) {
                    // Runs of line breaks, tabs and spaces become single spaces and the ends are
                    // trimmed. Example: two spaces, "hi", CR LF, a tab, "there", two spaces; the
                    // CR LF becomes a space, then the tab, the space runs shrink to one, and
                    // trimming leaves "hi there".
                    text = text
                            .replaceAll("[\\n\\r]+", " ")
                            .replaceAll("[\\n]+", " ")
                            .replaceAll("[\\r]+", " ")
                            .replaceAll("[\\t]+", " ")
                            .replaceAll("[ ]+", " ")
                            .trim();

                    // Input of only whitespace ends up empty: the field is cleared and sending is
                    // disabled with no request made.
                    if (text.length() == 0) {
                        etMessage.setText("");
                        btnSend.setEnabled(false);

                    } else {
                        // The field is cleared before the request, so the text is not kept if
                        // sending fails.
                        etMessage.setText("");

                        // The message itself is private and stays out of the logs.
                        final String parts = "parts: [" + Utils.getPart("chatId", chat.getId()) + "]";
                        Log.i("retrofit", parts);
                        Crashlytics.log(Log.INFO, "RequestManager", parts);

                        // Cleared in the post callback's afterResult.
                        lSwipeRefresh.setRefreshing(true);

                        mChatService.postMessage(chat.getId(), text, new PrinceCallback<Message>() {
                            @Override
                            public void onSuccess(Message result, int statusCode) {
                                ((RecyclerAdapter) vRecycler.getAdapter()).add(result);

                                // Scrolls to the last adapter position so the message just added
                                // is in view.
                                vRecycler.scrollToPosition(vRecycler.getAdapter().getItemCount() - 1);
                            }

                            @Override
                            public void afterResult(boolean withError) {
                                lSwipeRefresh.setRefreshing(false);

                                super.afterResult(withError);
                            }
                        });
                    }
                }
            }
        });

        // First load for this view; onResume also calls refresh for the same chat.
        refresh();
    }

    /**
     * Reports the server error's code and message to analytics, then shows the given text in an
     * alert whose button runs the activity's back handling to leave the chat.
     */
    private void showChatError(final ServerError error, @StringRes int stringResId) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("code", error.getCode());
        properties.put("message", error.getMessage());
        Analytics.getInstance().trackError(getActivity(), "ErrorFromServer", properties);

        AlertManager.manager(getBaseActivity())
                .showAlert(getString(stringResId),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBaseActivity().fireOnBackPressed();
                            }
                        }
                );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates the chat menu whose items onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Chat chat = (Chat) IntentMaster.getExtra(getActivity());

        switch (item.getItemId()) {
            case R.id.action_close_chat: {
                Analytics.getInstance().trackEvent(getActivity(), "CHAT_CLOSE_TAP");

                // Leaves only after the user confirms, and closes the screen only when the leave
                // call succeeds.
                AlertManager.manager(getActivity()).showAlertYesNo(
                        R.string.are_you_sure_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mChatService.leave(chat.getId(), new PrinceCallback<BaseResult>() {
                                    @Override
                                    public void onSuccess(BaseResult result, int statusCode) {
                                        getBaseActivity().fireOnBackPressed();
                                    }
                                });
                            }
                        }
                );
                break;
            }

            case R.id.action_profile: {
                Map<String, String> properties = new HashMap<>();
                properties.put("profile", chat.getUser().getId());
                Analytics.getInstance().trackEvent(getActivity(), "CHAT_SHOW_PROFILE_TAP", properties);

                // On success opens the profile with the chat's user and the wish text, or null
                // when the result has no wish.
                mUserService.getUserInfo(new PrinceCallback<UserAndWishResult>() {
                    @Override
                    public void onSuccess(UserAndWishResult result, int statusCode) {
                        IntentMaster.startActivity(
                                ChatFragment.this.getActivity(), ProfileActivity.class,
                                chat.getUser(), (result.getWish() == null ? null : result.getWish().getText())
                        );
                    }
                });
                break;
            }

            default:
                // Unknown items go to the default handling; the two handled ones return true
                // below.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }
}
