package com.ellevo.mathematics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One test for each job in the app's list, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class JobsTest {

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTitleOnFirstRunAndHomeWhenOnboarded() {
        Driver d = new Driver();
        assertEquals("title", d.screen());
        assertEquals(64, d.view.mascotWaving.getWidth());
        assertEquals(Color.parseColor("#128FEF"), d.activity.getWindow().getStatusBarColor());
        d.activity.finish();
        Driver.onboarded("Оля", 2);
        Driver home = new Driver();
        assertEquals("home", home.screen());
        assertEquals(Color.parseColor("#EAF7FF"), home.activity.getWindow().getStatusBarColor());
    }
}
