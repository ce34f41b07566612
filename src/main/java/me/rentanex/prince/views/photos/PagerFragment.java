/*
 * Fragment for one pager page that shows the photo at the URL passed in its arguments, using the
 * image view in the page_photo layout.
 */
package me.rentanex.prince.views.photos;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import me.rentanex.prince.R;

public class PagerFragment extends Fragment {
    public static final String IMAGE_URL = "imageUrl";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are required: the fragment must be created with a Bundle holding IMAGE_URL, as
        // PagerAdapter.getItem does, or getArguments returns null here.
        String url = getArguments().getString(IMAGE_URL);

        SimpleDraweeView sdvPhoto = (SimpleDraweeView) view.findViewById(R.id.sdvPhoto);
        sdvPhoto.setImageURI(Uri.parse(url));
    }
}
