/*
 * FragmentPagerAdapter that turns each photo entry into a PagerFragment. Each fragment's argument
 * is the URL that Utils.getPhotoUrl builds from the entry and from the photoSize given at
 * construction.
 */
package me.rentanex.prince.views.photos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import me.rentanex.prince.Utils;

class PagerAdapter extends FragmentPagerAdapter {
    private final int photoSize;
    private ArrayList<String> photos;

    public PagerAdapter(@NonNull FragmentManager fm, @NonNull ArrayList<String> photos, int photoSize) {
        super(fm);

        this.photos = photos;
        this.photoSize = photoSize;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call; the pager asks for one only when it holds no
        // fragment under this position's item id.
        PagerFragment fragment = new PagerFragment();
        Bundle bundle = new Bundle();

        String photoUrl = Utils.getPhotoUrl(photos.get(position), photoSize);

        bundle.putString(PagerFragment.IMAGE_URL, photoUrl);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Page fragments are kept by this id, so a page shows another photo only under another id.
     */
    @Override
    public long getItemId(int position) {
        return photos.get(position).hashCode();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    /**
     * The list is kept by reference and not copied, so later edits to it by the caller change what
     * the pager counts and shows.
     */
    public void setItems(ArrayList<String> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }
}
