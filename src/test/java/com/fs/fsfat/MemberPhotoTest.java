/*
 * Checks the avatar path of the member form. Tapping the photo opens a dialog whose first item
 * picks from the gallery and whose second takes a picture. The chosen picture goes to the crop
 * activity, and the crop's result becomes the form's CircularImage. Results are delivered by hand
 * through the ShadowActivity, so each step reads the next intent the form started and answers it.
 * Finally add_member must carry the same picture.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.fs.fsfat.activity.MemberEdit_Activity;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.util.BitMapTools;
import com.fs.fsfat.util.ServerHttp;
import com.fs.fsfat.view.CircularImage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The member's photo: gallery or camera, then the crop, gives the avatar of the member form. */
@RunWith(RobolectricTestRunner.class)
public class MemberPhotoTest {

    @Before
    public void setUp() {
        TestHost.resetApp();
        // Login state and storage and camera permissions are set before each test builds the
        // activity.
        MyApplication.login = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Taps the photo, picks the dialog's item and returns the intent the app started for a result. */
    private static Intent choose(MemberEdit_Activity edit, int item) {
        edit.findViewById(R.id.cir_photo_edit).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        // Returns the intent of the newest activity started for a result; a choice that started
        // none makes this throw NullPointerException.
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    private static Bitmap picture(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A square of one colour, so the centre pixel that assertPicture samples is that colour.
        b.eraseColor(color);
        return b;
    }

    private static void assertAvatar(MemberEdit_Activity edit, int size, int color) {
        CircularImage photo = (CircularImage) edit.findViewById(R.id.cir_photo_edit);
        assertPicture(((BitmapDrawable) photo.getDrawable()).getBitmap(), size, color);
    }

    /** The picture has that size and, near enough (it went through JPEG), that colour. */
    private static void assertPicture(Bitmap picture, int size, int color) {
        assertEquals(size, picture.getWidth());
        // Only the centre pixel is sampled, and each channel may differ by up to 15 to allow for
        // JPEG loss.
        int got = picture.getPixel(size / 2, size / 2);
        assertTrue(Math.abs(Color.red(got) - Color.red(color)) < 16 && Math.abs(Color.green(got) - Color.green(color)) < 16
                && Math.abs(Color.blue(got) - Color.blue(color)) < 16);
    }

    @Test
    public void galleryOrCameraPictureIsCroppedIntoTheAvatar() throws Exception {
        MemberEdit_Activity edit = Robolectric.buildActivity(MemberEdit_Activity.class).setup().get();
        ShadowActivity host = shadowOf(edit);

        // gallery: the picked picture goes to the crop, whose returned bitmap becomes the avatar
        Intent pick = choose(edit, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked Uri comes back as the result's data, and the form must pass it on as the
        // crop's data.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The gallery crop answers with the bitmap in the data extra, and the 150 px red picture
        // must become the avatar.
        host.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(150, Color.RED)));
        assertAvatar(edit, 150, Color.RED);

        // camera: the photo written at EXTRA_OUTPUT is cropped to a file, and the cropped picture is the avatar
        Intent capture = choose(edit, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a file provider Uri for fsfat2.jpg in external storage, so the
        // test writes the photo to that file itself.
        assertEquals("content://fsfat2.ble.fsrank.fileprovider/external/fsfat2.jpg", shot.toString());
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "fsfat2.jpg"))) {
            picture(400, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is null, so the form must use the file it named rather than anything
        // in the result.
        host.receiveResult(capture, Activity.RESULT_OK, null);
        crop = host.getNextStartedActivityForResult().intent;
        assertEquals(shot, crop.getData());
        // The crop is told to write to a file. The test writes the green 150 px picture there and
        // returns an empty intent, so the avatar must come from that file.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture(150, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertAvatar(edit, 150, Color.GREEN);

        // add_member sends the avatar as the hex of the picture's bytes
        StubServer server = TestHost.server();
        JSONObject register = new JSONObject().put("action", "register")
                .put("params", new JSONObject().put("email", "photo@mail.example").put("password", "x"));
        // accountid comes from a fresh registration, and the member the form adds is filed under
        // it.
        MyApplication.accountid = new JSONObject(ServerHttp.http("http://fatscale.example/", register))
                .getJSONObject("params").getInt("accountid");
        ((EditText) edit.findViewById(R.id.et_name_edit)).setText("Cy");
        ((EditText) edit.findViewById(R.id.et_height_edit)).setText("170");
        // Completing the form posts add_member and finishes the activity, so the test polls until
        // it is finishing.
        edit.findViewById(R.id.bt_complete_edit).performClick();
        TestHost.await(() -> edit.isFinishing());
        // The avatar is sent hex-encoded; decoded back to bytes, it must still be the 150 px green
        // picture.
        byte[] sent = BitMapTools.hexStringToBytes(server.members(MyApplication.accountid).get(0).get("avatar").getAsString());
        assertPicture(BitmapFactory.decodeByteArray(sent, 0, sent.length), 150, Color.GREEN);
    }
}
