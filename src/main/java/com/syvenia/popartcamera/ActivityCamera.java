/*
 * Captures a photo, replaces every pixel with the nearest color of the selected palette category
 * on a background thread, then shows, saves and shares the result. A capture flows from onPicture
 * or onPreview to onSourceReady and startColorMapping, which starts mapPixelsToPalette on a new
 * thread. When that thread finishes it sets colorsReady, and the next onStateChanged(1) builds
 * resultBitmap from mappedColors. The settings dialog changes camera facing and the palette
 * category stored through AppMain. The list dialogs let single colors be marked as custom, using
 * the customColors and customCategories maps that addColorRow fills and the row button click
 * reads. Page changes set transitionTarget, call startPage, and open that target in onStatus(1).
 */
package com.syvenia.popartcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syvenia.mdlExtension.mdlButton;
import com.syvenia.mdlExtension.mdlImageView;

import app.core.BitmapUtils;
import app.core.CameraActivity;
import core.ColorPalette;
import core.ColorRow;
import core.ColorRowAdapter;
import app.core.ImageSource;
import core.ImageWorker;
import app.core.MainApplication;

import util.DateFormats;
import util.DisplayUtils;
import util.FileSaver;
import app.logging.Logger;
import util.Worker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ActivityCamera extends CameraActivity implements View.OnClickListener, ImageWorker.Callback, CameraActivity.PhotoListener {
    private AppMain app = null;
    private Worker mainWorker;
    private Worker progressWorker;
    /**
     * Camera facing captured when the settings dialog opens; applyFacingChoice compares against it
     * to decide whether the activity must be restarted.
     */
    private int initialFacing;
    /**
     * Activity class that onStatus(1) opens once the startPage transition finishes; null until the
     * gallery button sets it.
     */
    private Class<?> transitionTarget;
    @Override
    public void onClick(View view) {
        // Only the row suffix button case uses this; it ends up true when the click marks the
        // color as custom.
        boolean isSelect = false;
        switch (view.getId()) {
            case R.id.rdo_facing_front:
                setCameraDirection(CameraInfo.CAMERA_FACING_FRONT);
                break;
            case R.id.rdo_facing_back:
                setCameraDirection(CameraInfo.CAMERA_FACING_BACK);
                break;
            case R.id.rdo_color_category_pastel:
                // Category numbers used across this class: gensyoku 0, wasyoku 1, yousyoku 2,
                // pastel 3, vivid 4, custom 5. The radio switch in showConfigDialog and the
                // category buttons use the same numbers.
                app.setCategory(this, 3);
                break;
            case R.id.rdo_color_category_vivid:
                app.setCategory(this, 4);
                break;
            case R.id.rdo_color_category_gensyoku:
                app.setCategory(this, 0);
                break;
            case R.id.rdo_color_category_wasyoku:
                app.setCategory(this, 1);
                break;
            case R.id.rdo_color_category_yousyoku:
                app.setCategory(this, 2);
                break;
            case R.id.rdo_color_custom:
                app.setCategory(this, 5);
                break;
            case R.id.btn_camera_shutter: {
                // Refuses to capture when the current category has no colors. With an empty
                // palette, mapPixelsToPalette would leave every mapped pixel at 0.
                if(!app.getColors(this, app.getCategory(this)).isEmpty()) {
                    capturePhoto();
                } else {
                    showMessage(R.string.str_app_name, R.string.str_msg_inf_nothing_color, R.string.str_btn_name_close, 0);
                }
            }
            break;
            case R.id.btn_camera_config: {
                playSound(R.raw.btn_common);
                showConfigDialog();
            }
            break;
            case R.id.btn_color_category_pastel:
                showCategoryDialog(3);
                break;
            case R.id.btn_color_category_gensyouku:
                showCategoryDialog(0);
                break;
            case R.id.btn_color_category_wasyoku:
                showCategoryDialog(1);
                break;
            case R.id.btn_color_category_yousyoku:
                showCategoryDialog(2);
                break;
            case R.id.btn_color_category_vivid:
                showCategoryDialog(4);
                break;
            case R.id.btn_color_category_custom:
                showCustomDialog();
                break;
            case R.id.btn_camera_gallery: {
                playSound(R.raw.btn_common);
                Uri uri = AppMain.loadImageUri(this);
                app.setImageUri(uri);
                // Must be set before startPage, because onStatus(1) opens whatever transitionTarget
                // holds when the transition ends.
                transitionTarget = ActivityGallery.class;
                startPage(this, 180);
            }
            break;
            case R.id.btn_multiline_suffix: {
                mdlButton button = (mdlButton)view;
                int id = button.getIdentificationID();
                // id is a row id given out by addColorRow. Each dialog numbers its rows from 0, so
                // opening a dialog overwrites the map entries of earlier dialogs that share the
                // same id.
                int color = customColors.get(id);
                int category = customCategories.get(id);
                String buttonLabel = getString(R.string.str_custom_add);
                // Toggles the custom mark. A color that is not yet custom becomes custom (isSelect
                // true) and its button switches to the delete label. A custom color is unmarked
                // and its button shows the add label again.
                if (!app.isCustomColor(this, category, color)) {
                    buttonLabel = getString(R.string.str_custom_delete);
                    isSelect = true;
                }
                app.setCustomColor(this, category, color, isSelect);
                // Redraws the button bitmap at the same 200x100 size and style that addColorRow
                // uses, so the row looks the same apart from the label and selection.
                button.l(BitmapUtils.createLabeledBitmap(200, 100, buttonLabel, 28f, ColorPalette.DARK, isSelect, 5, ColorPalette.LIGHT), 5);
                button.invalidate();
            }
        }
    }

    @Override
    public void onStatus(int state) {
        switch (state) {
            case 3:
                // The interstitial appears only from the third recorded launch onward, so launch
                // counts 1 and 2 skip it.
                if (MainApplication.getInstance().getLaunchCount() >= 3) {
                    showInterstitial();
                }
                break;
            case 1:
                openActivity(transitionTarget);
                break;
            case 5:
                showMessage(R.string.str_app_name, R.string.str_msg_war_storage, R.string.str_btn_name_end, 1);
                break;
            case 4:
                showMessage(R.string.str_app_name, R.string.str_msg_war_camera, R.string.str_btn_name_end, 1);
                break;
        }
    }

    /**
     * Sets up two workers and the shutter, settings and gallery buttons, binds the camera preview
     * surface, then loads the ads.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        app = (AppMain) MainApplication.getInstance();
        // mainWorker takes state 3 after a result is saved, and progressWorker carries the mapping
        // progress that onSourceReady starts and onStateChanged resets.
        mainWorker = new Worker(this, 0);
        progressWorker = new Worker(this, 1);
        findViewById(R.id.btn_camera_shutter).setBackgroundColor(ColorPalette.DARK);
        ((mdlButton)findViewById(R.id.btn_camera_shutter)).setButtonType(1);
        findViewById(R.id.btn_camera_shutter).setOnClickListener(this);
        findViewById(R.id.btn_camera_config).setOnClickListener(this);
        findViewById(R.id.btn_camera_gallery).setOnClickListener(this);
        ((mdlButton)findViewById(R.id.btn_camera_gallery)).setButtonType(2);
        refreshGalleryButton();
        configure(ActivityCamera.class, R.id.sfcvew_camera_main, this);
        loadInterstitial(this, R.string.str_admobid_interstitial);
        loadBanner(R.id.flyt_camera_addmob, R.string.str_admobid_banner);
        setupAds(this);
    }

    private void showConfigDialog() {
        // Snapshot taken before any radio click, because the facing radios call setCameraDirection
        // right away. After those clicks, getCameraDirection no longer shows the facing the dialog
        // started with.
        initialFacing = getCameraDirection();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dlg_set_camera, findViewById(R.id.llyt_set_camera));
        styleCategoryButton(dialogView.findViewById(R.id.btn_color_category_gensyouku));
        styleCategoryButton(dialogView.findViewById(R.id.btn_color_category_wasyoku));
        styleCategoryButton(dialogView.findViewById(R.id.btn_color_category_yousyoku));
        styleCategoryButton(dialogView.findViewById(R.id.btn_color_category_pastel));
        styleCategoryButton(dialogView.findViewById(R.id.btn_color_category_vivid));
        styleCategoryButton(dialogView.findViewById(R.id.btn_color_category_custom));
        dialogView.findViewById(R.id.rdo_facing_back).setOnClickListener(this);
        dialogView.findViewById(R.id.rdo_facing_front).setOnClickListener(this);
        // Checks the radio button that matches the current facing, so the dialog opens showing the
        // live setting.
        RadioButton radioButton = ((getCameraDirection() == CameraInfo.CAMERA_FACING_BACK) ? dialogView.findViewById(R.id.rdo_facing_back) : dialogView.findViewById(R.id.rdo_facing_front));
        radioButton.setChecked(true);
        dialogView.findViewById(R.id.rdo_color_category_gensyoku).setOnClickListener(this);
        dialogView.findViewById(R.id.rdo_color_category_wasyoku).setOnClickListener(this);
        dialogView.findViewById(R.id.rdo_color_category_yousyoku).setOnClickListener(this);
        dialogView.findViewById(R.id.rdo_color_category_pastel).setOnClickListener(this);
        dialogView.findViewById(R.id.rdo_color_category_vivid).setOnClickListener(this);
        dialogView.findViewById(R.id.rdo_color_custom).setOnClickListener(this);
        // Checks the radio button for the stored category; a value outside 0 to 5 leaves none of
        // them checked.
        switch (app.getCategory(this)) {
            case 0:
                radioButton = dialogView.findViewById(R.id.rdo_color_category_gensyoku);
                radioButton.setChecked(true);
                break;
            case 1:
                radioButton = dialogView.findViewById(R.id.rdo_color_category_wasyoku);
                radioButton.setChecked(true);
                break;
            case 2:
                radioButton = dialogView.findViewById(R.id.rdo_color_category_yousyoku);
                radioButton.setChecked(true);
                break;
            case 3:
                radioButton = dialogView.findViewById(R.id.rdo_color_category_pastel);
                radioButton.setChecked(true);
                break;
            case 4:
                radioButton = dialogView.findViewById(R.id.rdo_color_category_vivid);
                radioButton.setChecked(true);
                break;
            case 5:
                radioButton = dialogView.findViewById(R.id.rdo_color_custom);
                radioButton.setChecked(true);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Only the Close button runs applyFacingChoice. Dismissing the dialog any other way skips
        // the restart check.
        builder.setPositiveButton(R.string.str_btn_name_close, (dialogInterface, i) -> applyFacingChoice(dialogView, dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists every color of one category with a toggle button per row. Rows are added to imageRow
     * after the adapter takes that same list, so notifyDataSetChanged is needed to show them.
     */
    private void showCategoryDialog(int category) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dlg_list_color, findViewById(R.id.llyt_list_color));
        ListView listView = dialogView.findViewById(R.id.lstvew_list_main);
        ArrayList<ImageSource> imageRow = new ArrayList<>();
        ArrayAdapter<ImageSource> adapter = new ColorRowAdapter(this, listView, R.layout.row_multiline, R.id.imgvew_multiline_prefix, R.id.btn_multiline_suffix, R.id.llyt_multiline_list, imageRow);
        listView.setAdapter(adapter);
        fillCategoryRows(imageRow, category);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.str_btn_name_close, (dialogInterface, i) -> closeListDialog(dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showCustomDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dlg_list_color, findViewById(R.id.llyt_list_color));
        ListView listView = dialogView.findViewById(R.id.lstvew_list_main);
        ArrayList<ImageSource> imageRow = new ArrayList<>();
        ArrayAdapter<ImageSource> adapter = new ColorRowAdapter(this, listView, R.layout.row_multiline, R.id.imgvew_multiline_prefix, R.id.btn_multiline_suffix, R.id.llyt_multiline_list, imageRow);
        listView.setAdapter(adapter);
        int id = 0;
        // Collect the colors marked as custom across all palette categories
        for(int cat = 0; cat <= 4; cat++) {
            Map<Integer, String> map = app.getColors(this, cat);
            for(int color : map.keySet()) {
                if(app.isCustomColor(this, cat, color)) {
                    String label = map.get(color);
                    addColorRow(imageRow, id++, label, cat, color);
                }
            }
        }
        // id still 0 means no custom color was found, so a single placeholder row is shown instead
        // of an empty list.
        if(id == 0) {
            addEmptyRow(imageRow);
        }
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.str_btn_name_close, (dialogInterface, i) -> closeCustomDialog(dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Close handlers do nothing; AlertDialog dismisses itself when the positive button is pressed.
     */
    private static void closeListDialog(DialogInterface dialogInterface, int i) {}
    private static void closeCustomDialog(DialogInterface dialogInterface, int i) {}

    /**
     * Shows a thumbnail of the stored image on the gallery button. It falls back to the default
     * drawable when the stored path is empty or reading the image throws IOException.
     */
    private void refreshGalleryButton() {
        findViewById(R.id.btn_camera_gallery).setOnClickListener(this);
        ((mdlButton)findViewById(R.id.btn_camera_gallery)).setButtonType(2);
        Uri uri = AppMain.loadImageUri(this);
        try {
            Objects.requireNonNull(uri.getPath());
            if(uri.getPath().isEmpty()) {
                ((mdlButton) findViewById(R.id.btn_camera_gallery)).k(R.drawable.img_btn_gallery, 8);
            } else {
                // Decodes the full image through the content resolver; a null bitmap leaves the
                // button image unchanged.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                if (bitmap != null) {
                    Bitmap resizeBitmap = makeThumbnail(bitmap);
                    ((mdlButton) findViewById(R.id.btn_camera_gallery)).l(resizeBitmap, 8);
                }
            }
        } catch(IOException e) {
            Logger.log(e.toString());
            ((mdlButton)findViewById(R.id.btn_camera_gallery)).k(R.drawable.img_btn_gallery, 8);
        }
        findViewById(R.id.btn_camera_gallery).invalidate();
    }

    /**
     * Scales the width to 50dp, keeping the aspect ratio, then crops at most a 50dp square from the
     * top. At density 2, a 3000x4000 source scales to 100x133 and the top 100x100 is kept; a
     * 4000x3000 source gives only 100x75, which is kept whole.
     */
    private Bitmap makeThumbnail(Bitmap source) {
        int width = (int)DisplayUtils.dpToPx(this, 50f);
        int height = (int)DisplayUtils.dpToPx(this, 50f);
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        float resizeRate = (float)width / originalWidth;
        int newHeight = (int)(originalHeight * resizeRate);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, width, newHeight, true);
        return Bitmap.createBitmap(resizedBitmap, 0, 0, width, Math.min(height, newHeight), new Matrix(), true);
    }

    /**
     * Gives every category button the same LIST icon with a 5dp corner radius, converted to
     * pixels. At density 2 the radius is 10 pixels.
     */
    private void styleCategoryButton(mdlButton btn) {
        Bitmap icon = BitmapUtils.createLabeledBitmap(100, 100, "LIST", 28f, ColorPalette.DARK, false, 5, ColorPalette.ACCENT);
        icon = BitmapUtils.roundCorners(icon, (int)(DisplayUtils.density(MainApplication.getAppContext()) * 5.0f));
        btn.setOnClickListener(this);
        btn.setButtonType(2);
        btn.l(icon, 10);
        btn.setBackgroundColor(ColorPalette.LIGHT);
    }

    /**
     * Adds one row per color of the category, with ids 0, 1, 2 and so on in the map's iteration
     * order.
     */
    private void fillCategoryRows(ArrayList<ImageSource> imageRow, int category) {
        Map<Integer, String> map = app.getColors(this, category);
        int id = 0;
        for(int color : map.keySet()) {
            String label = map.get(color);
            addColorRow(imageRow, id++, label, category, color);
        }
    }

    /**
     * Builds one palette row with its swatch, label and add/delete button. It also records the row
     * id's color, label and category for the suffix button click in onClick.
     */
    private void addColorRow(ArrayList<ImageSource> rowList, int id, String label, int categoryIndex, int color) {
        int r = ColorPalette.red(color);
        int g = ColorPalette.green(color);
        int b = ColorPalette.blue(color);
        int textColor = ColorPalette.DARK;
        // Uses light text on dark swatches. The integer average (r+g+b)/3 must be 85 or less:
        // (30,60,90) averages 60 and gets LIGHT text, while (100,100,100) averages 100 and keeps
        // DARK.
        if (85 >= (r + g + b) / 3) textColor = ColorPalette.LIGHT;
        // Puts a line break before each opening parenthesis, so a label "A(B)" shows as "A" over
        // "(B)". The escaped parenthesis in the replacement stays a literal character.
        label = label.replaceAll("\\(", "\n\\(");
        String text = getString(R.string.str_custom_add);
        boolean isSelect = false;
        // The button state follows the stored custom mark: delete plus selected when marked, add
        // otherwise.
        if (app.isCustomColor(this, categoryIndex, color)) {
            text = getString(R.string.str_custom_delete);
            isSelect = true;
        }
        Bitmap roundCorner = BitmapUtils.createLabeledBitmap(200, 100, text, 28f, ColorPalette.DARK, isSelect, 5, ColorPalette.LIGHT);
        roundCorner = BitmapUtils.roundCorners(roundCorner, (int)(DisplayUtils.density(MainApplication.getAppContext()) * 5.0f));
        ColorRow row = ColorRow.create();
        row.setTitle("", 2f);
        row.setLabel(label, 14f, textColor);
        row.setIndex(id);
        row.setColor(color);
        row.setImage(roundCorner);
        rowList.add(row);
        // Entries are keyed by row id and are overwritten when a later dialog reuses the same id.
        customColors.put(id, color);
        customLabels.put(id, label);
        customCategories.put(id, categoryIndex);
    }

    /**
     * Placeholder row with index 0 and no image. It adds nothing to the custom maps.
     */
    private void addEmptyRow(ArrayList<ImageSource> rowList) {
        ColorRow row = ColorRow.create();
        row.setTitle("", 14f);
        row.setLabel(getString(R.string.str_label_nothing_custom), 14f, ColorPalette.DARK);
        row.setIndex(0);
        row.setColor(ColorPalette.LIGHT);
        rowList.add(row);
    }

    /**
     * Saves resultBitmap under a name built from the current time to the second, then shares it. A
     * null or empty returned URI is logged and sharing is skipped.
     */
    private void saveResultImage() {
        String saveDir = getString(R.string.str_save_sub_directory);
        String fileName = DateFormats.format("yyyy_MM_dd_HH_mm_ss");
        Uri uriImage = FileSaver.saveImage(MainApplication.getAppContext(), saveDir, 0, resultBitmap, 0, fileName);
        if (uriImage == null) {
            Logger.log("uriImage is null.");
            return;
        }
        if (uriImage.getPath().isEmpty()) {
            Logger.log("uriImage is empty.");
            return;
        }
        AppMain.shareImage(this, uriImage);
    }

    @Override
    public void onPicture(Bitmap picture) {
        // The picture is recycled when this returns, so a copy becomes the source.
        onSourceReady(picture.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    public void onPreview(Bitmap picture) {
        onPicture(picture);
    }

    @Override
    public void onSourceReady(Bitmap source) {
        sourceBitmap = source;
        ((mdlImageView)findViewById(R.id.imgvew_camera_preview)).setImage(sourceBitmap);
        findViewById(R.id.imgvew_camera_preview).setVisibility(View.VISIBLE);
        progressWorker.setProgress(100);
        progressPercent = 0;
        shownPercent = 0;
        setProgressText(progressPercent + "%");
        startColorMapping(sourceBitmap);
    }

    @Override
    public void onFinished(Bitmap bitmap) {}

    /**
     * Written by the mapping thread and read in onStateChanged on another thread; volatile makes
     * each new value visible there.
     */
    private volatile int progressPercent = 0;
    /**
     * Last percentage put on screen, so the text is redrawn only when progressPercent has moved.
     */
    private int shownPercent = 0;
    @Override
    public void onStateChanged(int state) {
        if (state == 1) {
            if (shownPercent != progressPercent) {
                setProgressText(progressPercent + "%");
                shownPercent = progressPercent;
            }
            if (colorsReady) {
                // mappedColors and sourceBitmap come from the same bitmap in onSourceReady and
                // startColorMapping, so the array length equals width times height.
                resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // mappedColors holds full ARGB colors, one per pixel in row-major order, so width
                // serves as the stride.
                resultBitmap.setPixels(mappedColors, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                ((mdlImageView)findViewById(R.id.imgvew_camera_preview)).setImage(resultBitmap);
                findViewById(R.id.imgvew_camera_preview).setVisibility(View.VISIBLE);
                refreshGalleryButton();
                hideProgress();
                progressWorker.reset();
                // Cleared before saving so later state-1 callbacks do not build and save the same
                // result again.
                colorsReady = false;
                saveResultImage();
                mainWorker.setState(3);
            }
        }
    }

    @Override
    public void onReset(int comment, int role) {
        if (comment == 0 && role == 0) {
            findViewById(R.id.imgvew_camera_preview).setVisibility(View.INVISIBLE);
            refreshGalleryButton();
        }
    }

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private final Map<Integer, String> customLabels = new HashMap<>();
    private final Map<Integer, Integer> customColors = new HashMap<>();
    private final Map<Integer, Integer> customCategories = new HashMap<>();
    /**
     * Output buffer of the newest mapping run. mapPixelsToPalette compares its own array with this
     * reference to tell whether it is still the current run.
     */
    private int[] mappedColors;
    /**
     * Set by the mapping thread when the current run ends and cleared on the UI thread; volatile
     * so each side sees the other's writes.
     */
    private volatile boolean colorsReady = false;
    /**
     * Copies the pixels and reads the category on the calling thread, so the worker never touches
     * the Bitmap and a later category change does not affect this run.
     */
    public void startColorMapping(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] mapped = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int category = app.getCategory(this);
        // Installs the new buffer and clears the flag as one step. An older run that finishes
        // afterwards then finds its array is no longer mappedColors.
        synchronized (this) {
            mappedColors = mapped;
            colorsReady = false;
        }
        new Thread(() -> mapPixelsToPalette(category, pixels, mapped)).start();
    }

    // Replaces every pixel with the nearest palette color; runs on a background thread
    private void mapPixelsToPalette(int category, int[] pixels, int[] mapped) {
        Map<Integer, String> colorMap = app.getColors(this, category);
        for (int i = 0; i < pixels.length; i++) {
            int bestColor = 0;
            double minDistance = Double.MAX_VALUE;
            for (int color : colorMap.keySet()) {
                double distance = colorDistance(pixels[i], color);
                if (distance < minDistance) {
                    minDistance = distance;
                    bestColor = color;
                }
            }
            mapped[i] = bestColor;
            // Progress is computed before the next pixel, so it tops out at 99. For example, with
            // 1000 pixels the last index 999 gives 99.9, which truncates to 99; completion is
            // signalled by colorsReady instead.
            progressPercent = (int)(((float)i / pixels.length) * 100);
        }
        // A run that a newer capture replaced leaves the flag to the newer run.
        synchronized (this) {
            // The check and the write share the lock with startColorMapping, so a replaced run
            // cannot mark the newer buffer ready.
            if (mapped == mappedColors) colorsReady = true;
        }
    }

    // Euclidean RGB distance, normalized by sqrt(3)
    public double colorDistance(int color1, int color2) {
        // The result runs from 0 for equal colors to 255 for black against white. Pure red against
        // black gives 255 divided by about 1.732, which is about 147.2.
        double red = Color.red(color1) - Color.red(color2);
        double green = Color.green(color1) - Color.green(color2);
        double blue = Color.blue(color1) - Color.blue(color2);
        return Math.sqrt(red * red + green * green + blue * blue) / Math.sqrt(3.0);
    }

    /**
     * Reads the facing radio again when Close is pressed. It restarts this activity only if the
     * facing differs from the snapshot, for example opened on back and switched to front.
     */
    private void applyFacingChoice(View dialogView, DialogInterface dialogInterface, int i) {
        RadioButton radioButton = dialogView.findViewById(R.id.rdo_facing_back);
        if(radioButton.isChecked()) {
            setCameraDirection(CameraInfo.CAMERA_FACING_BACK);
        } else {
            setCameraDirection(CameraInfo.CAMERA_FACING_FRONT);
        }
        if(initialFacing != getCameraDirection()) {
            // The surface callback is detached before a new camera activity instance is opened.
            detachSurfaceCallback();
            openActivity(ActivityCamera.class);
        }
    }
}
