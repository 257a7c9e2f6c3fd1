/*
 * Runs the app's jobs end to end under Robolectric, one test per job, through the Driver helper. A
 * test first seeds state, either through ProgressStore or by writing straight into the active
 * profile's SharedPreferences. It then starts MainActivity, taps drawn labels or design points,
 * drags, and presses dialog buttons. Finally it checks the screen name, the drawn labels and
 * pixels, stored values, alarms and notifications. Native graphics mode makes the drawn text and
 * bitmaps real. The 1400dp-tall default screen keeps most pages unscrolled, and the two scrolling
 * tests switch to a 600dp height. The helpers at the end run a whole lesson and read dialog
 * messages and task skills.
 */
package com.ellevo.mathematics;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One test for each job in the app's list, driven through MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class JobsTest {

    @Test
    public void startShowsTitleOnFirstRunAndHomeWhenOnboarded() {
        // With no profile stored, startup lands on the title screen.
        Driver d = new Driver();
        assertEquals("title", d.screen());
        assertTrue(d.shows("ПРИКЛЮЧЕНИЕ!"));
        MainActivity.MathView v = d.view;
        // Every bitmap the view loads, plus the one desk() returns, must have decoded to a nonzero
        // width.
        for (Bitmap b : new Bitmap[]{v.mascotWaving, v.mascotTeaching, v.mascotCelebrating, v.mascotStudying, v.iconHome,
                v.iconMap, v.iconTrophy, v.iconReview, v.iconProfile, v.iconProfileGirl, v.iconSettings, v.iconReport,
                v.iconCloud, v.iconBackpack, v.iconLock, v.iconOffline, v.iconGift, v.desk()})
            assertTrue(b.getWidth() > 0);
        // The status bar is #128FEF on the title screen and #EAF7FF on home. A second Driver,
        // started after onboarded, shows the second colour.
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
        // A name of only spaces is refused, so after OK no profile is created and activeID stays
        // empty.
        Driver.field(EditText.class).setText("   ");
        d.press(BUTTON_POSITIVE);
        assertEquals("", new ProgressStore(Driver.app()).activeID());
        d.tap("Миша");
        Driver.field(EditText.class).setText("Оля");
        // Picking grade 3 and continuing saves the profile but not the onboarded flag, which waits
        // for the diagnostic.
        d.press(BUTTON_POSITIVE).tap("3 класс").tap("Продолжить");
        assertEquals("diagnosticIntro", d.screen());
        ProgressStore s = new ProgressStore(Driver.app());
        assertEquals("Оля", s.name());
        assertEquals(3, s.grade());
        assertFalse(s.onboarded());
    }

    @Test
    public void diagnosticRecordsGapsAndShowsTheScore() {
        // The diagnostic has 12 tasks, and at least one of them comes from grade 2.
        Driver d = new Driver().tap("Начать приключение   ➜").tap("2 класс").tap("Продолжить").tap("Начать диагностику");
        assertEquals("diagnostic", d.screen());
        assertEquals(12, d.view.tasks.size());
        assertTrue(d.view.tasks.stream().anyMatch(t -> t.id().startsWith("grade2.")));
        d.tap("Нужна подсказка?");
        // The hint dialog shows the first task's hint. Pressing OK closes it before the answers
        // are tapped.
        assertEquals(d.view.tasks.get(0).hint(), shadowMessage());
        d.press(BUTTON_POSITIVE);
        for (int i = 0; i < 12; i++) {
            Curriculum.Task t = d.view.tasks.get(i);
            // Every third answer is wrong.
            int pick = i % 3 == 0 ? (t.answer() + 1) % 4 : t.answer();
            d.tap(t.options()[pick]);
        }
        assertEquals("diagnosticResult", d.screen());
        // Advances the looper by a second before the score labels are read.
        d.later(1000);
        assertTrue(d.shows("8") && d.shows("из 12"));
        Set<String> gaps = new ProgressStore(Driver.app()).gapSkills();
        // Four wrong answers give four gap skills, one per wrong task. Task 0 was wrong, so its
        // skill, taken from the id by skillOf, must be a gap.
        assertEquals(4, gaps.size());
        assertTrue(gaps.contains(skillOf(d.view.tasks.get(0))));
        d.tap("Перейти к занятиям");
        assertEquals("home", d.screen());
        ProgressStore s = new ProgressStore(Driver.app());
        assertTrue(s.onboarded());
        // Leaving the result screen marks the profile onboarded and stores 8 as the diagnostic
        // score.
        assertEquals(8, s.diagnostic());
    }

    @Test
    public void homeShowsTheProgrammeAndItsCardsAndTabsLeadOn() {
        Driver.onboarded("Оля", 2);
        Driver d = new Driver();
        // A freshly onboarded profile has empty sets, so the card shown should match nextSkill
        // called with all sets empty.
        Curriculum.Skill next = Curriculum.nextSkill(2, Set.of(), Set.of(), Set.of(), Set.of());
        // "0 / 50" is the default daily goal of 50 points, the same value the settings test reads
        // as "50 баллов".
        for (String s : new String[]{"Привет, Оля!", "Программа 2 класса", "0 / 1000", "0 / 50", "0 / 250", "★  0 / 10",
                "Твоё следующее занятие", "Начать занятие", "Карта знаний", next.title(), "Награды"})
            assertTrue(s, d.shows(s));
        assertEquals("map", d.tap("Карта знаний").screen());
        // tab(i) taps design x 55 + 107·i, 50 units above the bottom, so tab 0 is home.
        assertEquals("home", d.tab(0).screen());
        assertEquals("rewards", d.tap("Награды").screen());
        assertEquals("home", d.tap("‹").screen());
        assertEquals("map", d.tab(1).screen());
        // Tapping the map tab while already on the map keeps the map.
        assertEquals("map", d.tab(1).screen());
        // With no reviews stored, the review tab opens its empty screen.
        assertEquals("reviewEmpty", d.tab(2).screen());
        assertEquals("profiles", d.tab(3).screen());
        assertEquals("home", d.tab(0).screen());
        // Design point (65, 87) near the top of home also opens profiles.
        assertEquals("profiles", d.tap(65, 87).screen());
    }

    @Test
    public void lessonRunsFromExplanationThroughPracticeAndStoresProgress() {
        Driver.onboarded("Оля", 1);
        Driver d = new Driver().tap("Начать занятие");
        // A lesson first shows "preparing", and after 1.5 s of looper time moves to the
        // explanation.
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
        // A lesson holds at most 8 tasks, or fewer if the lesson's exerciseCount is smaller.
        assertEquals(Math.min(8, lesson.exerciseCount()), n);
        // Checking an empty answer leaves the lesson screen in place.
        assertEquals("lesson", d.tap("Проверить").screen());
        d.type("12⌫");
        assertEquals("1", d.view.answer);
        // Typing stops at seven digits: "1" followed by "23456789" keeps only "1234567".
        d.type("23456789");
        assertEquals("1234567", d.view.answer);
        d.type("⌫⌫⌫⌫⌫⌫⌫");
        Curriculum.Task first = d.view.tasks.get(0);
        d.tap("💡  Показать подсказку");
        assertEquals(first.hint(), shadowMessage());
        d.press(BUTTON_POSITIVE);
        String right = first.options()[first.answer()];
        // An extra "1" after the right answer makes it wrong on purpose. The feedback screen then
        // shows the right answer.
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
        // A finished lesson adds 4 activity points for the day and the week, and saves 4 as
        // today's best for this lesson.
        assertEquals(4, s.activityToday());
        assertEquals(4, s.activityWeek());
        assertEquals(4, Driver.progress().getInt("best." + LocalDate.now() + "." + lesson.id(), 0));
        assertEquals(n + 1, Driver.progress().getInt("a." + skill.id(), 0));
        assertEquals(3, s.recommendedDifficulty(skill.id()));
        // The set of used variants gains one entry per task.
        assertEquals(n, Driver.progress().getStringSet("usedVariants", Set.of()).size());
        assertEquals("home", d.tap("На главную  →").screen());
        // Back on home, today's progress reads 4 out of the default 50.
        assertTrue(d.shows("4 / 50"));
    }

    @Test
    public void checkpointLessonQueuesAReviewForTomorrowWithItsAlarm() {
        // Exact alarms are allowed here, so the reminder is expected with an exact window.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ProgressStore s = Driver.onboarded("Оля", 1);
        Curriculum.Skill skill = Curriculum.skills(1).get(0);
        Set<String> done = new HashSet<>();
        // Every non-checkpoint lesson of the first skill is marked done, so "Начать занятие" opens
        // that skill's checkpoint.
        for (Curriculum.Lesson l : Curriculum.lessons(1)) if (l.skill().equals(skill) && !l.checkpoint()) done.add(l.id());
        Driver.progress().edit().putStringSet("completedLessons", done).apply();
        Driver d = new Driver().tap("Начать занятие");
        assertTrue(d.view.lesson.checkpoint());
        runLesson(d);
        LocalDate due = LocalDate.now().plusDays(1);
        // A finished checkpoint stores one review as id|points|due date|stage. It starts at stage
        // 0, due tomorrow.
        assertEquals(Set.of(skill.id() + "|" + skill.points() + "|" + due + "|0"), Driver.progress().getStringSet("reviews", null));
        ShadowAlarmManager.ScheduledAlarm alarm = Driver.alarms().peekNextScheduledAlarm();
        // The reminder fires at 17:00 local time on the due day.
        assertEquals(Driver.at17(due), alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
    }

    @Test
    public void reminderBroadcastPostsTheNotificationThatOpensTheApp() {
        ReviewReceiver.schedule(Driver.app(), "grade2.arithmetic.tables", LocalDate.now().plusDays(3));
        ShadowAlarmManager.ScheduledAlarm alarm = Driver.alarms().peekNextScheduledAlarm();
        // The "id" extra saved in the alarm's intent is the id the posted notification is looked
        // up by.
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0);
        Driver.alarms().fireAlarm(alarm);
        // Firing the alarm only queues the broadcast; idling the looper lets the receiver run and
        // post.
        Driver.idleLooper();
        Notification n = shadowOf(Driver.app().getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals("math_reviews", n.getChannelId());
        assertEquals("Пора немного повторить", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent opens MainActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void dueReviewRunsSixTasksWithoutExplanationAndMovesTheStageOn() {
        ProgressStore s = Driver.onboarded("Оля", 1);
        Curriculum.Skill skill = Curriculum.skills(1).get(3);
        // A review of the fourth grade-1 skill, worth 56 points and due today at stage 0.
        Driver.progress().edit().putStringSet("reviews", Set.of(skill.id() + "|56|" + LocalDate.now() + "|0")).apply();
        Driver d = new Driver();
        assertTrue(d.shows("Твоё повторение"));
        assertEquals("review", d.tab(2).screen());
        d.tap("Начать повторение  →");
        // A review skips the explanation: after preparing it goes straight to the lesson, with six
        // tasks.
        assertEquals("lesson", d.later(1500).screen());
        assertEquals(skill, d.view.skill);
        assertEquals(6, d.view.tasks.size());
        runLesson(d);
        assertEquals("completion", d.screen());
        LocalDate due = LocalDate.now().plusDays(3);
        // Finishing the review moves it from stage 0 to stage 1, due three days later, and re-arms
        // the 17:00 alarm for that day.
        assertEquals(Set.of(skill.id() + "|56|" + due + "|1"), Driver.progress().getStringSet("reviews", null));
        assertEquals(Driver.at17(due), Driver.alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // This review adds nothing to the completed lessons.
        assertTrue(s.completedLessons().isEmpty());
        d.tap("На главную  →");
        assertEquals("reviewEmpty", d.tab(2).screen());
        assertTrue(d.shows("На сегодня всё повторено"));
        d.tap("i");
        assertEquals("Как работает повторение", String.valueOf(shadowOf(Driver.dialog()).getTitle()));
        // For this grade-1 profile, a due review of a grade-3 skill does record the lesson it ran
        // as completed.
        Driver.progress().edit().putStringSet("reviews", Set.of(Curriculum.skills(3).get(0).id() + "|56|" + LocalDate.now() + "|0")).apply();
        Driver other = new Driver().tab(2).tap("Начать повторение  →");
        runLesson(other);
        assertEquals(Set.of(other.view.lesson.id()), s.completedLessons());
    }

    @Test
    public void knowledgeMapSwitchesGradesWithTheirMastery() {
        Driver.onboarded("Оля", 2);
        List<Curriculum.Skill> first = Curriculum.skills(1).subList(0, 3);
        Set<String> mastered = new HashSet<>();
        for (Curriculum.Skill k : first) mastered.add(k.id());
        // Marks the first three grade-1 skills as mastered and stores one grade-2 review dated far
        // in the future.
        Driver.progress().edit().putStringSet("masteredSkills", mastered)
                .putStringSet("reviews", Set.of("grade2.numbers.to100|50|2099-01-01|0")).apply();
        Driver d = new Driver().tab(1);
        assertTrue(d.shows("Программа 2 класса"));
        assertTrue(d.shows("0% освоено"));
        d.tap("1 класс");
        assertTrue(d.shows("Программа 1 класса"));
        // The grade-1 map reads 16% mastered and 3 topics, while grade 2 reads 0%.
        assertTrue(d.shows("16% освоено"));
        assertTrue(d.shows("3 темы"));
        assertTrue(d.shows("1 повторить"));
    }

    /**
     * The 600dp height forces the rewards page to scroll.
     */
    @Test @Config(qualifiers = "w400dp-h600dp")
    public void rewardsShowStarsStreakAndBadgesAndScroll() {
        Driver.onboarded("Оля", 1);
        Driver.progress().edit().putInt("lessons", 3).putInt("streak", 2).apply();
        Driver d = new Driver();
        // Drags the home page up, at most four times, until the "Награды" label sits above 80% of
        // the view height, so the tap lands on it.
        for (int i = 0; i < 4 && d.label("Награды").y() > d.view.getHeight() * .8f; i++) d.drag(200, 500, 200);
        d.tap("Награды");
        assertEquals("rewards", d.screen());
        for (String s : new String[]{"12", "звёзд", "2", "дня подряд", "3", "награды"}) assertTrue(s, d.shows(s));
        d.drag(200, 500, 100);
        // The scroll limit is the content bottom minus (vh − 96). Two more drags must stop exactly
        // at it.
        float max = d.view.rewardsContentBottom - (d.view.vh - 96);
        assertTrue(d.view.rewardsScroll > 0);
        d.drag(200, 500, 100).drag(200, 500, 100);
        assertEquals(max, d.view.rewardsScroll, .01f);
    }

    @Test
    public void profilesListChildrenSwitchAndAddOne() {
        ProgressStore s = Driver.onboarded("Оля", 2);
        String ola = s.activeID();
        // addProfile makes the new child active (the edit test reads Петя's id right after it), so
        // Оля is switched back.
        s.addProfile("Петя", 1);
        s.switchProfile(ola);
        Driver d = new Driver().tab(3);
        for (String t : new String[]{"Оля", "2 класс", "●  Активный профиль", "Другие дети", "Петя", "1 класс"}) assertTrue(t, d.shows(t));
        // Tapping another child switches to that child; Петя is not onboarded, so the diagnostic
        // intro opens.
        assertEquals("diagnosticIntro", d.tap("Петя").screen());
        assertEquals("Петя", new ProgressStore(Driver.app()).name());
        new ProgressStore(Driver.app()).switchProfile(ola);
        d = new Driver().tab(3).tap("＋  Добавить ребёнка");
        // Spinner position 2 picks grade 3; the name is left at its default "Ученик".
        Driver.field(Spinner.class).setSelection(2);
        assertEquals("diagnosticIntro", d.press(BUTTON_POSITIVE).screen());
        ProgressStore now = new ProgressStore(Driver.app());
        assertEquals("Ученик", now.name());
        assertEquals(3, now.grade());
        assertFalse(now.onboarded());
        assertEquals(3, now.profiles().size());
    }

    @Test
    public void profileEditSavesNameAvatarGradeAndDeletesProfiles() {
        ProgressStore s = Driver.onboarded("Оля", 2);
        String ola = s.activeID();
        s.addProfile("Петя", 1);
        String petya = s.activeID();
        s.switchProfile(ola);
        Driver d = new Driver().tab(3).tap("✎  Изменить");
        assertEquals("profileEdit", d.screen());
        d.tap("Оля");
        Driver.field(EditText.class).setText("Маша");
        // Design point (313, 330) of the scrolled edit page is the tap that sets avatar 1, checked
        // below.
        d.press(BUTTON_POSITIVE).tapPage(313, 330).tap("4 класс").tap("Сохранить профиль  →");
        assertEquals("profiles", d.screen());
        ProgressStore now = new ProgressStore(Driver.app());
        assertEquals("Маша", now.name());
        assertEquals(4, now.grade());
        assertEquals(1, now.avatar());
        d.tap("✎  Изменить").tap("Удалить профиль");
        assertEquals("Удалить профиль Маша?", String.valueOf(shadowOf(Driver.dialog()).getTitle()));
        assertEquals("profiles", d.press(BUTTON_POSITIVE).screen());
        // Deleting the active profile makes the remaining one, Петя, active.
        assertEquals(petya, new ProgressStore(Driver.app()).activeID());
        d.tap("✎  Изменить").tap("Удалить профиль").press(BUTTON_POSITIVE);
        // Deleting the last profile returns to the title screen, with no profiles left.
        assertEquals("title", d.screen());
        assertTrue(new ProgressStore(Driver.app()).profiles().isEmpty());
    }

    @Test
    public void parentPinIsCreatedCheckedAndReset() {
        Driver.onboarded("Оля", 2);
        Driver d = new Driver().tab(3).tap("Отчёт для родителей");
        // With no PIN stored, the first four digits create it and open the report directly.
        assertEquals("pin", d.screen());
        assertTrue(d.shows("Создайте PIN-код"));
        assertEquals("report", d.type("1234").screen());
        assertTrue(new ProgressStore(Driver.app()).matchesParentPin("1234"));
        d.tap("Закрыть отчёт").tap("Настройки и восстановление");
        assertTrue(d.shows("Введите PIN-код"));
        // A wrong PIN clears the entry, stays on the pin screen, and shows a toast.
        d.type("9999");
        assertEquals("pin", d.screen());
        assertEquals("", d.view.pin);
        assertEquals("PIN-код не подошёл", ShadowToast.getTextOfLatestToast());
        d.type("12⌫2");
        assertEquals("12", d.view.pin);
        // The fourth digit submits the PIN, with no separate confirm tap.
        assertEquals("settings", d.type("34").screen());
        // Confirming "Забыли PIN-код?" removes the stored PIN, so the next entry creates a new
        // one.
        d.back().tap("Отчёт для родителей").tap("Забыли PIN-код?").press(BUTTON_POSITIVE);
        assertFalse(new ProgressStore(Driver.app()).hasParentPin());
        assertTrue(d.shows("Создайте PIN-код"));
    }

    @Test
    public void reportShowsEachPeriodWithChartOrEmptyText() {
        ProgressStore s = Driver.onboarded("Оля", 2);
        s.saveParentPin("1234");
        LocalDate today = LocalDate.now();
        // Stores 3 best points 10 days ago, 1 point 100 days ago, 5 lessons, and two mastered
        // grade-2 skills.
        Driver.progress().edit().putInt("best." + today.minusDays(10) + ".a", 3).putInt("best." + today.minusDays(100) + ".b", 1)
                .putInt("lessons", 5).putStringSet("masteredSkills", Set.of("grade2.numbers.to100", "grade2.numbers.compare")).apply();
        Driver d = new Driver().tab(3).tap("Отчёт для родителей").type("1234");
        assertEquals("report", d.screen());
        // Nothing falls in the current week, so the week shows 0 lessons and the empty-chart text.
        for (String t : new String[]{"За текущую неделю", "0", "уроков", "баллов", "10%"}) assertTrue(t, d.shows(t));
        assertTrue(d.showsPart("После первого урока"));
        d.tap("Месяц");
        // The 30-day window takes in only the entry from 10 days ago: 1 lesson, 3 points, and no
        // empty text.
        for (String t : new String[]{"За последние 30 дней", "1", "урок", "3", "балла", "25"}) assertTrue(t, d.shows(t));
        assertFalse(d.showsPart("После первого урока"));
        d.tap("Учебный год");
        String[] months = {"янв", "фев", "мар", "апр", "май", "июн", "июл", "авг", "сен", "окт", "ноя", "дек"};
        // The school year shows the stored count of 5 lessons, and 3 + 1 = 4 points from both
        // entries.
        for (String t : new String[]{"За текущий учебный год", "5", "уроков", "4", "балла", months[today.getMonthValue() - 1]}) assertTrue(t, d.shows(t));
        Driver.Label then = d.label(months[today.minusDays(100).getMonthValue() - 1]);
        // 20 design units above the month label from 100 days ago, scaled to pixels by sc·uiScale,
        // must be the bar colour #7A38EE.
        assertEquals(Color.parseColor("#7A38EE"), d.draw().getPixel((int) then.x(), (int) (then.y() - 20 * d.view.sc * d.view.uiScale)));
        Driver.progress().edit().putInt("best." + today + ".c", 2).apply();
        String[] week = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"};
        // An entry for today is added, then the week redrawn. Monday's ordinal is 0 and matches
        // "Пн", and today's label must be the rightmost weekday.
        Driver.Label last = d.tap("Неделя").label(week[today.getDayOfWeek().ordinal()]);
        for (String w : week) assertTrue(w, d.label(w).x() <= last.x());
        assertEquals("profiles", d.tap("Закрыть отчёт").screen());
    }

    @Test
    public void settingsStoreTheDailyGoalShownOnHome() {
        Driver.onboarded("Оля", 2).saveParentPin("1234");
        Driver d = new Driver().tab(3).tap("Настройки и восстановление").type("1234");
        assertEquals("settings", d.screen());
        assertTrue(d.shows("50 баллов"));
        // The motion label depends on the view's motion flag.
        assertTrue(d.shows(d.view.motion ? "Анимация включена" : "Движение уменьшено в телефоне"));
        d.tap("Дневная цель");
        // Item 0 of the goal list sets 20 points, stored and shown on home as "0 / 20".
        shadowOf(Driver.dialog()).clickOnItem(0);
        d.idle();
        assertEquals(20, new ProgressStore(Driver.app()).dailyGoal());
        assertTrue(d.shows("20 баллов"));
        d.tap("Закрыть настройки").tab(0);
        assertTrue(d.shows("0 / 20"));
    }

    @Test
    public void newSchoolYearAsksForTheNextGradeFromSeptember() {
        Driver.onboarded("Оля", 2);
        // Setting confirmedSchoolYear to 0 makes the stored year count as unconfirmed.
        Driver.progress().edit().putInt("confirmedSchoolYear", 0).apply();
        Driver d = new Driver();
        // The prompt appears only from September; before that, the test just checks that home
        // opens.
        if (LocalDate.now().getMonthValue() < 9) {
            assertEquals("home", d.screen());
            return;
        }
        assertEquals("schoolYear", d.screen());
        // "Напомнить позже" keeps grade 2 and shows the prompt again on the next start.
        assertEquals("home", d.tap("Напомнить позже").screen());
        assertEquals(2, new ProgressStore(Driver.app()).grade());
        d = new Driver();
        assertEquals("schoolYear", d.screen());
        assertEquals("home", d.tap("Подтвердить: 3 класс").screen());
        assertEquals(3, new ProgressStore(Driver.app()).grade());
        // Confirming raises the grade to 3 and stores the current year, so later starts go
        // straight home.
        assertEquals(LocalDate.now().getYear(), Driver.progress().getInt("confirmedSchoolYear", 0));
        assertEquals("home", new Driver().screen());
    }

    @Test
    public void backUnwindsScreensAndFinishesOnTitleAndHome() {
        Driver d = new Driver().tap("Начать приключение   ➜");
        assertEquals("title", d.back().screen());
        // Back on the title screen finishes the activity.
        assertTrue(d.back().activity.isFinishing());
        Driver.onboarded("Оля", 2);
        d = new Driver().tab(3).tap("Отчёт для родителей");
        assertEquals("profiles", d.back().screen());
        // The first PIN typed creates 1234; later entries reuse it. Back from the report or
        // settings returns to profiles.
        assertEquals("profiles", d.tap("Отчёт для родителей").type("1234").back().screen());
        assertEquals("profiles", d.tap("Настройки и восстановление").type("1234").back().screen());
        assertEquals("profiles", d.tap("✎  Изменить").back().screen());
        assertEquals("home", d.back().screen());
        assertEquals("home", d.tab(1).back().screen());
        assertFalse(d.activity.isFinishing());
        // Back from the map goes home, and only back on home finishes.
        assertTrue(d.back().activity.isFinishing());
    }

    @Test @Config(qualifiers = "w400dp-h600dp")
    public void dragScrollsWithinTheContentAndNeverTaps() {
        Driver.onboarded("Оля", 1);
        Driver d = new Driver();
        Driver.Label start = d.label("Начать занятие");
        // A drag that starts on "Начать занятие" scrolls the page without opening the lesson.
        d.drag(start.x(), start.y(), start.y() - 150);
        assertEquals("home", d.screen());
        assertTrue(d.view.pageScroll() > 0);
        for (int i = 0; i < 5; i++) d.drag(200, 500, 100);
        assertEquals(d.view.pageScrollMax(), d.view.pageScroll(), .01f);
        // At full scroll, the "Награды" label sits above the bottom 82 design units.
        assertTrue(d.label("Награды").y() < d.view.getHeight() - 82 * d.view.sc * d.view.uiScale);
        for (int i = 0; i < 5; i++) d.drag(200, 100, 500);
        assertEquals(0, d.view.pageScroll(), 0);
    }

    @Test
    public void debugBuildOpensServiceModeAndPreviewScreensOnly() {
        // Without FLAG_DEBUGGABLE, the preview_screen extra is ignored and four taps at (410, 20)
        // do not turn on service mode.
        Driver plain = new Driver(Driver.launcher().putExtra("preview_screen", "report"));
        assertEquals("title", plain.screen());
        for (int i = 0; i < 4; i++) plain.tap(410, 20);
        assertFalse(plain.view.serviceMode);
        // Setting the debuggable flag on the application info lets both of them work.
        Driver.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("report", new Driver(Driver.launcher().putExtra("preview_screen", "report")).screen());
        Driver d = new Driver();
        for (int i = 0; i < 4; i++) d.tap(410, 20);
        assertTrue(d.view.serviceMode);
        Set<String> seen = new HashSet<>();
        // In service mode, each tap at (400, 100) moves to another screen. Twenty-two taps reach
        // 22 different names, "offline" among them.
        for (int i = 0; i < 22; i++) seen.add(d.tap(400, 100).screen());
        assertEquals(22, seen.size());
        assertTrue(seen.contains("offline"));
        Driver.onboarded("Оля", 1);
        Driver done = new Driver().tap("Начать занятие");
        runLesson(done);
        for (int i = 0; i < 4; i++) done.tap(410, 20);
        while (!done.screen().equals("offline")) done.tap(400, 100);
        // The offline screen, reached after a finished lesson, leads back home.
        assertEquals("home", done.tap("Перейти на главную").screen());
    }

    @Test
    public void progressFromBeforeProfilesMovesIntoANewActiveProfile() {
        LocalDate today = LocalDate.now();
        // The school year starts in September; the one computed here is stored so the next-grade
        // prompt does not appear.
        int schoolYear = today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
        // Progress is written to the plain "progress" file with no profile id. Starting the app
        // must move it into a new active profile's file.
        Driver.prefs("progress").edit().putBoolean("onboarded", true).putString("name", "Оля").putInt("lessons", 3)
                .putInt("confirmedSchoolYear", schoolYear).apply();
        Driver d = new Driver();
        assertEquals("home", d.screen());
        assertTrue(d.shows("Привет, Оля!"));
        ProgressStore s = new ProgressStore(Driver.app());
        assertEquals(1, s.profiles().size());
        assertEquals("Оля", s.profiles().get(0).name());
        assertEquals(3, Driver.progress().getInt("lessons", 0));
    }

    static void runLesson(Driver d) {
        // Waits 1.5 s past "preparing", skips the explanation if it shows, then answers each task
        // right and continues.
        d.later(1500);
        if (d.screen().equals("explanation")) d.tap("Попробовать самому");
        for (Curriculum.Task t : d.view.tasks) d.type(t.options()[t.answer()]).tap("Проверить").tap("Продолжить");
    }

    static String shadowMessage() {
        return String.valueOf(shadowOf(Driver.dialog()).getMessage());
    }

    /**
     * Takes the part of the task id before ".generated", which is the skill id.
     */
    static String skillOf(Curriculum.Task t) { return t.id().substring(0, t.id().indexOf(".generated")); }
}
