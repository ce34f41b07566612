/*
 * Lets the user type a wish, helped by suggestions from the cached settings, and posts it to the
 * server. A random suggestion is shown as the field's hint, or replaces the typed text when the
 * field is not empty. Tapping the empty field copies the hint in. A text watcher enables Done from
 * MIN_WISH_LENGTH characters, and onBtnDoneClick checks the length again after normalizing
 * whitespace. On success the user and the wish are saved to DataManager before the wish is
 * returned. An unapproved-user error opens the photo editor instead.
 */
package me.rentanex.prince.screens.profile.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.Get;
import com.belmemex.lightutils.utils.U;
import com.google.gson.JsonSyntaxException;
import com.wayd.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.ServerError;
import me.rentanex.prince.model.results.SettingsResult;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.services.SettingsService;

import retrofit.mime.TypedString;

/**
 * Screen for typing a new wish, with random server-supplied suggestions; it returns the created
 * wish with RESULT_NEW_WISH.
 */
public class NewWishActivity extends BaseActivity {

    /**
     * The watcher checks the raw length, but onBtnDoneClick checks it after collapsing whitespace
     * and trimming. For example, "  ab   c  " has 10 characters and enables Done, but it becomes
     * "ab c" with 4 characters and is rejected.
     */
    public static final int MIN_WISH_LENGTH = 5;
    @Inject
    SettingsService settingsService;

    private Random random = new Random();

    private TextView tvDesc;

    private Button btnDone;
    private EditText etOfferWish;
    /**
     * Must be non-empty when updateSuggestion runs, because Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private ArrayList<String> suggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getApplication()).getComponent().inject(this);

        setContentView(R.layout.activity_new_wish);

        tvDesc = (TextView) findViewById(R.id.tvDesc);
        btnDone = (Button) findViewById(R.id.btnDone);
        etOfferWish = (EditText) findViewById(R.id.etOfferWish);

        tvDesc.setTypeface(PrinceApplication.getRegularTypeface());
        etOfferWish.setTypeface(PrinceApplication.getRegularTypeface());

        etOfferWish.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four characters leave Done disabled with the disabled background; five or more
                // enable it with the green background.
                final boolean enabled = s.length() >= MIN_WISH_LENGTH;
                btnDone.setBackgroundResource(enabled
                        ? R.drawable.selector_btn_green_material
                        : R.drawable.selector_btn_disabled_material);
                btnDone.setEnabled(enabled);
            }
        });
        etOfferWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts on an empty field. It copies the current hint, which is the last
                // suggestion, into the text and moves the cursor to the end.
                if (etOfferWish.length() == 0) {
                    final String suggestion = etOfferWish.getHint().toString();

                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("suggestion", suggestion);
                    Analytics.getInstance().trackEvent(NewWishActivity.this,
                            "NEWWISH_SELECT-SUGGESTION", parameters);

                    etOfferWish.setText(suggestion);
                    etOfferWish.setSelection(etOfferWish.getText().length());
                }
            }
        });

        // Settings are read synchronously, so suggestions are in place before updateSuggestion is
        // called below.
        SettingsResult settings = settingsService.getSettings();
        suggestions = settings.getSuggestions();

        updateSuggestion();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(this, "NEWWISH");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final User user = DataManager.getInstance().load("User", User.class);
        final boolean isMale = user.isMale();

        // Title and description follow the stored user's gender: male uses the offer strings, and
        // otherwise the wish strings.
        getSupportActionBar().setTitle(isMale ? R.string.title_new_offer : R.string.title_new_wish);
        tvDesc.setText(isMale ? R.string.hint_i_offer : R.string.hint_i_wish);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_wish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Picks again at random, so the same suggestion can come back.
                Analytics.getInstance().trackEvent(this, "NEWWISH_REFRESH-SUGGESTION_TAP");
                updateSuggestion();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().trackEvent(this, "NEWWISH_BACK_TAP");
        super.onBackPressed();
    }

    private void updateSuggestion() {
        // The index is uniform in the range [0, size), so repeats are possible.
        final int index = random.nextInt(suggestions.size());
        final String s = suggestions.get(index);

        float wpixels = U.getScreenRealSize(getWindowManager().getDefaultDisplay()).getWidth();
        float size = getResources().getDimensionPixelSize(R.dimen.size_new_wish);

        // Shrink the text size when the suggestion is longer than what fits normally
        float magicNumber = 2.8f;
        // For example, with a screen width of 1080 px and a base size of 60 px, this gives 2.8 ×
        // 1080 / 60 = 50.4. A 63-character suggestion then has a proportion of 1.25 and its size
        // is divided by 1.25. A 40-character one has a proportion of about 0.79 and keeps the base
        // size.
        float normalTextLength = (magicNumber * wpixels) / size;
        float proportion = s.length() / normalTextLength;

        if (proportion > 1) {
            // setTextSize(float) takes sp units, hence the conversion from the pixel dimension.
            etOfferWish.setTextSize(Utils.pixelsToSp(this, size) / proportion);
        } else {
            etOfferWish.setTextSize(Utils.pixelsToSp(this, size));
        }

        // An empty field only shows the suggestion as a hint. Otherwise the suggestion replaces
        // the typed text, and the cursor moves to its end.
        if (etOfferWish.length() == 0) {
            etOfferWish.setHint(s);
        } else {
            etOfferWish.setText(s);
            etOfferWish.setSelection(etOfferWish.getText().length());
        }
    }

    public void onBtnDoneClick(View view) {
        User user = DataManager.getInstance().load("User", User.class);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("who", user.getId());
        Analytics.getInstance().trackEvent(this, "NEWWISH_CREATE_TAP", parameters, true);

        String wishText = Get.string(etOfferWish)
                .replaceAll("[\n\r]+", " ")
                .replaceAll("[\n]+", " ")
                .replaceAll("[\r]+", " ")
                .replaceAll("[\t]+", " ")
                .replaceAll("[ ]+", " ")
                .trim();
        // Shows the cleaned text so the user sees why Done was refused. The setText call also runs
        // the watcher, which keeps the disabled background in step.
        if (wishText.length() < MIN_WISH_LENGTH) {
            etOfferWish.setText(wishText);
            etOfferWish.setSelection(etOfferWish.getText().length());
            btnDone.setEnabled(false);
        } else {
            // The text part being sent is logged both to logcat and to the Crashlytics log.
            String parts = "parts: [" + Utils.getPart("text", wishText) + "]";
            Log.i("retrofit", parts);
            Crashlytics.log(Log.INFO, "RequestManager", parts);
            ((PrinceApplication) getApplication())
                    .getRequestManager(this)
                    .postWishes(getAuthToken(), getAuthUserId(),
                            new TypedString(wishText), new PrinceCallback<Wish>() {

                                @Override
                                public void onSuccess(Wish wishResult, int code) {
                                    // Stores the returned user and a copy of the wish before
                                    // handing the wish back under the "WishResult" extra.
                                    DataManager.getInstance().save("User", wishResult.getUser());
                                    DataManager.getInstance().save("Wish", new Wish(wishResult));

                                    Intent intent = new Intent();
                                    intent.putExtra("WishResult", wishResult);
                                    setResult(WishesFragment.RESULT_NEW_WISH, intent);
                                    finish();
                                }

                                @Override
                                public void onHttpError(int code, String message, String body) {
                                    ServerError error = null;
                                    try {
                                        // The error may be wrapped in a BaseResult or be a bare
                                        // ServerError; both forms are tried. Invalid JSON or no
                                        // body leaves error null and falls back to default
                                        // handling.
                                        final BaseResult result =
                                                DataManager.getInstance().getGson()
                                                        .fromJson(body, BaseResult.class);
                                        error = result == null ? null : result.getError();
                                        if (error == null) {
                                            error = DataManager.getInstance().getGson()
                                                    .fromJson(body, ServerError.class);
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }

                                    // Only USERNOTAPPROVEDERROR, when Utils.needShowMyPhotos
                                    // allows it, tracks the error and opens the photo editor; this
                                    // activity stays open. Every other error, including an
                                    // unparsed one, goes to the base handler.
                                    if (error != null
                                            && error.getCode() != null
                                            && error.getCode().equals("USERNOTAPPROVEDERROR")
                                            && Utils.needShowMyPhotos()) {
                                        trackError(body, code + "", "HttpError");
                                        IntentMaster.startActivity(NewWishActivity.this, EditPhotosActivity.class);
                                    } else {
                                        super.onHttpError(code, message, body);
                                    }
                                }
                            });
        }
    }
}
