/*
 * Each test stores progress through Driver and ProgressStore, then builds a fresh Driver whose
 * MathView reads that state. It replays drags and taps and checks view fields, the screen shown,
 * or what a new ProgressStore reads back, so saved data is the only link between steps.
 */
package com.ellevo.mathematics;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

/** The view's rules that the screens share: word forms, touch mapping, scroll bounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp")
public class MathViewTest {

    @Test
    public void ruCountPicksTheRussianWordForm() {
        MainActivity.MathView v = new Driver().view;
        // Each count is paired with its expected form: 1, 21 and 101 take the first, 2, 4, 22 and
        // 1002 the second, while 11, 12, 14 and 111 take the third despite their last digit.
        int[] n = {0, 1, 2, 4, 5, 11, 12, 14, 21, 22, 25, 101, 111, 1002};
        String[] form = {"тем", "тема", "темы", "темы", "тем", "тем", "тем", "тем", "тема", "темы", "тем", "тема", "тем", "темы"};
        for (int i = 0; i < n.length; i++) assertEquals(String.valueOf(n[i]), form[i], v.ruCount(n[i], "тема", "темы", "тем"));
    }

    @Test
    public void navigationTapsStayOnTheBarWhileThePageIsScrolled() {
        Driver.onboarded("Оля", 1);
        Driver d = new Driver();
        for (int i = 0; i < 5; i++) d.drag(200, 500, 100);
        assertTrue(d.view.pageScroll() > 0);
        // The page is scrolled after five drags, yet tab 1 still opens the map, so bar taps are
        // not shifted by pageScroll.
        assertEquals("map", d.tab(1).screen());
    }

    @Test
    public void profilesScrollWithinTheirListAndTapsFollowTheScroll() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        String ola = s.activeID();
        for (int i = 1; i <= 6; i++) s.addProfile("Ребёнок " + i, 1);
        s.switchProfile(ola);
        Driver d = new Driver().tab(3);
        for (int i = 0; i < 6; i++) d.drag(200, 500, 100);
        // With seven profiles, six drags pin profileScroll at its lower bound:
        // profileContentBottom minus (vh - 96).
        assertEquals(d.view.profileContentBottom - (d.view.vh - 96), d.view.profileScroll, .01f);
        d.tap("Ребёнок 6");
        // A new store reads the tapped name, so the tap at the scrolled position switched and
        // saved that profile.
        assertEquals("Ребёнок 6", new ProgressStore(Driver.app()).name());
        // The second drag moves further down than the first moved up, so the scroll is clamped at
        // its top bound of 0.
        d = new Driver().tab(3).drag(200, 500, 100).drag(200, 100, 600);
        assertEquals(0, d.view.profileScroll, 0);
    }

    @Test
    public void newSchoolYearOffersAtMostTheFourthGrade() {
        Driver.onboarded("Оля", 4);
        Driver.progress().edit().putInt("confirmedSchoolYear", 0).apply();
        Driver d = new Driver();
        // Zeroing confirmedSchoolYear asks again only from September, and a fourth-grader is
        // offered grade 4 again; earlier months stay on home.
        if (LocalDate.now().getMonthValue() >= 9) assertTrue(d.shows("Подтвердить: 4 класс"));
        else assertEquals("home", d.screen());
    }
}
