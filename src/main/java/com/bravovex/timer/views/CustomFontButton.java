package com.bravovex.timer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.bravovex.timer.R;

/**
 * Button with custom font.
 */
public class CustomFontButton extends Button {

    /**
     * Constructor.
     *
     * @param context
     *            The {@link Context} to use
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public CustomFontButton(final Context context, final AttributeSet attrs) {
        // Delegates with the theme's default style for this widget, as the platform one does.
        this(context, attrs, android.R.attr.buttonStyle);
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
    public CustomFontButton(final Context context, final AttributeSet attrs, final int defStyle) {
        // The layout editor preview returns before reading attributes or loading font assets, so
        // it shows the platform font.
        super(context, attrs, defStyle);

        // The attributes you want to retrieve
        if (isInEditMode()) return;
        // Index 0 of the returned array is the first attribute in R.styleable.CustomFontButton. It
        // reads -1 when the attribute is absent, and that case throws below.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontButton, defStyle, 0);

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
    public CustomFontButton(final Context context) {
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
