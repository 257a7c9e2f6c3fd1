/*
 * Builds a primary-school mathematics curriculum for grades 1 to 4 from static tables and
 * arithmetic alone, keeping no state between calls. skills turns the per-grade table into Skill
 * records with points and prerequisites, and lessons expands those skills into numbered lessons.
 * nextLesson, hasLesson and nextSkill walk that lesson list against caller-supplied sets of
 * completed, mastered, waiting and gap ids. availableSkills limits skills by today's date, and
 * task and rule produce a practice question and a section tip for a skill. Every call rebuilds its
 * lists from RAW, so equal inputs on the same day give equal but separately built results.
 */
package com.ellevo.mathematics;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class Curriculum {
    enum Section { NUMBERS, ARITHMETIC, PROBLEMS, GEOMETRY, MEASUREMENT, DATA }
    /**
     * points is this skill's share of the grade's 1000 points; prerequisites holds either no id or
     * one id, as built by skills.
     */
    record Skill(String id, String title, Section section, int grade, int points, List<String> prerequisites) {}
    /**
     * answer is the index of the correct entry in options, not its value.
     */
    record Task(String topic, String question, String[] options, int answer, String hint, int difficulty, String id) {}
    /**
     * annualNumber counts from 1 across the whole grade, while topicNumber runs from 1 to
     * topicCount within one skill.
     */
    record Lesson(String id, Skill skill, int annualNumber, int topicNumber, int topicCount, String kind, int exerciseCount) {
        /**
         * True only for the last lesson of a skill, the one lessons labels "Проверяем навык".
         */
        boolean checkpoint() { return topicNumber == topicCount; }
        /**
         * kind is lowercased with Russian locale rules before being joined to the skill title.
         */
        String title() { return skill.title() + ": " + kind.toLowerCase(Locale.forLanguageTag("ru")); }
    }

    // Each entry: id|title|section; index 0 is an empty placeholder so grades index directly.
    private static final String[][] RAW = {{}, {
        "grade1.numbers.to20|Числа от 0 до 20|NUMBERS",
        "grade1.numbers.compare|Сравнение и порядок чисел|NUMBERS",
        "grade1.numbers.composition|Состав чисел до 20|NUMBERS",
        "grade1.arithmetic.add|Сложение в пределах 20|ARITHMETIC",
        "grade1.arithmetic.subtract|Вычитание в пределах 20|ARITHMETIC",
        "grade1.arithmetic.unknown|Неизвестный компонент действия|ARITHMETIC",
        "grade1.arithmetic.expressions|Числовые выражения|ARITHMETIC",
        "grade1.problems.structure|Условие, вопрос, решение и ответ|PROBLEMS",
        "grade1.problems.add-subtract|Задачи на сложение и вычитание|PROBLEMS",
        "grade1.problems.difference|Увеличение, уменьшение и разностное сравнение|PROBLEMS",
        "grade1.geometry.position|Слева, справа, выше, ниже|GEOMETRY",
        "grade1.geometry.figures|Точка, линия, отрезок и многоугольник|GEOMETRY",
        "grade1.geometry.construct|Построение отрезков и фигур|GEOMETRY",
        "grade1.measurement.length|Длина: сантиметр и дециметр|MEASUREMENT",
        "grade1.measurement.mass-volume|Масса и вместимость: килограмм и литр|MEASUREMENT",
        "grade1.measurement.time-money|Время и российские деньги|MEASUREMENT",
        "grade1.data.sequence|Последовательности и закономерности|DATA",
        "grade1.data.tables|Таблицы, строки и столбцы|DATA"}, {
        "grade2.numbers.to100|Числа до 100 и разрядный состав|NUMBERS",
        "grade2.numbers.compare|Сравнение и упорядочивание чисел|NUMBERS",
        "grade2.arithmetic.oral|Устное сложение и вычитание|ARITHMETIC",
        "grade2.arithmetic.column|Письменное сложение и вычитание|ARITHMETIC",
        "grade2.arithmetic.multiplication|Смысл умножения|ARITHMETIC",
        "grade2.arithmetic.division|Смысл деления|ARITHMETIC",
        "grade2.arithmetic.tables|Табличное умножение и деление|ARITHMETIC",
        "grade2.arithmetic.order|Порядок действий и скобки|ARITHMETIC",
        "grade2.arithmetic.unknown|Неизвестный компонент действия|ARITHMETIC",
        "grade2.problems.one-two|Задачи в одно и два действия|PROBLEMS",
        "grade2.problems.multiplicative|Задачи на умножение и деление|PROBLEMS",
        "grade2.problems.price|Цена, количество и стоимость|PROBLEMS",
        "grade2.geometry.figures|Луч, угол, ломаная и многоугольник|GEOMETRY",
        "grade2.geometry.rectangle|Прямоугольник и квадрат|GEOMETRY",
        "grade2.geometry.perimeter|Периметр многоугольника|GEOMETRY",
        "grade2.measurement.length|Миллиметр, метр и соотношения длины|MEASUREMENT",
        "grade2.measurement.time|Час, минута и календарь|MEASUREMENT",
        "grade2.measurement.money|Рубли и копейки|MEASUREMENT",
        "grade2.data.tables|Таблицы, схемы и диаграммы|DATA",
        "grade2.data.logic|Закономерности и логические высказывания|DATA"}, {
        "grade3.numbers.to1000|Числа до 1000 и разряды|NUMBERS",
        "grade3.numbers.compare|Сравнение и округление чисел|NUMBERS",
        "grade3.arithmetic.add-subtract|Сложение и вычитание до 1000|ARITHMETIC",
        "grade3.arithmetic.tables|Табличное умножение и деление|ARITHMETIC",
        "grade3.arithmetic.outside-table|Внетабличное умножение и деление|ARITHMETIC",
        "grade3.arithmetic.remainder|Деление с остатком|ARITHMETIC",
        "grade3.arithmetic.column|Письменные вычисления|ARITHMETIC",
        "grade3.arithmetic.order|Выражения в несколько действий|ARITHMETIC",
        "grade3.arithmetic.equations|Уравнения|ARITHMETIC",
        "grade3.fractions.parts|Доли и дроби|NUMBERS",
        "grade3.fractions.compare|Сравнение простых дробей|NUMBERS",
        "grade3.problems.multi-step|Составные задачи|PROBLEMS",
        "grade3.problems.motion|Скорость, время и расстояние|PROBLEMS",
        "grade3.problems.price|Цена, количество и стоимость|PROBLEMS",
        "grade3.problems.fractions|Задачи на долю величины|PROBLEMS",
        "grade3.geometry.figures|Геометрические фигуры и симметрия|GEOMETRY",
        "grade3.geometry.perimeter-area|Периметр и площадь|GEOMETRY",
        "grade3.measurement.area|Квадратные единицы площади|MEASUREMENT",
        "grade3.measurement.mass-time|Масса и время|MEASUREMENT",
        "grade3.data.charts|Таблицы, диаграммы и сбор данных|DATA",
        "grade3.data.logic|Алгоритмы и логические задачи|DATA"}, {
        "grade4.numbers.multidigit|Многозначные числа и классы|NUMBERS",
        "grade4.numbers.compare-round|Сравнение и округление многозначных чисел|NUMBERS",
        "grade4.arithmetic.add-subtract|Письменное сложение и вычитание|ARITHMETIC",
        "grade4.arithmetic.multiply|Умножение многозначных чисел|ARITHMETIC",
        "grade4.arithmetic.divide|Деление многозначных чисел|ARITHMETIC",
        "grade4.arithmetic.order|Порядок действий и вычислительные стратегии|ARITHMETIC",
        "grade4.arithmetic.equations|Уравнения и проверка|ARITHMETIC",
        "grade4.fractions|Доли и дроби|NUMBERS",
        "grade4.problems.multi-step|Составные задачи в 2–4 действия|PROBLEMS",
        "grade4.problems.motion|Скорость, время и расстояние|PROBLEMS",
        "grade4.problems.work|Производительность, работа и время|PROBLEMS",
        "grade4.problems.price|Цена, количество и стоимость|PROBLEMS",
        "grade4.problems.proportional|Пропорциональные зависимости|PROBLEMS",
        "grade4.geometry.angles|Углы и построения|GEOMETRY",
        "grade4.geometry.triangles|Треугольники и классификация|GEOMETRY",
        "grade4.geometry.area|Периметр и площадь прямоугольника|GEOMETRY",
        "grade4.geometry.spatial|Пространственные тела и развёртки|GEOMETRY",
        "grade4.measurement.units|Единицы длины, площади, массы и времени|MEASUREMENT",
        "grade4.measurement.convert|Преобразование величин|MEASUREMENT",
        "grade4.data.charts|Таблицы, диаграммы и интерпретация данных|DATA",
        "grade4.data.logic|Алгоритмы, множества и логические задачи|DATA"}};

    // Splits 1000 points across the grade's skills; each skill requires the previous one of its section.
    static List<Skill> skills(int grade) {
        ArrayList<Skill> out = new ArrayList<>();
        // grade must be 1 to 4: RAW[0] is empty, so grade 0 divides by zero, and higher grades are
        // out of bounds. Grade 1 has 18 entries: base 55 and rem 10, so the first ten skills get
        // 56 points and the other eight get 55, which sums to 1000.
        int base = 1000 / RAW[grade].length, rem = 1000 % RAW[grade].length;
        Map<Section, String> previous = new EnumMap<>(Section.class);
        // The recursion seeds each section with the last id of that section from the grade below,
        // because later puts overwrite earlier ones. For example, grade2.numbers.to100 requires
        // grade1.numbers.composition, and grade 1 starts empty, so its first skill per section has
        // no prerequisite.
        if (grade > 1) for (Skill s : skills(grade - 1)) previous.put(s.section(), s.id());
        for (int i = 0; i < RAW[grade].length; i++) {
            // The pipe is escaped because split takes a regex; p[2] must match a Section name
            // exactly, or valueOf throws.
            String[] p = RAW[grade][i].split("\\|");
            Section sec = Section.valueOf(p[2]);
            List<String> pre = previous.containsKey(sec) ? List.of(previous.get(sec)) : Collections.emptyList();
            Skill s = new Skill(p[0], p[1], sec, grade, base + (i < rem ? 1 : 0), pre);
            // Recording this id after adding it makes the next skill of the same section depend on
            // this one.
            out.add(s); previous.put(sec, s.id());
        }
        return out;
    }

    // Spreads the yearly hours evenly over the skills; first lesson opens a topic, last one checks it.
    static List<Lesson> lessons(int grade) {
        List<Skill> ss = skills(grade);
        // Grade 1 gives 132/18: base 7, rem 6, so the first six skills get 8 lessons and the rest
        // get 7. Grades 3 and 4 have 21 skills, and 136 = 21*6 + 10 gives ten skills 7 lessons and
        // eleven skills 6.
        int total = grade == 1 ? 132 : 136, base = total / ss.size(), rem = total % ss.size(), annual = 0;
        ArrayList<Lesson> out = new ArrayList<>();
        for (int i = 0; i < ss.size(); i++) {
            int count = base + (i < rem ? 1 : 0);
            for (int n = 1; n <= count; n++) {
                annual++;
                // For a 7-lesson topic this yields open, together, apply, alone, consolidate,
                // apply, check. The first and last lessons override the modulo rules, and a
                // multiple of 5 beats a multiple of 3.
                String kind = n == 1 ? "Открываем тему" : n == count ? "Проверяем навык" : n % 5 == 0 ? "Закрепляем" : n % 3 == 0 ? "Применяем знания" : n % 3 == 1 ? "Пробуем самостоятельно" : "Учимся вместе";
                // Same 7-lesson topic: 6, 7, 8, 8, 8, 8, 10 exercises; only n % 3 == 2 lessons not
                // caught earlier get 7.
                int ex = n == 1 ? 6 : n == count ? 10 : n % 5 == 0 ? 8 : n % 3 == 2 ? 7 : 8;
                // The id is the skill id plus ".lesson." and n, which is what completed sets are
                // matched against.
                out.add(new Lesson(ss.get(i).id() + ".lesson." + n, ss.get(i), annual, n, count, kind, ex));
            }
        }
        return out;
    }

    static Lesson nextLesson(Skill skill, Set<String> completed) {
        Lesson last = null;
        // Lessons come in skill order, so the first uncompleted one is the earliest left. If all
        // are completed, last ends on the final lesson, which is returned again.
        for (Lesson l : lessons(skill.grade())) if (l.skill().id().equals(skill.id())) {
            last = l;
            if (!completed.contains(l.id())) return l;
        }
        // Throws NullPointerException when the skill has no lessons in its grade's list, for
        // example a Skill whose id is not in RAW.
        return Objects.requireNonNull(last);
    }

    // Prefers open gaps from earlier grades, then unmastered available skills, then any with lessons left.
    static Skill nextSkill(int grade, Set<String> completed, Set<String> mastered, Set<String> waiting, Set<String> gaps) {
        // Gap checks cover every grade up to and including the current one and skip
        // availableSkills, so a flagged skill is offered even before its week unlocks.
        for (int g = 1; g <= grade; g++) for (Skill s : skills(g))
            if (gaps.contains(s.id()) && !mastered.contains(s.id()) && !waiting.contains(s.id()) && hasLesson(s, completed)) return s;
        // Second tier: date-unlocked skills of this grade in table order that are neither mastered
        // nor waiting and still have lessons.
        for (Skill s : availableSkills(grade)) if (!mastered.contains(s.id()) && !waiting.contains(s.id()) && hasLesson(s, completed)) return s;
        // Third tier ignores mastered and waiting and only asks for unfinished lessons.
        for (Skill s : availableSkills(grade)) if (hasLesson(s, completed)) return s;
        // Reached when every unlocked skill is fully completed; availableSkills keeps at least one
        // skill, so get(0) has an element for grades 1 to 4.
        return availableSkills(grade).get(0);
    }

    static boolean hasLesson(Skill s, Set<String> completed) {
        // True as soon as one lesson of the skill is missing from completed; a skill with no
        // lessons gives false.
        for (Lesson l : lessons(s.grade())) if (l.skill().id().equals(s.id()) && !completed.contains(l.id())) return true;
        return false;
    }

    // In summer everything is open; otherwise skills unlock in step with the 34-week school year from 1 September.
    static List<Skill> availableSkills(int grade) {
        List<Skill> all = skills(grade);
        int month = LocalDate.now().getMonthValue();
        // June through August returns every skill of the grade.
        if (month >= 6 && month <= 8) return all;
        int year = LocalDate.now().getYear();
        // January to May belong to the school year that began the previous September.
        LocalDate start = LocalDate.of(month < 9 ? year - 1 : year, 9, 1);
        // The week is the number of whole elapsed weeks plus one, clamped to 1..34; 44 days gives
        // 44/7 = 6, so week 7.
        int week = Math.min(34, Math.max(1, (int) (ChronoUnit.DAYS.between(start, LocalDate.now()) / 7) + 1));
        // Grade 3 has 21 skills: week 7 gives ceil(147/34.0) = ceil(4.32) = 5. Dividing by a
        // double keeps the fraction that ceil rounds up.
        int count = Math.max(1, (int) Math.ceil(all.size() * week / 34.0));
        // Returns the first count skills in table order as a view of the list built above.
        return all.subList(0, Math.min(count, all.size()));
    }

    static String rule(Skill s) {
        // The switch names all six sections, so each skill gets one fixed tip and no default is
        // needed.
        return switch (s.section()) {
            case NUMBERS -> "Представляй число через разряды и отмечай его на числовом луче.";
            case ARITHMETIC -> "Выбирай действие по смыслу, вычисляй по шагам и проверяй обратным действием.";
            case PROBLEMS -> "Выдели известные величины и вопрос, составь краткую запись, затем план решения.";
            case GEOMETRY -> "Назови свойства фигуры, сделай чертёж и используй отмеченные размеры.";
            case MEASUREMENT -> "Перед вычислением вырази величины в одинаковых единицах.";
            case DATA -> "Читай заголовок, строки и столбцы; закономерность проверяй на нескольких шагах.";
        };
    }

    // Builds a deterministic task from the skill id and variant; the correct option is placed at a shifted index.
    static Task task(Skill s, int variant, int difficulty) {
        // String.hashCode is fixed by the language spec, so the same skill and variant give the
        // same numbers on every run.
        int seed = Math.abs(s.id().hashCode());
        int limit = s.grade() == 1 ? 18 : s.grade() == 2 ? 90 : s.grade() == 3 ? 900 : 9000;
        // With non-negative variant and seed, a lies in 2..limit+1 and b in 2..max(6, limit/2)+1;
        // for grade 1 that is a 2..19 and b 2..10.
        int a = (variant * 7 + seed) % limit + 2, b = (seed / 3 + variant * 5) % Math.max(6, limit / 2) + 2;
        int ans; String q, h;
        switch (s.section()) {
            case NUMBERS -> { ans = a + 10; q = "Какое число на 10 больше числа " + a + "?"; h = "Увеличить на 10 — значит прибавить один десяток."; }
            case ARITHMETIC -> {
                // These are plain substring tests, so grade3.arithmetic.outside-table matches
                // neither branch and gets an addition question.
                if (s.id().contains("divide") || s.id().contains("division") || s.id().contains("remainder")) {
                    // b*a ÷ b always divides evenly, with a in 2..10 and b in 2..9, and the
                    // expected answer is a.
                    b = b % 8 + 2; a = a % 9 + 2; ans = a; q = "Вычисли: " + b * a + " ÷ " + b; h = "Деление проверь умножением.";
                }
                else if (s.id().contains("multiply") || s.id().contains("multiplication") || s.id().contains("tables")) {
                    // Both factors are reduced to 2..10, so products stay between 4 and 100 in
                    // every grade.
                    a = a % 9 + 2; b = b % 9 + 2; ans = a * b; q = "Вычисли: " + a + " × " + b; h = "Представь одинаковые группы.";
                } else { ans = a + b; q = "Вычисли: " + a + " + " + b; h = "Складывай по разрядам."; }
            }
            // groups lies in 2..8 and each in 2..9, so the answer is at most 72.
            case PROBLEMS -> { int groups = a % 7 + 2, each = b % 8 + 2; ans = groups * each; q = "В " + groups + " одинаковых наборах по " + each + " предметов. Сколько всего?"; h = "Одинаковые группы складывают умножением."; }
            // Ids containing "area", including the perimeter-area skill, ask for area. Everything
            // else asks for perimeter.
            case GEOMETRY -> { int width = a % 12 + 2, height = b % 9 + 2; ans = s.id().contains("area") ? width * height : 2 * (width + height); q = s.id().contains("area") ? "Найди площадь прямоугольника " + width + " см × " + height + " см." : "Найди периметр прямоугольника " + width + " см × " + height + " см."; h = s.id().contains("area") ? "Площадь — произведение сторон." : "Сложи длины всех сторон."; }
            // In grade 4, a can reach 9001, so the answer can reach 90010.
            case MEASUREMENT -> { ans = a * 10; q = "Сколько сантиметров в " + a + " дм?"; h = "В одном дециметре 10 сантиметров."; }
            // With a = 5 and d = 3 the prompt shows 5, 8, 11, and the expected answer is 14 = 5 +
            // 3*3.
            default -> { int d = b % 8 + 2; ans = a + 3 * d; q = "Продолжи: " + a + ", " + (a + d) + ", " + (a + 2 * d) + ", …"; h = "Найди одинаковый шаг последовательности."; }
        }
        // The distractors differ from ans by +1..+4, -2..-4 (clamped at 0) and +10..+16, so their
        // offsets never coincide.
        int[] values = {ans, Math.max(0, ans + 1 + seed % 4), Math.max(0, ans - 2 - seed % 3), ans + 10 + seed % 7};
        // difficulty only moves the correct slot; the numbers depend on the skill and variant
        // alone.
        int correct = Math.floorMod(variant * 31 + seed + difficulty * 7, 4);
        String[] options = new String[4];
        // Rotation puts values[i] at (i + correct) % 4. With correct = 2, ans goes to slot 2, the
        // +1 distractor to 3, the lower one to 0, and the +10 one to 1.
        for (int i = 0; i < 4; i++) options[(i + correct) % 4] = String.valueOf(values[i]);
        // answer stores correct, the slot that values[0] was written to.
        return new Task(s.title(), q, options, correct, h, difficulty, s.id() + ".generated." + variant);
    }
}
