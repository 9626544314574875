/*
 * setUp prepares the permissions, mounted storage and two camera entries facing 0 and 1.
 * launchCamera runs setUp with permissions granted, starts ActivityCamera from a launcher intent,
 * then fires its surface. fireSurface calls surfaceCreated on each registered callback, then sends
 * a 320x240 surfaceChanged, idling the main looper after each so posted work runs. The nested
 * shadows act only in tests that list them in @Config(shadows).
 */
package com.syvenia.popartcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The phone's part under Robolectric, and nothing of the app's own: permissions, external storage,
 * the two cameras, the camera surface's callbacks, and (as the shadow Phone.CameraWithJpeg) a
 * camera that refuses unsupported sizes and whose takePicture, once the preview runs, hands over a
 * real JPEG of the set picture size, and (as Phone.SurfaceOnPhone) a holder with a valid Surface,
 * as the phone's has while the screen shows, and (as the shadow
 * Phone.YuvImageOnPhone) the NV21-to-JPEG encoder that Robolectric's YuvImage lacks, and (as
 * Phone.MediaStoreOnPhone) a media store that reads the picture itself instead of a blank fake.
 */
public class Phone {

    /**
     * With grant false both permissions stay ungranted, so the screen will ask for them. Ids 0 and
     * 1 get facing 0 (back) and 1 (front).
     */
    public static void setUp(boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int id = 0; id <= 1; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Starts the camera screen as the launcher does, then creates its surface. */
    public static ActivityController<ActivityCamera> launchCamera() {
        setUp(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the screen through create, start, resume and visible, but the camera surface
        // only exists once fireSurface has run.
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class, launcher).setup();
        fireSurface(controller.get());
        return controller;
    }

    /** Creates the screen's surface, as the system does once the window shows. */
    public static void fireSurface(Activity activity) {
        // The view's fake holder. With SurfaceOnPhone active, it is the holder whose Surface
        // reports valid.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.sfcvew_camera_main)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        idle();
        // Format 0, width 320, height 240. The idles let work posted by each callback finish
        // before the next step.
        holder.emitSurfaceChanged(0, 320, 240);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream can't be opened.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A camera that takes a picture: a JPEG of a colour gradient in the set picture size. */
    @Implements(Camera.class)
    public static class CameraWithJpeg extends ShadowCamera {
        /**
         * The Camera this shadow serves. It is used to build Parameters bound to it and is passed
         * to the jpeg callback.
         */
        @RealObject private Camera camera;

        /** A copy, as on the phone: a change takes effect only through setParameters. */
        @Implementation
        protected Camera.Parameters getParameters() {
            // Reflection builds a Parameters for this camera. flatten and unflatten copy every
            // key, so editing the copy leaves the stored parameters as they were.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ReflectionHelpers.ClassParameter.from(Camera.class, camera));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // A size counts only if its supported list contains it, with Camera.Size comparing
            // width and height. A failure throws before anything is stored.
            if (!params.getSupportedPreviewSizes().contains(params.getPreviewSize()) || !params.getSupportedPictureSizes().contains(params.getPictureSize())) {
                throw new RuntimeException("setParameters failed");
            }
            super.getParameters().unflatten(params.flatten());
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (!isPreviewing()) throw new RuntimeException("takePicture failed");
            Camera.Size size = camera.getParameters().getPictureSize();
            // Red grows with x, green with y, and blue stays 0x60. Eg in a 320x240 picture, pixel
            // (160,120) has red 160*255/320=127 and green 120*255/240=127, giving 0xFF7F7F60.
            int[] pixels = new int[size.width * size.height];
            for (int i = 0; i < pixels.length; i++) {
                int x = i % size.width, y = i / size.width;
                pixels[i] = 0xFF000000 | (x * 255 / size.width) << 16 | (y * 255 / size.height) << 8 | 0x60;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The preview stops before the callbacks run, so another takePicture throws until
            // startPreview runs again.
            stopPreview();
            // The callbacks are posted, so takePicture returns first and they run on the next
            // idle. A null shutter is skipped, and raw is never called.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shutter != null) shutter.onShutter();
                jpeg.onPictureTaken(out.toByteArray(), camera);
            });
        }
    }

    @Implements(SurfaceView.class)
    public static class SurfaceOnPhone extends ShadowSurfaceView {
        /**
         * One holder per view, made with the shadow, so getHolder and getFakeSurfaceHolder return
         * the same object and see the same callbacks.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface() {
                @Override
                public boolean isValid() {
                    return true;
                }
            };

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * The screen's getHolder calls reach this holder too, not only the tests'
         * getFakeSurfaceHolder calls.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The phone's NV21 encoder: BT.601 to RGB, then JPEG. */
    @Implements(YuvImage.class)
    public static class YuvImageOnPhone {
        @RealObject private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // NV21 holds w*h luma bytes, followed by V,U pairs that each cover a 2x2 block. Eg
            // with w 4 and h 4, pixel (3,1) reads luma at 7 and its pair at 16 + 0*4 + 2 = 18, V
            // at 18 and U at 19.
            byte[] data = image.getYuvData();
            int w = image.getWidth(), h = image.getHeight();
            int[] argb = new int[w * h];
            for (int i = 0; i < argb.length; i++) {
                int x = i % w, y = i / w, uv = w * h + (y / 2) * w + (x & ~1);
                float luma = data[i] & 255, v = (data[uv] & 255) - 128, u = (data[uv + 1] & 255) - 128;
                // Each channel is rounded and clamped to 0..255. Luma 128 with both chroma bytes
                // 128 gives u = v = 0, which is grey 0xFF808080.
                argb[i] = 0xFF000000 | clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
            Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
            // The full frame is cropped to rect, which must lie inside it or createBitmap throws.
            // The method returns compress's result.
            return Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height()).compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(float value) {
            return Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    @Implements(MediaStore.Images.Media.class)
    public static class MediaStoreOnPhone {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is always closed. Data that can't be decoded makes decodeStream return
            // null.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
