package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the side-menu library, which no registry serves. The view holds the screen's
 * content (its child in the layout) and, behind it, the menu given to setMenu. Opening slides the
 * content aside by the menu's width and fades the menu in; a drag from the left edge opens it, a
 * drag back or a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private View menu;
    private int behindWidth;
    private float fadeDegree;
    private int touchMode;
    private boolean showing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private final int margin;
    private float downX;
    private float offset;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    /** Only the menu on the left is offered. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setMenu(View view) {
        menu = view;
        addView(view, 0, new LayoutParams(behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        slideTo(0);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void showMenu() {
        setShowing(true);
    }

    public void toggle() {
        setShowing(!showing);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != menu) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void setShowing(boolean open) {
        boolean changed = open != showing;
        showing = open;
        slideTo(open ? behindWidth : 0);
        if (changed && open && openListener != null) {
            openListener.onOpen();
        } else if (changed && !open && closeListener != null) {
            closeListener.onClose();
        }
    }

    /** Moves the content to the given offset and fades the menu with it. */
    private void slideTo(float x) {
        offset = Math.max(0, Math.min(behindWidth, x));
        View content = content();
        if (content != null) {
            content.setTranslationX(offset);
        }
        if (menu != null) {
            float opened = behindWidth == 0 ? 0 : offset / behindWidth;
            menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            menu.setAlpha(1 - fadeDegree * (1 - opened));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (menu == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        downX = event.getX();
        // Open: the content side is taken over; closed: only a drag from the left margin.
        return showing ? downX >= behindWidth : touchMode == TOUCHMODE_MARGIN && downX <= margin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return showing ? downX >= behindWidth : downX <= margin;
            case MotionEvent.ACTION_MOVE:
                slideTo((showing ? behindWidth : 0) + dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (showing && Math.abs(dx) < margin / 4f) {
                    setShowing(false);
                } else {
                    setShowing(offset > behindWidth / 2f);
                }
                return true;
        }
        return false;
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
