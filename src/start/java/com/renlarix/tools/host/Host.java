package com.renlarix.tools.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarix.tools.WelcomeActivity;
import com.renlarix.tools.utils.NetWork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part on Robolectric: what a device does around the app (starting the launcher,
 * running the main thread while replies arrive, drawing frames). It creates the app's own classes
 * and does none of their work.
 */
public final class Host {
    private Host() {
    }

    /** Lets the main thread take the replies that arrive in the given real time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Starts the launcher as a device does: the splash fade starts when the screen is first
     * drawn and ends when it is drawn 2.5 s later; the first frame comes once the anchor state is
     * back (at most 10 s of real time).
     */
    public static ActivityController<WelcomeActivity> launch() throws InterruptedException {
        ShadowView.setUseRealViewAnimations(true);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && NetWork.GetNetype(RuntimeEnvironment.getApplication()) != -1
                && ((String) ReflectionHelpers.getField(welcome.get(), "result_back")).isEmpty()) {
            settle(20);
        }
        draw(welcome.get());
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        draw(welcome.get());
        ShadowLooper.idleMainLooper();
        return welcome;
    }

    /** Draws a frame of the screen at the current time, as the device's renderer does. */
    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
        return frame;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
