/*
 * The tests drive ProgressStore directly and check results through its getters and through the raw
 * "progress" preferences that Driver exposes. They cover review spacing, difficulty, activity and
 * streaks, variant history, profile switching and deletion, and the school-year prompt.
 * Driver.onboarded sets up a profile first. Stored keys such as lastDay, activityDay or
 * confirmedSchoolYear are edited to simulate earlier days.
 */
package com.ellevo.mathematics;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {
    /**
     * The first grade 1 skill from Curriculum; the review and variant tests use its id and points.
     */
    final Curriculum.Skill skill = Curriculum.skills(1).get(0);

    /**
     * Builds a review entry as kept in the "reviews" set: skill id, points, due date days from
     * today and stage, joined by "|".
     */
    String row(int days, int stage) {
        return skill.id() + "|" + skill.points() + "|" + LocalDate.now().plusDays(days) + "|" + stage;
    }

    @Test
    public void reviewsRepeatOnFailMoveOnOnPassAndMasterOnTheThirdPass() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        s.scheduleReview(skill);
        // Scheduling twice leaves a single entry, due tomorrow at stage 0, so nothing is due
        // today.
        s.scheduleReview(skill);
        assertEquals(Set.of(row(1, 0)), Driver.progress().getStringSet("reviews", null));
        assertNull(s.dueReviewID());
        // 4 of 6 does not pass, so the entry stays unchanged; 5 of 6 passes and moves to stage 1
        // due in 3 days, then 6 of 6 to stage 2 due in 7.
        assertFalse(s.completeReview(skill.id(), 4, 6));
        assertEquals(Set.of(row(1, 0)), Driver.progress().getStringSet("reviews", null));
        assertFalse(s.completeReview(skill.id(), 5, 6));
        assertEquals(Set.of(row(3, 1)), Driver.progress().getStringSet("reviews", null));
        assertFalse(s.completeReview(skill.id(), 6, 6));
        assertEquals(Set.of(row(7, 2)), Driver.progress().getStringSet("reviews", null));
        // The third pass returns true, drops the entry and adds the skill's points to grade 1
        // mastery, after which scheduling it again adds nothing.
        assertTrue(s.completeReview(skill.id(), 5, 6));
        assertEquals(0, s.reviewCount());
        assertEquals(skill.points(), s.masteryPoints(1));
        s.scheduleReview(skill);
        assertEquals(0, s.reviewCount());
        // An unknown skill id is not an error; it just reports false.
        assertFalse(s.completeReview("grade1.unknown", 6, 6));
    }

    @Test
    public void difficultyFollowsErrorRunsAccuracyAndSuccessRuns() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        String k = skill.id(), other = "grade1.numbers.compare";
        // One wrong answer lowers the recommendation to 2 and a second in a row to 1; four right
        // answers raise it to 2, and six more to 3.
        s.skillAnswer(k, false);
        assertEquals(2, s.recommendedDifficulty(k));
        s.skillAnswer(k, false);
        assertEquals(1, s.recommendedDifficulty(k));
        for (int i = 0; i < 4; i++) s.skillAnswer(k, true);
        assertEquals(2, s.recommendedDifficulty(k));
        for (int i = 0; i < 6; i++) s.skillAnswer(k, true);
        assertEquals(3, s.recommendedDifficulty(k));
        for (boolean right : new boolean[]{true, false, true, false, false, true}) s.skillAnswer(other, right);
        // The other skill ends with 3 of 6 right and gets 1.
        assertEquals(1, s.recommendedDifficulty(other));
        // 18 attempts are 2 + 4 + 6 on the first skill plus 6 on the other; 13 correct are 4 + 6 +
        // 3.
        assertEquals(18, s.attempts());
        assertEquals(13, s.correct());
    }

    @Test
    public void activityCountsOnlyGainsAndTheStreakFollowsTheLastDay() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        Curriculum.Lesson lesson = Curriculum.lessons(1).get(0);
        s.completeLesson(lesson, 3, 6);
        s.completeLesson(lesson, 6, 6);
        s.completeLesson(lesson, 5, 6);
        // Three completions of one lesson with 3, 6 and 5 of 6 give 4 activity today and in the
        // last day, while the lesson count is 3.
        assertEquals(4, s.activityToday());
        assertEquals(4, s.activitySince(1));
        assertEquals(3, s.lessons());
        assertEquals(1, s.streak());
        // Setting lastDay to yesterday and activityDay to an old date makes today's activity 0 and
        // sets up a streak to extend.
        Driver.progress().edit().putString("lastDay", LocalDate.now().minusDays(1).toString()).putInt("streak", 5)
                .putString("activityDay", "2000-01-01").apply();
        assertEquals(0, s.activityToday());
        s.finishLesson();
        assertEquals(6, s.streak());
        Driver.progress().edit().putString("lastDay", LocalDate.now().minusDays(2).toString()).apply();
        // With a two-day gap since lastDay, finishing a lesson restarts the streak at 1 instead of
        // adding to it.
        s.finishLesson();
        assertEquals(1, s.streak());
    }

    @Test
    public void variantsRepeatNotTheSameDayUntilTheSkillRunsOut() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        Set<Integer> seen = new HashSet<>();
        for (int v : s.unusedVariants(skill.id(), 20)) seen.add(v);
        // The second batch shares no variant with the first, giving 32 distinct variants for the
        // same day.
        for (int v : s.unusedVariants(skill.id(), 12)) assertTrue(seen.add(v));
        assertEquals(32, seen.size());
        // All 32 are used today, so the skill's history starts again.
        assertEquals(8, Arrays.stream(s.unusedVariants(skill.id(), 8)).distinct().count());
        // After the restart, the stored history for this skill holds only the 8 new entries, keyed
        // by the skill id and "|".
        Set<String> used = Driver.progress().getStringSet("usedVariants", null);
        assertEquals(8, used.stream().filter(u -> u.startsWith(skill.id() + "|")).count());
    }

    @Test
    public void profilesSwitchAndDeleteDownToAnEmptyStore() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        String ola = s.activeID();
        s.addProfile("Петя", 2);
        // A new profile becomes active and starts not onboarded.
        assertFalse(s.onboarded());
        // An unknown id leaves the active profile unchanged.
        s.switchProfile("missing");
        assertEquals("Петя", s.name());
        assertEquals(List.of("Оля", "Петя"), s.profiles().stream().map(ProgressStore.Profile::name).toList());
        // Deleting returns true and falls back to the remaining profile.
        assertTrue(s.deleteActiveProfile());
        assertEquals(ola, s.activeID());
        assertEquals("Оля", s.name());
        // Deleting the last profile returns false, yet clears the active id and empties the
        // "progress" preferences; a later call also returns false.
        assertFalse(s.deleteActiveProfile());
        assertEquals("", s.activeID());
        assertTrue(Driver.prefs("progress").getAll().isEmpty());
        assertFalse(new ProgressStore(Driver.app()).onboarded());
        assertFalse(s.deleteActiveProfile());
    }

    @Test
    public void schoolYearIsAskedOfOnboardedChildrenFromSeptemberOnce() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        // Onboarding records the year as confirmed, so the prompt only returns after
        // confirmedSchoolYear is zeroed, and only from September.
        assertFalse(s.needsSchoolYearConfirmation());
        Driver.progress().edit().putInt("confirmedSchoolYear", 0).apply();
        assertEquals(LocalDate.now().getMonthValue() >= 9, s.needsSchoolYearConfirmation());
        // Confirming sets the grade as well as clearing the prompt.
        s.confirmSchoolYear(2);
        assertFalse(s.needsSchoolYearConfirmation());
        assertEquals(2, s.grade());
        s.addProfile("Петя", 1);
        Driver.progress().edit().putInt("confirmedSchoolYear", 0).apply();
        // The new profile is not onboarded, so it is never asked even with the year zeroed.
        assertFalse(s.needsSchoolYearConfirmation());
    }

    @Test
    public void legacyStoreIsUsedUntilOnboardedThenCopiedOnce() {
        Driver.prefs("progress").edit().putString("name", "Оля").putStringSet("masteredSkills", Set.of(skill.id())).apply();
        ProgressStore s = new ProgressStore(Driver.app());
        // Legacy keys without the onboarded flag give no active id, yet name is read from them.
        assertEquals("", s.activeID());
        assertEquals("Оля", s.name());
        Driver.prefs("progress").edit().putBoolean("onboarded", true).apply();
        // Once the legacy store is onboarded, a new store creates a profile id.
        String id = new ProgressStore(Driver.app()).activeID();
        assertFalse(id.isEmpty());
        ProgressStore again = new ProgressStore(Driver.app());
        // A third store keeps the same id and a single profile with the copied mastered skills, so
        // the copy ran once; the legacy flag is left set.
        assertEquals(id, again.activeID());
        assertEquals(1, again.profiles().size());
        assertEquals(Set.of(skill.id()), again.masteredSkills());
        assertTrue(Driver.prefs("progress").getBoolean("onboarded", false));
    }
}
