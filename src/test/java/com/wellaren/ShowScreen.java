/*
 * Launches an activity under Robolectric, lets queued main-thread work run, then prints the
 * visible leaf views of its window in tree order. Each test picks the activity to show and asserts
 * nothing.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.forum.ForumConversationBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts a launcher activity under Robolectric, its host here, and prints the views
 * its screen shows (README: mvn -q test -Dtest=ShowScreen#forum or #player).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void forum() throws Exception {
        show(ForumConversationBoxActivity.class);
    }

    @Test
    public void player() throws Exception {
        show(ExoMediaPlayerActivity.class);
    }

    public void show(Class<? extends Activity> type) throws Exception {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // gives the forum's answer time to arrive
        for (int i = 0; i < 100; i++) {
            // Each pass runs posted main-thread work and then sleeps 20 ms, so pool threads such
            // as BackgroundTask's can finish and post their results. The 100 passes allow about 2
            // seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(activity.getWindow().getDecorView());
    }

    public void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // Only leaf views are printed: the simple class name, plus the text for TextViews and
            // their subclasses such as buttons.
            System.out.println(view.getClass().getSimpleName() + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
    }
}
