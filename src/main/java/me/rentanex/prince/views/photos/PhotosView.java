/*
 * Compound view that shows photo entries in a ViewPager together with a row of dot indicators,
 * both taken from the view_photos layout. updatePhotos does the work: it stores the list, builds a
 * PagerAdapter that uses the screen width as the photo size, and rewires one page listener. That
 * listener forwards events to the listener set by setOnPageChangeListener and moves the checked
 * dot; updatePhotos then rebuilds the dots. Dots are plain views found by tag, and
 * indicatorPosition records which one is checked so selectIndicator can uncheck it.
 */
package me.rentanex.prince.views.photos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belmemex.lightutils.model.Size;
import com.belmemex.lightutils.utils.U;

import java.util.ArrayList;

import me.rentanex.prince.R;

public class PhotosView extends FrameLayout {
    public static final int PADDING_INDICTOR = 5;
    public static final int SIZE_CIRCLE = 8;
    private static final String TAG_INDICATOR = "indicator";

    /**
     * Index of the currently checked dot; it is reset to 0 whenever the dots are rebuilt or
     * removed.
     */
    private int indicatorPosition = 0;

    private ArrayList<String> photos = new ArrayList<>();
    private ViewPager viewPager;

    private LinearLayout llIndicator;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public PhotosView(Context context) {
        super(context);

        initView();
    }

    public PhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PhotosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotosView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    private void initView() {
        // The layout is inflated without attaching and then added, so its root becomes a child of
        // this FrameLayout and the lookups below search inside it.
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_photos, this, false);

        addView(v);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        llIndicator = (LinearLayout) findViewById(R.id.llIndicator);
    }

    private void fillIndicators() {
        llIndicator.removeAllViews();

        indicatorPosition = 0;

        // Margins and dot size both pass through U.dpToPx; the margins are set on the left and
        // right only.
        final int padding = U.dpToPx(PADDING_INDICTOR);
        for (int i = 0; i < getPhotos().size(); i++) {
            final View vIndicator = new View(getContext());
            final int size = U.dpToPx(SIZE_CIRCLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(padding, 0, padding, 0);
            vIndicator.setLayoutParams(params);
            // Tags run indicator0, indicator1 and so on, which is how selectIndicator finds a dot
            // by its position.
            vIndicator.setTag(TAG_INDICATOR + i);
            vIndicator.setBackgroundResource(R.drawable.circle_unchecked);
            llIndicator.addView(vIndicator);
        }

    }

    /**
     * Both dots are found by tag, so position and the stored indicatorPosition must each have a
     * dot, since findViewWithTag returns null otherwise. Example: moving from 0 to 2 unchecks
     * indicator0, checks indicator2 and stores 2.
     */
    public void selectIndicator(int position) {
        final View vOldIndicator = llIndicator.findViewWithTag(TAG_INDICATOR + indicatorPosition);
        vOldIndicator.setBackgroundResource(R.drawable.circle_unchecked);

        final View vNewIndicator = llIndicator.findViewWithTag(TAG_INDICATOR + position);
        vNewIndicator.setBackgroundResource(R.drawable.circle);

        indicatorPosition = position;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void updatePhotos(ArrayList<String> photos, FragmentManager manager) {
        this.photos = photos;

        // The context must be an Activity, because the screen size is read from its window
        // manager; the width becomes the photoSize that every page's URL is built with.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        final Size screenSize = U.getScreenRealSize(display);
        final int size = screenSize.getWidth();

        // The old adapter is detached before the new one is set, so no old page fragments stay
        // visible; the pages are told apart by their photo, not their place.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();

        PagerAdapter adapterViewPager = new PagerAdapter(manager, this.photos, size);

        viewPager.setAdapter(adapterViewPager);
        // Clearing first keeps repeated calls from stacking listeners on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The outside listener is read when each event fires, so setOnPageChangeListener
                // works whether it is called before or after updatePhotos.
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }

                selectIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Dots appear only for two or more photos, with the first one checked because
        // fillIndicators resets indicatorPosition to 0. A single photo clears the row, and an
        // empty list leaves the row as it was.
        if (photos != null && photos.size() > 0) {
            if (photos.size() > 1) {
                fillIndicators();
                selectIndicator(indicatorPosition);
            } else {
                llIndicator.removeAllViews();
                indicatorPosition = 0;
            }
        }
        adapterViewPager.notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }
}
