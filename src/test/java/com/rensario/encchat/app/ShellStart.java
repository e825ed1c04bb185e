package com.rensario.encchat.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.annotation.Config;

/**
 * The start command (README, "Start"): starts the API stand-in (before the app, which reads its
 * hosts once), opens the launcher as Android
 * does (MAIN/LAUNCHER intent on ui.screen.SplashScreen, after KryptoApplication), prints what each
 * screen shows (view ids, texts, visibility) and follows the route the app takes, screen by
 * screen. Not a test: run it with -Dtest=ShellStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellStart {
    private static final String LAUNCHER = "com.rensario.encchat.ui.screen.SplashScreen";

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in on localhost:" + ShellTestApplication.api().port());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.rensario.encchat.app", LAUNCHER);
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            intent = show(intent);
        }
    }

    /** Opens the screen the intent names, prints it, and returns the intent it starts next. */
    @SuppressWarnings("unchecked")
    private static Intent show(Intent intent) throws Exception {
        Class<? extends Activity> screen;
        try {
            screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("== " + intent.getComponent().getClassName() + " is not in the build yet (README: What is still out of the build)");
            return null;
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println();
        System.out.println("== " + screen.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "   ");
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("-> " + (next == null || next.getComponent() == null ? "stays here" : next.getComponent().getClassName()));
        return next == null || next.getComponent() == null ? null : next;
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " [gone]" : " [invisible]";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + visibility);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
