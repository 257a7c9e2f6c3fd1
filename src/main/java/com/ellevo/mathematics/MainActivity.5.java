package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

public class MainActivity extends Activity {

    /**
     * Draws each screen straight onto the canvas with the single shared Paint p, so any shadow or
     * style set on p carries over to later drawing until it is reset.
     */
    public static final class MathView extends View {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        final ProgressStore store;
        final boolean motion;
        Curriculum.Skill skill;
        long began, prepBegan;
        int q, score;
        String answer = "";
        float fontScale;

        void homeSectionRow(Canvas x, float l, float t, float r, float b, Bitmap image,
                String title, String subtitle, int colorTop, int colorBottom, Runnable action) {
            // The shadow is on only while the card background is painted and is cleared right
            // after, so the image and text are drawn without it.
            p.setShadowLayer(12f, 0, 6f, 0x3D002068);
            grad(x, l, t, r, b, 26, colorTop, colorBottom);
            p.clearShadowLayer();
            // With motion off the offset stays 0 and the image does not bob.
            float float_ = motion ? wave(7.2f) * 2.5f : 0f;
            asset(x, image, l + 62, (t + b) / 2f + float_, 82);
            left(x, title, l + 118, t + 43, 23, Color.WHITE, true);
            wrapMiddle(x, subtitle, l + 118, t + 72, r - l - 181, 14, 0xE6FFFFFF, false, 18, 2);
            x.drawCircle(r - 35, (t + b) / 2f, 24, paint(0xEEFFFFFF));
            text(x, "›", r - 35, (t + b) / 2f + 9, 32, colorBottom, true);
            hit(l, t, r, b, action);
        }

        void preparing(Canvas x) {
            bg(x, true);
            circle(x, "×", 42, 58, 24, () -> go("home"));
            float float_ = motion ? wave(6.5f) * 2.5f : 0f;
            // save/restore keeps the bobbing translate limited to the desk image.
            x.save();
            x.translate(0, float_);
            assetRect(x, desk(), 24, 84, 406, 340);
            x.restore();
            centerWrap(x, "Готовим занятие для тебя", 215, 404, 374, 31, Color.WHITE, true, 36, 2);
            centerWrap(x, "Собираем объяснение и задания именно по твоему прогрессу", 215, 458,
                    360, 17, Color.WHITE, false, 22, 3);
            text(x, "Как собирается занятие", 215, 531, 24, Color.WHITE, true);
            p.setShadowLayer(14, 0, 7, 0x39001760);
            grad(x, 34, 559, 396, 925, 30, 0xE52D2BB0, 0xE51168C0);
            p.clearShadowLayer();
            p.setColor(0x55A8E9FF);
            x.drawRoundRect(77, 606, 81, 866, 2, 2, p);
            prepTimelineRow(x, 582, "✓", "Проверяем знания",
                    "Что уже получается уверенно", "Готово", C("#40DB8B"));
            prepTimelineRow(x, 689, "•••", "Подбираем задания",
                    "Какой будет следующий шаг", "Сейчас", C("#B786FF"));
            prepTimelineRow(x, 796, "◷", "Планируем повторение",
                    "Что вернуть в нужный день", "Следом", C("#55C9FF"));
            // Clamping negative elapsed time to 0 keeps the bar at no less than 18%.
            float seconds = (SystemClock.uptimeMillis() - prepBegan) / 1000f;
            // The bar starts at 18% and gains 32% per second, so it shows 50% at 1 s, and it stops
            // at 92% from about 2.3 s on. It never shows 100% on this screen.
            float progress = Math.min(.92f, .18f + Math.max(0f, seconds) * .32f);
            p.setShadowLayer(11, 0, 5, 0x3200206A);
            grad(x, 34, 951, 396, 1051, 28, C("#8248F4"), C("#4B36DE"));
            p.clearShadowLayer();
            left(x, "Почти готово", 58, 991, 22, Color.WHITE, true);
            style(18, C("#FFE45A"), true, Paint.Align.RIGHT);
            x.drawText((int) (progress * 100) + "%", 371, 991, p);
            round(x, 58, 1012, 372, 1023, 6, 0x42FFFFFF);
            // The fill width is 314 * progress, so at 50% it ends at x = 58 + 157 = 215.
            grad(x, 58, 1012, 58 + 314 * progress, 1023, 6, C("#38E0C2"),
                    C("#FFE45A"));
            centerWrap(x, "Обычно это занимает несколько секунд", 215, 1095, 350,
                    19, Color.WHITE, true, 24, 2);
            outline(x, "Отменить", 92, 1135, 338, 1195, () -> go("home"));
        }

        void prepTimelineRow(Canvas x, float t, String glyph, String title,
                String subtitle, String status, int accent) {
            x.drawCircle(79, 42 + t, 28, paint(accent));
            // The three-dot glyph is drawn at 16 instead of 23, unlike the single glyphs.
            text(x, glyph, 79, t + 51, glyph.equals("•••") ? 16 : 23, Color.WHITE, true);
            left(x, title, 124, t + 31, 20, Color.WHITE, true);
            left(x, subtitle, 124, t + 61, 15, C("#D8EEFF"), false);
            round(x, 298, t + 73, 376, t + 101, 14, 0xEFFFFFFF);
            text(x, status, 337, t + 93, 12, accent, true);
        }

        /**
         * Cards stack top to bottom. Each card's top comes from the bottom of the card above it
         * plus a 24 px gap, so only the intro card changes height.
         */
        void explanation(Canvas x) {
            bg(x, false);
            circle(x, "‹", 38, 54, 24, () -> go("home"));
            text(x, "Объяснение", 205, 63, 27, C("#101657"), true);
            pill(x, "Шаг 1 из 3", 303, 34, 405, 72, C("#FF9226"), Color.WHITE);
            progress(x, 112, 92, 318, .34f, C("#7834EF"));
            String topic = skill == null ? "Разбираем новую тему" : skill.title();
            p.setShadowLayer(13, 0, 6, 0x31002368);
            grad(x, 32, 126, 398, 342, 29, C("#7853F5"), C("#3168DF"));
            p.clearShadowLayer();
            text(x, "НОВАЯ ТЕМА", 215, 165, 14, C("#D8D3FF"), true);
            centerWrap(x, topic, 215, 207, 320, 28, Color.WHITE, true, 34, 3);
            mascot(x, 350, 294, .5f, 0);
            text(x, "Разберём шаг за шагом", 215, 386, 25, C("#101657"), true);
            String explanationText = explain(skill, store.grade());
            float introTop = 410;
            // Row count is measured with the same text style the body is drawn with
            style(store.grade() == 1 ? 19 : 18, C("#17458E"), false, Paint.Align.LEFT);
            // Rows are capped at 7, the same limit the body wrap uses. With 3 rows and fontScale
            // 1, the bottom is 410 + 62 + 75 + 24 = 571.
            float introBottom = introTop + 62 + Math.min(7, wrappedRows(explanationText,
                    286).size()) * 25 * fontScale + 24;
            p.setShadowLayer(10, 0, 5, 0x22002565);
            grad(x, 32, introTop, 398, introBottom, 27, C("#DDF4FF"),
                    C("#E8E4FF"));
            p.clearShadowLayer();
            left(x, "Сначала поймём идею", 72, introTop + 39, 20,
                    C("#1649A8"), true);
            float bodyTop = introTop + 76;
            wrap(x, explanationText, 72, bodyTop, 286,
                    store.grade() == 1 ? 19 : 18, C("#17458E"), false, 25, 7);
            // The example card has a fixed height of 324 whatever concept draws inside it.
            float exampleTop = introBottom + 24, exampleBottom = exampleTop + 324;
            p.setShadowLayer(10, 0, 5, 0x22002565);
            grad(x, 32, exampleTop, 398, exampleBottom, 27, C("#EAF1FF"),
                    C("#DDE8FF"));
            p.clearShadowLayer();
            text(x, "Покажем на числах", 215, exampleTop + 40, 22,
                    C("#101657"), true);
            concept(x, exampleTop + 57);
            float ruleTop = exampleBottom + 24;
            grad(x, 32, ruleTop, 398, ruleTop + 142, 25, C("#FFE8B8"),
                    C("#FFD6A2"));
            left(x, "Главное правило", 72, ruleTop + 38, 20,
                    C("#A84812"), true);
            wrap(x, Curriculum.rule(skill), 72, ruleTop + 74, 286, 16,
                    C("#81380F"), true, 21, 3);
            float buttonTop = ruleTop + 168;
            // Sets began back to the current time and redraws the screen.
            outline(x, "Показать ещё раз", 34, buttonTop, 396, buttonTop + 60, () -> {
                began = SystemClock.uptimeMillis();
                invalidate();
            });
            button(x, "Попробовать самому", 34, buttonTop + 78, 396,
                    buttonTop + 142, () -> {
                        // Question index, score and typed answer are cleared so every attempt
                        // starts from zero.
                        q = 0;
                        score = 0;
                        answer = "";
                        go("lesson");
                    });
        }

        /**
         * Picks the intro text by section and grade. A null skill gets a generic text. In
         * ARITHMETIC, any grade other than 1 or 2 gets the third text.
         */
        String explain(Curriculum.Skill s, int grade) {
            if (s == null) return "Посмотрим, как устроено решение, а затем попробуем самостоятельно.";
            switch (s.section()) {
                case ARITHMETIC:
                    return grade == 1
                            ? "Сначала посчитаем предметы в каждой группе. Затем объединим группы и проверим результат."
                            : grade == 2
                            ? "Разложим числа на десятки и единицы. Сложим одинаковые разряды и проверим вычисление."
                            : "Сначала выберем удобный способ вычисления. Выполним действие по разрядам, учтём переход через разряд и проверим ответ обратным действием.";
                case NUMBERS:
                    return "Рассмотрим разрядный состав числа и его положение среди соседних чисел. Это поможет сравнивать числа без угадывания.";
                case PROBLEMS:
                    return grade <= 2
                            ? "Прочитаем условие, найдём известные числа и вопрос. Затем выберем действие и запишем ответ."
                            : "Выделим величины и связи между ними, составим краткую запись и план решения. После вычислений проверим ответ.";
                case GEOMETRY:
                    return "Назовём свойства фигуры, отметим известные размеры и выберем формулу. Чертёж поможет не потерять данные.";
                case MEASUREMENT:
                    return "Сначала приведём величины к одинаковым единицам. После этого выполним вычисления и запишем единицу в ответе.";
                case DATA:
                    return "Прочитаем заголовки и обозначения, найдём повторяющийся принцип и проверим его на нескольких шагах.";
            }
            // Reached only when section() returns a value that none of the cases list.
            throw new IncompatibleClassChangeError();
        }
    }
}
