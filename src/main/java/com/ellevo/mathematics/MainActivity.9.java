package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import java.util.HashMap;

public class MainActivity extends Activity {
    public static final class MathView extends View {
        final ProgressStore store; final boolean motion;
        final HashMap<String, Float> pageScrolls;
        final Bitmap iconCloud; final Bitmap iconOffline;
        final Bitmap iconBackpack; final Bitmap iconReview;
        final Bitmap iconReport;

        float reportContentBottom;
        /**
         * 0 is the week, 1 is 30 days and 2 is the school year. The texts and day counts treat any
         * other value as the year, but the lesson count only does so for 2.
         */
        int reportPeriod;
        float settingsContentBottom;

        void report(Canvas x) {
            bg(x, false); circle(x, "‹", 38, 46, 17, () -> go("profiles"));
            text(x, "Отчёт для родителей", 225, 54, 22, C("#1548D5"), true);

            grad(x, 28, 92, 402, 254, 27, C("#6540DF"), C("#1688DF"));
            asset(x, iconReport, 98, 173, 112);
            round(x, 157, 114, 159, 232, 1, Color.argb(85, 255, 255, 255));
            left(x, "Как занимается", 181, 132, 19, C("#DDE9FF"), true);
            wrap(x, store.name(), 181, 171, 188, 26, Color.WHITE, true, 29, 2);
            left(x, reportPeriod == 0 ? "За текущую неделю" : reportPeriod == 1
                    ? "За последние 30 дней" : "За текущий учебный год", 181, 225, reportPeriod == 2 ? 13 : 15, C("#E4ECFF"), false);

            int days = reportPeriod == 0 ? 7 : reportPeriod == 1 ? 30 : 366;
            // For the year, the lesson count is the overall total, not a 366-day window.
            int lessons = reportPeriod == 2 ? store.lessons() : store.lessonsSince(days);
            int awarded = reportPeriod == 2 ? store.activitySince(366) : store.activitySince(days);
            // Mastery is in tenths of a percent. Integer division truncates it for the label, so
            // 475 shows as 47%, and the ring gets 0.475.
            int mastery = store.masteryPoints(store.grade());
            round(x, 43, 270, 387, 354, 20, C("#E6EDFF"));
            round(x, 157, 282, 159, 342, 1, C("#C8D5EC")); round(x, 271, 282, 273, 342, 1, C("#C8D5EC"));
            mini(x, 100, 316, String.valueOf(lessons), ruCount(lessons, "урок", "урока", "уроков"), C("#6636DF"));
            mini(x, 215, 316, String.valueOf(awarded), ruCount(awarded, "балл", "балла", "баллов"), C("#1683D8"));
            mini(x, 330, 316, mastery / 10 + "%", "освоено", C("#1C9A58"));

            reportTabs(x);
            left(x, "Активность", 32, 465, 24, C("#101657"), true);
            grad(x, 28, 484, 402, 650, 24, C("#CFEFFF"), C("#E7F7FF"));
            left(x, reportPeriod == 0 ? "Последние 7 дней" : reportPeriod == 1
                    ? "Последние 30 дней" : "Текущий учебный год", 48, 519, 17, C("#17436B"), true);
            // The placeholder depends on points in the period, not on lessons, so lessons with no
            // points still show it.
            if (awarded == 0) centerWrap(x, "После первого урока здесь появится график занятий", 215, 568, 300, 17, C("#4F6784"), false, 23, 3);
            else chart(x, 47, 544, reportPeriod);

            left(x, "Подтверждённые знания", 32, 706, 24, C("#101657"), true);
            grad(x, 28, 726, 402, 902, 24, C("#CFF2DC"), C("#EAF9F0"));
            ring(x, 88, 795, 42, mastery / 1000f, C("#24B95A"));
            text(x, mastery / 10 + "%", 88, 801, 18, C("#126B3B"), true);
            left(x, "Программа " + store.grade() + " класса", 150, 770, 17, C("#17683E"), true);
            wrap(x, mastery == 0 ? "Первые подтверждённые темы появятся после нескольких самостоятельных решений."
                    : "Здесь учитываются темы, которые ребёнок уверенно решил несколько раз.", 150, 802, 215, 15, C("#3B6752"), false, 20, 4);

            left(x, "Что повторить", 32, 958, 24, C("#101657"), true);
            grad(x, 28, 978, 402, 1118, 24, C("#FFE2BF"), C("#FFF1DD"));
            round(x, 48, 999, 92, 1043, 15, Color.argb(204, 255, 255, 255));
            text(x, "!", 70, 1029, 22, C("#DD6B17"), true);
            left(x, "Повторение подбирается", 110, 1018, 17, C("#8B4815"), true);
            left(x, "по реальным ошибкам", 110, 1042, 17, C("#8B4815"), true);
            centerWrap(x, "Сейчас можно продолжать обычные занятия", 215, 1081, 320, 15, C("#6E583F"), false, 19, 2);
            button(x, "Закрыть отчёт", 36, 1160, 394, 1220, () -> go("profiles"));
            // This is the bottom of the report content, 28 below the close button's lower edge at
            // 1220.
            reportContentBottom = 1248;
        }

        void reportTabs(Canvas x) {
            float[] left = {34, 155, 270}, right = {151, 266, 396};
            String[] labels = {"Неделя", "Месяц", "Учебный год"};
            grad(x, 28, 374, 402, 430, 20, C("#DCD3FF"), C("#EAF1FF"));
            for (int i = 0; i < 3; i++) {
                final int index = i;
                if (i == reportPeriod) pill(x, labels[i], left[i], 383, right[i], 421, C("#6436DD"), Color.WHITE);
                else text(x, labels[i], (left[i] + right[i]) / 2f, 408, i == 2 ? 14 : 15, C("#35436A"), true);
                // Every tab, including the selected one, resets the report scroll to the top and
                // redraws.
                hit(left[i], 378, right[i], 426, () -> { reportPeriod = index; pageScrolls.put("report", 0f); invalidate(); });
            }
        }

        void chart(Canvas x, float l, float t, int period) {
            // The school-year view charts only the last 84 days, while its totals above cover 366.
            int[] raw = store.activityByDay(period == 0 ? 7 : period == 1 ? 28 : 84);
            // Sum the daily values into seven equal bars.
            int bars = 7; int[] values = new int[bars];
            // Bucket index is i * 7 / raw.length, so 7 days give one day per bar, 28 give four
            // (day 13 goes to bar 3) and 84 give twelve. Math.min keeps the index within 0..6.
            for (int i = 0; i < raw.length; i++) values[Math.min(bars - 1, i * bars / raw.length)] += raw[i];
            // Starting at 1 avoids dividing by zero when every bar is empty; all bars then get
            // zero height.
            int max = 1; for (int value : values) max = Math.max(max, value);
            String[] labels = period == 0 ? new String[]{"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"}
                    : period == 1 ? new String[]{"1", "5", "9", "13", "17", "21", "25"}
                    : new String[]{"сен", "окт", "ноя", "дек", "янв", "фев", "мар"};
            for (int i = 0; i < bars; i++) {
                // Bar height scales to the 67-pixel track so the busiest bar fills it; with max
                // 10, a value of 5 is 33.5 high.
                float x0 = l + i * 50, h = values[i] * 67f / max;
                round(x, x0, t, x0 + 25, t + 67, 10, C("#EDF0F7"));
                // Empty bars draw only the grey track.
                if (values[i] > 0) round(x, x0, t + 67 - h, x0 + 25, t + 67, 10, C("#7A38EE"));
                text(x, labels[i], x0 + 12, t + 85, 9, C("#6B728E"), false);
            }
        }

        void settings(Canvas x) {
            bg(x, false); circle(x, "‹", 38, 46, 17, () -> go("profiles"));
            text(x, "Настройки", 215, 54, 25, C("#1548D5"), true);
            text(x, "Только для родителей", 215, 78, 13, C("#58708E"), false);

            grad(x, 28, 102, 402, 270, 27, C("#5E41DE"), C("#1689DF"));
            asset(x, iconCloud, 99, 186, 112);
            round(x, 158, 124, 160, 248, 1, Color.argb(85, 255, 255, 255));
            left(x, "Данные защищены", 183, 153, 20, Color.WHITE, true);
            wrap(x, "Android сохраняет прогресс вместе с резервной копией устройства.", 183, 184, 184, 15, C("#E5EEFF"), false, 21, 4);

            left(x, "Офлайн-работа", 32, 326, 24, C("#101657"), true);
            grad(x, 28, 346, 402, 494, 24, C("#CDEEFF"), C("#E8F7FF"));
            asset(x, iconOffline, 94, 420, 98);
            left(x, "Можно заниматься", 158, 386, 19, C("#155785"), true);
            left(x, "без интернета", 158, 411, 19, C("#155785"), true);
            wrap(x, "Ответы сохранятся на телефоне и будут учтены после подключения.", 158, 443, 205, 14, C("#4D6B83"), false, 19, 3);

            left(x, "Занятия", 32, 550, 24, C("#101657"), true);
            grad(x, 28, 570, 402, 672, 23, C("#DED4FF"), C("#EEE9FF"));
            asset(x, iconBackpack, 79, 621, 78);
            left(x, "Дневная цель", 132, 606, 19, C("#38226E"), true);
            left(x, store.dailyGoal() + " " + ruCount(store.dailyGoal(), "балл", "балла", "баллов"), 132, 638, 16, C("#6540D8"), true);
            text(x, "›", 373, 631, 29, C("#6540D8"), true);
            // The tap area covers the whole daily-goal card, not just the arrow.
            hit(28, 570, 402, 674, this::chooseDailyGoal);
            grad(x, 28, 692, 402, 798, 23, C("#FFE1B8"), C("#FFF0D9"));
            asset(x, iconReview, 79, 745, 76);
            left(x, "Умное повторение", 132, 730, 19, C("#81420F"), true);
            wrap(x, "Приложение само предложит повторить тему в нужный день.", 132, 758, 228, 14, C("#72583F"), false, 19, 3);

            left(x, "Отображение", 32, 856, 24, C("#101657"), true);
            grad(x, 28, 876, 402, 970, 22, C("#D4F2E0"), C("#EAF9F0"));
            round(x, 48, 897, 100, 949, 17, Color.argb(204, 255, 255, 255));
            text(x, "Aa", 74, 932, 20, C("#177A45"), true);
            left(x, "Размер текста", 122, 913, 18, C("#145D38"), true);
            left(x, "Как в настройках телефона", 122, 941, 14, C("#4E705F"), false);

            grad(x, 28, 990, 402, 1084, 22, C("#D9E8FF"), C("#ECF3FF"));
            round(x, 48, 1011, 100, 1063, 17, Color.argb(204, 255, 255, 255));
            text(x, "≈", 74, 1047, 25, C("#246FBA"), true);
            left(x, "Плавность движения", 122, 1027, 18, C("#174D7D"), true);
            // The motion flag only chooses which text is shown here.
            left(x, motion ? "Анимация включена" : "Движение уменьшено в телефоне", 122, 1055, 14, C("#526C88"), false);
            button(x, "Закрыть настройки", 36, 1124, 394, 1184, () -> go("profiles"));
            // This is the bottom of the settings content, 28 below the close button at 1184.
            settingsContentBottom = 1212;
        }
    }
}
