/*
 * Robolectric tests of the photo editor, run against the in-process server that PrinceTestCase
 * supplies, checking both the on-screen grid and the server's record of the user. openEditor signs
 * in and opens an editor before every test. Most tests then add photos through pickImage, which
 * answers the editor's picker request with a generated PNG and waits until the grid grows by one.
 * photoViews and delete find views by id with the recursive collect, so they see them in grid
 * order, and the expected photo order is checked against me.photos, the server's own list.
 */
package me.rentanex.prince.screens.profile.my.photos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belmemex.datamanager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.User;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditPhotosTest extends PrinceTestCase {

    /**
     * The server's record of the signed-in user; its photos list holds the ids the server kept, in
     * their saved order.
     */
    private PrinceServer.UserRec me;
    /**
     * Intent that sign-in returned, kept so a test can start a second editor with it.
     */
    private Intent signedIn;
    private EditPhotosActivity editor;

    /**
     * Sign-in must come first, since the user record is looked up by the id it leaves in
     * BaseActivity; the title check fails the test early if the editor did not open.
     */
    @Before
    public void openEditor() {
        signedIn = signInWithFacebook("fb-100001:fb-token-100001");
        me = server.users.get(BaseActivity.getAuthUserId());
        editor = start(EditPhotosActivity.class);
        assertEquals(editor.getString(R.string.title_edit_photos), editor.getToolbar().getTitle().toString());
    }

    /** Ivan signed in without photos: the editor lets him on to the main screen after the first. */
    @Test
    public void newUserReachesMainScreenAfterFirstPhoto() {
        // A fresh editor started with the sign-in intent while the user has no photos: neither
        // Done nor Back may make it finish.
        editor = Robolectric.buildActivity(EditPhotosActivity.class, signedIn).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_done);
        editor.onBackPressed();
        assertFalse(editor.isFinishing());

        // After one upload, Done is accepted and the editor finishes by starting MainActivity.
        pickImage();
        shadowOf(editor).clickMenuItem(R.id.action_done);
        waitFor("the main screen", () -> editor.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadsPickedImageAndShowsIt() {
        // Signed in fresh, the user has no photos yet.
        assertTrue(photoViews().isEmpty());

        pickImage();
        // The server stored non-empty image bytes under the new photo's id.
        assertTrue(server.photos.get(me.photos.get(0)).length > 0);
        // The grid is built from the user the server answered.
        assertTrue(DataManager.getInstance().load("User", User.class).getPhotos().get(0)
                .endsWith("/photos/" + me.photos.get(0)));
        // The only photo cannot be deleted.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.btnDeletePhoto).getVisibility());
    }

    @Test
    public void deletesAPhoto() {
        pickImage();
        pickImage();
        // findViewById returns the first match in tree order, the first photo's delete button, so
        // the second photo is the one that must survive.
        final String kept = me.photos.get(1);

        editor.findViewById(R.id.btnDeletePhoto).performClick();
        // Runs pending main-thread work so the confirmation dialog is showing before it is fetched
        // as the latest one.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the photo gone from the grid", () -> photoViews().size() == 1);
        assertEquals(Arrays.asList(kept), me.photos);
    }

    @Test
    public void deleteThatFailsLeavesTheRightPhotosToDelete() {
        // Three uploads, say ids [a, b, c]: deleting position 2 with a token the server refuses
        // must leave [a, b, c], and deleting position 1 afterwards must leave [a, c], so a failed
        // delete may not shift the positions used later.
        pickImage();
        pickImage();
        pickImage();
        // Copied, because me.photos is the server's live list and changes with each delete.
        final List<String> uploaded = new ArrayList<>(me.photos);
        // The real token, put back once the refusal has been seen.
        final String token = BaseActivity.getAuthToken();

        DataManager.getInstance().save(BaseActivity.KEY_AUTH_TOKEN, "expired");
        delete(2);
        // Progress hides once the refused request has been answered; only then is the server list
        // compared.
        waitFor("the refusal", () -> !editor.isProgressShown());
        assertEquals(uploaded, me.photos);

        DataManager.getInstance().save(BaseActivity.KEY_AUTH_TOKEN, token);
        delete(1);
        waitFor("the photo gone from the grid", () -> photoViews().size() == 2);
        assertEquals(Arrays.asList(uploaded.get(0), uploaded.get(2)), me.photos);
    }

    /** Taps the delete button of the photo at that place in the grid and confirms. */
    private void delete(int position) {
        // Buttons are gathered in the same depth-first order as photoViews, so position 0 is the
        // first photo; a position past the last button throws IndexOutOfBoundsException.
        final List<View> buttons = new ArrayList<>();
        collect((ViewGroup) editor.findViewById(R.id.lPhotosContainer), R.id.btnDeletePhoto, buttons);
        buttons.get(position).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed delete start before the caller waits on its result.
        idle();
    }

    @Test
    public void dragReordersAndDoneSavesTheOrder() {
        // Two photos, say [a, b]: the first is dragged onto the second, which must leave the
        // server at [a, b] until Done saves [b, a].
        pickImage();
        pickImage();
        final List<String> uploaded = new ArrayList<>(me.photos);
        final List<View> photos = photoViews();
        // The first photo is big, the next ones small.
        assertTrue(((View) photos.get(0).getParent().getParent()).getLayoutParams().width
                > ((View) photos.get(1).getParent().getParent()).getLayoutParams().width);

        // The drag follows the platform order: touch down on the dragged photo, DRAG_STARTED to
        // every photo, DROP on the target, then DRAG_ENDED to the dragged one, each carrying the
        // dragged view as local state.
        final View dragged = photos.get(0);
        // Down time 0, event time 0, at (1, 1), no meta keys.
        dragged.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (View photo : photos) {
            photo.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, dragged));
        }
        photos.get(1).dispatchDragEvent(drag(DragEvent.ACTION_DROP, dragged));
        dragged.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, dragged));
        idle();
        // The dragged photo is visible again once the drag has ended.
        assertEquals(View.VISIBLE, dragged.getVisibility());
        assertEquals(uploaded, me.photos);

        shadowOf(editor).clickMenuItem(R.id.action_done);
        waitFor("the order saved", () -> editor.isFinishing());
        assertEquals(Arrays.asList(uploaded.get(1), uploaded.get(0)), me.photos);
        // Done hands RESULT_OK back to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /**
     * Taps the add tile and answers the picker with a small PNG, then waits for the upload.
     */
    private void pickImage() {
        // The count before the tap names a distinct content URI and sets the target: on the first
        // call it is 0, the URI ends in /0 and the wait ends at one photo.
        final int before = me.photos.size();
        ((View) editor.findViewById(R.id.ivPhotoImg).getParent()).performClick();
        // The add tile is the parent of the first ivPhotoImg found; tapping it starts the picker
        // for result, whose intent is answered below.
        final IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();

        // A plain 8x8 opaque bitmap is enough to give the editor real PNG bytes to read and
        // upload.
        final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final Uri uri = Uri.parse("content://media/external/images/media/" + before);
        // The shadow content resolver hands these bytes to whoever opens the URI; a
        // ByteArrayInputStream reads through only once.
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        // Answers the picker as a gallery would, with the image URI as the result data.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor("the uploaded photo in the grid", () -> photoViews().size() == before + 1);
        // The grid and the server must both have grown by exactly one.
        assertEquals(before + 1, me.photos.size());
    }

    /**
     * A DragEvent carrying the dragged view as local state, which is how the editor's listeners
     * can tell which photo moves.
     */
    private static DragEvent drag(int action, View dragged) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build();
    }

    /**
     * The photo views of the grid, in order.
     */
    private List<View> photoViews() {
        // Photo views are searched for inside the grid container only.
        final List<View> found = new ArrayList<>();
        collect((ViewGroup) editor.findViewById(R.id.lPhotosContainer), R.id.sdvPhoto, found);
        return found;
    }

    /**
     * Depth-first search in child order that adds every view with the id and does not look inside
     * a matching view; an id that no child has leaves the list unchanged.
     */
    private static void collect(ViewGroup group, int id, List<View> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child.getId() == id) {
                found.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, id, found);
            }
        }
    }
}
