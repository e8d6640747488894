/*
 * Stand-in for the support library's DrawerLayout, which no registry serves: a small working
 * replacement with only the members this app calls. The child with layout_gravity start is the
 * drawer; it shows over the content when open and is gone when closed. The listener hears of a
 * change once it has settled, on the next pass of the message queue.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /**
     * The support library's listener also has onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener mListener;
    private Drawable mShadow;
    private View mDrawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
                mDrawer = child;
                mDrawer.setVisibility(GONE);
            }
        }
    }

    public void setDrawerShadow(int resId, int gravity) {
        mShadow = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    /**
     * The gravity is ignored and the start child found at inflation is used, unlike the support
     * library, which looks up the drawer with that gravity.
     */
    public boolean isDrawerOpen(int gravity) {
        return isDrawerOpen(mDrawer);
    }

    public void openDrawer(View drawerView) {
        setDrawerOpen(drawerView, true);
    }

    public void openDrawer(int gravity) {
        openDrawer(mDrawer);
    }

    public void closeDrawer(View drawerView) {
        setDrawerOpen(drawerView, false);
    }

    public void closeDrawer(int gravity) {
        closeDrawer(mDrawer);
    }

    /**
     * Visibility switches at once with no slide, unlike the support library, which animates the
     * drawer.
     */
    private void setDrawerOpen(final View drawerView, final boolean open) {
        if (isDrawerOpen(drawerView) == open) {
            return;
        }
        drawerView.setVisibility(open ? VISIBLE : GONE);
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    if (open) {
                        mListener.onDrawerOpened(drawerView);
                    } else {
                        mListener.onDrawerClosed(drawerView);
                    }
                }
            }
        });
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (mShadow != null && child == mDrawer && isDrawerOpen(child)) {
            mShadow.setBounds(child.getRight(), child.getTop(),
                    child.getRight() + mShadow.getIntrinsicWidth(), child.getBottom());
            mShadow.draw(canvas);
        }
        return result;
    }
}
