/*
 * Full-screen dialog offering premium, with a purchase button and a dismiss button; its title and
 * text change when the sex argument is "female". The dismiss callback sits in a static field set
 * by newInstance, so only the most recently created dialog's callback is kept. onDismiss runs that
 * callback once through BaseActivity.tryThis and then clears it. The card's top margin is computed
 * from the real screen height.
 */
package me.rentanex.prince.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmemex.lightutils.utils.U;

import me.rentanex.prince.R;
import me.rentanex.prince.screens.base.BaseActivity;

public class HotGirlDialogFragment extends BaseDialogFragment {

    public static final int HEIGHT_OF_CARD = 560;

    public static final String ARG_SEX = "sex";

    public static Runnable sOnDismissListener;

    public static HotGirlDialogFragment newInstance(String sex, Runnable onDismissListener) {
        // Static, so it is not saved in the arguments Bundle and is shared by every instance;
        // creating another dialog replaces it.
        sOnDismissListener = onDismissListener;

        HotGirlDialogFragment f = new HotGirlDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEX, sex);
        f.setArguments(args);

        return f;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hot_girl, null);
        builder.setView(view);

        // Relies on newInstance having set the argument; any value other than "female" keeps the
        // layout's default texts.
        final String sex = getArguments().getString(ARG_SEX);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvText = (TextView) view.findViewById(R.id.tvText);
        if (sex.equals("female")) {
            tvTitle.setText(R.string.popular_title_male);
            tvText.setText(R.string.popular_title_female);
        }

        final Button btnGetPremium = (Button) view.findViewById(R.id.btnGetPremium);
        final Button btnNotNow = (Button) view.findViewById(R.id.btnNotNow);
        btnNotNow.setOnClickListener(v -> dismiss());
        // The purchase goes through the hosting BaseActivity, and the dialog stays open.
        btnGetPremium.setOnClickListener(v -> getBaseActivity().purchasePremium());

        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc323232"))); //Capa negra semitransparente

        final View lCard = view.findViewById(R.id.lCard);
        final FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) lCard.getLayoutParams();
        // Centers the card vertically: half the screen height minus U.dpToPx of half the 560 card
        // height (280). If that conversion returns 840, a 1920 px screen gets 960 - 840 = 120 px.
        params.topMargin = U.getScreenRealSize(getActivity().getWindowManager().getDefaultDisplay()).getHeight() / 2 - U.dpToPx(HEIGHT_OF_CARD / 2);
        lCard.setLayoutParams(params);

        dialog.show();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (sOnDismissListener != null) {
            BaseActivity.tryThis(sOnDismissListener);
            // Cleared after running, so the callback fires at most once and the static field does
            // not hold it after this dialog.
            sOnDismissListener = null;
        }

        super.onDismiss(dialog);
    }
}
