/*
 * Checks that the custom-font button, edit text and radio button load a typeface picked by their
 * font name attribute, and that each refuses to be built without that attribute. Views come either
 * from the launched activity's layout or are built directly from a hand-made attribute set. The
 * loaded font is read back through Robolectric's typeface shadow.
 */
package com.bravovex.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravovex.timer.views.CustomFontButton;
import com.bravovex.timer.views.CustomFontEditText;
import com.bravovex.timer.views.CustomFontRadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomFontViewsTest extends RobolectricBase {

    /**
     * Reads the family name that Robolectric records for the view's typeface, which is the font
     * asset path the view loaded.
     */
    private static String font(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    /**
     * Builds an attribute set that carries only font_name, so a custom view can be built outside
     * any layout.
     */
    private static AttributeSet fontName(String name) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.font_name, name).build();
    }

    @Test
    public void controlsLoadTheFontNamedInXml() {
        Activity activity = launch().get();
        assertEquals("fonts/Montserrat-Bold.ttf", font((TextView) activity.findViewById(R.id.button_start_pause)));
        assertEquals("fonts/Montserrat-Regular.ttf", font((TextView) activity.findViewById(R.id.button_reset)));
        // The background and button drawable checks show that the views keep their standard
        // styling after the typeface is set.
        assertNotNull(activity.findViewById(R.id.button_reset).getBackground());
        CustomFontEditText edit = new CustomFontEditText(activity, fontName("bold"));
        assertEquals("fonts/Montserrat-Bold.ttf", font(edit));
        assertNotNull(edit.getBackground());
        CustomFontRadioButton radio = new CustomFontRadioButton(activity, fontName("regular"));
        assertEquals("fonts/Montserrat-Regular.ttf", font(radio));
        assertNotNull(radio.getButtonDrawable());
    }

    @Test
    public void missingFontNameIsRefused() {
        // With no font_name at all, each constructor must throw IllegalArgumentException instead
        // of picking a font itself.
        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertThrows(IllegalArgumentException.class, () -> new CustomFontButton(app, none));
        assertThrows(IllegalArgumentException.class, () -> new CustomFontEditText(app, none));
        assertThrows(IllegalArgumentException.class, () -> new CustomFontRadioButton(app, none));
    }
}
