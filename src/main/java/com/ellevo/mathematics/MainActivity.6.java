package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

    public static final class MathView extends View {
        float completionContentBottom;
        float feedbackContentBottom;
        boolean lastRight;
        Curriculum.Task lastTask;
        int q;
        int score;
        Curriculum.Skill skill;
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        String answer = "";
        List<Curriculum.Task> tasks = Collections.emptyList();
        final ProgressStore store;
        float fontScale;

        // Illustration card for the current skill: a headline, place-value bars, unit blocks and a summary line.
        void concept(Canvas x, float top) {
            String a = "48 = 40 + 8";
            String b = "Складываем одинаковые разряды";
            String r = "40 + 20 = 60     8 + 7 = 15";
            int bars = 4, blocks = 8;
            // A null skill or an unlisted section keeps the defaults above.
            if (skill != null) {
                switch (skill.section()) {
                    case PROBLEMS:
                        a = "Известно →";
                        b = "Нужно узнать →";
                        r = "План → Действия → Ответ";
                        bars = 2;
                        blocks = 3;
                        break;
                    case GEOMETRY:
                        a = "Длина + ширина";
                        b = "Стороны фигуры";
                        r = "Чертёж → Формула → Проверка";
                        bars = 2;
                        blocks = 4;
                        break;
                    case MEASUREMENT:
                        a = "1 дм = 10 см";
                        b = "Одинаковые единицы";
                        r = "Преобразуй → Вычисли";
                        bars = 1;
                        blocks = 10;
                        break;
                    case NUMBERS: {
                        // Only grade 1 changes the bars and blocks; grades 2 and 3 and any other
                        // value keep 4 bars and 8 blocks.
                        int grade = store.grade();
                        if (grade == 1) {
                            a = "14 = 10 + 4";
                            b = "1 десяток и 4 единицы";
                            r = "14 = 10 + 4";
                            bars = 1;
                            blocks = 4;
                        } else if (grade == 2) {
                            a = "48 = 40 + 8";
                            b = "4 десятка и 8 единиц";
                            r = "48 = 40 + 8";
                        } else if (grade == 3) {
                            a = "480 = 400 + 80";
                            b = "4 сотни и 8 десятков";
                            r = "480 = 400 + 80";
                        } else {
                            a = "4 080 = 4 000 + 80";
                            b = "4 тысячи и 8 десятков";
                            r = "4 080 = 4 000 + 80";
                        }
                        break;
                    }
                    case DATA:
                        a = "Шаг 1";
                        b = "Шаг 2";
                        r = "Проверь закономерность";
                        bars = 3;
                        blocks = 5;
                        break;
                    default:
                        break;
                }
            }
            // Longer headlines (over 20 chars) drop from size 27 to 22 so they fit the card width.
            text(x, a, 215, top + 38, a.length() > 20 ? 22 : 27, C("#5140DF"), true);
            for (int i = 0; i < bars; i++)
                grad(x, i * 23 + 92, top + 60, i * 23 + 108, top + 137, 7, C("#20C8F4"), C("#176BE8"));
            for (int i = 0; i < blocks; i++) {
                // Blocks wrap in rows of five, e.g. 8 blocks fill row 0 with five and row 1 with
                // three, rows 35 apart.
                int row = i / 5, col = i % 5;
                grad(x, col * 23 + 217, row * 35 + (top + 71), col * 23 + 235, row * 35 + (top + 91), 6,
                        C("#FFB62A"), C("#FF7619"));
            }
            text(x, b, 215, top + 168, b.length() > 28 ? 18 : 22, C("#1687E6"), true);
            round(x, 48, top + 188, 382, top + 232, 15, C("#E4F9EC"));
            text(x, r, 215, top + 217, r.length() > 28 ? 13 : 15, C("#126B42"), true);
        }

        void practice(Canvas x) {
            bg(x, false);
            // With no tasks the screen navigates home and stops before tasks.get(q) is reached.
            if (tasks.isEmpty()) {
                go("home");
                return;
            }
            // Reached only with a non-empty list, so q must lie in 0..tasks.size()-1.
            Curriculum.Task t = tasks.get(q);
            circle(x, "‹", 38, 54, 24, () -> go("home"));
            text(x, "Задание", 205, 63, 27, C("#101657"), true);
            pill(x, q + 1 + " из " + tasks.size(), 326, 35, 405, 72, C("#FF9226"), 0xFFFFFFFF);
            // Fill fraction counts the current task as done, e.g. q = 1 of 5 gives 2/5 = 0.4.
            progress(x, 112, 92, 318, (q + 1f) / tasks.size(), C("#7934EF"));
            // The shadow is set just for the question card and cleared right after, so later
            // shapes and text draw without it.
            p.setShadowLayer(13, 0, 6, 0x31002368);
            grad(x, 32, 126, 398, 386, 29, C("#7452F5"), C("#3168DF"));
            p.clearShadowLayer();
            text(x, "РЕШИ САМОСТОЯТЕЛЬНО", 215, 169, 14, C("#D8D3FF"), true);
            mascot(x, 351, 180, .48f, 0);
            centerWrap(x, t.question(), 215, 231, 318, 29, 0xFFFFFFFF, true, 36, 4);
            grad(x, 56, 414, 374, 506, 24, C("#DDEEFF"), C("#E7E0FF"));
            text(x, "Твой ответ", 215, 445, 15, C("#596488"), true);
            text(x, answer.isEmpty() ? "?" : answer, 215, 489, 32, C(answer.isEmpty() ? "#8C94AA" : "#4C27D5"), true);
            String h = "💡  Показать подсказку";
            outline(x, h, 95, 528, 335, 582, () -> hint(t));
            text(x, "Введи ответ", 215, 626, 21, C("#101657"), true);
            keypad(x, 48, 651);
            button(x, "Проверить", 34, 927, 396, 991, this::checkAnswer);
        }

        void keypad(Canvas x, float l, float t) {
            // Index 9 is the backspace key and index 11 the confirm key; both get distinct colours
            // below.
            String[] pads = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "⌫", "0", "✓"};
            for (int i = 0; i < 12; i++) {
                // Four rows of three keys, 112 apart across and 65 down; the tap area reaches 2
                // below the drawn key.
                int row = i / 3, col = i % 3;
                float sx = l + col * 112, sy = t + row * 65;
                round(x, sx, sy, sx + 99, sy + 53, 17, i == 11 ? C("#DCE2F2") : 0xFFFFFFFF);
                text(x, pads[i], sx + 49, sy + 35, 22, C(i == 9 ? "#6831E7" : "#1649D8"), true);
                // Copied into a local so each lambda keeps its own key label.
                String key = pads[i];
                hit(sx, sy, sx + 99, sy + 55, () -> key(key));
            }
        }

        void feedback(Canvas x) {
            bg(x, false);
            circle(x, "‹", 38, 54, 24, () -> go("home"));
            text(x, "Разберём ответ", 205, 63, 25, C("#101657"), true);
            pill(x, q + 1 + " из " + tasks.size(), 326, 35, 405, 72, C("#FF9226"), 0xFFFFFFFF);
            progress(x, 112, 92, 318, (q + 1f) / tasks.size(), C("#7934EF"));
            int accent = C(lastRight ? "#20B765" : "#F06A24"), pale = C(lastRight ? "#D8F8E5" : "#FFE2C9");
            float cardTop = 126;
            // The paint style must match the one centerWrap uses, so wrappedRows counts the same
            // line breaks as the drawn text.
            style(23, C("#101657"), true, Paint.Align.CENTER);
            // Clamped to 1..3 to match the three-line cap passed to centerWrap below.
            int qlines = Math.max(1, Math.min(3, wrappedRows(lastTask.question(), 318).size()));
            // The answer box moves down 29 per extra question line, e.g. 3 lines at fontScale 1
            // give 258 + 58 + 35 = 351.
            float ay = 258 + (qlines - 1) * 29 * fontScale + 35;
            float cardBottom2 = ay + 74;
            p.setShadowLayer(13, 0, 6, 0x30002368);
            grad(x, 32, cardTop, 398, cardBottom2, 29, pale, light(accent));
            p.clearShadowLayer();
            text(x, lastRight ? "ВЕРНО" : "ПОПРОБУЕМ РАЗОБРАТЬСЯ", 215, 166, 14, accent, true);
            centerWrap(x, lastRight ? "Отличная работа!" : "Почти получилось", 215, 213, 320, 30, C("#101657"), true, 35, 2);
            centerWrap(x, lastTask.question(), 215, 258, 318, 23, C("#101657"), true, 29, 3);
            round(x, 67, ay, 363, ay + 53, 18, 0xDFFFFFFF);
            text(x, "Твой ответ: " + answer, 215, ay + 34, 20, accent, true);
            float cardTop2 = cardBottom2 + 24;
            String why = lastRight
                    ? "Способ выбран правильно. Результат можно проверить обратным действием."
                    : lastTask.hint();
            // Set to the detail text's size 18 before measuring, for the same reason as above.
            style(18, C("#344A72"), false, Paint.Align.LEFT);
            // Clamped to 1..5 to match the five-line cap of the wrap call below.
            int lines = Math.max(1, Math.min(5, wrappedRows(why, 286).size()));
            float detailY = cardTop2 + 82;
            float detailLast = detailY + (lines - 1) * 25 * fontScale;
            float ty = detailLast + 32;
            // A wrong answer lengthens the card to hold the 52-high correct-answer box placed 32
            // below the last line.
            float cardBottom3 = lastRight ? detailLast + 40 : ty + 74;
            grad(x, 32, cardTop2, 398, cardBottom3, 27, C("#DDF4FF"), C("#E8E4FF"));
            left(x, lastRight ? "Почему всё верно" : "Где возникла ошибка", 72, cardTop2 + 43, 21, C("#1649A8"), true);
            wrap(x, why, 72, detailY, 286, 18, C("#344A72"), false, 25, 5);
            if (!lastRight) {
                round(x, 72, ty, 358, ty + 52, 18, 0xFFFFFFFF);
                // answer() is used as an index into options().
                text(x, "Правильный ответ: " + lastTask.options()[lastTask.answer()], 215, ty + 33, 18, C("#4D27D9"), true);
            }
            float bt = cardBottom3 + 26;
            String primary = lastRight ? "Посмотреть объяснение" : "Решить ещё раз";
            outline(x, primary, 34, bt, 396, bt + 60,
                    () -> {
                        // The typed answer is cleared before leaving, so the next screen starts
                        // with an empty input.
                        answer = "";
                        go(lastRight ? "explanation" : "lesson");
                    });
            button(x, "Продолжить", 34, bt + 78, 396, bt + 142, this::advance);
            // Bottom of all drawn content, 16 below the last button.
            feedbackContentBottom = bt + 158;
        }

        void completion(Canvas x) {
            bg(x, true);
            left(x, "Занятие", 32, 92, 33, 0xFFFFFFFF, true);
            left(x, "завершено!", 32, 132, 33, 0xFFFFFFFF, true);
            mascot(x, 337, 117, .72f, 0.2f);
            wrap(x, "Сегодня ты сделал ещё один шаг вперёд", 32, 186, 350, 17, 0xFFFFFFFF, false, 22, 2);
            float y = 238;
            grad(x, 28, y, 402, y + 82, 24, C("#E8DFFF"), C("#F4EEFF"));
            icon(x, "▤", 70, y + 41, 24, C("#6932E7"));
            left(x, tasks.size() + " из " + tasks.size() + " " + ruCount(tasks.size(), "задания", "заданий", "заданий"), 112, y + 50, 21, C("#101657"), true);
            y += 98;
            grad(x, 28, y, 402, y + 82, 24, C("#D8F8E5"), C("#EDFFF4"));
            icon(x, "✓", 70, y + 41, 25, C("#23B85A"));
            left(x, score + " ответа без ошибок", 112, y + 50, 21, C("#101657"), true);
            y += 98;
            grad(x, 28, y, 402, y + 82, 24, C("#FFE5B7"), C("#FFF5DE"));
            icon(x, "★", 70, y + 41, 25, C("#FF9418"));
            // All correct earns 4, one miss earns 3, anything else 1; e.g. with 5 tasks, scores 5,
            // 4 and 3 give 4, 3 and 1. An empty list also gives 4.
            left(x, "+" + (score >= tasks.size() ? 4 : score >= tasks.size() - 1 ? 3 : 1) + " балла к цели", 112, y + 50, 21, C("#101657"), true);
            y += 106;
            grad(x, 28, y, 402, y + 205, 27, C("#DDF4FF"), C("#EAE5FF"));
            left(x, "Что стало понятнее", 54, y + 47, 23, C("#101657"), true);
            wrap(x, skill == null ? "Новая тема" : skill.title(), 54, y + 84, 322, 18, C("#3F4D78"), true, 23, 3);
            // Both the bar fill and the percentage text below are fixed values, not derived from
            // the score.
            progress(x, 54, y + 132, 376, 0.55f, C("#7133ED"));
            text(x, "42%  →  55%", 215, y + 169, 18, C("#1749D8"), true);
            pill(x, "Повторим через 3 дня", 102, y + 176, 328, y + 198, C("#FFF0D8"), C("#A84A14"));
            float bt = y + 233;
            button(x, "На главную  →", 28, bt, 402, bt + 62, () -> go("home"));
            outline(x, "Ещё одно занятие", 62, bt + 80, 368, bt + 136, this::startLesson);
            // Bottom of all drawn content, 20 below the last button.
            completionContentBottom = bt + 156;
        }

        void completeRow(Canvas x, float left, float y, String icon, String label, int tone) {
            icon(x, icon, left + 23, y, 22, tone);
            left(x, label, left + 57, y + 7, 18, C("#101657"), true);
        }
    }
}
