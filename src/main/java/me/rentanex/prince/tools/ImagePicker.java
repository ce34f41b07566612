package me.rentanex.prince.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks one image from the device through whichever app the user chooses.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    public static Intent getPickImageIntent(Context context) {
        final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type. ACTION_GET_CONTENT answers with a content URI, which
        // getImageFromResult opens.
        pickIntent.setType("image/*");

        // A null title leaves the system chooser's default title.
        return Intent.createChooser(pickIntent, null);
    }

    /**
     * Decodes the picked image; null when the pick was cancelled or the image can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        // The result code is checked first because a cancelled pick may return no intent, and
        // getData would fail on it.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            final InputStream in = context.getContentResolver()
                    .openInputStream(imageReturnedIntent.getData());
            try {
                // decodeStream gives null when the data is not a decodable image. That null is
                // returned as is.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even if decoding throws.
                in.close();
            }
        } catch (IOException e) {
            // A URI that can't be opened throws an IOException, which is logged here and gives
            // null.
            e.printStackTrace();
        }

        return bitmap;
    }
}
