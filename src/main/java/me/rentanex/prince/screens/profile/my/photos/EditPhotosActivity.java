/*
 * Shows the user's stored photos as an editable grid and syncs edits with the server. createPhotos
 * reads the cached User, lays out a large first photo beside a column of two small ones, then rows
 * of three, and places an add tile after the last photo. While doing so it fills photosUri in
 * display order and tags each item with its index. Drag-and-drop swaps entries in photosUri and
 * the shown images in place. Delete and Done send photosUri through updatePhotos, and adding a
 * photo uploads a picked image. Each server reply is cached as the User, and a delete or upload
 * then rebuilds the grid from it.
 */
package me.rentanex.prince.screens.profile.my.photos;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.model.Size;
import com.belmemex.lightutils.utils.U;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wayd.analytics.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.tools.ImagePicker;
import me.rentanex.prince.views.ProgressContainerLayout;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class EditPhotosActivity extends BaseActivity {

    /**
     * Fixed name in private storage, so each picked image overwrites the one before it.
     */
    public static final String NEW_PHOTO_FILENAME = "new_prince_photo.jpg";
    /**
     * The photo view being dragged. Each photo view sets it from the drag's local state when a
     * drag starts, and the drop handler reads it.
     */
    private SimpleDraweeView sdvDragged;
    /**
     * Photo URIs in display order. The index of each entry equals the tag of its grid item, and
     * this list is what updatePhotos sends as the new order.
     */
    private ArrayList<Uri> photosUri = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photos);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final Toolbar toolbar = getToolbar();
        toolbar.setTitle(R.string.title_edit_photos);
        // A transparent navigation icon leaves no visible way back. Together with the empty
        // onBackPressed, Done is the only exit.
        toolbar.setNavigationIcon(new ColorDrawable(Color.TRANSPARENT));

        createPhotos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(this, "PROFILE-PHOTOS");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_photos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                // Done is refused while there are no photos, so the user cannot leave with an
                // empty profile.
                if (!isDoneButtonDisabled()) {
                    trackEvent("PROFILE-PHOTOS_DONE_TAPPED");

                    // Sends the current order first. The activity only closes from the success
                    // callback, after the returned User has been cached.
                    updatePhotos(new Runnable() {
                        @Override
                        public void run() {
                            // When IntentMaster reports an extra on this activity, it continues to
                            // MainActivity. Otherwise it returns RESULT_OK to the caller. In both
                            // cases this screen finishes.
                            if (IntentMaster.hasExtra(EditPhotosActivity.this)) {
                                startActivity(new Intent(EditPhotosActivity.this, MainActivity.class));
                            } else {
                                setResult(RESULT_OK);
                            }

                            finish();
                        }
                    });
                } else {
                    AlertManager.manager(EditPhotosActivity.this)
                            .showAlert(R.string.on_disable_done);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.action_done);

        // Only greys the title; the click itself is blocked in onOptionsItemSelected. createPhotos
        // calls supportInvalidateOptionsMenu so this check runs again after every rebuild.
        if (isDoneButtonDisabled()) {
            final SpannableString title = new SpannableString(getString(R.string.done));
            title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), 0);
            item.setTitle(title);
        }

        return true;
    }

    private boolean isDoneButtonDisabled() {
        return photosUri.size() == 0;
    }

    /**
     * Left empty so Back does nothing and the user must leave through Done.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Rebuilds the whole grid from the cached User. Clearing the views, photosUri and sdvDragged
     * first keeps list indexes in step with the new tags.
     */
    private void createPhotos() {
        final LinearLayout lPhotosContainer = (LinearLayout) findViewById(R.id.lPhotosContainer);
        lPhotosContainer.removeAllViews();
        photosUri.clear();
        sdvDragged = null;

        final Size screenSize = U.getScreenRealSize(getWindowManager().getDefaultDisplay());

        //create first line
        final LinearLayout lContainer1 = new LinearLayout(this);
        lContainer1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lContainer1.setOrientation(LinearLayout.HORIZONTAL);

        final int horMargin = U.dpToPx(9);
        final int itemsMargin = U.dpToPx(6);

        // The big tile spans two small tiles plus one gap. For example, with a 1080 px width,
        // horMargin 27 and itemsMargin 18: (1080 - 54 - 36) / 3 = 330 for a small tile, and 330 *
        // 2 + 18 = 678 for the big one. Then 678 + 18 + 330 = 1026, which fills the width between
        // the outer margins.
        final int bigPhotoSize = ((screenSize.getWidth() - horMargin * 2 - itemsMargin * 2) / 3) * 2 + itemsMargin;
        final int photoSize = (screenSize.getWidth() - horMargin * 2 - itemsMargin * 2) / 3;
        ArrayList<String> photos = DataManager.getInstance().load("User", User.class).getPhotos();

        // With no photos stored, the grid shows only the big add tile.
        if (photos == null) {
            photos = new ArrayList<>();
        }

        if (photos.size() > 0) {
            //create big photo
            final View vPhoto1 = getLayoutInflater().inflate(R.layout.item_photo, null);
            setParamsAndListeners(vPhoto1, bigPhotoSize);
            lContainer1.addView(vPhoto1);
            initPhotoItem(vPhoto1, photos, 0, bigPhotoSize);
        }

        //create small photo layout
        final LinearLayout lContainer2 = new LinearLayout(this);
        lContainer2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lContainer2.setOrientation(LinearLayout.VERTICAL);

        // Photos 1 and 2 stack vertically to the right of the big photo. Each has a left margin to
        // separate it from the big photo and a bottom margin below it.
        if (photos.size() > 1) {
            //create first small photo
            final View vPhoto2 = getLayoutInflater().inflate(R.layout.item_photo, null);
            setParamsAndListeners(vPhoto2, photoSize, itemsMargin, 0, 0, itemsMargin);
            lContainer2.addView(vPhoto2);
            initPhotoItem(vPhoto2, photos, 1, photoSize);

            if (photos.size() > 2) {
                //create second small photo
                final View vPhoto3 = getLayoutInflater().inflate(R.layout.item_photo, null);
                setParamsAndListeners(vPhoto3, photoSize, itemsMargin, 0, 0, itemsMargin);
                lContainer2.addView(vPhoto3);
                initPhotoItem(vPhoto3, photos, 2, photoSize);
            }
        }

        lContainer1.addView(lContainer2);
        lPhotosContainer.addView(lContainer1);

        LinearLayout lNewLine = new LinearLayout(this);
        // Photos from index 3 onward go into rows of three below the first line. Each new row is
        // added to the container only once the one before it is full.
        if (photos.size() > 3) {
            //create line layout
            lNewLine.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, itemsMargin, 0, itemsMargin);
            lNewLine.setLayoutParams(params);

            for (int i = 3; i < photos.size(); i++) {
                // A full row is attached here and replaced by a new one before the next photo is
                // placed.
                if (lNewLine.getChildCount() == 3) {
                    lPhotosContainer.addView(lNewLine);

                    lNewLine  = createNewPhotosLine(itemsMargin);
                }

                final View vPhoto = getLayoutInflater().inflate(R.layout.item_photo, null);
                // Called before addView, so the child count at this point is the slot this photo
                // will take.
                setLinePhotoLayoutParams(vPhoto, lNewLine, itemsMargin, photoSize);
                lNewLine.addView(vPhoto);
                initPhotoItem(vPhoto, photos, i, photoSize);
            }

            // Attaches the last row unless it was already attached.
            if (lNewLine.getParent() == null) {
                lPhotosContainer.addView(lNewLine);
            }
        }

        final View vAddPhoto = getLayoutInflater().inflate(R.layout.item_add_photo, null);
        final ImageView ivPhotoImg = (ImageView) vAddPhoto.findViewById(R.id.ivPhotoImg);

        // The add tile takes the first free slot: the big slot for 0 photos, the column for 1 or
        // 2, otherwise the last row.
        if (photos.size() == 0) {
            ivPhotoImg.setImageResource(R.drawable.ic_photo_big);
            setParamsAndListeners(vAddPhoto, bigPhotoSize);
            lContainer1.addView(vAddPhoto);
        } else if (photos.size() == 1) {
            ivPhotoImg.setImageResource(R.drawable.ic_photo);
            setParamsAndListeners(vAddPhoto, photoSize, itemsMargin, 0, 0, itemsMargin);
            lContainer2.addView(vAddPhoto);
        } else if (photos.size() == 2) {
            ivPhotoImg.setImageResource(R.drawable.ic_photo);
            // As the second item in the column it needs no bottom margin, because nothing sits
            // below it.
            setParamsAndListeners(vAddPhoto, photoSize, itemsMargin, 0, 0, 0);
            lContainer2.addView(vAddPhoto);
        } else {
            ivPhotoImg.setImageResource(R.drawable.ic_photo);
            // With exactly 3 photos no row was built, so a new one is created. A new one is also
            // created when the last row already holds three.
            if (lNewLine.getChildCount() == 3 || photos.size() == 3) {
                lNewLine = createNewPhotosLine(itemsMargin);

                setLinePhotoLayoutParams(vAddPhoto, lNewLine, itemsMargin, photoSize);
                lNewLine.addView(vAddPhoto);

                lPhotosContainer.addView(lNewLine);
            } else {
                setLinePhotoLayoutParams(vAddPhoto, lNewLine, itemsMargin, photoSize);
                lNewLine.addView(vAddPhoto);
            }
        }

        vAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("PROFILE-PHOTOS_ADD-PHOTO_TAPPED");

                addImage();
            }
        });

        supportInvalidateOptionsMenu();
    }

    /**
     * In a row of three, only the middle tile (the one added while one child exists) gets left and
     * right margins. For example, 330 + 18 + 330 + 18 + 330 = 1026 with the numbers above.
     */
    private void setLinePhotoLayoutParams(View vPhoto, LinearLayout lNewLine, int itemsMargin, int photoSize) {
        if (lNewLine.getChildCount() == 1) {
            setParamsAndListeners(vPhoto, photoSize, itemsMargin, 0, itemsMargin, 0);
        } else {
            setParamsAndListeners(vPhoto, photoSize);
        }
    }

    @NonNull
    private LinearLayout createNewPhotosLine(int itemsMargin) {
        LinearLayout lNewLine;
        lNewLine = new LinearLayout(this);
        lNewLine.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newParams.setMargins(0, 0, 0, itemsMargin);
        lNewLine.setLayoutParams(newParams);
        return lNewLine;
    }

    private void setParamsAndListeners(View vItem, int size) {
        setParamsAndListeners(vItem, size, 0, 0, 0, 0);
    }

    /**
     * Sizes an item as a square and, when it contains sdvPhoto, also sizes the image and progress
     * overlay to match. Items without sdvPhoto are only sized.
     */
    private void setParamsAndListeners(View vItem, int size, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        vItem.setLayoutParams(params);

        final SimpleDraweeView sdvPhoto = (SimpleDraweeView) vItem.findViewById(R.id.sdvPhoto);
        // Reloads the cached User on every call to decide whether dragging is allowed.
        final User user = DataManager.getInstance().load("User", User.class);
        final ArrayList<String> photos = user.getPhotos();

        if (sdvPhoto != null) {
            sdvPhoto.setLayoutParams(new FrameLayout.LayoutParams(size, size));

            // Dragging is attached only when the stored list is present and does not hold exactly
            // one photo.
            if (photos != null && photos.size() != 1) {
                setDnDListener(sdvPhoto);
            }

            final View lProgressContainer = vItem.findViewById(R.id.lProgressContainer);
            lProgressContainer.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        }
    }

    /**
     * Touching a photo starts a system drag with the touched view as local state and hides that
     * view. Dropping on another photo swaps the two entries in photosUri and their images. The
     * change reaches the server only through updatePhotos.
     */
    private void setDnDListener(SimpleDraweeView sdvPhoto) {
        sdvPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(data, shadowBuilder, v, 0);
                        // Hidden so that only the drag shadow shows. The drop and drag-ended
                        // handlers make it visible again.
                        v.setVisibility(View.INVISIBLE);
                        result = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return result;
            }
        });

        sdvPhoto.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Every photo view with this listener receives the start event, so each of
                        // them records the same dragged view.
                        sdvDragged = (SimpleDraweeView) event.getLocalState();
                        break;

                    case DragEvent.ACTION_DROP:
                        trackEvent("PROFILE-PHOTOS_DID-DRAG-PHOTO");

                        // Both positions are read from the tag that initPhotoItem set on the item
                        // two parents up from each image view.
                        int position1 = (int) ((ViewGroup) sdvDragged.getParent().getParent()).getTag();
                        int position2 = (int) ((ViewGroup) view.getParent().getParent()).getTag();

                        final Uri photo1 = photosUri.get(position1);
                        final Uri photo2 = photosUri.get(position2);

                        // Removing and re-adding at the same index replaces the entry in place.
                        // For example, with [a, b, c], dragging index 0 onto index 2 gives [c, b,
                        // a]. When both positions are equal, the list is unchanged.
                        photosUri.remove(position1);
                        photosUri.add(position1, photo2);

                        photosUri.remove(position2);
                        photosUri.add(position2, photo1);

                        sdvDragged.setImageURI(photo2);
                        ((SimpleDraweeView) view).setImageURI(photo1);
                        sdvDragged.setVisibility(View.VISIBLE);
                        break;

                    // Restores the dragged view after any drag end, including drops outside a
                    // photo, where no drop handler runs.
                    case DragEvent.ACTION_DRAG_ENDED:
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                sdvDragged.setVisibility(View.VISIBLE);
                            }
                        });
                        break;

                }

                // Returning true for every event, including the drag start, keeps this view
                // receiving the later events of the drag, such as the drop.
                return true;
            }
        });
    }

    /**
     * Loads photo number position into the item, appends its URI to photosUri and tags the item
     * with position. Callers go in ascending order, so list index and tag stay equal.
     */
    private void initPhotoItem(View vItem, ArrayList<String> photos, int position, int size) {
        final SimpleDraweeView sdvPhoto = (SimpleDraweeView) vItem.findViewById(R.id.sdvPhoto);

        final Uri photoUri = Uri.parse(Utils.getPhotoUrl(photos.get(position), U.dpToPx(size)));
        ControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                final View lProgressContainer = vItem.findViewById(R.id.lProgressContainer);
                try {
                    ((ProgressContainerLayout) lProgressContainer).hideProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(photoUri)
                .build();
        sdvPhoto.setController(controller);
        photosUri.add(photoUri);

        vItem.setTag(position);

        final ImageView btnDeletePhoto = (ImageView) vItem.findViewById(R.id.btnDeletePhoto);
        // A lone photo has no delete button, so at least one photo always remains.
        if (photos.size() == 1) {
            btnDeletePhoto.setVisibility(View.INVISIBLE);
        } else {
            btnDeletePhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    trackEvent("PROFILE-PHOTOS_DELETE-PHOTO_TAPPED");

                    AlertManager.manager(EditPhotosActivity.this).showAlertYesNo(
                            getString(R.string.delete_photos),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    trackEvent("PROFILE-PHOTOS_ACTION-SHEET-DELETE-PHOTO_TAPPED");

                                    // The delete button's parent carries the item's position tag.
                                    final int position = (int) ((ViewGroup) view.getParent()).getTag();
                                    final Uri removed = photosUri.remove(position);
                                    updatePhotos(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success the grid is rebuilt from the returned
                                            // User, which also refills photosUri.
                                            createPhotos();
                                        }
                                    });
                                    // The list without it is already sent; until the answer
                                    // rebuilds the grid, the list keeps matching the views' tags.
                                    photosUri.add(position, removed);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    trackEvent("PROFILE-PHOTOS_ACTION-SHEET-CANCEL-DELETE-PHOTO_TAPPED");
                                }
                            });
                }
            });
        }
    }

    /**
     * Every event carries the signed-in user's id under "who".
     */
    private void trackEvent(String eventName) {
        Map<String, String> properties = new HashMap<>();
        properties.put("who", getAuthUserId());

        Analytics.getInstance().trackEvent(this, eventName, properties);
    }

    /**
     * Builds a JSON array of the URI strings, each cut at its last dot. For example, two URIs
     * ending in ".../a.jpg" and ".../b.jpg" become ["...a", "...b"] with ", " between them. The
     * array is posted, and on success the returned User is cached before onSuccess runs.
     */
    private void updatePhotos(final Runnable onSuccess) {
        String photosJson = "[";
        for (int i = 0; i < photosUri.size(); i++) {
            String url = photosUri.get(i).toString();
            int lastIndexOfDot = url.lastIndexOf(".");
            photosJson += "\"" + url.substring(0, lastIndexOfDot) + "\"";

            if (i != photosUri.size() - 1) {
                photosJson += ", ";
            }
        }
        photosJson += "]";

        final TypedString photos = new TypedString(photosJson);

        ((PrinceApplication) getApplication()).getRequestManager(this)
                .updatePhotos(getAuthToken(), getAuthUserId(), photos, new PrinceCallback<User>() {
                    @Override
                    public void onSuccess(User user, int i) {
                        DataManager.getInstance().save("User", user);

                        onSuccess.run();
                    }
                });
    }

    public void addImage() {
        final Intent chooseImageIntent = ImagePicker.getPickImageIntent(this);
        // Request code 0; onActivityResult does not check it and handles any OK result as a picked
        // image.
        startActivityForResult(chooseImageIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled pick, go to the base class and nothing is uploaded.
        if (resultCode == RESULT_OK) {
            final Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
            try {
                savePhotoToInternalStorage(bitmap);
            } catch (IOException | NullPointerException e) {
                // An image that could not be read or written is not uploaded.
                e.printStackTrace();
                return;
            }

            // The same file savePhotoToInternalStorage just wrote through openFileOutput, which
            // lives under getFilesDir.
            final File photoFile = new File(getFilesDir() + "/" + NEW_PHOTO_FILENAME);
            final TypedFile photoTypedFile = new TypedFile("image/*", photoFile);

            ((PrinceApplication) getApplication()).getRequestManager(this).postPhoto(
                    getAuthToken(),
                    getAuthUserId(),
                    photoTypedFile,
                    new PrinceCallback<User>() {
                        @Override
                        public void onSuccess(User user, int i) {
                            DataManager.getInstance().save("User", user);

                            // Rebuilding from the returned User shows the new photo and moves the
                            // add tile along.
                            createPhotos();
                        }
                    });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to the private file, replacing any earlier one. The
     * stream is closed even if compress throws, and the result is what compress reports.
     */
    public boolean savePhotoToInternalStorage(Bitmap image) throws IOException {
        FileOutputStream fos = openFileOutput(NEW_PHOTO_FILENAME, MODE_PRIVATE);
        boolean result;
        try {
            result = image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
            fos.close();
        }
        return result;
    }
}
