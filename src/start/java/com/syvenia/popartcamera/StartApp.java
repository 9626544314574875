/*
 * The shadows listed in @Config replace the camera, surface, YUV encoder and media store for this
 * run. launchCamera does the setup and fires the surface, and the screenshot's absolute path is
 * printed.
 */
package com.syvenia.popartcamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the launcher would, on Robolectric as the phone, and writes a picture of the
 * camera screen to target/screen-camera.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Phone.CameraWithJpeg.class, Phone.YuvImageOnPhone.class, Phone.MediaStoreOnPhone.class, Phone.SurfaceOnPhone.class })
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityCamera screen = Phone.launchCamera().get();
        System.out.println("Camera screen: " + Phone.screenshot(screen, "screen-camera.png").getAbsolutePath());
    }
}
