package com.ellevo.mathematics;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.Set;

/** One test for each job in the app's list, driven through MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class JobsTest {

    @Test
    public void startShowsTitleOnFirstRunAndHomeWhenOnboarded() {
        Driver d = new Driver();
        assertEquals("title", d.screen());
        assertTrue(d.shows("ПРИКЛЮЧЕНИЕ!"));
        assertEquals(64, d.view.mascotWaving.getWidth());
        assertEquals(Color.parseColor("#128FEF"), d.activity.getWindow().getStatusBarColor());
        Driver.onboarded("Оля", 2);
        Driver home = new Driver();
        assertEquals("home", home.screen());
        assertEquals(Color.parseColor("#EAF7FF"), home.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void onboardingTakesNameAndGradeThenCreatesTheProfile() {
        Driver d = new Driver().tap("Начать приключение   ➜");
        assertEquals("setup", d.screen());
        d.tap("Миша");
        Driver.field(EditText.class).setText("   ");
        d.press(BUTTON_POSITIVE);
        assertEquals("", new ProgressStore(Driver.app()).activeID());
        d.tap("Миша");
        Driver.field(EditText.class).setText("Оля");
        d.press(BUTTON_POSITIVE).tap("3 класс").tap("Продолжить");
        assertEquals("diagnosticIntro", d.screen());
        ProgressStore s = new ProgressStore(Driver.app());
        assertEquals("Оля", s.name());
        assertEquals(3, s.grade());
        assertFalse(s.onboarded());
    }

    @Test
    public void diagnosticRecordsGapsAndShowsTheScore() {
        Driver d = new Driver().tap("Начать приключение   ➜").tap("2 класс").tap("Продолжить").tap("Начать диагностику");
        assertEquals("diagnostic", d.screen());
        assertEquals(12, d.view.tasks.size());
        assertTrue(d.view.tasks.stream().anyMatch(t -> t.id().startsWith("grade2.")));
        d.tap("Нужна подсказка?");
        assertEquals(d.view.tasks.get(0).hint(), shadowMessage());
        d.press(BUTTON_POSITIVE);
        for (int i = 0; i < 12; i++) {
            Curriculum.Task t = d.view.tasks.get(i);
            // Every third answer is wrong.
            int pick = i % 3 == 0 ? (t.answer() + 1) % 4 : t.answer();
            d.tap(t.options()[pick]);
        }
        assertEquals("diagnosticResult", d.screen());
        d.later(1000);
        assertTrue(d.shows("8") && d.shows("из 12"));
        Set<String> gaps = new ProgressStore(Driver.app()).gapSkills();
        assertEquals(4, gaps.size());
        assertTrue(gaps.contains(skillOf(d.view.tasks.get(0))));
        d.tap("Перейти к занятиям");
        assertEquals("home", d.screen());
        ProgressStore s = new ProgressStore(Driver.app());
        assertTrue(s.onboarded());
        assertEquals(8, s.diagnostic());
    }

    @Test
    public void homeShowsTheProgrammeAndItsCardsAndTabsLeadOn() {
        Driver.onboarded("Оля", 2);
        Driver d = new Driver();
        Curriculum.Skill next = Curriculum.nextSkill(2, Set.of(), Set.of(), Set.of(), Set.of());
        for (String s : new String[]{"Привет, Оля!", "Программа 2 класса", "0 / 1000", "0 / 50", "0 / 250", "★  0 / 10",
                "Твоё следующее занятие", "Начать занятие", "Карта знаний", next.title(), "Награды"})
            assertTrue(s, d.shows(s));
        assertEquals("map", d.tap("Карта знаний").screen());
        assertEquals("home", d.tab(0).screen());
        assertEquals("rewards", d.tap("Награды").screen());
        assertEquals("home", d.tap("‹").screen());
        assertEquals("map", d.tab(1).screen());
        assertEquals("map", d.tab(1).screen());
        assertEquals("reviewEmpty", d.tab(2).screen());
        assertEquals("profiles", d.tab(3).screen());
        assertEquals("home", d.tab(0).screen());
        assertEquals("profiles", d.tap(65, 87).screen());
    }

    @Test
    public void lessonRunsFromExplanationThroughPracticeAndStoresProgress() {
        Driver.onboarded("Оля", 1);
        Driver d = new Driver().tap("Начать занятие");
        assertEquals("preparing", d.screen());
        assertEquals("explanation", d.later(1500).screen());
        Curriculum.Skill skill = d.view.skill;
        Curriculum.Lesson lesson = d.view.lesson;
        assertTrue(d.shows(skill.title()));
        assertTrue(d.shows("14 = 10 + 4"));
        assertTrue(d.showsPart("Рассмотрим разрядный состав"));
        assertTrue(d.showsPart("Представляй число"));
        assertEquals("explanation", d.tap("Показать ещё раз").screen());
        assertEquals("lesson", d.tap("Попробовать самому").screen());
        int n = d.view.tasks.size();
        assertEquals(Math.min(8, lesson.exerciseCount()), n);
        assertEquals("lesson", d.tap("Проверить").screen());
        d.type("12⌫");
        assertEquals("1", d.view.answer);
        d.type("23456789");
        assertEquals("1234567", d.view.answer);
        d.type("⌫⌫⌫⌫⌫⌫⌫");
        Curriculum.Task first = d.view.tasks.get(0);
        d.tap("💡  Показать подсказку");
        assertEquals(first.hint(), shadowMessage());
        d.press(BUTTON_POSITIVE);
        String right = first.options()[first.answer()];
        d.type(right + "1").tap("✓");
        assertEquals("feedback", d.screen());
        assertTrue(d.shows("ПОПРОБУЕМ РАЗОБРАТЬСЯ"));
        assertTrue(d.shows("Правильный ответ: " + right));
        assertEquals("lesson", d.tap("Решить ещё раз").screen());
        for (int i = 0; i < n; i++) {
            Curriculum.Task t = d.view.tasks.get(i);
            d.type(t.options()[t.answer()]).tap("Проверить");
            assertTrue(d.shows("ВЕРНО"));
            d.tap("Продолжить");
        }
        assertEquals("completion", d.screen());
        ProgressStore s = new ProgressStore(Driver.app());
        assertTrue(s.completedLessons().contains(lesson.id()));
        assertEquals(1, s.lessons());
        assertEquals(1, s.streak());
        assertEquals(4, s.activityToday());
        assertEquals(4, s.activityWeek());
        assertEquals(4, Driver.progress().getInt("best." + LocalDate.now() + "." + lesson.id(), 0));
        assertEquals(n + 1, Driver.progress().getInt("a." + skill.id(), 0));
        assertEquals(3, s.recommendedDifficulty(skill.id()));
        assertEquals(n, Driver.progress().getStringSet("usedVariants", Set.of()).size());
        assertEquals("home", d.tap("На главную  →").screen());
        assertTrue(d.shows("4 / 50"));
    }

    static String shadowMessage() {
        return String.valueOf(org.robolectric.Shadows.shadowOf(Driver.dialog()).getMessage());
    }

    static String skillOf(Curriculum.Task t) { return t.id().substring(0, t.id().indexOf(".generated")); }
}
