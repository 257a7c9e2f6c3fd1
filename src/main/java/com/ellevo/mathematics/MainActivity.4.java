package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class MainActivity extends Activity {

    /*
     * Home-screen drawing: header, program summary, next-lesson card, knowledge map,
     * rewards strip, metrics row and decorative tiles.
     */
    public static final class MathView extends View {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        final ProgressStore store;
        final Bitmap iconTrophy, iconProfile, iconProfileGirl;
        int selectedAvatar;
        final boolean motion;

        void homeAppHeader(Canvas x) {
            // The shadow is set on the shared paint p and cleared right after the shape. Leaving
            // it set would shadow later draws that use p.
            p.setShadowLayer(8, 0, 4, 0x24002565);
            x.drawCircle(65, 87, 37, paint(0xFFFFFFFF));
            p.clearShadowLayer();
            // Only selectedAvatar == 1 picks the girl icon; every other value shows the default
            // profile icon.
            asset(x, selectedAvatar == 1 ? iconProfileGirl : iconProfile, 65, 87, 66);
            String hello = "Привет, " + store.name() + "!";
            wrapMiddle(x, hello, 116, 75, 226, 26, C("#101657"), true, 30, 2);
            wrap(x, "Продолжим наше приключение?", 116, 119, 226, 15, C("#727A96"), false, 19, 2);
            circle(x, "⚙", 383, 83, 24, () -> parent("settings"));
            hit(22, 45, 108, 132, () -> go("profiles"));
        }

        void homeProgramSummary(Canvas x) {
            float L = 34, T = 155, R = 396, B = 431, r = 29;
            p.setShadowLayer(14, 0, 7, 0x33002670);
            grad(x, L, T, R, B, r, C("#7552FA"), C("#4E3DE4"));
            p.clearShadowLayer();
            centerWrap(x, "Программа " + store.grade() + " класса", 215, T + 43, R - L - 68, 22, 0xFFFFFFFF, true, 26, 2);
            left(x, store.masteryPoints(store.grade()) + " / 1000", L + 28, T + 94, 37, 0xFFFFFFFF, true);
            text(x, "🎓", R - 57, T + 84, 42, C("#FFD42A"), true);
            round(x, L + 28, T + 116, R - 28, T + 121, 3, 0x33FFFFFF);
            homeProgramRow(x, L + 28, T + 157, R - 28, "Сегодня", store.activityToday(), store.dailyGoal(), C("#29DCC0"));
            homeProgramRow(x, L + 28, T + 210, R - 28, "Неделя", store.activityWeek(), store.weeklyGoal(), C("#2BD4B8"));
            left(x, "Звёзды уроков", L + 28, T + 257, 17, 0xFFFFFFFF, true);
            style(18, C("#FFE056"), true, Paint.Align.RIGHT);
            // The lesson star count shown here is capped at 10.
            x.drawText("★  " + Math.min(10, store.lessons()) + " / 10", R - 28, T + 257, p);
        }

        void homeProgramRow(Canvas x, float l, float y, float r, String label, int done, int goal, int c) {
            left(x, label, l, y, 17, 0xFFFFFFFF, true);
            style(17, 0xFFFFFFFF, true, Paint.Align.RIGHT);
            x.drawText(done + " / " + goal, r, y, p);
            round(x, l, y + 12, r, y + 19, 4, 0x2EFFFFFF);
            // The fill ratio is clamped to 0..1, and the divisor is at least 1, so a goal of 0
            // never divides by zero. For example, done 3 of goal 5 gives 0.6 of the bar width, and
            // done 7 of goal 5 stops at a full bar.
            round(x, l, y + 12, l + (r - l) * Math.max(0, Math.min(1, (float) done / Math.max(1, goal))), y + 19, 4, c);
        }

        void homeNextLessonCard(Canvas x, Curriculum.Skill next, boolean due) {
            float L = 34, T = 456, R = 396, B = 731;
            p.setShadowLayer(12, 0, 6, 0x24002565);
            grad(x, L, T, R, B, 28, 0xFFFFFFFF, C("#FFFDFB"));
            p.clearShadowLayer();
            // The due flag switches the card between review text and the next skill's title.
            centerWrap(x, due ? "Твоё повторение" : "Твоё следующее занятие", 215, T + 45, R - L - 56, 21, C("#6650EA"), true, 25, 2);
            float c = 96, cy = T + 78;
            homeLessonNumber(x, c, cy + 43);
            wrapMiddle(x, due ? "Закрепим изученную тему" : next.title(), 164, T + 112, 202, 21, C("#101657"), true, 26, 3);
            wrap(x, due ? "Вспомним тему и решим задания" : "Короткое объяснение и новые задания", 164, T + 169, 202, 13, C("#8A8F9E"), false, 16, 2);
            // With motion on, the button pulses by a scale of 1 + 0.012 per unit of wave(4.2f).
            // With motion off, the scale stays at 1.
            float s = motion ? 1.0f + wave(4.2f) * 0.012f : 1f;
            // save and restore keep the pulse scale on the button only, not on the rest of the
            // card.
            x.save();
            x.scale(s, s, 215, T + 235);
            p.setShadowLayer(9, 0, 4, 0x28002565);
            grad(x, L + 22, T + 201, R - 22, T + 260, 24, C("#FF9D2E"), C("#FF781C"));
            p.clearShadowLayer();
            text(x, due ? "Начать повторение" : "Начать занятие", 215, T + 239, 21, 0xFFFFFFFF, true);
            x.restore();
            // The tap area is registered unscaled, 2 px wider on each side than the button, so it
            // stays fixed while the button pulses.
            hit(L + 20, T + 198, R - 20, T + 265 - 2, this::startLesson);
        }

        void homeKnowledgeSummary(Canvas x, Curriculum.Skill next, boolean due) {
            float L = 34, T = 756, R = 396, B = 1016;
            p.setShadowLayer(11, 0, 5, 0x22002565);
            grad(x, L, T, R, B, 28, 0xFFFFFFFF, C("#FFFEFC"));
            p.clearShadowLayer();
            int learned = store.masteredSkills().size();
            text(x, "Карта знаний", 215, T + 47, 27, C("#101657"), true);
            // ruCount gets the word forms in the order one, few, many, so the noun agrees with the
            // number, for example 1 тема, 3 темы, 5 тем.
            homeKnowledgeRow(x, L + 30, T + 82, C("#28C866"), "✓", "Освоено", learned + " " + ruCount(learned, "тема", "темы", "тем"));
            homeKnowledgeRow(x, L + 30, T + 145, C("#168AE9"), "▰", "Сейчас изучаем", next.title());
            homeKnowledgeRow(x, L + 30, T + 208, C("#FF8120"), "⟳", "Закрепим повторением", due ? "Есть тема на сегодня" : "По расписанию");
            // The whole card is one tap target that opens the map.
            hit(L, T, R, B, () -> go("map"));
        }

        void homeKnowledgeRow(Canvas x, float l, float y, int c, String glyph, String title, String subtitle) {
            icon(x, glyph, l + 20, y, 18, c);
            left(x, title, l + 51, y - 2, 18, c, true);
            wrapMiddle(x, subtitle, l + 51, y + 22, 290, 13, C("#8A8F9E"), false, 16, 2);
        }

        void homeRewardsStrip(Canvas x) {
            float L = 34, T = 1041, R = 396, B = 1153;
            p.setShadowLayer(10, 0, 5, 0x24002565);
            grad(x, L, T, R, B, 26, C("#FFF0D1"), C("#FFE3B4"));
            p.clearShadowLayer();
            asset(x, iconTrophy, L + 58, (T + B) / 2, 72);
            left(x, "Награды", L + 108, T + 46, 23, C("#A74A11"), true);
            wrap(x, "Звёзды, серии и достижения", L + 108, T + 76, R - L - 166, 14, C("#875B43"), false, 17, 2);
            text(x, "›", R - 31, T + 73, 35, C("#E76519"), true);
            hit(L, T, R, B, () -> go("rewards"));
        }

        void homeDecor(Canvas x) {
            // A separate Paint is used so the shared paint's color and shadow are left untouched.
            Paint q = new Paint(Paint.ANTI_ALIAS_FLAG); q.setColor(0x2437ECFF); x.drawCircle(-8, 184, 156, q);
            q.setColor(0x2045E5FF); x.drawCircle(438, 220, 145, q); q.setColor(0x1B26D0FF); x.drawCircle(216, 305, 230, q);
        }

        void homeHeader(Canvas x) {
            p.setShadowLayer(10, 0, 4, 0x3D002068);
            x.drawCircle(64, 61, 37, paint(0xFFFFFFFF));
            p.clearShadowLayer();
            asset(x, selectedAvatar == 1 ? iconProfileGirl : iconProfile, 64, 61, 66);
            centerWrap(x, store.name(), 64, 108, 108, 17, 0xFFFFFFFF, true, 19, 2);
            text(x, "Добрый день!", 220, 66, 28, 0xFFFFFFFF, true);
            circle(x, "⚙", 386, 57, 24, () -> parent("settings"));
            hit(20, 18, 108, 122, () -> go("profiles"));
        }

        void homePersonButton(Canvas x, float cx, float cy, float r) {
            p.setShadowLayer(8, 0, 3, 0x32002068);
            x.drawCircle(cx, cy, r, paint(0xFFFFFFFF));
            p.clearShadowLayer();
            // The head is drawn with its own paint, while the body is drawn with p after setting
            // its color.
            x.drawCircle(cx, cy - 7, 7, paint(C("#252083"))); p.setColor(C("#252083"));
            x.drawRoundRect(cx - 13, cy + 2, cx + 13, cy + 17, 10, 10, p);
            // The tap area extends 4 px beyond the circle on every side.
            hit(cx - r - 4, cy - r - 4, cx + r + 4, cy + r + 4, () -> go("profiles"));
        }

        void homeSpeech(Canvas x) {
            float bob = motion ? wave(6.2f) * 3 : 0;
            p.setShadowLayer(10, 0, 4, 0x36002068);
            round(x, 242, 136 + bob, 407, 207 + bob, 25, 0xFFFFFFFF);
            p.clearShadowLayer();
            // The tail is offset by the same bob as the bubble so that both move together.
            Path tail = new Path(); tail.moveTo(253, 195 + bob); tail.lineTo(235, 219 + bob); tail.lineTo(270, 202 + bob); tail.close();
            x.drawPath(tail, paint(0xFFFFFFFF));
            text(x, "Начнём с", 326, 164 + bob, 20, C("#101657"), true);
            text(x, "одного шага", 326, 190 + bob, 20, C("#101657"), true);
        }

        void homeBooks(Canvas x) {
            float bob = motion ? wave(7.4f) * 4 : 0;
            // The books are tilted 3 degrees around a pivot near their middle, and restore undoes
            // the tilt before later drawing.
            x.save(); x.rotate(-3, 353, 269 + bob);
            p.setShadowLayer(9, 0, 4, 0x3D002068);
            grad(x, 310, 260 + bob, 402, 281 + bob, 8, C("#9A58FF"), C("#5625D7"));
            grad(x, 319, 239 + bob, 394, 262 + bob, 8, C("#49D8FF"), C("#1779E7"));
            p.clearShadowLayer();
            round(x, 326, 244 + bob, 387, 253 + bob, 3, C("#EAF8FF"));
            round(x, 318, 266 + bob, 392, 275 + bob, 3, C("#FFF4D7"));
            x.restore();
        }

        void homeLessonNumber(Canvas x, float cx, float cy) {
            float bob = motion ? wave(6.8f) * 2.5f : 0;
            p.setShadowLayer(9, 0, 4, 0x32002068);
            grad(x, cx - 53, cy - 51 + bob, cx + 53, cy + 51 + bob, 22, C("#E1F5FF"), C("#D9D6FF"));
            p.clearShadowLayer();
            text(x, "1", cx - 26, cy + 19 + bob, 45, C("#7939EB"), true);
            text(x, "2", cx, cy + 4 + bob, 50, C("#168CEB"), true);
            text(x, "3", cx + 30, cy + 22 + bob, 43, C("#FF791E"), true);
        }

        void homeTimePill(Canvas x, float l, float t, String label) {
            grad(x, l, t, l + 132, t + 39, 20, C("#FFF3CC"), C("#FFE1B0"));
            text(x, "◷", l + 25, t + 27, 20, C("#EF681B"), true);
            text(x, label, l + 82, t + 26, 16, C("#D95B18"), true);
        }

        void homeLessonProgress(Canvas x, float l, float y, float r, int done, int goal) {
            round(x, l, y, r, y + 8, 4, C("#C7D6EC"));
            // The ratio is clamped like the program rows, with the divisor at least 1. For
            // example, done 0 with goal 0 gives 0 and draws an empty bar.
            float ratio = Math.max(0, Math.min(1, (float) done / Math.max(1, goal)));
            grad(x, l, y, l + (r - l) * ratio, y + 8, 4, C("#9A48FA"), C("#5426DE"));
            for (int i = 0; i < 3; i++) {
                // The three dots sit at the start, the middle and the end of the bar.
                float cx = l + (r - l) * i / 2f;
                float R = i == 0 ? 11 : 10;
                // Dot i is filled while i < ceil(3 × ratio). A ratio of 0.5 gives ceil(1.5) = 2,
                // so two dots are filled. Any progress above 0 fills the first dot, and only a
                // full bar fills all three.
                x.drawCircle(cx, y + 4, R, paint(C(i < Math.ceil(3 * ratio) ? "#7B37EB" : "#DCE5F3")));
                // The white ring is drawn with the shared paint p in stroke mode. The style must
                // go back to FILL here, or later draws that use p would come out as outlines.
                p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(2); p.setColor(0xFFFFFFFF); x.drawCircle(cx, y + 4, R, p); p.setStyle(Paint.Style.FILL);
            }
            text(x, done + " из " + goal + " баллов", 215, y + 31, 14, C("#596487"), true);
        }

        void homeStatCard(Canvas x, float l, float t, float r, float b, int type, String label, String value) {
            // Type 0 is the streak card and type 1 the star card. Any other value gets the third
            // style.
            int a = C(type == 0 ? "#FFF0DE" : type == 1 ? "#E9EDFF" : "#DFF8EF");
            int c = C(type == 0 ? "#FFE0C3" : type == 1 ? "#D9E5FF" : "#C9F0E2");
            p.setShadowLayer(9, 0, 4, 0x26002068);
            grad(x, l, t, r, b, 22, a, c);
            p.clearShadowLayer();
            float cx = l + 34, cy = (t + b) / 2;
            if (type == 0) text(x, "🔥", cx, cy + 11, 31, C("#FF7B1F"), true);
            else if (type == 1) resultStar(x, cx, cy, 23, C("#FFBE23"), .7f);
            else {
                p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(6); p.setColor(C("#F15F31")); x.drawCircle(cx, cy, 21, p);
                p.setColor(0xFFFFFFFF); x.drawCircle(cx, cy, 10, p); p.setStyle(Paint.Style.FILL); x.drawCircle(cx, cy, 4, paint(C("#F15F31")));
            }
            left(x, label, l + 65, t + 31, 13, C(type == 2 ? "#168A56" : "#5B6688"), true);
            left(x, value, l + 65, t + 62, 18, C("#101657"), true);
        }

        void homeTile(Canvas x, float l, float t, float r, float b, Bitmap icon, String title, int a, int c, Runnable action) {
            p.setShadowLayer(12, 0, 6, 0x3D002068);
            grad(x, l, t, r, b, 25, a, c);
            p.clearShadowLayer();
            float bob = motion ? wave(7.2f) * 2.5f : 0;
            asset(x, icon, l + 54, t + 48 + bob, 76);
            wrapMiddle(x, title, l + 96, t + 50, r - l - 125, 19, 0xFFFFFFFF, true, 22, 2);
            x.drawCircle(r - 31, t + 80, 22, paint(0xEFFFFFFF));
            text(x, "›", r - 31, t + 88, 31, c, true);
            hit(l, t, r, b, action);
        }

        void homeMetricsRow(Canvas x, float l, float t, float r, float b) {
            p.setShadowLayer(9, 0, 4, 0x26002068);
            grad(x, l, t, r, b, 24, C("#F3F5FF"), C("#E6F8F5"));
            p.clearShadowLayer();
            // The row is split into three equal columns. The 1 px dividers sit on the column
            // edges, inset 18 px from the top and bottom.
            float w = (r - l) / 3;
            homeMetric(x, l, t, l + w, b, 0, "Серия", store.streak() + " " + ruCount(store.streak(), "день", "дня", "дней"));
            // Stars here are four per lesson, with no cap, so this value can differ from the
            // capped "/ 10" count in the program summary.
            homeMetric(x, l + w, t, l + w * 2, b, 1, "Звёзды", String.valueOf(store.lessons() * 4));
            homeMetric(x, l + w * 2, t, r, b, 2, "Сегодня", store.activityToday() + " / " + store.dailyGoal());
            p.setColor(0x447B88AE); x.drawRect(l + w, t + 18, l + w + 1, b - 18, p); x.drawRect(l + w * 2, t + 18, l + w * 2 + 1, b - 18, p);
        }

        void homeMetric(Canvas x, float l, float t, float r, float b, int type, String label, String value) {
            float cx = l + 31, cy = (t + b) / 2;
            if (type == 0) text(x, "🔥", cx, cy + 10, 27, C("#FF7B1F"), true);
            else if (type == 1) resultStar(x, cx, cy, 20, C("#FFBE23"), .7f);
            else {
                p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(5); p.setColor(C("#F15F31")); x.drawCircle(cx, cy, 18, p);
                p.setColor(0xFFFFFFFF); x.drawCircle(cx, cy, 8, p); p.setStyle(Paint.Style.FILL); x.drawCircle(cx, cy, 3, paint(C("#F15F31")));
            }
            left(x, label, l + 57, t + 32, 12, C("#65708E"), true);
            left(x, value, l + 57, t + 59, 17, C("#101657"), true);
        }

    }

}
