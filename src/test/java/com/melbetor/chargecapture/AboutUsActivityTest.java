/*
 * Logs the seed user in with passcode 1234 and opens about-us from the home screen's drawer item.
 * It checks the app name and version text that the screen shows.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** About us, opened from a drawer: the app's name and version. */
public class AboutUsActivityTest extends AppTestBase {

    @Test
    public void aboutFromTheDrawerShowsTheAppNameAndVersion() {
        HomeActivity home = openFacilityList("1234");
        home.findViewById(R.id.about_us_layout).performClick();
        // The click only records the intent, so launch builds and resumes the activity from it.
        AboutUsActivity about = launch(AboutUsActivity.class, nextStarted(home, AboutUsActivity.class));

        assertEquals("Charge Capture", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }
}
