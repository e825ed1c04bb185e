/*
 * Drives MainActivity's navigation drawer under Robolectric with ShellTestApplication. Activation
 * status and phone verification are seeded first, so the main screen opens as it would for a
 * registered user. Each drawer position is clicked in turn, and the fragment in content_frame must
 * carry the tag at the same index. Two positions get extra checks: the Email title and the
 * empty-notification layout.
 */
package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.settings.SettingsCache;

/**
 * A registered user (licence state seeded here) on the main screen: each drawer item opens its
 * screen in the content frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellDrawerTest {

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // Seeded before buildActivity, so the state is in place when setup() creates the screen.
        AppPreferences.initInstance(RuntimeEnvironment.getApplication()).setActivationStatus(
                "{\"account_id\":\"41\",\"masking_id\":\"77001234\",\"status\":\"2\",\"actual_status\":\"2\","
                        + "\"transactionMethodID\":\"1\",\"sub_end_date\":\"2099-01-01\"}");
        SettingsCache.setPhoneVerified(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work so the drawer rows are laid out before they are measured. The second
        // row must be at least 48 dp tall, for example at least 96 px at density 2.
        ShadowLooper.idleMainLooper();
        float dp = main.getResources().getDisplayMetrics().density;
        assertTrue(main.drawerList.getChildAt(1).getHeight() >= 48 * dp);

        String[] tags = { "TAG_FRIENDS", "TAG_CHAT", "TAG_SECURE_NOTE", "TAG_EMAIL_SERVICES", "TAG_NOTIFICATION", "TAG_SETTING" };
        // The position indexes both the list and tags, so the drawer may hold at most six items.
        for (int position = 0; position < main.drawerList.getCount(); position++) {
            main.drawerList.performItemClick(null, position, position);
            // Runs the click's fragment transaction and any posts due within one second before
            // content_frame is looked up.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(tags[position], shown.getTag());
            assertTrue(shown.isAdded());
            if (position == 3) assertEquals("Email", main.getSupportActionBar().getTitle().toString());
            if (position == 4) assertTrue(main.findViewById(R.id.layout_no_notification).getHeight() > 0);
        }
    }
}
