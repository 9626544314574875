/*
 * Each test launches ActivityCamera on the phone that Phone shadows and follows one path: launch,
 * camera sizes, landscape, a refused picture size, a refused permission, a preview frame, the full
 * shutter run to sharing, an empty palette, and the interstitial. The app instance is the one the
 * screen reads its preferences from. The camera is read from the screen's private field camera by
 * reflection, so these tests depend on that field name.
 */
package com.syvenia.popartcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Phone.CameraWithJpeg.class, Phone.YuvImageOnPhone.class, Phone.MediaStoreOnPhone.class, Phone.SurfaceOnPhone.class })
public class CameraScreenTest {
    private AppMain app;

    @Before
    public void setUp() {
        app = (AppMain) AppMain.getInstance();
    }

    // Draws the view into a bitmap of its own size and reads one pixel. The view must be laid out,
    // or createBitmap throws.
    static int pixelOf(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void launchShowsButtonsBannerAndGalleryPlaceholder() {
        ActivityCamera screen = Phone.launchCamera().get();
        // A fresh application per test makes this launch the first.
        assertEquals(1, app.getLaunchCount());
        TextView banner = (TextView) ((ViewGroup) screen.findViewById(R.id.flyt_camera_addmob)).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        assertTrue(banner.isShown());
        assertTrue(screen.findViewById(R.id.btn_camera_shutter).isShown());
        assertTrue(screen.findViewById(R.id.btn_camera_config).isShown());
        assertEquals(0xFF37474F, pixelOf(screen.findViewById(R.id.btn_camera_gallery), 10, 10));
    }

    // Fails unless the preview is visible. It returns the bitmap of its BitmapDrawable, and any
    // other drawable would throw ClassCastException.
    static Bitmap shownPicture(ActivityCamera screen) {
        View preview = screen.findViewById(R.id.imgvew_camera_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        return ((BitmapDrawable) ((android.widget.ImageView) preview).getDrawable()).getBitmap();
    }

    @Test
    public void surfaceOpensStoredCameraAndResizesToPictureRatio() {
        ActivityController<ActivityCamera> controller = Phone.launchCamera();
        ActivityCamera screen = controller.get();
        // The camera opened is the one named by the screen's stored direction.
        assertEquals(screen.getCameraDirection(), ShadowCamera.getLastOpenedCameraId());
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // After the 320x240 surface change, the preview is 320 wide and the picture 240 high.
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(240, camera.getParameters().getPictureSize().height);
        View surface = screen.findViewById(R.id.sfcvew_camera_main);
        View content = screen.findViewById(android.R.id.content);
        ViewGroup.LayoutParams size = surface.getLayoutParams();
        // The surface keeps a 3:4 shape within 4. Eg 360 wide and 480 high gives 1440 on both
        // sides.
        assertEquals(size.width * 4, size.height * 3, 4);
        assertTrue(size.width == content.getWidth() || size.height == content.getHeight());
        // A pause and resume keep the surface, so the camera must reopen without another
        // fireSurface.
        controller.pause().resume();
        camera = ReflectionHelpers.getField(screen, "camera");
        assertNotNull("the surface survived the pause, so the camera reopens", camera);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    // The land qualifier runs this test in landscape.
    @Test
    @Config(qualifiers = "land")
    public void landscapeAppliesSensorSizesAndTakesThePicture() {
        ActivityCamera screen = Phone.launchCamera().get();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(240, camera.getParameters().getPictureSize().height);
        screen.findViewById(R.id.btn_camera_shutter).performClick();
        Phone.idle();
        // The 320x240 picture is shown 320 high, turned a quarter.
        assertEquals(320, shownPicture(screen).getHeight());
    }

    @Test
    public void oneBackCameraKeepsTheWholePictureWhenItsSizeIsRefused() {
        Phone.setUp(true);
        // Only camera 0 is left. Its facing keeps the default 0, which is back.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityCamera screen = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        screen.setCameraDirection(Camera.CameraInfo.CAMERA_FACING_BACK);
        Phone.fireSurface(screen);
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        Camera.Parameters sizes = camera.getParameters();
        // picture-size-values is the key that lists the supported picture sizes, so 1280x960
        // becomes the only one.
        sizes.set("picture-size-values", "1280x960");
        sizes.setPictureSize(1280, 960);
        camera.setParameters(sizes);
        // A later surface change must not lose the 1280x960 picture size.
        shadowOf((SurfaceView) screen.findViewById(R.id.sfcvew_camera_main)).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
        assertEquals(960, camera.getParameters().getPictureSize().height);
        screen.findViewById(R.id.btn_camera_shutter).performClick();
        Phone.idle();
        Bitmap shown = shownPicture(screen);
        // The whole picture shows, standing upright at 960 by 1280.
        assertEquals(960, shown.getWidth());
        assertEquals(1280, shown.getHeight());
    }

    @Test
    public void refusedCameraPermissionWarnsAndEnds() {
        // Without grants, onCreate must ask for both permissions in one request.
        Phone.setUp(false);
        ActivityCamera screen = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Set.of(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Set.of(asked));
        // The answer is supplied by hand, refusing the camera. BaseActivity turns it into
        // onStatus(4), which must show the camera warning.
        screen.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.str_msg_war_camera), dialog.getMessage().toString());
        // button1 is the positive button, and clicking it must finish the screen.
        dialog.clickOn(android.R.id.button1);
        Phone.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previewFrameBecomesTheSource() {
        ActivityCamera screen = Phone.launchCamera().get();
        screen.capturePreview();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // An NV21 frame takes w*h*3/2 bytes, which is 115200 for 320x240.
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        Bitmap shown = shownPicture(screen);
        assertEquals(240, shown.getWidth());
        // The 320x240 frame is shown 240 wide and 320 high.
        assertEquals(320, shown.getHeight());
    }

    @Test
    public void shutterMapsSavesSharesAndReopens() throws Exception {
        ActivityController<ActivityCamera> controller = Phone.launchCamera();
        ActivityCamera screen = controller.get();
        screen.findViewById(R.id.btn_camera_shutter).performClick();
        // The second click comes while the first picture is still in work. After the resume, the
        // next started activity must be the camera screen, not a second chooser.
        screen.findViewById(R.id.btn_camera_shutter).performClick();
        Phone.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgvew_camera_preview).getVisibility());
        // Child 1 of the content is the text setProgressText adds after the layout, and it shows a
        // percentage.
        TextView progress = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(1);
        assertTrue(progress.getText().toString().matches("\\d+%"));
        Intent chooser = null;
        // Up to 200 rounds of a 10 ms real sleep, each followed by 100 ms of looper time, wait for
        // the chooser.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri saved = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(saved.getPath());
        assertEquals(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "PopArtCamera"), file.getParentFile());
        // The name is the save time as yyyy_MM_dd_HH_mm_ss.png, the form loadImageUri sorts by.
        assertTrue(file.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.png"));
        Bitmap result = BitmapFactory.decodeFile(file.getPath());
        // Only the pixel count is fixed, 76800, so either orientation passes.
        assertEquals(240 * 320, result.getWidth() * result.getHeight());
        Set<Integer> palette = app.getColors(screen, 0).keySet();
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        Set<Integer> used = new HashSet<>();
        for (int pixel : pixels) {
            // Every pixel must be exactly a category 0 colour, and a failure shows the pixel in
            // hex. At least two colours must appear.
            assertTrue(Integer.toHexString(pixel), palette.contains(pixel));
            used.add(pixel);
        }
        assertTrue(used.size() > 1);
        // Afterwards the progress is hidden, the state is 3, and no message was shown.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(3, screen.getState());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().resume();
        assertEquals(ActivityCamera.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPaletteShutterOnlyWarns() {
        ActivityCamera screen = Phone.launchCamera().get();
        // Category 5 with no colours marked custom is an empty palette. The shutter then only
        // warns, the preview stays invisible, and nothing is started.
        app.setCategory(screen, 5);
        screen.findViewById(R.id.btn_camera_shutter).performClick();
        assertEquals(screen.getString(R.string.str_msg_inf_nothing_color), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgvew_camera_preview).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void interstitialFromTheThirdLaunch() {
        // commit writes synchronously before onCreate reads the count. With 2 stored, this launch
        // is the third.
        AppMain.preferences(app).edit().putInt("COUNT_EXECUTE", 2).commit();
        app.onCreate();
        ActivityCamera screen = Phone.launchCamera().get();
        // After onStatus(3), the latest dialog must be titled Ad.
        screen.onStatus(3);
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
