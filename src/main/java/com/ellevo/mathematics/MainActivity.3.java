package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

    public static final class MathView extends View {
        final ProgressStore store;
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        List<Curriculum.Task> tasks = Collections.emptyList();
        int q;
        int score;
        float fontScale;
        final boolean motion;

        void diagnosticCalendar(Canvas x, float cx, float cy) {
            // save/restore confines the -6° tilt to the calendar.
            x.save();
            x.rotate(-6, cx, cy);
            p.setShadowLayer(9, 0, 4, 0x55002A78);
            grad(x, cx - 31, cy - 30, cx + 31, cy + 30, 13, C("#9460FF"), C("#5525DB"));
            p.clearShadowLayer();
            round(x, cx - 22, cy - 16, cx + 22, cy + 23, 8, 0xffffffff);
            round(x, cx - 18, cy - 35, cx - 9, cy - 23, 5, C("#D9C8FF"));
            round(x, cx + 9, cy - 35, cx + 18, cy - 23, 5, C("#D9C8FF"));
            text(x, "12", cx, cy + 12, 23, C("#4B27CF"), true);
            x.restore();
        }

        void diagnosticStar(Canvas x, float cx, float cy) {
            Path s = new Path();
            // Ten vertices alternate between the outer radius 31 and the inner radius 14. They
            // start at the top (-π/2) and step by 36°.
            for (int i = 0; i < 10; i++) {
                double a = -Math.PI / 2 + i * Math.PI / 5;
                float r = i % 2 == 0 ? 31 : 14;
                float px = cx + (float) Math.cos(a) * r, py = cy + (float) Math.sin(a) * r;
                if (i == 0) s.moveTo(px, py); else s.lineTo(px, py);
            }
            s.close();
            p.setShadowLayer(9, 0, 4, 0x4D8A4A00);
            p.setShader(new LinearGradient(cx - 24, cy - 28, cx + 25, cy + 28, C("#FFF36B"), C("#FF9827"), Shader.TileMode.CLAMP));
            p.setStyle(Paint.Style.FILL);
            x.drawPath(s, p);
            p.clearShadowLayer();
            // The shader is cleared so the gradient does not leak into later fills made with p.
            p.setShader(null);
            x.drawCircle(cx - 9, cy - 2, 2.5f, paint(C("#6C3A19")));
            x.drawCircle(cx + 9, cy - 2, 2.5f, paint(C("#6C3A19")));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2.5f);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#6C3A19"));
            x.drawArc(cx - 9, cy - 2, cx + 9, cy + 12, 8, 164, false, p);
            // The shared paint p is put back to BUTT cap and FILL style so later drawing that
            // reuses p is not affected.
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setStyle(Paint.Style.FILL);
        }

        void diagnosticBulb(Canvas x, float cx, float cy) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(4);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#FFB51F"));
            // Eight rays are placed every 45°, from radius 31 to 39, around the bulb centre, which
            // sits 5 px above cy. The bulb itself has radius 26.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                x.drawLine(cx + (float) Math.cos(a) * 31, cy - 5 + (float) Math.sin(a) * 31, cx + (float) Math.cos(a) * 39, cy - 5 + (float) Math.sin(a) * 39, p);
            }
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setStyle(Paint.Style.FILL);
            p.setShadowLayer(9, 0, 4, 0x4D8A4A00);
            p.setShader(new RadialGradient(cx - 9, cy - 15, 37, C("#FFF68B"), C("#FFA51F"), Shader.TileMode.CLAMP));
            x.drawCircle(cx, cy - 5, 26, p);
            p.clearShadowLayer();
            p.setShader(null);
            grad(x, cx - 15, cy + 13, cx + 15, cy + 34, 7, C("#8A57FF"), C("#4C28D5"));
            round(x, cx - 11, cy + 31, cx + 11, cy + 38, 4, C("#3820A9"));
        }

        void diagnosticHeart(Canvas x, float cx, float cy) {
            text(x, "♥", cx, cy + 13, 42, C("#FF6A21"), true);
        }

        void diagnostic(Canvas x) {
            bg(x, true);
            // Tasks are prepared before tasks.get(q) below, which would fail on an empty list. q
            // must stay within tasks.size().
            if (tasks.isEmpty()) prepareDiagnostic();
            diagnosticTaskDecor(x);
            header(x, "Диагностика", () -> go("diagnosticIntro"));
            // q is zero-based, so the counter shows q + 1.
            text(x, (q + 1) + " из " + tasks.size(), 382, 50, 20, 0xffffffff, true);
            segmented(x, 32, 78, 398, tasks.size(), q + 1);
            mascot(x, 344, 177, 1.05f, time() * 0.45f);

            Curriculum.Task t = tasks.get(q);
            p.setShadowLayer(16, 0, 8, 0x42001F70);
            grad(x, 20, 242, 410, 495, 29, C("#F8F4FF"), C("#E5F4FF"));
            p.clearShadowLayer();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1.8f);
            p.setColor(C("#BCA9FF"));
            x.drawRoundRect(20.5f, 242.5f, 409.5f, 494.5f, 29, 29, p);
            p.setStyle(Paint.Style.FILL);
            left(x, "Реши задание", 43, 284, 22, C("#184AD2"), true);
            diagnosticQuestion(x, t.question(), 350);

            p.setShadowLayer(8, 0, 4, 0x25002A78);
            grad(x, 78, 423, 352, 477, 27, C("#FFF1BF"), C("#E8E4FF"));
            p.clearShadowLayer();
            text(x, "●", 112, 456, 24, C("#FFB320"), true);
            text(x, "?", 112, 461, 15, 0xffffffff, true);
            text(x, "Нужна подсказка?", 234, 457, 19, C("#4E29D7"), true);
            hit(78, 421, 352, 479, () -> hint(t));

            // Exactly four answers are drawn, which matches the four-colour arrays in
            // diagnosticAnswer.
            for (int i = 0; i < 4; i++) diagnosticAnswer(x, t, i);

            p.setShadowLayer(8, 0, 4, 0x24002068);
            grad(x, 52, 764, 378, 815, 26, 0x55FFFFFF, 0x4D72E7FF);
            p.clearShadowLayer();
            text(x, "Можно подумать спокойно", 215, 797, 19, 0xffffffff, true);
        }

        void diagnosticTaskDecor(Canvas x) {
            Paint d = new Paint(Paint.ANTI_ALIAS_FLAG);
            d.setColor(0x2834E9FF);
            x.drawCircle(29, 188, 139, d);
            d.setColor(0x205E49FF);
            x.drawCircle(421, 169, 118, d);
            p.setShadowLayer(7, 0, 4, 0x33002068);
            text(x, "3", 69, 172, 48, C("#65E3FF"), true);
            text(x, "×", 57, 229, 43, C("#C398FF"), true);
            text(x, "★", 222, 193, 30, C("#62DEFF"), true);
            text(x, "÷", 395, 225, 38, C("#FFC13B"), true);
            p.clearShadowLayer();
        }

        void diagnosticQuestion(Canvas x, String question, float cy) {
            // Shorter questions get a larger font: up to 13 characters uses 47, up to 30 uses 37,
            // and anything longer uses 31.
            float size = question.length() <= 13 ? 47f : question.length() <= 30 ? 37f :31f;
            float line = size + 8;
            style(size, C("#101657"), true, Paint.Align.CENTER);
            ArrayList<String> rows = wrappedRows(question, 342);
            // At most three wrapped rows are drawn, and any further rows are dropped.
            int count = Math.min(3, rows.size());
            // This centres the block of rows on cy, and the .34 * size term lowers the first
            // baseline toward the optical centre. For example, size 37, two rows and fontScale 1
            // give 350 - 22.5 + 12.58 ≈ 340.1.
            float first = cy - ((count - 1) * line * fontScale / 2f) + size * fontScale * .34f;
            for (int row = 0; row < count; row++) x.drawText(rows.get(row), 215, first + row * line * fontScale, p);
        }

        void diagnosticAnswer(Canvas x, Curriculum.Task task, int i) {
            // Answer i maps onto a 2×2 grid, so i = 3 is row 1, column 1, with l = 223 and top =
            // 638. The colour arrays are indexed by i, so i must be 0..3 and task.options() needs
            // at least four entries.
            int row = i / 2, col = i % 2;
            float l = 23 + col * 200, top = 515 + row * 123, r = l + 184, b = top + 105;
            int[] start = {C("#EFE8FF"), C("#FFF0BE"), C("#D8F8EE"), C("#DDEEFF")};
            int[] end = {C("#DDE5FF"), C("#FFE0A1"), C("#CDEFF4"), C("#D7DEFF")};
            int[] border = {C("#AA92FF"), C("#FFC247"), C("#63D4C5"), C("#7FAFF4")};
            p.setShadowLayer(11, 0, 5, 0x35001F68);
            grad(x, l, top, r, b, 25, start[i], end[i]);
            p.clearShadowLayer();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2.2f);
            p.setColor(border[i]);
            x.drawRoundRect(l + .5f, top + .5f, r - .5f, b - .5f, 25, 25, p);
            p.setStyle(Paint.Style.FILL);
            String value = task.options()[i];
            text(x, value, (l + r) / 2, top + 68, value.length() <= 4 ? 42 : 30, C("#101657"), true);
            // The tap area reaches 3 px below the card.
            hit(l, top, r, b + 3, () -> chooseDiagnostic(task, i));
        }

        void diagnosticResult(Canvas x) {
            bg(x, true);
            resultDecor(x);
            mascot(x, 215, 111, 1.4f, time() * 0.55f);
            centerWrap(x, "Отличное начало, " + store.name() + "!", 215, 230 + 8, 382, 31, 0xffffffff, true, 35, 2);
            text(x, "Теперь мы знаем, с чего начать", 215, 303 + 6, 17, C("#D8F6FF"), true);

            float reveal = resultAppear(0, 0.9f);
            // Math.max keeps an empty task list from dividing by zero, so the fraction is 0 in
            // that case.
            float fraction = score / (float) Math.max(1, tasks.size());
            Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);
            halo.setShader(new RadialGradient(215, 389, 82, C("#F5FBFF"), C("#DCD9FF"), Shader.TileMode.CLAMP));
            halo.setShadowLayer(14, 0, 6, 0x3D001C68);
            x.drawCircle(215, 389, 77, halo);
            halo.clearShadowLayer();
            resultRays(x, 215, 389);
            // The ring fills in step with the score counter, so both reach the final value
            // together.
            ring(x, 215, 389, 58, fraction * reveal, C("#24C967"));
            // The score counts up with the reveal. For example, a score of 7 at reveal 0.5 shows
            // round(3.5) = 4.
            text(x, String.valueOf(Math.round(score * reveal)), 215, 380 + 6, 44, C("#101657"), true);
            text(x, "из " + tasks.size(), 215, 414 + 6, 19, C("#101657"), true);

            // The card slides in from 34 px left and stops at 0 once resultAppear reaches 1. At
            // 0.875 the offset is -4.25. The second card starts later (.30) and comes from the
            // right.
            float left = (1f - resultAppear(.18f, .62f)) * -34f;
            float right = (1f - resultAppear(.30f, .62f)) * 34f;
            x.save();
            x.translate(left, 0);
            resultTopicCard(x, 24, 466, 406, 583, true, "Уже хорошо получается", new String[]{"Сложение", "Таблица умножения"});
            x.restore();
            x.save();
            x.translate(right, 0);
            resultTopicCard(x, 24, 592, 406, 709, false, "Будем тренировать", new String[]{"Задачи", "Деление"});
            x.restore();

            text(x, "Начнём с понятных объяснений", 215, 735 + 6, 18, 0xffffffff, true);
            text(x, "и постепенно усложним задания", 215, 760 + 6, 18, 0xffffffff, true);

            p.setShadowLayer(14, 0, 7, 0x55002475);
            grad(x, 27, 786, 403, 850, 32, 0xffffffff, C("#EEF3FF"));
            p.clearShadowLayer();
            text(x, "Перейти к занятиям", 194, 826, 22, C("#233BC8"), true);
            // When motion is on, the arrow pulses up to 4.5% larger around its own centre (360,
            // 818). When motion is off, the scale stays at 1.
            float pulse = motion ? 1f + 0.045f * wave(3.2f) : 1f;
            x.save();
            x.scale(pulse, pulse, 360, 818);
            grad(x, 331, 792, 390, 844, 27, C("#9140FA"), C("#4321DA"));
            text(x, "→", 360, 830, 29, 0xffffffff, true);
            x.restore();
            hit(27, 784, 403, 853, () -> {
                // The score is stored before leaving the result screen.
                store.finishDiagnostic(score);
                go("home");
            });
        }

        /**
         * Cubic ease-out of elapsed time. The progress t is clamped to 0..1 first, so the result
         * stays in 0..1 before the delay and after it ends. For example, with delay .18 and
         * duration .62, time 0.49 gives t = 0.5 and returns 1 - 0.125 = 0.875.
         */
        float resultAppear(float delay, float duration) {
            float t = Math.max(0f, Math.min(1f, (time() - delay) / duration));
            return 1f - (1f - t) * (1f - t) * (1f - t);
        }

        void resultDecor(Canvas x) {
            Paint d = new Paint(Paint.ANTI_ALIAS_FLAG);
            d.setColor(0x2E26E5FF);
            x.drawCircle(15, 118, 145, d);
            d.setColor(0x2A50E8FF);
            x.drawCircle(430, 236, 154, d);
            resultConfetti(x, 58, 118, C("#FFCC38"), -.25f);
            resultConfetti(x, 105, 197, C("#F05BDE"), 1.15f);
            resultConfetti(x, 350, 110, C("#FFCC38"), 2.1f);
            resultConfetti(x, 386, 205, C("#F05BDE"), 3.1f);
            resultStar(x, 57, 240, 22, C("#5DE8FF"), .2f);
            resultStar(x, 367, 250, 24, C("#FFD32E"), 1.8f);
        }

        void resultConfetti(Canvas x, float cx, float cy, int col, float phase) {
            // With motion off, the confetti neither bobs nor turns.
            float dy = motion ? (float) Math.sin(time() * 1.35f + phase) * 8f : 0f;
            float turn = motion ? (float) Math.sin(time() * .9f + phase) * 10f : 0f;
            x.save();
            // The pivot includes dy, so the rotation follows the piece as it bobs.
            x.rotate(28 + turn, cx, cy + dy);
            p.setShadowLayer(7, 0, 3, 0x32002068);
            grad(x, cx - 7, cy - 18 + dy, cx + 7, cy + 18 + dy, 7, light(col), col);
            p.clearShadowLayer();
            x.restore();
        }

        void resultStar(Canvas x, float cx, float cy, float radius, int col, float phase) {
            float dy = motion ? (float) Math.sin(time() * 1.15f + phase) * 6f : 0f;
            Path s = new Path();
            // This uses the same ten-point layout as diagnosticStar, with the inner radius at 45%
            // of the outer one.
            for (int i = 0; i < 10; i++) {
                double a = -Math.PI / 2 + i * Math.PI / 5;
                float r = i % 2 == 0 ? radius : radius * .45f;
                float px = cx + (float) Math.cos(a) * r, py = cy + dy + (float) Math.sin(a) * r;
                if (i == 0) s.moveTo(px, py); else s.lineTo(px, py);
            }
            s.close();
            p.setShadowLayer(8, 0, 4, 0x3D002060);
            p.setShader(new LinearGradient(cx - radius, cy - radius, cx + radius, cy + radius, light(col), col, Shader.TileMode.CLAMP));
            p.setStyle(Paint.Style.FILL);
            x.drawPath(s, p);
            p.clearShadowLayer();
            p.setShader(null);
        }

        void resultRays(Canvas x, float cx, float cy) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(5);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#FFB620"));
            for (int i = 0; i < 4; i++) {
                // Four rays start at -2.55 rad and are spaced 1.7 rad apart. They run from radius
                // 72 to 82, which is outside the ring's outer edge (58 + 13/2 = 64.5).
                double a = -2.55 + i * 1.7;
                x.drawLine(cx + (float) Math.cos(a) * 72, cy + (float) Math.sin(a) * 72, cx + (float) Math.cos(a) * 82, cy + (float) Math.sin(a) * 82, p);
            }
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setStyle(Paint.Style.FILL);
        }

        /**
         * topics needs at least two entries, one for each pill.
         */
        void resultTopicCard(Canvas x, float l, float t, float r, float b, boolean good, String title, String[] topics) {
            int a = C(good ? "#D8F8E6" : "#FFE5C8"), z = C(good ? "#BFEFDA" : "#FFD1B1"), accent = C(good ? "#16A957" : "#F36A20");
            p.setShadowLayer(12, 0, 6, 0x35001F68);
            grad(x, l, t, r, b, 26, a, z);
            p.clearShadowLayer();
            grad(x, l + 17, t + 19, l + 73, t + 75, 28, light(accent), accent);
            text(x, good ? "✓" : "◎", l + 45, t + 58, 28, 0xffffffff, true);
            wrapMiddle(x, title, l + 91, t + 46, r - l - 111, 21f, accent, true, 24, 2);
            resultTopicPill(x, l + 20, t + 74, l + 181, b - 13, topics[0], accent);
            resultTopicPill(x, l + 194, t + 74, r - 20, b - 13, topics[1], accent);
        }

        void resultTopicPill(Canvas x, float l, float t, float r, float b, String label, int accent) {
            grad(x, l, t, r, b, (b - t) / 2, 0xcfffffff, 0x99ffffff);
            // Labels longer than 16 characters drop to 12.5 and are wrapped to at most two rows.
            float size = label.length() > 16 ? 12.5f : 14f;
            float line = 14.5f;
            style(size, C("#101657"), true, Paint.Align.CENTER);
            ArrayList<String> rows = wrappedRows(label, r - l - 14);
            int count = Math.min(2, rows.size());
            float first = (t + b) / 2 - ((count - 1) * line * fontScale / 2) + size * fontScale * .34f;
            for (int row = 0; row < count; row++) x.drawText(rows.get(row), (l + r) / 2, first + row * line * fontScale, p);
        }

        void ring(Canvas x, float cx, float cy, float r, float v, int col) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(13);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#E1E8F4"));
            x.drawCircle(cx, cy, r, p);
            p.setColor(col);
            // The sweep starts at 12 o'clock (-90°) and runs clockwise for 360 * v degrees, so v
            // is expected in 0..1.
            x.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * v, false, p);
            p.setStyle(Paint.Style.FILL);
        }

        void home(Canvas x) {
            bg(x, false);
            homeAppHeader(x);
            Curriculum.Skill next =
                Curriculum.nextSkill(
                    store.grade(),
                    store.completedLessons(),
                    store.masteredSkills(),
                    store.waitingSkills(),
                    store.gapSkills());
            // A review counts as due whenever the store holds a review ID.
            boolean due = store.dueReviewID() != null;

            homeProgramSummary(x);
            homeNextLessonCard(x, next, due);
            homeKnowledgeSummary(x, next, due);
            homeRewardsStrip(x);
            nav(x, 0);
        }

    }
}
