package com.ellevo.mathematics;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity {

    MathView view;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        getWindow().setStatusBarColor(Color.rgb(18, 145, 242));
        getWindow().setNavigationBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(16);
        view = new MathView(this);
        setContentView(view);
        if (Build.VERSION.SDK_INT >= 33) {
            // Back first unwinds in-app navigation. The activity finishes only when goBack reports
            // there is nothing left.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0,
                    () -> {
                        if (!view.goBack()) finish();
                    });
        }
        // Preview screen requested through the intent; honoured only in debuggable builds.
        String preview = getIntent().getStringExtra("preview_screen");
        boolean debuggable = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Deferred until the view is attached, so window insets and size are available when the
        // bars are synced and the first screen is chosen.
        view.post(() -> {
            view.syncSystemBars();
            if (debuggable && preview != null) view.debugOpen(preview);
            else view.checkSchoolYear();
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // From API 33 the registered callback normally handles back. This mirrors it, and below 33
        // it falls back to the default activity behaviour.
        if (Build.VERSION.SDK_INT < 33) {
            if (!view.goBack()) super.onBackPressed();
        } else if (!view.goBack()) finish();
    }

    public static final class MathView extends View {
        static final float BW = 430;
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        final ArrayList<Hit> hits = new ArrayList<>();
        long began = SystemClock.uptimeMillis();
        final boolean motion;
        final float uiScale = 1.075f;
        float sc;
        float vh;

        String screen;
        int selectedGrade;
        int selectedAvatar;
        int q;
        int score;
        int reportPeriod;
        int secretTaps;
        long secretAt;
        float fontScale;
        float rewardsScroll;
        float rewardsContentBottom;
        float profileScroll;
        float profileContentBottom;
        float schoolYearContentBottom;
        float reviewContentBottom;
        float profileEditContentBottom;
        float reportContentBottom;
        float settingsContentBottom;
        float offlineContentBottom;
        float feedbackContentBottom;
        float mapContentBottom;
        float completionContentBottom;
        boolean serviceMode;
        boolean review;
        String pinTarget = "report";
        String pin = "";
        String answer = "";
        List<Curriculum.Task> tasks = Collections.emptyList();
        Curriculum.Lesson lesson;
        Curriculum.Skill skill;
        long prepBegan;
        Curriculum.Task lastTask;
        boolean lastRight;

        final ProgressStore store;
        final Bitmap mascotWaving;
        final Bitmap mascotTeaching;
        final Bitmap mascotCelebrating;
        final Bitmap mascotStudying;
        final Bitmap iconHome;
        final Bitmap iconMap;
        final Bitmap iconTrophy;
        final Bitmap iconReview;
        final Bitmap iconProfile;
        final Bitmap iconProfileGirl;
        final Bitmap iconSettings;
        final Bitmap iconReport;
        final Bitmap iconCloud;
        final Bitmap iconBackpack;
        final Bitmap iconLock;
        final Bitmap iconOffline;
        final Bitmap iconGift;
        final HashMap<String, Float> pageScrolls = new HashMap<>();
        boolean suppressBackground;
        boolean deferNavigation;
        int deferredNavigation = -1;
        float renderedContentBottom;
        boolean trackingContent;
        float touchDownY;
        float lastTouchY;
        boolean touchMoved;

        MathView(Context c) {
            super(c);
            store = new ProgressStore(c);
            selectedGrade = store.grade();
            selectedAvatar = store.avatar();
            screen = store.onboarded() ? "home" : "title";
            // The system font scale is clamped to [0.95, 1.08] so the fixed layouts still fit. For
            // example, a setting of 1.3 is used as 1.08.
            fontScale = Math.max(0.95f, Math.min(1.08f, getResources().getConfiguration().fontScale));
            boolean animations = true;
            // If the settings read throws, animations stay enabled.
            try {
                animations = ValueAnimator.areAnimatorsEnabled()
                        && Settings.Global.getFloat(c.getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
            } catch (Exception ignored) {}
            motion = animations;
            mascotWaving = load(c, R.drawable.mascot_waving);
            mascotTeaching = load(c, R.drawable.mascot_teaching);
            mascotCelebrating = load(c, R.drawable.mascot_celebrating);
            mascotStudying = load(c, R.drawable.mascot_studying);
            iconHome = load(c, R.drawable.icon_home);
            iconMap = load(c, R.drawable.icon_map);
            iconTrophy = load(c, R.drawable.icon_trophy);
            iconReview = load(c, R.drawable.icon_review);
            iconProfile = load(c, R.drawable.icon_profile);
            iconProfileGirl = load(c, R.drawable.icon_profile_girl);
            iconSettings = load(c, R.drawable.icon_settings);
            iconReport = load(c, R.drawable.icon_report);
            iconCloud = load(c, R.drawable.icon_cloud);
            iconBackpack = load(c, R.drawable.icon_backpack);
            iconLock = load(c, R.drawable.icon_lock);
            iconOffline = load(c, R.drawable.icon_offline);
            iconGift = load(c, R.drawable.icon_gift);
            // Shadow layers are drawn on shapes in card, button and circle. Software rendering
            // keeps those shadows drawn on hardware-accelerated pipelines that do not support them
            // on non-text shapes.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        Bitmap load(Context c, int res) {
            return BitmapFactory.decodeResource(c.getResources(), res);
        }

        Bitmap deskCache;
        Bitmap desk() {
            // Decoded lazily once, then reused for later frames.
            if (deskCache == null) deskCache = BitmapFactory.decodeResource(getResources(), R.drawable.lesson_desk);
            return deskCache;
        }

        int C(String value) {
            return Color.parseColor(value);
        }

        Paint paint(int value) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(value);
            return p;
        }

        float time() {
            return (SystemClock.uptimeMillis() - began) / 1000f;
        }

        /**
         * A sine with period "seconds", returning 0 when motion is off. seconds must be non-zero.
         */
        float wave(float seconds) {
            if (!motion) return 0;
            return (float) Math.sin(time() * Math.PI * 2 / seconds);
        }

        @Override
        protected void onDraw(Canvas x) {
            super.onDraw(x);
            // sc and vh are recomputed on every frame. For a 1080×2340 view, sc ≈ 2.512 and vh =
            // 2340 / (2.512 × 1.075) ≈ 866.7 design units.
            sc = getWidth() / BW;
            vh = getHeight() / (sc * uiScale);
            // Tap targets are rebuilt from scratch on every draw. Anything not drawn this frame
            // cannot be tapped.
            hits.clear();
            x.save();
            x.scale(sc, sc);
            // Scaling about (BW/2, 0) keeps the extra 1.075 zoom centred horizontally and pinned
            // to the top. The sides are cropped: only design x from about 15 to 415 stays on
            // screen (215 ± 215/1.075).
            x.scale(uiScale, uiScale, BW / 2f, 0);
            if (genericScrollable()) {
                boolean navBg = Set.of("home", "explanation", "lesson", "feedback", "profileEdit", "report", "settings").contains(screen);
                bg(x, !navBg);
                // Set only after the background is painted. Any bg() call from inside the scrolled
                // content then returns early instead of painting a second background that would
                // scroll with the page.
                suppressBackground = true;
                // -1 means no bar was requested. The bar is drawn after the clip and translate are
                // restored, so it stays fixed and is not cut off.
                deferNavigation = hasBottomNavigation();
                deferredNavigation = -1;
                // Reset every frame and grown through track() during renderScreen. pageScrollMax()
                // therefore always uses the previous frame's content height.
                renderedContentBottom = 0;
                trackingContent = true;
                x.save();
                // Leaves 82 design units for the bottom bar when one is shown, otherwise the
                // system inset.
                x.clipRect(0, safeTop(), BW, vh - (deferNavigation ? 82 : safeBottom()));
                x.translate(0, 16 - pageScroll());
                renderScreen(x);
                x.restore();
                trackingContent = false;
                suppressBackground = false;
                deferNavigation = false;
                if (deferredNavigation >= 0) nav(x, deferredNavigation);
            } else renderScreen(x);
            if (serviceMode) hit(BW - 95, 52, BW, 138, this::preview);
            x.restore();
            // Redraws continuously only on animated screens, and only when system animations are
            // on. Other screens repaint only when invalidated.
            if (motion && Set.of("title", "setup", "diagnostic", "diagnosticResult", "home", "preparing", "review", "reviewEmpty").contains(screen))
                postInvalidateOnAnimation();
        }
        void renderScreen(Canvas x) {
            switch (screen) {
                case "title" -> title(x);
                case "setup" -> setup(x);
                case "diagnosticIntro" -> diagnosticIntro(x);
                case "diagnostic" -> diagnostic(x);
                case "diagnosticResult" -> diagnosticResult(x);
                // Any unknown screen name is rewritten to "home" while drawing, so a bad value
                // never leaves a blank frame.
                default -> {
                    screen = "home";
                    home(x);
                }
                case "home" -> home(x);
                case "preparing" -> preparing(x);
                case "explanation" -> explanation(x);
                case "lesson" -> practice(x);
                case "feedback" -> feedback(x);
                case "completion" -> completion(x);
                case "map" -> map(x);
                case "rewards" -> rewards(x);
                case "review", "reviewEmpty" -> review(x);
                case "profiles" -> profiles(x);
                case "profileEdit" -> profileEdit(x);
                case "pin" -> pinScreen(x);
                case "report" -> report(x);
                case "settings" -> settings(x);
                case "schoolYear" -> schoolYear(x);
                case "offline" -> offline(x);
            }
        }

        /**
         * Screens listed here are drawn inside the clipped, scrollable region. Screens not listed
         * draw a full, unscrolled layout and handle their own background.
         */
        boolean genericScrollable() {
            return Set.of("diagnosticIntro", "diagnostic", "diagnosticResult", "home", "preparing", "explanation",
                    "lesson", "feedback", "completion", "map", "review", "reviewEmpty", "profileEdit", "report", "settings", "schoolYear", "offline").contains(screen);
        }

        boolean hasBottomNavigation() {
            return Set.of("home", "map", "review", "reviewEmpty").contains(screen);
        }

        /**
         * Scroll offsets are stored per screen name, so going back to a screen restores its
         * position.
         */
        float pageScroll() {
            return pageScrolls.getOrDefault(screen, 0f);
        }
        /**
         * Example: content ends at 1000 and vh is 866.7 with the bottom bar shown. The visible
         * bottom is 772.7, so the maximum scroll is 1016 − 772.7 ≈ 243.3. It never goes below 0.
         */
        float pageScrollMax() {
            float visibleBottom = vh - (hasBottomNavigation() ? 94 : safeBottom() + 24);
            return Math.max(0, renderedContentBottom + 16 - visibleBottom);
        }

        // Bottom system inset in design units, plus a small margin.
        float safeBottom() {
            WindowInsets ins = getRootWindowInsets();
            // Insets are null before the view is attached, so a fixed 24-unit margin is used.
            if (ins == null) return 24;
            int bottom;
            // Ignoring visibility keeps the inset stable when the navigation bar is hidden, so the
            // layout does not jump.
            if (Build.VERSION.SDK_INT >= 30)
                bottom = ins.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
            else bottom = ins.getSystemWindowInsetBottom();
            // 1.075 must stay equal to uiScale. The result depends on sc from the latest onDraw.
            // Example: 63 px with sc × 1.075 ≈ 2.7 gives 23.3 + 4 ≈ 27.3 units.
            return (bottom / (sc * 1.075f)) + 4;
        }

        float safeTop() {
            WindowInsets ins = getRootWindowInsets();
            if (ins == null) return 32;
            int top;
            if (Build.VERSION.SDK_INT >= 30)
                // Status bar + cutout, even while the bars are hidden.
                top = ins.getInsetsIgnoringVisibility(
                        WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout()).top;
            else {
                top = ins.getSystemWindowInsetTop();
                // Cutout data exists only from API 28. The larger of the status bar and the cutout
                // wins.
                if (Build.VERSION.SDK_INT >= 28 && ins.getDisplayCutout() != null)
                    top = Math.max(top, ins.getDisplayCutout().getSafeInsetTop());
            }
            return (top / (sc * 1.075f)) + 6;
        }

        void track(float bottom) {
            if (trackingContent) renderedContentBottom = Math.max(renderedContentBottom, bottom);
        }

        void bg(Canvas x, boolean intense) {
            if (suppressBackground) return;
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setShader(new LinearGradient(0, 0, BW, vh, C(intense ? "#2220A8" : "#E9F7FF"),
                    C(intense ? "#087FEF" : "#FFF9E8"), Shader.TileMode.CLAMP));
            x.drawRect(0, 0, BW, vh, p);
            Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
            glow.setShader(new RadialGradient(BW - 48, 126, 250, intense ? 0x7A2DE8FF : 0x5539DBFF,
                    0x34E9FF, Shader.TileMode.CLAMP));
            x.drawCircle(BW - 48, 126, 250, glow);
            Paint glow2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            glow2.setShader(new RadialGradient(38, vh - 30, 210, intense ? 0x554DE6FF : 0x33FFC857,
                    0x4DE6FF, Shader.TileMode.CLAMP));
            x.drawCircle(38, vh - 30, 210, glow2);
        }

        void setupDecor(Canvas x) {
            Paint soft = new Paint(Paint.ANTI_ALIAS_FLAG);
            soft.setColor(0x332ACBFF);
            x.drawCircle(420, 215, 178, soft);
            soft.setColor(0x302F52EF);
            x.drawCircle(-30, 95, 155, soft);
            soft.setColor(0x354EDEFF);
            x.drawCircle(26, 790, 190, soft);
            soft.setStyle(Paint.Style.STROKE);
            soft.setStrokeWidth(3);
            soft.setColor(0x554AE8FF);
            x.drawCircle(215, 108, 112, soft);
            soft.setStyle(Paint.Style.FILL);
        }

        void setupPanel(Canvas x, float l, float t, float r, float b) {
            // p is shared by all helpers. Every shadow set on it must be cleared right after use,
            // or it leaks into later text and shapes.
            p.setShadowLayer(18, 0, 8, 0x35002168);
            grad(x, l, t, r, b, 27, 0xF2FFFFFF, 0xEAF1F5FF);
            p.clearShadowLayer();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1.5f);
            p.setColor(0x88D8D2FF);
            x.drawRoundRect(l, t, r, b, 27, 27, p);
            p.setStyle(Paint.Style.FILL);
        }

        void profileBg(Canvas x) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setShader(new LinearGradient(0, 0, BW, vh, C("#08BFEF"), C("#E8FDFF"), Shader.TileMode.CLAMP));
            x.drawRect(0, 0, BW, vh, p);
            Paint g1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            g1.setShader(new RadialGradient(24, 110, 180, 0xAA58F0FF, 0x58F0FF, Shader.TileMode.CLAMP));
            x.drawCircle(24, 110, 180, g1);
            Paint g2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            g2.setShader(new RadialGradient(405, 405, 210, 0x8860E6FF, 0x60E6FF, Shader.TileMode.CLAMP));
            x.drawCircle(405, 405, 210, g2);
        }

        void round(Canvas x, float l, float t, float r, float b, float radius, int fill) {
            // Filled shapes count toward the scroll extent through their bottom edge.
            track(b);
            p.setShader(null);
            p.setStyle(Paint.Style.FILL);
            p.setColor(fill);
            x.drawRoundRect(l, t, r, b, radius, radius, p);
        }

        void grad(Canvas x, float l, float t, float r, float b, float rad, int first, int second) {
            track(b);
            // The shader is removed after drawing, so later plain-colour fills on p are not
            // tinted.
            p.setShader(new LinearGradient(l, t, r, b, first, second, Shader.TileMode.CLAMP));
            x.drawRoundRect(l, t, r, b, rad, rad, p);
            p.setShader(null);
        }

        void card(Canvas x, float l, float t, float r, float b) {
            // Cards are kept at least 24 units from both side edges.
            if (l < 24) l = 24;
            if (r > BW - 24) r = BW - 24;
            p.setShadowLayer(18, 0, 8, 0x30002168);
            grad(x, l, t, r, b, 25, 0xFFFFFFFF, 0xFFF8FAFF);
            p.clearShadowLayer();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1);
            p.setColor(0x66FFFFFF);
            x.drawRoundRect(l + .5f, t + .5f, r - .5f, b - .5f, 25, 25, p);
            p.setStyle(Paint.Style.FILL);
        }

        void style(float size, int color, boolean bold, Paint.Align align) {
            p.setTextSize(size * fontScale);
            p.setColor(color);
            p.setTextAlign(align);
            p.setStyle(Paint.Style.FILL);
            p.setTypeface(Typeface.create("sans-serif-rounded", bold ? Typeface.BOLD : Typeface.NORMAL));
            p.clearShadowLayer();
        }

        void left(Canvas x, String s, float l, float y, float size, int color, boolean bold) {
            // About 0.3 × size below the baseline is counted as the text's bottom for scrolling.
            track(y + size * .3f * fontScale);
            style(size, color, bold, Paint.Align.LEFT);
            x.drawText(s, l, y, p);
        }

        void text(Canvas x, String s, float cx, float y, float size, int color, boolean bold) {
            track(y + size * .3f * fontScale);
            style(size, color, bold, Paint.Align.CENTER);
            x.drawText(s, cx, y, p);
        }

        // Splits text into rows no wider than the given width; words wider
        // than a row are broken between characters.
        ArrayList<String> wrappedRows(String value, float width) {
            // Measures with p's current text settings, so callers must call style() first. An
            // empty string yields no rows.
            ArrayList<String> out = new ArrayList<>();
            String row = "";
            for (String w : value.split(" ")) {
                // A word wider than a row flushes the current row and is broken character by
                // character. Its last piece stays open, so the next word can join it.
                if (p.measureText(w) > width) {
                    if (!row.isEmpty()) out.add(row);
                    row = "";
                    for (int i = 0; i < w.length(); i++) {
                        String next = row + w.charAt(i);
                        // Each row keeps at least one character, even a single glyph wider than
                        // width, so the loop always makes progress.
                        if (!row.isEmpty() && p.measureText(next) > width) {
                            out.add(row);
                            row = String.valueOf(w.charAt(i));
                        } else row = next;
                    }
                    continue;
                }
                String next = row.isEmpty() ? w : row + " " + w;
                if (!row.isEmpty() && p.measureText(next) > width) {
                    out.add(row);
                    row = w;
                } else row = next;
            }
            if (!row.isEmpty()) out.add(row);
            return out;
        }

        /**
         * Returns the y just below the last visible row, for stacking blocks. Rows beyond the rows
         * limit are dropped with no ellipsis.
         */
        float wrap(Canvas x, String value, float l, float y, float width, float size, int color, boolean bold, float gap, int rows) {
            style(size, color, bold, Paint.Align.LEFT);
            ArrayList<String> lines = wrappedRows(value, width);
            float lineGap = gap * fontScale;
            int visible = Math.min(rows, lines.size());
            for (int i = 0; i < rows && i < lines.size(); i++) x.drawText(lines.get(i), l, y + i * lineGap, p);
            track(y + Math.max(0, visible - 1) * lineGap + size * .3f * fontScale);
            return y + visible * lineGap;
        }

        void wrapMiddle(Canvas x, String value, float l, float cy, float width, float size, int color, boolean bold, float gap, int rows) {
            style(size, color, bold, Paint.Align.LEFT);
            ArrayList<String> lines = wrappedRows(value, width);
            int visible = Math.min(rows, lines.size());
            float lineGap = gap * fontScale;
            // Centres the visible block on cy. The 0.34 × size offset moves the baseline so the
            // glyphs, not the baselines, are centred. Example: 3 rows, gap 20 and fontScale 1 give
            // first = cy − 20 + 0.34 × size.
            float first = cy - (visible - 1) * lineGap / 2 + size * .34f * fontScale;
            for (int i = 0; i < visible; i++) x.drawText(lines.get(i), l, i * lineGap + first, p);
            track(Math.max(0, visible - 1) * lineGap + first + size * .3f * fontScale);
        }

        void centerWrap(Canvas x, String value, float cx, float y, float width, float size, int color, boolean bold, float gap, int rows) {
            style(size, color, bold, Paint.Align.CENTER);
            ArrayList<String> lines = wrappedRows(value, width);
            float lineGap = gap * fontScale;
            int visible = Math.min(rows, lines.size());
            for (int i = 0; i < rows && i < lines.size(); i++) x.drawText(lines.get(i), cx, y + i * lineGap, p);
            track(y + Math.max(0, visible - 1) * lineGap + size * .3f * fontScale);
        }

        void hit(float l, float t, float r, float b, Runnable action) {
            hits.add(new Hit(new RectF(l, t, r, b), action));
        }

        void button(Canvas x, String value, float l, float t, float r, float b, Runnable action) {
            p.setShadowLayer(10, 0, 4, 0x33002070);
            grad(x, l, t, r, b, (b - t) / 2, C("#8A39F7"), C("#3E22D7"));
            p.clearShadowLayer();
            style(18, Color.WHITE, true, Paint.Align.CENTER);
            // Labels too wide for one line switch to a 15-size, two-row wrap.
            if (p.measureText(value) > r - l - 24) centerWrap(x, value, (l + r) / 2, t + (b - t) * .44f, r - l - 22, 15, Color.WHITE, true, 17, 2);
            else text(x, value, (l + r) / 2, t + (b - t) * .64f, 18, Color.WHITE, true);
            hit(l, t, r, b, action);
        }

        void outline(Canvas x, String value, float l, float t, float r, float b, Runnable action) {
            round(x, l, t, r, b, (b - t) / 2, Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);
            p.setColor(C("#6730E9"));
            x.drawRoundRect(l, t, r, b, (b - t) / 2, (b - t) / 2, p);
            p.setStyle(Paint.Style.FILL);
            style(15, C("#5125D7"), true, Paint.Align.CENTER);
            if (p.measureText(value) > r - l - 22) centerWrap(x, value, (l + r) / 2, t + (b - t) * .43f, r - l - 20, 13, C("#5125D7"), true, 15, 2);
            else text(x, value, (l + r) / 2, t + (b - t) * .64f, 15, C("#5125D7"), true);
            hit(l, t, r, b, action);
        }

        void circle(Canvas x, String value, float cx, float cy, float r, Runnable action) {
            // Centres within 55 units of either side snap to 48 units from that edge.
            if (cx < 48 + 7) cx = 48;
            if (cx > BW - 55) cx = BW - 48;
            p.setShadowLayer(8, 0, 3, 0x24002F70);
            x.drawCircle(cx, cy, r, paint(Color.WHITE));
            p.clearShadowLayer();
            Bitmap icon = assetFor(value);
            if (icon != null) asset(x, icon, cx, cy, r * 1.65f);
            else text(x, value, cx, cy + r * .27f, r * .90f, C("#5425DB"), true);
            // The tap area extends 5 units past the drawn circle. A null action makes the circle
            // display-only.
            if (action != null) hit(cx - r - 5, cy - r - 5, cx + r + 5, cy + r + 5, action);
        }

        void pill(Canvas x, String value, float l, float t, float r, float b, int bg, int fg) {
            round(x, l, t, r, b, (b - t) / 2, bg);
            text(x, value, (l + r) / 2, t + (b - t) * .67f, 12, fg, true);
        }
    }
}
