package com.ellevo.mathematics;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

    public static final class MathView extends View {
        boolean lastRight;
        Curriculum.Task lastTask;
        Curriculum.Lesson lesson;
        float offlineContentBottom;
        long prepBegan;
        int q;
        boolean review;
        float schoolYearContentBottom;
        int score;
        Curriculum.Skill skill;
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        String pinTarget = "report";
        String pin = "";
        String answer = "";
        /**
         * This shared immutable empty list is always replaced with a new list, never added to.
         */
        List<Curriculum.Task> tasks = Collections.EMPTY_LIST;
        final ProgressStore store;
        int selectedGrade;
        int selectedAvatar;
        String screen;
        final Bitmap iconCloud;
        final Bitmap iconBackpack;
        final Bitmap iconOffline;

        void schoolYear(Canvas x) {
            bg(x, true);
            circle(x, "\u00d7", 38.0F, 46.0F, 17.0F, () -> go("home"));
            grad(x, 28.0F, 88.0F, 402.0F, 350.0F, 29.0F, C("#6237DF"), C("#1687E5"));
            asset(x, iconBackpack, 104.0F, 181.0F, 122.0F);
            round(x, 164.0F, 116.0F, 166.0F, 239.0F, 1.0F, 1442840575);
            mascot(x, 297.0F, 177.0F, 1.22F, 0.3F);
            centerWrap(x,
                    "\u0421 \u043d\u0430\u0447\u0430\u043b\u043e\u043c \u0443\u0447\u0435\u0431\u043d\u043e\u0433\u043e \u0433\u043e\u0434\u0430!",
                    215.0F, 268.0F, 340.0F, 29.0F, -1, true, 34.0F, 2);
            text(x, "\u0412\u043f\u0435\u0440\u0435\u0434\u0438 \u043c\u043d\u043e\u0433\u043e \u043d\u043e\u0432\u044b\u0445 \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u0439",
                    215.0F, 334.0F, 15.0F, C("#E5EEFF"), false);
            grad(x, 28.0F, 378.0F, 402.0F, 520.0F, 25.0F, C("#DDD4FF"), C("#ECF0FF"));
            centerWrap(x,
                    store.name()
                    + ", \u0432 \u043a\u0430\u043a\u043e\u043c \u0442\u044b \u0442\u0435\u043f\u0435\u0440\u044c \u043a\u043b\u0430\u0441\u0441\u0435?",
                    215.0F, 418.0F, 330.0F, 22.0F, C("#1A175D"), true, 27.0F, 3);
            text(x, "\u0412\u044b\u0431\u0435\u0440\u0438 \u043a\u043b\u0430\u0441\u0441 \u043d\u0430 \u043d\u043e\u0432\u044b\u0439 \u0443\u0447\u0435\u0431\u043d\u044b\u0439 \u0433\u043e\u0434",
                    215.0F, 493.0F, 14.0F, C("#5B6486"), false);
            left(x, "\u041d\u043e\u0432\u044b\u0439 \u043a\u043b\u0430\u0441\u0441", 32.0F, 570.0F, 24.0F, -1, true);
            // Grades 1-4 laid out as a 2x2 grid
            for (int i = 1; i <= 4; i++) {
                // Grades 1 to 4 go into 2 columns. Grade 4 is row 1, col 1, at l = 222 and t =
                // 664.
                int row = (i - 1) / 2;
                int col = (i - 1) % 2;
                float l = col * 194 + 28;
                float t = row * 72 + 592;
                // i changes in the loop and cannot be captured by the lambda, so g holds a fixed
                // copy.
                int g = i;
                if (g == selectedGrade) {
                    grad(x, l, t, l + 180.0F, t + 58.0F, 19.0F, C("#FFB42A"), C("#FF7A19"));
                    // The shared Paint is switched to stroke for the outline and back to fill
                    // afterwards, since later drawing expects fill.
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(2.5F);
                    p.setColor(-1);
                    x.drawRoundRect(l, t, l + 180.0F, t + 58.0F, 19.0F, 19.0F, p);
                    p.setStyle(Paint.Style.FILL);
                    text(x, "\u2713  " + g + " \u043a\u043b\u0430\u0441\u0441", l + 90.0F, t + 38.0F, 18.0F, -1, true);
                } else {
                    grad(x, l, t, l + 180.0F, t + 58.0F, 19.0F, -268435457, -571936001);
                    text(x, g + " \u043a\u043b\u0430\u0441\u0441", l + 90.0F, t + 38.0F, 18.0F, C("#202061"), true);
                }
                // The touch area is 60 high while the tile is drawn 58 high, which leaves a 2-unit
                // strip below each tile.
                hit(l, t, l + 180.0F, t + 60.0F, () -> {
                    selectedGrade = g;
                    invalidate();
                });
            }
            grad(x, 28.0F, 758.0F, 402.0F, 872.0F, 23.0F, C("#CFF2DC"), C("#E9F9EF"));
            round(x, 48.0F, 789.0F, 98.0F, 839.0F, 17.0F, -855638017);
            text(x, "\u2713", 73.0F, 823.0F, 23.0F, C("#178D4A"), true);
            wrapMiddle(x,
                    "\u041f\u0440\u043e\u0433\u0440\u0435\u0441\u0441 \u043f\u0440\u043e\u0448\u043b\u044b\u0445 \u043a\u043b\u0430\u0441\u0441\u043e\u0432 \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u0441\u044f. \u041f\u0440\u043e\u0431\u0435\u043b\u044b \u043f\u043e\u043f\u0430\u0434\u0443\u0442 \u0432 \u043f\u043e\u0432\u0442\u043e\u0440\u0435\u043d\u0438\u0435.",
                    120.0F, 815.0F, 248.0F, 16.0F, C("#17683E"), true, 21.0F, 4);
            button(x,
                    "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c: " + selectedGrade
                    + " \u043a\u043b\u0430\u0441\u0441", 28.0F, 910.0F, 402.0F, 970.0F, () -> {
                // The chosen grade is stored only through this button. "Remind later" leaves it
                // unchanged.
                store.confirmSchoolYear(selectedGrade);
                go("home");
            });
            outline(x, "\u041d\u0430\u043f\u043e\u043c\u043d\u0438\u0442\u044c \u043f\u043e\u0437\u0436\u0435", 104.0F,
                    992.0F, 326.0F, 1042.0F, () -> go("home"));
            // Marks where the drawn content ends, just below the last button, which ends at 1042.
            // Keep it in step with the layout above.
            schoolYearContentBottom = 1070.0F;
        }

        void offline(Canvas x) {
            bg(x, true);
            circle(x, "\u00d7", 38.0F, 46.0F, 17.0F, () -> go("home"));
            grad(x, 28.0F, 92.0F, 402.0F, 396.0F, 29.0F, C("#6038DE"), C("#1488E5"));
            asset(x, iconOffline, 103.0F, 183.0F, 122.0F);
            round(x, 165.0F, 119.0F, 167.0F, 247.0F, 1.0F, 1442840575);
            mascot(x, 298.0F, 184.0F, 1.28F, 0.0F);
            centerWrap(x,
                    "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d",
                    215.0F, 298.0F, 340.0F, 28.0F, -1, true, 33.0F, 2);
            centerWrap(x,
                    "\u041d\u0438\u0447\u0435\u0433\u043e \u043d\u0435 \u043f\u043e\u0442\u0435\u0440\u044f\u043b\u043e\u0441\u044c \u2014 \u043c\u043e\u0436\u043d\u043e \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0430\u0442\u044c \u0437\u0430\u043d\u0438\u043c\u0430\u0442\u044c\u0441\u044f",
                    215.0F, 365.0F, 330.0F, 15.0F, C("#E5EEFF"), false, 20.0F, 2);
            left(x, "\u0412\u0441\u0451 \u043f\u043e\u0434 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u0435\u043c",
                    32.0F, 456.0F, 24.0F, -1, true);
            grad(x, 28.0F, 478.0F, 402.0F, 570.0F, 22.0F, C("#CFF2DC"), C("#E8F8EF"));
            round(x, 48.0F, 498.0F, 100.0F, 550.0F, 17.0F, -855638017);
            text(x, "\u2713", 74.0F, 534.0F, 23.0F, C("#168B4A"), true);
            left(x, "\u041e\u0442\u0432\u0435\u0442\u044b \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b",
                    122.0F, 516.0F, 18.0F, C("#17683E"), true);
            left(x, "\u043d\u0430 \u044d\u0442\u043e\u043c \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435", 122.0F,
                    543.0F, 14.0F, C("#4F705F"), false);
            grad(x, 28.0F, 590.0F, 402.0F, 682.0F, 22.0F, C("#DED4FF"), C("#EEE9FF"));
            asset(x, iconBackpack, 75.0F, 636.0F, 70.0F);
            left(x, "\u0417\u0430\u043d\u044f\u0442\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e",
                    122.0F, 628.0F, 18.0F, C("#442681"), true);
            left(x, "\u0431\u0435\u0437 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u0441\u0435\u0442\u0438",
                    122.0F, 655.0F, 14.0F, C("#66567D"), false);
            grad(x, 28.0F, 702.0F, 402.0F, 842.0F, 22.0F, C("#FFE1B8"), C("#FFF0D9"));
            asset(x, iconCloud, 75.0F, 772.0F, 72.0F);
            left(x, "\u0421\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0430\u0446\u0438\u044f \u043f\u043e\u0437\u0436\u0435",
                    122.0F, 744.0F, 18.0F, C("#81420F"), true);
            wrap(x, "\u041f\u0440\u043e\u0433\u0440\u0435\u0441\u0441 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u0432 \u0440\u0435\u0437\u0435\u0440\u0432\u043d\u0443\u044e \u043a\u043e\u043f\u0438\u044e \u0432\u043c\u0435\u0441\u0442\u0435 \u0441 \u0434\u0430\u043d\u043d\u044b\u043c\u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430.",
                    122.0F, 772.0F, 244.0F, 14.0F, C("#72583F"), false, 19.0F, 3);
            // With no tasks loaded there is no lesson to resume, so the label and the target both
            // switch to home.
            button(x,
                    tasks.isEmpty()
                    ? "\u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u0443\u044e"
                    : "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0437\u0430\u043d\u044f\u0442\u0438\u0435",
                    28.0F, 878.0F, 402.0F, 938.0F, () -> go(tasks.isEmpty() ? "home" : "lesson"));
            outline(x,
                    "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u0443\u044e",
                    90.0F, 962.0F, 340.0F, 1012.0F, () -> go("home"));
            // Marks where the drawn content ends, just below the last button, which ends at 1012.
            offlineContentBottom = 1040.0F;
        }

        void status(Canvas x, float l, float cy, String glyph, String label, int col) {
            // Each status row spans 22 units above and below cy, and its right edge is fixed at
            // 388.
            round(x, l, cy - 22.0F, 388.0F, cy + 22.0F, 15.0F, C("#F1F6FC"));
            icon(x, glyph, l + 25.0F, cy, 17.0F, col);
            left(x, label, l + 53.0F, cy + 6.0F, 14.0F, C("#17436B"), true);
        }

        void askName() {
            EditText input = new EditText(getContext());
            input.setHint("\u0418\u043c\u044f \u0440\u0435\u0431\u0451\u043d\u043a\u0430");
            // When the stored name equals this literal, the field starts empty instead of
            // prefilled.
            input.setText(store.name().equals("\u0423\u0447\u0435\u043d\u0438\u043a") ? "" : store.name());
            input.setSingleLine();
            new AlertDialog.Builder(getContext())
                    .setTitle("\u041a\u0430\u043a \u0442\u0435\u0431\u044f \u0437\u043e\u0432\u0443\u0442?")
                    .setView(input).setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
                    .setPositiveButton("\u0413\u043e\u0442\u043e\u0432\u043e", (d, w) -> {
                String n = input.getText().toString().trim();
                // A blank name leaves the profile unchanged, and the view is still redrawn.
                if (!n.isEmpty()) {
                    store.profile(n, selectedGrade);
                }
                invalidate();
            }).show();
        }

        void ensureProfile() {
            // The stored name is replaced with a fixed default only when it equals the literal
            // checked in askName, and the grade is taken from the current selection.
            store.profile(store.name().equals("\u0423\u0447\u0435\u043d\u0438\u043a") ? "\u041c\u0438\u0448\u0430"
                    : store.name(), selectedGrade);
        }

        void chooseDailyGoal() {
            String[] labels = {"20 \u0431\u0430\u043b\u043b\u043e\u0432", "30 \u0431\u0430\u043b\u043b\u043e\u0432",
                    "50 \u0431\u0430\u043b\u043b\u043e\u0432", "70 \u0431\u0430\u043b\u043b\u043e\u0432"};
            int[] values = {20, 30, 50, 70};
            // Index 2, the 50-point goal, is preselected when the stored goal is not one of the
            // listed values.
            int checked = 2;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == store.dailyGoal()) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(getContext())
                    .setTitle("\u0414\u043d\u0435\u0432\u043d\u0430\u044f \u0446\u0435\u043b\u044c")
                    .setSingleChoiceItems(labels, checked, (d, which) -> {
                store.dailyGoal(values[which]);
                d.dismiss();
                invalidate();
            }).setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null).show();
        }

        void showReviewInfo() {
            new AlertDialog.Builder(getContext())
                    .setTitle("\u041a\u0430\u043a \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u043f\u043e\u0432\u0442\u043e\u0440\u0435\u043d\u0438\u0435")
                    .setMessage("\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u0442 \u0442\u0435\u043c\u0443 \u0447\u0435\u0440\u0435\u0437 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0434\u043d\u0435\u0439. \u0422\u0435\u043c\u0430 \u0441\u0447\u0438\u0442\u0430\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d\u043d\u043e\u0439 \u043f\u043e\u0441\u043b\u0435 \u0442\u0440\u0451\u0445 \u0443\u0441\u043f\u0435\u0448\u043d\u044b\u0445 \u043f\u043e\u0432\u0442\u043e\u0440\u0435\u043d\u0438\u0439.")
                    .setPositiveButton("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", null).show();
        }

        void confirmResetPin() {
            new AlertDialog.Builder(getContext())
                    .setTitle("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c PIN-\u043a\u043e\u0434?")
                    .setMessage("\u041f\u043e\u0441\u043b\u0435 \u0441\u0431\u0440\u043e\u0441\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0435 \u0440\u0430\u0437\u0434\u0435\u043b\u044b \u0441\u043d\u043e\u0432\u0430 \u043f\u043e\u043f\u0440\u043e\u0441\u044f\u0442 \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0447\u0435\u0442\u044b\u0440\u0435 \u0446\u0438\u0444\u0440\u044b.")
                    .setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
                    .setPositiveButton("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c", (d, w) -> {
                store.resetParentPin();
                // Any partly typed digits are dropped so the next entry starts fresh.
                pin = "";
                invalidate();
            }).show();
        }

        void confirmDeleteProfile() {
            new AlertDialog.Builder(getContext())
                    .setTitle("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0440\u043e\u0444\u0438\u043b\u044c "
                    + store.name() + "?")
                    .setMessage("\u041f\u0440\u043e\u0433\u0440\u0435\u0441\u0441 \u044d\u0442\u043e\u0433\u043e \u0440\u0435\u0431\u0451\u043d\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u0443\u0434\u0430\u043b\u0451\u043d \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.")
                    .setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
                    .setPositiveButton("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", (d, w) -> {
                boolean hasAnother = store.deleteActiveProfile();
                // Deleting changes the active profile, so the selected grade and avatar are
                // reloaded from the store before the next screen draws.
                selectedGrade = store.grade();
                selectedAvatar = store.avatar();
                go(hasAnother ? "profiles" : "title");
            }).show();
        }

        void switchToProfile(String id) {
            store.switchProfile(id);
            // Selections follow the newly active profile. A profile that has not finished
            // onboarding goes to the diagnostic intro.
            selectedGrade = store.grade();
            selectedAvatar = store.avatar();
            go(store.onboarded() ? "home" : "diagnosticIntro");
        }

        void prepareDiagnostic() {
            ArrayList<Curriculum.Task> out = new ArrayList<>();
            ArrayList<Curriculum.Skill> all = new ArrayList<>();
            for (int g = 1; g <= selectedGrade; g++) {
                all.addAll(Curriculum.skills(g));
            }
            // Up to 12 tasks spread evenly over all skills up to the selected grade
            int n = Math.min(12, all.size());
            for (int i = 0; i < n; i++) {
                // Picks up to 12 skills spread evenly across the list, using variants 20 and up at
                // difficulty 2. For 20 skills, n is 12 and the indices are 0, 1, 3, 5, 6, 8, 10,
                // 11, 13, 15, 16 and 18. The largest index, (n-1)*size/n, stays below size. When
                // no skills exist, n is 0 and the diagnostic has no tasks.
                out.add(Curriculum.task(all.get(all.size() * i / n), i + 20, 2));
            }
            tasks = out;
        }

        void chooseDiagnostic(Curriculum.Task t, int pick) {
            boolean right = pick == t.answer();
            if (right) {
                score++;
            }
            // The skill id is the task id without its ".generated" suffix
            store.diagnosticAnswer(t.id().substring(0, t.id().indexOf(".generated")), right);
            // q is incremented before the comparison, so answering the last task moves on to the
            // result screen.
            if (++q >= tasks.size()) {
                go("diagnosticResult");
            } else {
                invalidate();
            }
        }

        void startLesson() {
            String id = store.dueReviewID();
            review = id != null;
            skill = null;
            if (id != null) {
                for (int g = 1; g <= store.grade(); g++) {
                    for (Curriculum.Skill s : Curriculum.skills(g)) {
                        // A later match overwrites an earlier one, so the highest grade that has
                        // this id wins.
                        if (s.id().equals(id)) {
                            skill = s;
                        }
                    }
                }
            }
            // Falls back to the regular next skill when there is no due review, or when the due id
            // matches no skill in grades 1 to the current grade. In that second case review stays
            // true.
            if (skill == null) {
                skill = Curriculum.nextSkill(store.grade(), store.completedLessons(), store.masteredSkills(),
                        store.waitingSkills(), store.gapSkills());
            }
            lesson = Curriculum.nextLesson(skill, store.completedLessons());
            // A review always asks for 6 tasks, and a lesson asks for at most 8.
            int count = review ? 6 : Math.min(8, lesson.exerciseCount());
            ArrayList<Curriculum.Task> out = new ArrayList<>();
            for (int v : store.unusedVariants(skill.id(), count)) {
                out.add(Curriculum.task(skill, v, store.recommendedDifficulty(skill.id())));
            }
            tasks = out;
            // Per-run state is reset before switching screens, so the lesson starts at the first
            // task with an empty answer.
            score = 0;
            q = 0;
            answer = "";
            prepBegan = SystemClock.uptimeMillis();
            go("preparing");
            // Advances only if the screen is still "preparing" after 1.5 seconds, so leaving
            // during the wait is not overridden. Reviews skip the explanation screen.
            postDelayed(() -> {
                if (screen.equals("preparing")) {
                    go(review ? "lesson" : "explanation");
                }
            }, 1500L);
        }

        void advance() {
            q++;
            answer = "";
            // Progress is stored once, after the last task, with the score out of the task count.
            if (q >= tasks.size()) {
                if (review) {
                    store.completeReview(skill.id(), score, tasks.size());
                } else {
                    store.completeLesson(lesson, score, tasks.size());
                }
                go("completion");
            } else {
                go("lesson");
            }
        }

        void checkAnswer() {
            // An empty answer is ignored. q must still index a task here, which advance keeps true
            // by leaving "lesson" once q reaches the size.
            if (!answer.isEmpty() && !tasks.isEmpty()) {
                lastTask = tasks.get(q);
                // The typed text is compared with the text of the correct option, not with its
                // index.
                lastRight = answer.equals(lastTask.options()[lastTask.answer()]);
                if (lastRight) {
                    score++;
                }
                // Each answer is recorded for the skill right away, before the lesson finishes.
                store.skillAnswer(skill.id(), lastRight);
                go("feedback");
            }
        }

        void hint(Curriculum.Task t) {
            new AlertDialog.Builder(getContext()).setTitle("\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430")
                    .setMessage(t.hint()).setPositiveButton("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", null).show();
        }

        void key(String k) {
            if (k.equals("\u232b")) {
                if (!answer.isEmpty()) {
                    answer = answer.substring(0, answer.length() - 1);
                }
            } else if (k.equals("\u2713")) {
                checkAnswer();
            } else if (answer.length() < 7) {
                answer = answer + k;
            }
            invalidate();
        }

        void openReview() {
            // Opens the empty-review screen when nothing is due.
            go(store.dueReviewID() == null ? "reviewEmpty" : "review");
        }

        void parent(String target) {
            // Remembers where to go once the PIN is accepted, and starts with an empty entry.
            pinTarget = target;
            pin = "";
            go("pin");
        }
    }
}
