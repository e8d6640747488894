package com.bravovex.timer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.bravovex.timer.R;

/**
 * RadioButton with custom font.
 */
public class CustomFontRadioButton extends RadioButton {

    /**
     * Constructor.
     *
     * @param context
     *            The {@link Context} to use
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public CustomFontRadioButton(final Context context, final AttributeSet attrs) {
        // Delegates with the theme's default style for this widget, as the platform one does.
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    /**
     * Constructor.
     *
     * @param context
     *            The {@link Context} to use
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            An attribute in the current theme that contains a reference to
     *            a style resource that supplies default values for the view.
     *            Can be 0 to not look for defaults.
     */
    public CustomFontRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The attributes you want to retrieve
        if (isInEditMode()) return;
        // Index 0 of the returned array is the first attribute in
        // R.styleable.CustomFontRadioButton. It reads -1 when the attribute is absent, and that
        // case throws below.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontRadioButton, defStyle, 0);

        assert a != null;
        final int fontName = a.getInteger(0, -1);

        // We must call this method once we are done with the
        // TypedArray object.
        a.recycle();
        if (fontName == -1) throw new IllegalArgumentException("The font_name attribute is required and must refer to a valid child.");
        initialize(fontName);
    }

    /**
     * Code-only construction skips initialize(), so the default font stays until initialize() is
     * called.
     */
    public CustomFontRadioButton(final Context context) {
        super(context);
    }

    /**
     * Maps the font code to an asset: 1 is bold, 0 or -1 is regular. Any other value passes null,
     * which keeps the default typeface.
     */
    public void initialize(int fontName) {
        Typeface typeface = null;
        switch (fontName) {
            case 1:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
                break;

            case 0:
            case -1:
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
                break;

            default:

        }
        setTypeface(typeface);
    }


}
