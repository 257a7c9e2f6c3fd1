/*
 * Checks Curriculum's static data and generators directly, with no Android parts involved. The
 * tests cover how points split per grade, how prerequisites chain from one grade to the next,
 * lesson numbering and checkpoints, how the next lesson and skill are picked, and task generation.
 * Results are compared with fixed counts or with answers recomputed from each question's text.
 */
package com.ellevo.mathematics;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CurriculumTest {

    @Test
    public void eachGradeSharesAThousandPointsAndChainsSectionsAcrossGrades() {
        // For each of grades 1 to 4, the points of all the grade's skills must add up to exactly
        // 1000.
        for (int g = 1; g <= 4; g++)
            assertEquals(1000, Curriculum.skills(g).stream().mapToInt(Curriculum.Skill::points).sum());
        assertEquals(List.of(), Curriculum.skills(1).get(0).prerequisites());
        Curriculum.Skill oral = Curriculum.skills(2).stream().filter(s -> s.id().equals("grade2.arithmetic.oral")).findFirst().get();
        // Grade 2's oral arithmetic skill lists grade 1's expressions skill as its prerequisite,
        // so one grade's sections lead into the next.
        assertEquals(List.of("grade1.arithmetic.expressions"), oral.prerequisites());
    }

    @Test
    public void lessonsFillTheYearAndEachTopicEndsWithItsCheck() {
        for (int g = 1; g <= 4; g++) {
            List<Curriculum.Lesson> all = Curriculum.lessons(g);
            // Grade 1 has 132 lessons and grades 2 to 4 have 136 each, numbered 1 upward without
            // gaps.
            assertEquals(g == 1 ? 132 : 136, all.size());
            for (int i = 0; i < all.size(); i++) {
                Curriculum.Lesson l = all.get(i);
                assertEquals(i + 1, l.annualNumber());
                // A lesson is a checkpoint exactly when it ends its skill's run: either it is the
                // last lesson, or the next one belongs to another skill.
                boolean last = i + 1 == all.size() || !all.get(i + 1).skill().equals(l.skill());
                assertEquals(last, l.checkpoint());
                if (last) assertEquals("Проверяем навык", l.kind());
            }
        }
        Curriculum.Skill s = Curriculum.skills(1).get(0);
        Set<String> done = new HashSet<>();
        assertEquals(s.id() + ".lesson.1", Curriculum.nextLesson(s, done).id());
        for (Curriculum.Lesson l : Curriculum.lessons(1)) done.add(l.id());
        // After every grade-1 lesson is marked done, nextLesson still returns the skill's
        // checkpoint, while hasLesson reports that none are left.
        assertTrue(Curriculum.nextLesson(s, done).checkpoint());
        assertFalse(Curriculum.hasLesson(s, done));
    }

    @Test
    public void nextSkillPrefersEarlierGapsAndPassesOverMasteredOrWaiting() {
        Curriculum.Skill gap = Curriculum.skills(1).get(5);
        // A grade-1 skill given only in the last set is chosen ahead of every grade-2 skill.
        assertEquals(gap, Curriculum.nextSkill(2, Set.of(), Set.of(), Set.of(), Set.of(gap.id())));
        List<Curriculum.Skill> open = Curriculum.availableSkills(2);
        // When the same id is also in the fourth set, nextSkill passes over it and falls back to
        // the first available grade-2 skill.
        assertEquals(open.get(0), Curriculum.nextSkill(2, Set.of(), Set.of(), Set.of(gap.id()), Set.of(gap.id())));
        // With the first open skill mastered, the next open one follows; a single open skill is repeated.
        Curriculum.Skill after = open.size() > 1 ? open.get(1) : open.get(0);
        assertEquals(after, Curriculum.nextSkill(2, Set.of(), Set.of(open.get(0).id()), Set.of(), Set.of()));
    }

    @Test
    public void tasksHoldTheRightAnswerOnceWhateverTheDifficulty() {
        for (int g = 1; g <= 4; g++) for (Curriculum.Skill s : Curriculum.skills(g)) for (int v = 0; v < 32; v++) {
            Curriculum.Task t = Curriculum.task(s, v, 2);
            // Each of 32 variants at difficulty 2 must have four distinct options; the task id is
            // the failure message.
            assertEquals(t.id(), 4, Arrays.stream(t.options()).distinct().count());
            String answer = t.options()[t.answer()];
            // Changing the difficulty from 1 to 3 must leave the right answer and the id
            // unchanged.
            for (int difficulty = 1; difficulty <= 3; difficulty++) {
                Curriculum.Task other = Curriculum.task(s, v, difficulty);
                assertEquals(answer, other.options()[other.answer()]);
                assertEquals(t.id(), other.id());
            }
            if (t.question().startsWith("Вычисли: ")) {
                // substring(9) drops the nine-character "Вычисли: " prefix, leaving "a op b"; for
                // example "6 × 7" splits into 6, ×, 7 and is expected to give 42, while "/" is
                // checked with long division.
                String[] q = t.question().substring(9).split(" ");
                long a = Long.parseLong(q[0]), b = Long.parseLong(q[2]);
                long expected = q[1].equals("+") ? a + b : q[1].equals("×") ? a * b : a / b;
                assertEquals(t.question(), String.valueOf(expected), answer);
            }
        }
    }
}
