package com.bravovex.timer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravovex.timer.R;

/**
 * EditText with custom font.
 */
public class CustomFontEditText extends EditText {

    final Context mContext;
    final InputMethodManager imm;

    /**
     * Constructor.
     *
     * @param context
     *            The {@link Context} to use
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public CustomFontEditText(final Context context, final AttributeSet attrs) {
        // Delegates with the theme's default style for this widget, as the platform one does.
        this(context, attrs, android.R.attr.editTextStyle);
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
    public CustomFontEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The context and input method service are stored before the edit-mode return, so both
        // fields are set in every constructor path.
        mContext = context;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The attributes you want to retrieve
        if (isInEditMode()) return;
        // Index 0 of the returned array is the first attribute in R.styleable.CustomFontEditText.
        // It reads -1 when the attribute is absent, and that case throws below.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontEditText, defStyle, 0);

        assert a != null;
        final int fontName = a.getInteger(0, -1);

        // We must call this method once we are done with the
        // TypedArray object.
        a.recycle();
        if (fontName == -1) throw new IllegalArgumentException("The font_name attribute is required and must refer to a valid child.");
        initialize(fontName);
    }

    /**
     * Code-only construction skips initialize(), so it sets neither the font nor the
     * touch-to-focus behaviour.
     */
    public CustomFontEditText(final Context context) {
        super(context);
        mContext = context;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressLint("ClickableViewAccessibility")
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
        // Allow focus only once the user actually touches the field
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusableInTouchMode(true);
                // Returning false leaves the event unconsumed, so normal touch handling such as
                // cursor placement and opening the keyboard still runs.
                return false;
            }
        });

        // Drops any focus taken during inflation, so the field is not focused until the user
        // touches it.
        clearFocus();
    }


}
