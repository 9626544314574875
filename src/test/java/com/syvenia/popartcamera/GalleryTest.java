/*
 * Tests the trip between the camera screen and the gallery screen with Robolectric, where starting
 * a screen only records its intent. Each test therefore builds the next screen itself after
 * checking which class was asked for. The two helpers check what was started and hand back the
 * picker intent, so the test can feed a result back. Saved pictures go through FileSaver, so the
 * camera's gallery button and the app's current image Uri can be checked against them.
 */
package com.syvenia.popartcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.core.BitmapUtils;
import core.ColorPalette;
import util.FileSaver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Phone.CameraWithJpeg.class, Phone.YuvImageOnPhone.class, Phone.MediaStoreOnPhone.class, Phone.SurfaceOnPhone.class })
public class GalleryTest {
    private final AppMain app = (AppMain) AppMain.getInstance();

    // Runs the main looper 300 ms ahead on the fake clock, so a delayed start posted during a
    // screen transition gets sent. It then takes the oldest recorded start off the queue and
    // returns its class name. If nothing was started, getComponent is reached on null and the test
    // fails there.
    private static String pageAfterTransition(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent picker(ActivityGallery gallery) {
        // Takes the oldest recorded start-for-result and checks that it asks to pick a PNG image.
        // The same intent is returned because receiveResult finds the request code by matching it.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/png", pick.intent.getType());
        return pick.intent;
    }

    @Test
    public void withoutPictureGalleryOpensPickerAndCancelGoesBackToCamera() {
        Phone.setUp(true);
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        camera.findViewById(R.id.btn_camera_gallery).performClick();
        assertEquals(ActivityGallery.class.getName(), pageAfterTransition(camera));
        // The gallery is built directly, since the click above only queued its intent.
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // The first child of the ad frame is the view made by Ads.banner, which is why its text
        // reads "Ad".
        TextView banner = (TextView) ((ViewGroup) gallery.findViewById(R.id.flyt_galleryview_addmob)).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        shadowOf(gallery).receiveResult(picker(gallery), Activity.RESULT_CANCELED, null);
        assertEquals(ActivityCamera.class.getName(), pageAfterTransition(gallery));
    }

    @Test
    public void savedPictureShowsOnButtonAndInGallery() {
        Phone.setUp(true);
        String folder = app.getString(R.string.str_save_sub_directory);
        // The two files differ in colour, size and timestamp name, so the newer one can be told
        // apart both by Uri and by the pixel checked below.
        Uri older = FileSaver.saveImage(app, folder, 0, BitmapUtils.createSolidBitmap(ColorPalette.DARK, 60, 80), 0, "2025_12_31_23_59_59");
        Uri saved = FileSaver.saveImage(app, folder, 0, BitmapUtils.createSolidBitmap(ColorPalette.ACCENT, 80, 60), 0, "2026_01_01_00_00_00");
        assertEquals(saved, AppMain.loadImageUri(app));
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Pixel (10,10) is the accent colour, which shows that the button displays the newest
        // picture.
        assertEquals(ColorPalette.ACCENT, CameraScreenTest.pixelOf(camera.findViewById(R.id.btn_camera_gallery), 10, 10));
        camera.findViewById(R.id.btn_camera_gallery).performClick();
        assertEquals(ActivityGallery.class.getName(), pageAfterTransition(camera));
        assertEquals(saved, app.getImageUri());
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        assertNotNull(((ImageView) gallery.findViewById(R.id.imgvew_galleryview_main)).getDrawable());
        gallery.findViewById(R.id.btn_galleryview_gallery).performClick();
        // A picked result carrying the older Uri replaces the app's current image.
        shadowOf(gallery).receiveResult(picker(gallery), Activity.RESULT_OK, new Intent().setData(older));
        assertEquals(older, app.getImageUri());
        gallery.findViewById(R.id.btn_galleryview_gallery).performClick();
        shadowOf(gallery).receiveResult(picker(gallery), Activity.RESULT_CANCELED, null);
        // Cancelling while a picture is already shown still starts the gallery again, unlike the
        // first test, where cancelling went back to the camera.
        assertEquals(ActivityGallery.class.getName(), pageAfterTransition(gallery));
        gallery.findViewById(R.id.btn_galleryview_camera).performClick();
        assertEquals(ActivityCamera.class.getName(), pageAfterTransition(gallery));
    }
}
