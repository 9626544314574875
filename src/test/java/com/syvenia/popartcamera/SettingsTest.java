/*
 * Tests the settings dialog of the camera screen and the colour lists it opens. After each click,
 * the test reads the view of the newest AlertDialog and checks what AppMain stores. settingsDialog
 * must run first, because openList clicks a button inside the view it returns. Rows come straight
 * from the list's adapter with no recycled view, so a row can be checked without the list being
 * laid out. label reads the second child of a row's multiline layout, which holds the colour name.
 */
package com.syvenia.popartcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvenia.mdlExtension.mdlButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import core.ColorPalette;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppMain app = (AppMain) AppMain.getInstance();

    private static View settingsDialog(ActivityCamera screen) {
        screen.findViewById(R.id.btn_camera_config).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static ListView openList(View settings, int buttonId) {
        settings.findViewById(buttonId).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.lstvew_list_main);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(View row) {
        return ((TextView) ((ViewGroup) row.findViewById(R.id.llyt_multiline_list)).getChildAt(1)).getText().toString();
    }

    @Test
    public void settingsShowAndChangeFacingAndCategory() {
        ActivityCamera screen = Phone.launchCamera().get();
        View settings = settingsDialog(screen);
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_facing_front)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_color_category_gensyoku)).isChecked());
        // The category is stored as soon as the radio button is clicked, before the dialog is
        // confirmed, so getCategory already returns 4.
        settings.findViewById(R.id.rdo_color_category_vivid).performClick();
        assertEquals(4, app.getCategory(screen));
        settings.findViewById(R.id.rdo_facing_back).performClick();
        // Confirming with a new facing restarts the screen: it starts a new ActivityCamera and
        // finishes itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(ActivityCamera.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The new instance opens camera id 0 and still shows vivid as checked, so both choices
        // outlived the restart.
        ActivityCamera restarted = Phone.launchCamera().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((RadioButton) settingsDialog(restarted).findViewById(R.id.rdo_color_category_vivid)).isChecked());
    }

    @Test
    public void categoryListTogglesCustomColors() {
        ActivityCamera screen = Phone.launchCamera().get();
        ListView list = openList(settingsDialog(screen), R.id.btn_color_category_gensyouku);
        ListAdapter adapter = list.getAdapter();
        // This category has six rows, and each row's label is a name followed by a bracketed
        // reading, split by a line break.
        assertEquals(6, adapter.getCount());
        assertEquals("Red \n(aka)", label(row(list, 0)));
        TextView black = (TextView) ((ViewGroup) row(list, 4).findViewById(R.id.llyt_multiline_list)).getChildAt(1);
        // Rows 4 and 5 use different label text colours, light and dark, as the asserts require.
        assertEquals(ColorPalette.LIGHT, black.getCurrentTextColor());
        assertEquals(ColorPalette.DARK, ((TextView) ((ViewGroup) row(list, 5).findViewById(R.id.llyt_multiline_list)).getChildAt(1)).getCurrentTextColor());
        mdlButton toggle = row(list, 1).findViewById(R.id.btn_multiline_suffix);
        // The toggle's identification ID equals its row position, 1.
        assertEquals(1, toggle.getIdentificationID());
        toggle.performClick();
        // The first click marks the colour of row 1 as custom under category 0. getColors for
        // category 5 then returns that one colour.
        assertTrue(app.isCustomColor(screen, 0, 0xFFFFF100));
        assertEquals(1, app.getColors(screen, 5).size());
        // A second click clears the same mark again.
        toggle.performClick();
        assertFalse(app.isCustomColor(screen, 0, 0xFFFFF100));
    }

    @Test
    public void customListShowsMarkedColorsOrPlaceholder() {
        ActivityCamera screen = Phone.launchCamera().get();
        ListView list = openList(settingsDialog(screen), R.id.btn_color_category_custom);
        // With no colours marked, the list holds one placeholder row whose toggle is hidden.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.str_label_nothing_custom), label(row(list, 0)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_multiline_suffix).getVisibility());
        app.setCustomColor(screen, 1, 0xFF165E83, true);
        app.setCustomColor(screen, 4, 0xFFFF6600, true);
        // The dialog is opened again so that its adapter is built after the two marks were set.
        list = openList(settingsDialog(screen), R.id.btn_color_category_custom);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the colour marked under category 4.
        assertEquals("Orange \n(vivid orange)", label(row(list, 1)));
        // Clicking row 0's toggle clears the mark on the category-1 colour.
        row(list, 0).findViewById(R.id.btn_multiline_suffix).performClick();
        assertFalse(app.isCustomColor(screen, 1, 0xFF165E83));
    }
}
