/*
 * Exercises the pictures on a work note's NOTER tab. Thumbnails load, and a camera picture is
 * scaled, uploaded with its description, then listed and opened full size. A picture can be
 * deleted by long press, a finished note offers no adding, and the server refuses a gallery
 * picture for a note in status Ny. Navigation comes from WorkNotesTest and the row lookup from
 * QualityFormsTest; the shown text of a screen is matched as a run of entries, each ending in "|",
 * so the order of pictures can be checked.
 */
package dk.telravio.android;

import static dk.telravio.android.QualityFormsTest.row;
import static dk.telravio.android.WorkNotesTest.open;
import static dk.telravio.android.WorkNotesTest.worklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import dk.telravio.android.control.picture.ChoosePictureActivity;
import dk.telravio.android.control.work.WorkDetailBaseActivity;
import dk.telravio.android.control.work.WorkListDynamicActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The pictures on a work note, in the photo area of its NOTER tab, as user anna. */
public class PhotosTest extends AppTest {

    @Test
    public void picturesShowThumbnailsAndATakenPictureIsScaledUploadedShownAndOpened() throws Exception {
        // The camera permission is granted up front, so the take-picture button goes straight to
        // the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WorkDetailBaseActivity detail = notes(worklist(logOn("anna", "anna123")), "Ny gruppetavle");
        assertTrue(shown(detail).contains("Gammel tavle|Kabelføring|"));
        // The thumbnail sits in the parent of the label that row finds, so the lookup climbs one
        // level first.
        ImageView thumb = (ImageView) ((View) row(detail, "Gammel tavle").getParent()).findViewById(R.id.image_view_media_thumb);
        // The thumbnail counts as loaded once it is a bitmap 120 pixels wide.
        waitForPicasso(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 120);

        click(detail, R.id.photoChooseHeaderGrid);
        ChoosePictureActivity choose = next(detail, ChoosePictureActivity.class);
        click(choose, R.id.btnTakePicture);
        Intent camera = shadowOf(choose).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: writes a 3000x2000 JPEG into the app's pictures folder, under the
        // last path segment of the EXTRA_OUTPUT URI, then returns RESULT_OK with no data.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(choose.getExternalFilesDir("pictures"), output.getLastPathSegment()));
        shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, null);
        type(choose, R.id.pictureDescription, "Ny tavle monteret");
        click(choose, R.id.btnSendPicture);
        waitFor(choose::isFinishing);
        JSONArray files = server.data().getJSONArray("mediefiler");
        // The newest mediefiler entry is the upload; its base64 Data decodes to 1500x1000, half of
        // 3000x2000 with the aspect ratio kept, and it belongs to note 1001.
        JSONObject sent = files.getJSONObject(files.length() - 1);
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(sent.getString("Data"))));
        assertEquals("1001|Ny tavle monteret|1500x1000", sent.getInt("ArbejdsseddelId") + "|" + sent.getString("Beskrivelse")
                + "|" + stored.getWidth() + "x" + stored.getHeight());

        // Calling onResume directly stands in for returning from the chooser, which is when the
        // detail screen lists the new picture after the old ones.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        waitFor(() -> shown(detail).contains("Kabelføring|Ny tavle monteret|"));

        ((View) row(detail, "Gammel tavle").getParent()).performClick();
        // Tapping a picture makes the app write it to images/image.png in the cache and start a
        // chooser, whose EXTRA_INTENT views that file through the file provider; Picasso's work
        // has to finish first, so the test waits on it.
        waitForPicasso(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " content://dk.telravio.android.fileProvider/images/image.png image/png",
                view.getAction() + " " + view.getData() + " " + view.getType());
        // The opened copy is 640 pixels wide, larger than the 120-pixel thumbnail.
        assertEquals(640, ImageIO.read(new File(detail.getCacheDir(), "images/image.png")).getWidth());
    }

    @Test
    public void aDeletedPictureGoesAndAFinishedNoteOffersNoAdding() throws Exception {
        WorkListDynamicActivity list = worklist(logOn("anna", "anna123"));
        WorkDetailBaseActivity detail = notes(list, "Ny gruppetavle");
        View row = (View) row(detail, "Kabelføring").getParent();
        // A long press shows the row's delete icon; after deleting, the add entry and one picture
        // remain, and the server keeps 2 media files.
        row.performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_view_delete).getVisibility());
        row.findViewById(R.id.image_view_delete).performClick();
        waitFor(() -> !shown(detail).contains("Kabelføring"));
        assertTrue(shown(detail).contains("Tilføj billede eller dokument|Gammel tavle|"));
        assertEquals(2, server.data().getJSONArray("mediefiler").length());

        // In the finished list, the note still lists its picture but has no add entry.
        click(list, R.id.btnWorkListFinished);
        waitFor(() -> shown(list).contains("Stikkontakter i køkken|"));
        WorkDetailBaseActivity finished = notes(list, "Stikkontakter i køkken");
        assertTrue(shown(finished).contains("Færdige stikkontakter|"));
        assertFalse(shown(finished).contains("Tilføj billede"));
    }

    @Test
    public void aGalleryPictureForANoteThatAllowsNoMediaIsRefused() throws Exception {
        WorkListDynamicActivity list = worklist(logOn("anna", "anna123"));
        click(list, R.id.btnWorkListNew);
        waitFor(() -> shown(list).contains("Fejlfinding HPFI|"));
        WorkDetailBaseActivity detail = notes(list, "Fejlfinding HPFI");
        click(detail, R.id.photoChooseHeaderGrid);
        ChoosePictureActivity choose = next(detail, ChoosePictureActivity.class);
        click(choose, R.id.btnChoosePicture);
        Intent gallery = shadowOf(choose).getNextStartedActivity();
        // The gallery request asks for any image type through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
        Uri picture = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Registers JPEG bytes for the content URI, so the chooser can read the picture that the
        // gallery result points to.
        shadowOf(choose.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(choose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(choose.findViewById(R.id.btnSendPicture).isEnabled());

        click(choose, R.id.btnSendPicture);
        // The server refuses the upload because the note is in status Ny; the screen stays open
        // with sending still enabled, and the count of 3 media files shows that nothing was
        // stored.
        waitFor(() -> alertMessage() != null && alertMessage().contains("Billeder kan ikke ændres på en arbejdsseddel med status Ny"));
        assertTrue(choose.findViewById(R.id.btnSendPicture).isEnabled() && !choose.isFinishing());
        assertEquals(3, server.data().getJSONArray("mediefiler").length());
    }

    /** Opens the named note from the list and its NOTER tab. */
    private static WorkDetailBaseActivity notes(WorkListDynamicActivity list, String name) {
        WorkDetailBaseActivity detail = open(list, name);
        click(detail, R.id.btnNotes);
        // wrapper_job_1 only appears once the NOTER tab has been built, so waiting on it orders
        // later lookups after that.
        waitFor(() -> detail.findViewById(R.id.wrapper_job_1) != null);
        return detail;
    }
}
