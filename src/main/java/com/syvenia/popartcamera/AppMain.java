/*
 * Palette colours come from two resource arrays per category, one holding the colour values and
 * one the labels. The custom category is assembled from the flags set on the other five. The
 * category and every custom flag are preference entries, while the shown picture's Uri lives only
 * in memory. loadImageUri scans the folder FileSaver writes to, and shareImage hands a Uri to a
 * chooser.
 */
package com.syvenia.popartcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;

import app.core.MainApplication;
import util.FileSaver;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app: the chosen palette category (0 primary, 1 Japanese traditional, 2 Western, 3 pastel,
 * 4 vivid, 5 custom), the colours marked custom, the saved pictures and the picture the gallery
 * shows. Choices are kept in the preferences, so they survive new launches.
 */
public class AppMain extends MainApplication {
    /**
     * Index i is category i. With five entries, only categories 0 to 4 read resources; category
     * must lie in 0 to 5.
     */
    private static final int[] PALETTE_COLORS = { R.array.arr_palette_colors_0, R.array.arr_palette_colors_1, R.array.arr_palette_colors_2, R.array.arr_palette_colors_3, R.array.arr_palette_colors_4 };
    private static final int[] PALETTE_LABELS = { R.array.arr_palette_labels_0, R.array.arr_palette_labels_1, R.array.arr_palette_labels_2, R.array.arr_palette_labels_3, R.array.arr_palette_labels_4 };
    /**
     * Uri.EMPTY, never null, so getImageUri always returns a Uri.
     */
    private Uri imageUri = Uri.EMPTY;

    public int getCategory(Context context) { return preferences(context).getInt("COLOR_CATEGORY", 0); }
    public void setCategory(Context context, int category) { preferences(context).edit().putInt("COLOR_CATEGORY", category).apply(); }

    /**
     * The key joins the category and the colour as a decimal int. Eg category 2 with 0xFFFF0000 is
     * CUSTOM_2_-65536.
     */
    public boolean isCustomColor(Context context, int category, int color) {
        return preferences(context).getBoolean("CUSTOM_" + category + "_" + color, false);
    }
    public void setCustomColor(Context context, int category, int color, boolean custom) {
        preferences(context).edit().putBoolean("CUSTOM_" + category + "_" + color, custom).apply();
    }

    /**
     * The colours of a category in palette order, each with its label. Category 5 gives every
     * colour marked custom in categories 0 to 4.
     */
    public Map<Integer, String> getColors(Context context, int category) {
        Map<Integer, String> colors = new LinkedHashMap<>();
        // Category 5 recurses into 0 to 4. A colour marked custom in two categories appears once,
        // because put on an existing key keeps its first position but takes the later label.
        if (category == 5) {
            for (int cat = 0; cat <= 4; cat++) {
                for (Map.Entry<Integer, String> entry : getColors(context, cat).entrySet()) {
                    if (isCustomColor(context, cat, entry.getKey())) colors.put(entry.getKey(), entry.getValue());
                }
            }
            return colors;
        }
        Resources resources = context.getResources();
        TypedArray values = resources.obtainTypedArray(PALETTE_COLORS[category]);
        String[] labels = resources.getStringArray(PALETTE_LABELS[category]);
        // The labels set the count, and the i-th label pairs with the i-th colour. Equal colour
        // values collapse into one entry, keeping the first position and the last label.
        for (int i = 0; i < labels.length; i++) {
            colors.put(values.getColor(i, 0), labels[i]);
        }
        values.recycle();
        return colors;
    }

    /**
     * The newest picture saved in the app's pictures folder, or an empty Uri (path "") when none is.
     */
    public static Uri loadImageUri(Context context) {
        File[] files = FileSaver.folder(context.getString(R.string.str_save_sub_directory)).listFiles();
        File newest = null;
        // Names are the save time, yyyy_MM_dd_HH_mm_ss, so the greatest name is the newest.
        for (File file : files == null ? new File[0] : files) {
            // Any file counts, whatever its extension. Only a strictly greater name replaces the
            // current newest.
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) newest = file;
        }
        return newest == null ? Uri.EMPTY : Uri.fromFile(newest);
    }

    public void setImageUri(Uri uri) { imageUri = uri == null ? Uri.EMPTY : uri; }
    public Uri getImageUri() { return imageUri; }

    public static void shareImage(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_app_name)));
    }
}
