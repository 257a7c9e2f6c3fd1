/*
 * Draws every screen of a primary-school maths app onto one custom view and routes taps through
 * rectangles recorded while drawing. All drawing uses a design space 430 units wide. The active
 * screen is a string: go() switches it, resets its scroll, restarts the animation clock and
 * repaints, and onDraw dispatches to the matching renderer through renderScreen. Each frame clears
 * the hit list, helpers such as button and hit add rectangles with actions, and onTouchEvent maps
 * a touch back into design units and runs the topmost matching action. Progress, profiles, the
 * parent PIN and goals are read from and written to ProgressStore, while skills, lessons and tasks
 * come from Curriculum.
 */
package com.ellevo.mathematics;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Hosts a single MathView as its whole content and sends both back paths (the pre-33 onBackPressed
 * and the API 33 dispatcher) through MathView.goBack.
 */
public class MainActivity extends Activity {

    MathView view;

    /**
     * The bar colours set here apply until the posted syncSystemBars call recolours them for the
     * first screen. The view is created before the back callback is registered because the
     * callback reads the view field.
     */
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        getWindow().setStatusBarColor(Color.rgb(18, 145, 242));
        getWindow().setNavigationBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        view = new MathView(this);
        setContentView(view);
        // On API 33 and later, back gestures arrive through the dispatcher. goBack returns false
        // only on the title and home screens, so there the activity finishes.
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> {
                        if (!view.goBack()) finish();
                    });
        }
        // Preview screen requested through the intent; honoured only in debuggable builds.
        String preview = getIntent().getStringExtra("preview_screen");
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Posting defers this work until the view is attached, so getRootWindowInsets and the
        // window behind getContext are available. A preview screen is opened only when the build
        // is debuggable and the intent carries the extra; otherwise the school-year check may
        // replace the starting screen.
        view.post(() -> {
            view.syncSystemBars();
            if (debuggable && preview != null) view.debugOpen(preview);
            else view.checkSchoolYear();
        });
    }

    /**
     * Below API 33, a false result from goBack hands the press to the default behaviour. The else
     * branch mirrors the dispatcher callback for newer versions.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT < 33) {
            if (!view.goBack()) super.onBackPressed();
        } else if (!view.goBack()) finish();
    }

    /**
     * Every screen is a method that paints into design units, with 430 as the width. onDraw
     * rescales the canvas to the real width, so coordinates are fixed numbers and only the visible
     * height vh changes between devices.
     */
    public static final class MathView extends View {
        /**
         * Design width in units; sc maps it to pixels. For example, a 1080 px wide view gives sc =
         * 1080 / 430 ≈ 2.51.
         */
        static final float BW = 430;
        /**
         * Shared paint that almost every helper mutates (colour, style, shader, shadow, text
         * size). Helpers reset the shader, the style and sometimes the shadow after use, so a new
         * helper must leave the paint in fill style with no shader, or later draws inherit its
         * settings.
         */
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        /**
         * One tappable rectangle in design coordinates plus the action to run. On generic
         * scrollable screens the rectangle is in content coordinates, before the scroll
         * translation.
         */
        record Hit(RectF rect, Runnable action) {}
        final ArrayList<Hit> hits = new ArrayList<>();
        /**
         * Start of the animation clock, in uptime milliseconds. go() and the "show again" button
         * reset it, which restarts entrance animations such as resultAppear.
         */
        long began = SystemClock.uptimeMillis();
        /**
         * False when the system disables animators or sets the animator duration scale to zero.
         * wave() then returns 0, and every bobbing, pulsing and sliding effect stays at rest.
         */
        final boolean motion;
        /**
         * Extra zoom applied about the horizontal centre after the width scaling. onTouchEvent
         * must undo it, and vh is divided by it so the visible height stays in zoomed units.
         */
        final float uiScale = 1.075f;
        /**
         * Recomputed at the start of each onDraw and reused by touch handling and the inset
         * helpers. With a 1080 × 2340 px view, sc ≈ 2.512 and vh = 2340 / (2.512 × 1.075) ≈ 866
         * units.
         */
        float sc;
        float vh;

        String screen;
        int selectedGrade;
        int selectedAvatar;
        /**
         * q is the index of the current task in tasks and score counts correct answers. Both are
         * reset when a diagnostic, lesson or review starts.
         */
        int q;
        int score;
        /**
         * Report range: 0 is the last 7 days, 1 the last 30 days, 2 the school year. reportTabs
         * sets it.
         */
        int reportPeriod;
        /**
         * Counts taps in the top-right corner for the debug-only service mode. A gap of more than
         * 2.5 s since secretAt restarts the count.
         */
        int secretTaps;
        long secretAt;
        /**
         * Multiplier applied to every text size and line gap, taken from the system font scale and
         * clamped in the constructor.
         */
        float fontScale;
        /**
         * Profiles and rewards keep their own scroll offsets. Other screens use pageScrolls
         * together with renderedContentBottom. The content-bottom fields hold fixed page heights
         * that some renderers assign.
         */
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
        /**
         * Debug-only mode with a corner hotspot that steps through every screen; it also changes
         * how the review screen decides whether it is empty.
         */
        boolean serviceMode;
        /**
         * True while the current run is a scheduled review rather than a new lesson. It decides
         * whether preparing leads to practice or to the explanation, and which store method
         * advance() calls.
         */
        boolean review;
        /**
         * Screen opened once the parent PIN is accepted or first created.
         */
        String pinTarget = "report";
        String pin = "";
        String answer = "";
        /**
         * Tasks of the current diagnostic, lesson or review. practice() returns home when the list
         * is empty, and diagnostic() builds it on demand.
         */
        List<Curriculum.Task> tasks = Collections.emptyList();
        Curriculum.Lesson lesson;
        Curriculum.Skill skill;
        /**
         * Uptime when the preparing screen opened; its progress bar is derived from the elapsed
         * time.
         */
        long prepBegan;
        /**
         * Set by checkAnswer and read by the feedback screen, which shows the question, the typed
         * answer and, when wrong, the correct option.
         */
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
        /**
         * Scroll offset per screen name for the generic scrollable screens. go() puts 0 for the
         * target whenever the screen actually changes.
         */
        final HashMap<String, Float> pageScrolls = new HashMap<>();
        /**
         * Raised during the generic scroll pass: onDraw paints the background once, unclipped, and
         * renderers' own bg calls are skipped so the background does not scroll with the content.
         */
        boolean suppressBackground;
        /**
         * While deferNavigation is set, nav() only records the selected tab in deferredNavigation.
         * onDraw then draws the bar after restoring the canvas so it stays fixed on screen; -1
         * means the screen has no bar.
         */
        boolean deferNavigation;
        int deferredNavigation = -1;
        /**
         * Lowest content edge reached during the current generic pass. track() raises it only
         * while trackingContent is set, and pageScrollMax uses the value from the latest frame.
         */
        float renderedContentBottom;
        boolean trackingContent;
        /**
         * Touch state: the y of the press, the y of the previous move event, and whether the
         * finger travelled far enough to count as a scroll and cancel the tap.
         */
        float touchDownY;
        float lastTouchY;
        boolean touchMoved;

        /**
         * Reads the active profile's grade and avatar from the store and starts on home for
         * onboarded profiles, otherwise on the title screen.
         */
        MathView(Context c) {
            super(c);
            store = new ProgressStore(c);
            selectedGrade = store.grade();
            selectedAvatar = store.avatar();
            screen = store.onboarded() ? "home" : "title";
            // Clamps the system font scale to 0.95–1.08, so large system text cannot overflow the
            // fixed layouts. For example, 1.3 becomes 1.08 and 0.85 becomes 0.95.
            fontScale = Math.max(0.95f, Math.min(1.08f, getResources().getConfiguration().fontScale));
            boolean animations = true;
            // Reading the global setting may throw on some devices; animations then stay on.
            try {
                animations = ValueAnimator.areAnimatorsEnabled()
                        && Settings.Global.getFloat(c.getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
            } catch (Exception ignored) {}
            motion = animations;
            // All bitmaps are decoded once here and kept for the view's lifetime. Only the desk
            // illustration is loaded lazily.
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
            // Software rendering keeps the shadow layers that the helpers set on shapes and
            // bitmaps; hardware acceleration before API 28 draws shadow layers only for text.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        Bitmap load(Context c, int res) {
            return BitmapFactory.decodeResource(c.getResources(), res);
        }

        Bitmap deskCache;
        /**
         * Decodes the lesson desk image on first use and reuses it, so only the preparing screen
         * pays for it.
         */
        Bitmap desk() {
            if (deskCache == null) deskCache = BitmapFactory.decodeResource(getResources(), R.drawable.lesson_desk);
            return deskCache;
        }

        /**
         * Parses a "#RRGGBB" or "#AARRGGBB" string on every call; a malformed string throws
         * IllegalArgumentException.
         */
        int C(String value) {
            return Color.parseColor(value);
        }

        /**
         * Builds a fresh anti-aliased paint, for draws that need their own shadow or colour
         * without touching the shared p.
         */
        Paint paint(int value) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(value);
            return p;
        }

        /**
         * Seconds since began. It restarts from zero on every screen change.
         */
        float time() {
            return (SystemClock.uptimeMillis() - began) / 1000f;
        }

        /**
         * Sine wave in −1..1 with the given period in seconds. For a 4 s period at time 1 s it
         * yields sin(π/2) = 1. It returns 0 when motion is off.
         */
        float wave(float seconds) {
            if (!motion) return 0;
            return (float) Math.sin(time() * Math.PI * 2 / seconds);
        }

        /**
         * Each frame recomputes scale and visible height, clears hits so stale rectangles from the
         * previous screen cannot fire, and applies the width scale and the centred zoom. Generic
         * scrollable screens are drawn inside a clip and scroll translation, while the background
         * and bottom bar are drawn outside them.
         */
        @Override
        protected void onDraw(Canvas x) {
            super.onDraw(x);
            sc = getWidth() / BW;
            vh = getHeight() / (sc * uiScale);
            hits.clear();
            x.save();
            x.scale(sc, sc);
            x.scale(uiScale, uiScale, BW / 2f, 0);
            if (genericScrollable()) {
                // These screens use the pale background and the rest use the intense one. The same
                // set decides the status-bar colour in syncSystemBars, so bar and background
                // match.
                boolean navBg = Set.of("home", "explanation", "lesson", "feedback", "profileEdit", "report", "settings").contains(screen);
                bg(x, !navBg);
                suppressBackground = true;
                deferNavigation = hasBottomNavigation();
                deferredNavigation = -1;
                renderedContentBottom = 0;
                trackingContent = true;
                x.save();
                // The content clip runs from below the status inset to either the top of the
                // bottom bar (82 units above vh) or the navigation inset.
                x.clipRect(0, safeTop(), BW, vh - (deferNavigation ? 82 : safeBottom()));
                // The 16-unit offset is top padding; subtracting the scroll moves content up.
                // onTouchEvent reverses exactly this translation.
                x.translate(0, 16 - pageScroll());
                renderScreen(x);
                x.restore();
                trackingContent = false;
                suppressBackground = false;
                deferNavigation = false;
                // The bar is drawn after restore, so it is neither clipped nor scrolled and its
                // hit rectangles stay in screen coordinates.
                if (deferredNavigation >= 0) nav(x, deferredNavigation);
            } else renderScreen(x);
            // Added last, so the backwards search in onTouchEvent finds it before any screen
            // control under it.
            if (serviceMode) hit(BW - 95, 52, BW, 138, this::preview);
            x.restore();
            // Screens with continuous animation request the next frame; the others repaint only on
            // invalidate().
            if (motion && Set.of("title", "setup", "diagnostic", "diagnosticResult", "home", "preparing", "review", "reviewEmpty").contains(screen))
                postInvalidateOnAnimation();
        }
        /**
         * Dispatches on the screen name. Unknown names fall to the default case, which rewrites
         * screen to home before drawing it, so debugOpen with a bad target lands on home.
         */
        void renderScreen(Canvas x) {
            switch (screen) {
                case "title" -> title(x);
                case "setup" -> setup(x);
                case "diagnosticIntro" -> diagnosticIntro(x);
                case "diagnostic" -> diagnostic(x);
                case "diagnosticResult" -> diagnosticResult(x);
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
         * Screens drawn through the clipped, translated pass in onDraw. Title, setup and pin do
         * not scroll; profiles and rewards scroll with their own fields.
         */
        boolean genericScrollable() {
            return Set.of("diagnosticIntro", "diagnostic", "diagnosticResult", "home", "preparing", "explanation",
                    "lesson", "feedback", "completion", "map", "review", "reviewEmpty", "profileEdit", "report", "settings", "schoolYear", "offline").contains(screen);
        }

        /**
         * Screens whose bottom bar is deferred; the same set shrinks the clip and the scroll
         * range.
         */
        boolean hasBottomNavigation() {
            return Set.of("home", "map", "review", "reviewEmpty").contains(screen);
        }

        /**
         * Current offset for the active screen, or 0 if it was never scrolled.
         */
        float pageScroll() {
            return pageScrolls.getOrDefault(screen, 0f);
        }
        /**
         * Largest offset that still brings the content bottom up to the visible bottom. Example:
         * home with vh 866 has visibleBottom 772; content ending at 1153 gives 1153 + 16 − 772 =
         * 397 units of scroll.
         */
        float pageScrollMax() {
            float visibleBottom = vh - (hasBottomNavigation() ? 94 : safeBottom() + 24);
            return Math.max(0, renderedContentBottom + 16 - visibleBottom);
        }

        // Bottom system inset in design units, plus a small margin.
        float safeBottom() {
            WindowInsets ins = getRootWindowInsets();
            if (ins == null) return 24;
            int bottom;
            if (Build.VERSION.SDK_INT >= 30)
                bottom = ins.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
            else bottom = ins.getSystemWindowInsetBottom();
            // The result depends on sc from the latest onDraw. Example: 63 px with sc × 1.075 ≈
            // 2.7 gives 23.3 + 4 ≈ 27.3 units.
            return (bottom / (sc * uiScale)) + 4;
        }

        /**
         * Top inset in design units with a 6-unit margin, or 32 before insets exist. Like
         * safeBottom, it depends on sc from the latest onDraw.
         */
        float safeTop() {
            WindowInsets ins = getRootWindowInsets();
            if (ins == null) return 32;
            int top;
            if (Build.VERSION.SDK_INT >= 30)
                // Status bar + cutout, even while the bars are hidden.
                top = ins.getInsetsIgnoringVisibility(
                        WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout()).top;
            else {
                // Before API 30, the cutout inset is read separately from API 28 on, and the
                // larger of the two wins.
                top = ins.getSystemWindowInsetTop();
                if (Build.VERSION.SDK_INT >= 28 && ins.getDisplayCutout() != null)
                    top = Math.max(top, ins.getDisplayCutout().getSafeInsetTop());
            }
            return (top / (sc * uiScale)) + 6;
        }

        /**
         * Every drawing helper calls this with the bottom of what it drew, so the frame's maximum
         * becomes the scrollable content height.
         */
        void track(float bottom) {
            if (trackingContent) renderedContentBottom = Math.max(renderedContentBottom, bottom);
        }

        /**
         * Paints a diagonal two-colour gradient over the whole visible area plus two radial glows.
         * The glows end in fully transparent colours, so they fade out. intense chooses the deep
         * blue palette over the pale one.
         */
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

        /**
         * Translucent circles and one outlined ring behind the setup form; none of them register
         * hits or track height.
         */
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

        /**
         * The shadow is set on p before grad so the panel casts it, then cleared before the border
         * so the stroke has none.
         */
        void setupPanel(Canvas x, float l, float t, float r, float b) {
            p.setShadowLayer(18, 0, 8, 0x35002168);
            grad(x, l, t, r, b, 27, 0xF2FFFFFF, 0xEAF1F5FF);
            p.clearShadowLayer();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1.5f);
            p.setColor(0x88D8D2FF);
            x.drawRoundRect(l, t, r, b, 27, 27, p);
            p.setStyle(Paint.Style.FILL);
        }

        /**
         * Backdrop for profile screens: a vertical cyan gradient with two glows that fade to
         * transparent.
         */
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

        /**
         * Plain filled rounded rectangle. It clears any shader left on p and forces fill style,
         * since p is shared.
         */
        void round(Canvas x, float l, float t, float r, float b, float radius, int fill) {
            track(b);
            p.setShader(null);
            p.setStyle(Paint.Style.FILL);
            p.setColor(fill);
            x.drawRoundRect(l, t, r, b, radius, radius, p);
        }

        /**
         * Gradient-filled rounded rectangle drawn with p's current style and shadow. Callers that
         * want a shadow set it before this call and clear it after; the shader is removed on exit.
         */
        void grad(Canvas x, float l, float t, float r, float b, float rad, int first, int second) {
            track(b);
            p.setShader(new LinearGradient(l, t, r, b, first, second, Shader.TileMode.CLAMP));
            x.drawRoundRect(l, t, r, b, rad, rad, p);
            p.setShader(null);
        }

        /**
         * Clamps the card to 24 units from each side edge. The 1-unit border is inset by half a
         * unit so the stroke stays inside the fill.
         */
        void card(Canvas x, float l, float t, float r, float b) {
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

        /**
         * Prepares p for text. Size is multiplied by fontScale, and any shadow layer set before
         * the call is cleared.
         */
        void style(float size, int color, boolean bold, Paint.Align align) {
            p.setTextSize(size * fontScale);
            p.setColor(color);
            p.setTextAlign(align);
            p.setStyle(Paint.Style.FILL);
            p.setTypeface(Typeface.create("sans-serif-rounded", bold ? Typeface.BOLD : Typeface.NORMAL));
            p.clearShadowLayer();
        }

        /**
         * Tracks the baseline plus 0.3 of the scaled size as an estimate of the text's lower edge;
         * text() below does the same.
         */
        void left(Canvas x, String s, float l, float y, float size, int color, boolean bold) {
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
            // Rows are measured with whatever text settings p has, so callers set the size with
            // style() first. An empty value yields no rows.
            ArrayList<String> out = new ArrayList<>();
            String row = "";
            for (String w : value.split(" ")) {
                // A word wider than the row flushes the current row, then fills rows character by
                // character. Its last piece stays open, so a following short word can be appended
                // to it after a space.
                if (p.measureText(w) > width) {
                    if (!row.isEmpty()) out.add(row);
                    row = "";
                    for (int i = 0; i < w.length(); i++) {
                        String next = row + w.charAt(i);
                        if (!row.isEmpty() && p.measureText(next) > width) {
                            out.add(row);
                            row = String.valueOf(w.charAt(i));
                        } else row = next;
                    }
                    continue;
                }
                // Normal words join the current row with a space until the joined row would exceed
                // the width; the word then starts a new row. A first word always fits because the
                // row is empty.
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
         * Draws at most rows lines and returns the y just below the last visible line, which lets
         * callers stack blocks. Example: 3 lines with gap 25 at fontScale 1 return y + 75.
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

        /**
         * Centres the visible lines vertically on cy. With two lines, gap 24, size 20, fontScale 1
         * and cy 100, the baselines are 100 − 12 + 6.8 = 94.8 and 118.8.
         */
        void wrapMiddle(Canvas x, String value, float l, float cy, float width, float size, int color, boolean bold, float gap, int rows) {
            style(size, color, bold, Paint.Align.LEFT);
            ArrayList<String> lines = wrappedRows(value, width);
            int visible = Math.min(rows, lines.size());
            float lineGap = gap * fontScale;
            float first = cy - (visible - 1) * lineGap / 2 + size * .34f * fontScale;
            for (int i = 0; i < visible; i++) x.drawText(lines.get(i), l, i * lineGap + first, p);
            track(Math.max(0, visible - 1) * lineGap + first + size * .3f * fontScale);
        }

        /**
         * Same as wrap but centred on cx, and it returns nothing.
         */
        void centerWrap(Canvas x, String value, float cx, float y, float width, float size, int color, boolean bold, float gap, int rows) {
            style(size, color, bold, Paint.Align.CENTER);
            ArrayList<String> lines = wrappedRows(value, width);
            float lineGap = gap * fontScale;
            int visible = Math.min(rows, lines.size());
            for (int i = 0; i < rows && i < lines.size(); i++) x.drawText(lines.get(i), cx, y + i * lineGap, p);
            track(y + Math.max(0, visible - 1) * lineGap + size * .3f * fontScale);
        }

        /**
         * Rectangles use the coordinates passed in, not the canvas matrix. Renderers that shift
         * content with translate or by an offset must add the same shift here, as profiles and
         * rewards do with their scroll offset.
         */
        void hit(float l, float t, float r, float b, Runnable action) {
            hits.add(new Hit(new RectF(l, t, r, b), action));
        }

        /**
         * A label too wide for one 18-unit line is drawn instead as up to two centred 15-unit
         * lines; a single line sits at 64% of the height. The whole pill is tappable.
         */
        void button(Canvas x, String value, float l, float t, float r, float b, Runnable action) {
            p.setShadowLayer(10, 0, 4, 0x33002070);
            grad(x, l, t, r, b, (b - t) / 2, C("#8A39F7"), C("#3E22D7"));
            p.clearShadowLayer();
            style(18, Color.WHITE, true, Paint.Align.CENTER);
            if (p.measureText(value) > r - l - 24) centerWrap(x, value, (l + r) / 2, t + (b - t) * .44f, r - l - 22, 15, Color.WHITE, true, 17, 2);
            else text(x, value, (l + r) / 2, t + (b - t) * .64f, 18, Color.WHITE, true);
            hit(l, t, r, b, action);
        }

        /**
         * Outlined counterpart of button: white fill, purple stroke, 15-unit label falling back to
         * two 13-unit lines, and the same full-size hit rectangle.
         */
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

        /**
         * Pulls the centre in from the edges: any cx below 55 becomes 48 and any above 375 becomes
         * 382, so a back button asked for at 38 is drawn and hit at 48. Mapped glyphs draw their
         * bitmap; others draw as text. The hit area is 5 units larger than the circle.
         */
        void circle(Canvas x, String value, float cx, float cy, float r, Runnable action) {
            if (cx < 48 + 7) cx = 48;
            if (cx > BW - 55) cx = BW - 48;
            Paint fill = paint(Color.WHITE);
            fill.setShadowLayer(8, 0, 3, 0x24002F70);
            x.drawCircle(cx, cy, r, fill);
            Bitmap icon = assetFor(value);
            if (icon != null) asset(x, icon, cx, cy, r * 1.65f);
            else text(x, value, cx, cy + r * .27f, r * .90f, C("#5425DB"), true);
            if (action != null) hit(cx - r - 5, cy - r - 5, cx + r + 5, cy + r + 5, action);
        }

        /**
         * Rounded label with a 12-unit bold caption set at two thirds of the height.
         */
        void pill(Canvas x, String value, float l, float t, float r, float b, int bg, int fg) {
            round(x, l, t, r, b, (b - t) / 2, bg);
            text(x, value, (l + r) / 2, t + (b - t) * .67f, 12, fg, true);
        }

        /**
         * Track plus fill 9 units tall. The fraction is clamped to 0..1, so 1.4 draws a full bar
         * and −0.2 an empty one.
         */
        void progress(Canvas x, float l, float t, float r, float v, int col){round(x,l,t,r,t+9,5,C("#DDE5F2"));round(x,l,t,l+(r-l)*Math.max(0,Math.min(1,v)),t+9,5,col);}
        /**
         * Draws the glyph's bitmap at 2.35 × r when one exists; otherwise a shaded disc from the
         * lightened colour to the colour, with the glyph in white.
         */
        void icon(Canvas x,String g,float cx,float cy,float r,int c){Bitmap b=assetFor(g);if(b!=null){asset(x,b,cx,cy,r*2.35f);return;}p.setShadowLayer(7,0,3,0x22002F70);grad(x,cx-r,cy-r,cx+r,cy+r,r,light(c),c);p.clearShadowLayer();text(x,g,cx,cy+r*.28f,r*.82f,Color.WHITE,true);}
        /**
         * Lightens by adding 65 to each channel, capped at 255: (243, 106, 32) becomes (255, 171,
         * 97).
         */
        int light(int c){return Color.rgb(Math.min(255,Color.red(c)+65),Math.min(255,Color.green(c)+65),Math.min(255,Color.blue(c)+65));}
        void header(Canvas x,String title,Runnable r){circle(x,"‹",38,42,25,r);text(x,title,215,51,27,Color.WHITE,true);}
        /**
         * Splits the width into total segments with 4-unit gaps and fills the first done. With 12
         * segments from 32 to 398, each is (366 − 44) / 12 ≈ 26.8 units.
         */
        void segmented(Canvas x,float l,float t,float r,int total,int done){float gap=4,w=(r-l-gap*(total-1))/total;for(int i=0;i<total;i++){float a=l+i*(w+gap);grad(x,a,t,a+w,t+11,6,i<done?C("#FFD94B"):0xB8D7E7FF,i<done?C("#FF8A1F"):0x88FFFFFF);}}

        /**
         * During the generic pass, only the selected tab is recorded and the bar is drawn later by
         * onDraw. When it is drawn, it sits 76 units above the visible bottom.
         */
        void nav(Canvas x, int s){if(deferNavigation){deferredNavigation=s;return;}float t=vh-76;card(x,12,t,418,vh-7);String[] n={"Главная","Занятия","Повторение","Профиль"};
        Bitmap[] navIcons={iconHome,iconMap,iconReview,selectedAvatar==1?iconProfileGirl:iconProfile};
        // The tabs lead to home, the knowledge map, the review and the profiles.
        Runnable[] a={()->go("home"),()->go("map"),MathView.this::openReview,()->go("profiles")};
        // Four tabs centred at 55, 162, 269 and 376. Each hit box is 94 units wide and runs to the
        // screen bottom; the selected tab gets a larger icon, a highlight and a bold label.
        for(int i=0;i<4;i++){float cx=55+i*107;float navIconSize=i==s?36:31;int nc=C(i==s?"#6528EB":"#8793AB");if(i==s)round(x,cx-31,t+5,cx+31,t+39,17,C("#EEE8FF"));asset(x,navIcons[i],cx,t+23,navIconSize);text(x,n[i],cx,t+58,10.5f,nc,i==s);hit(cx-47,t,cx+47,vh,a[i]);}}

        /**
         * Maps marker glyphs to bitmaps; any other glyph returns null so callers fall back to
         * drawing the glyph as text.
         */
        Bitmap assetFor(String g){return switch(g){case "▰"-> iconBackpack;case "⚙"-> iconSettings;case "🏆"-> iconTrophy;case "▧"-> iconMap;case "⟳"-> iconReview;case "▥"-> iconReport;case "●"-> selectedAvatar==1?iconProfileGirl:iconProfile;case "🔒"-> iconLock;case "✈"-> iconOffline;default->null;};}

        /**
         * Draws the bitmap scaled into a size × size square centred on the point, with filtering
         * for smooth scaling. A null bitmap is skipped.
         */
        void asset(Canvas x,Bitmap b,float cx,float cy,float size){
            if(b==null)return;
            track(cy+size/2);
            p.setAlpha(255);p.setFilterBitmap(true);p.setDither(true);
            x.drawBitmap(b,null,new RectF(cx-size/2,cy-size/2,cx+size/2,cy+size/2),p);
            p.setAlpha(255);
        }
        /**
         * Like asset, but fills an explicit rectangle, so the aspect ratio follows the rectangle.
         */
        void assetRect(Canvas x,Bitmap b,float l,float t,float r,float bottom){if(b==null)return;track(bottom);p.setAlpha(255);p.setFilterBitmap(true);p.setDither(true);x.drawBitmap(b,null,new RectF(l,t,r,bottom),p);p.setAlpha(255);}
        /**
         * Picks the pose from the current screen, waving by default, and draws a 128 × s square.
         * With motion on it bobs, sways, tilts and pulses on separate wave periods; the canvas is
         * saved and restored so these transforms do not leak.
         */
        void mascot(Canvas x, float cx,float cy,float s,float ph){Bitmap pose=mascotWaving;if(Set.of("explanation","diagnostic","feedback","schoolYear").contains(screen))pose=mascotTeaching;else if(Set.of("diagnosticResult","completion","rewards").contains(screen))pose=mascotCelebrating;else if(Set.of("preparing","offline","review","reviewEmpty").contains(screen))pose=mascotStudying;float w=128*s,h=128*s;float bob=motion?wave(4.2f)*5.2f:0f,sway=motion?wave(5.3f)*6.5f:0f,rot=motion?wave(5.3f)*2f:0f,scale=motion?1+wave(3.9f)*.012f:1;x.save();x.translate(sway,bob);x.rotate(rot,cx,cy);x.scale(scale,scale,cx,cy);p.setAlpha(255);p.setFilterBitmap(true);p.setDither(true);x.drawBitmap(pose,null,new RectF(cx-w/2,cy-h/2,cx+w/2,cy+h/2),p);p.setAlpha(255);x.restore();}
        void key(Canvas x,float l,float t,String s){grad(x,l,t,l+18,t+18,5,C("#9A68FF"),C("#5631DC"));text(x,s,l+9,t+13,9,Color.WHITE,true);}
        /**
         * Four maths symbols drifting vertically on periods of 7–10 s; they stay put when motion
         * is off.
         */
        void floaters(Canvas x){text(x,"+",44,185+wave(7)*12,42,C("#C78EFF"),true);text(x,"×",383,260-wave(8)*9,35,C("#FF7E21"),true);text(x,"7",62,350-wave(9)*7,31,0x77FFFFFF,true);text(x,"÷",365,122+wave(10)*7,30,C("#FFBE25"),true);}
        /**
         * The start button is placed from vh, so it stays near the bottom on any screen height.
         * Its hit box reaches 2 units lower than the drawn shape.
         */
        void title(Canvas x){bg(x,true);floaters(x);mascot(x,215,218,2.38f,time()*2.1f);text(x,"МАТЕМАТИКА — ЭТО",215,432,23,Color.WHITE,true);text(x,"ПРИКЛЮЧЕНИЕ!",215,482,42,Color.WHITE,true);text(x,"Решай задачи, находи",215,529,21,Color.WHITE,true);text(x,"закономерности",215,559,21,Color.WHITE,true);text(x,"и открывай новые знания",215,589,21,Color.WHITE,true);p.setShadowLayer(14,0,7,0x55002475);round(x,24,vh-121,406,vh-51,35,Color.WHITE);p.clearShadowLayer();text(x,"Начать приключение   ➜",215,vh-77,22,C("#2447CF"),true);hit(24,vh-121,406,vh-49,()->go("setup"));text(x,"✓  Полная программа 1–4 классов",215,vh-18,15,Color.WHITE,true);}

        /**
         * Onboarding form: name field, 2 × 2 grade picker and a continue button. Tapping the name
         * field opens the name dialog.
         */
        void setup(Canvas x){bg(x,true);setupDecor(x);floaters(x);mascot(x,215,132,1.45f,time()*1.4f);text(x,"Привет!",215,246,39,Color.WHITE,true);text(x,"Давай познакомиться",215,284,30,Color.WHITE,true);
            setupPanel(x,36,306,394,438);asset(x,iconProfile,101,372,108);
            // When the stored name is the placeholder "Ученик", the field shows a fixed example
            // name instead.
            p.setColor(0x55A7A5D8);x.drawRoundRect(158,326,160,418,1,1,p);left(x,"Как тебя зовут?",174,352,20,C("#101657"),true);round(x,166,366,375,422,16,C("#F4F4FF"));p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(1.5f);p.setColor(C("#D8D1FF"));x.drawRoundRect(166,366,375,422,16,16,p);p.setStyle(Paint.Style.FILL);wrapMiddle(x,store.name().equals("Ученик")?"Миша":store.name(),184,394,172,22,C("#101657"),true,23,2);hit(164,364,377,425,this::askName);
            setupPanel(x,36,454,394,692);icon(x,"▰",82,492,23,C("#7133ED"));text(x,"В каком ты классе?",243,500,22,C("#101657"),true);
            // Grade buttons in a 2 × 2 grid with 165-unit columns and 62-unit rows. Grade 3 lands
            // at row 1, column 0, so l = 55 and t = 583. A tap changes only selectedGrade until
            // continue is pressed.
            for(int i=1;i<=4;i++){int row=(i-1)/2,col=(i-1)%2;float l=55+col*165,t=521+row*62;int grade=i;if(i==selectedGrade){grad(x,l,t,l+155,t+50,17,C("#FFB22B"),C("#FF7918"));p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(2.5f);p.setColor(C("#6A34E9"));x.drawRoundRect(l,t,l+155,t+50,17,17,p);p.setStyle(Paint.Style.FILL);round(x,l+10,t+9,l+42,t+41,16,Color.WHITE);text(x,"✓",l+26,t+33,16,C("#5B2BE4"),true);text(x,grade+" класс",l+101,t+33,18,Color.WHITE,true);}else{round(x,l,t,l+155,t+50,17,C("#F3F4FF"));p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(1.2f);p.setColor(C("#DED9FF"));x.drawRoundRect(l,t,l+155,t+50,17,17,p);p.setStyle(Paint.Style.FILL);text(x,grade+" класс",l+77,t+33,18,C("#101657"),true);}hit(l,t,l+155,t+53,()->{selectedGrade=grade;invalidate();});}
            centerWrap(x,"Мы подберём задания по твоей программе",215,662,282,15,C("#5F66A0"),true,19,2);
            // ensureProfile runs before the diagnostic so the selected grade is stored, and
            // prepareDiagnostic later reads selectedGrade for its range of skills.
            p.setShadowLayer(14,0,7,0x55002475);grad(x,43,718,387,786,34,0xF7FFFFFF,0xEDF1F4FF);p.clearShadowLayer();text(x,"Продолжить",190,762,23,C("#2447CF"),true);grad(x,327,726,378,777,25,C("#8A39F7"),C("#3E22D7"));text(x,"→",352,761,25,Color.WHITE,true);hit(43,716,387,789,()->{ensureProfile();go("diagnosticIntro");});}

        /**
         * The start button builds a fresh diagnostic and resets q and score, so each run of the
         * diagnostic starts from the first task.
         */
        void diagnosticIntro(Canvas x){bg(x,true);diagnosticDecor(x);mascot(x,215,130,1.64f,.2f);text(x,"Давай узнаем,",215,271,38,Color.WHITE,true);text(x,"что ты уже умеешь",215,316,38,C("#C9F5FF"),true);
            diagnosticFact(x,338,419,0,"Всего 12 коротких заданий");
            diagnosticFact(x,429,510,1,"Отвечай спокойно, без спешки");
            diagnosticFact(x,520,615,2,"Ошибки помогут выбрать, что потренировать");
            p.setShadowLayer(12,0,6,0x35001E70);grad(x,25,627,405,697,24,C("#FFE6A7"),C("#FFC875"));p.clearShadowLayer();diagnosticHeart(x,74,662);wrapMiddle(x,"Оценок не будет — это не контрольная",122,660,254,20,C("#8A3D12"),true,24,2);
            text(x,"Займёт примерно 7 минут",215,731,20,Color.WHITE,true);
            p.setShadowLayer(14,0,7,0x55002475);grad(x,27,751,403,821,35,Color.WHITE,C("#EEF3FF"));p.clearShadowLayer();text(x,"Начать диагностику",196,795,22,C("#233BC8"),true);grad(x,329,760,390,812,27,C("#9140FA"),C("#4321DA"));text(x,"→",359,797,28,Color.WHITE,true);hit(27,749,403,823,()->{prepareDiagnostic();q=0;score=0;go("diagnostic");});}

        void diagnosticDecor(Canvas x){Paint d=new Paint(Paint.ANTI_ALIAS_FLAG);d.setColor(0x292CEBFF);x.drawCircle(32,145,112,d);d.setColor(0x24593BFF);x.drawCircle(414,232,96,d);text(x,"3",57,131,44,C("#6CE8FF"),true);text(x,"×",45,231,39,C("#B997FF"),true);text(x,"÷",374,126,38,C("#FFC43A"),true);text(x,"6",388,246,42,0x887DEAFF,true);}
        /**
         * type 0, 1 and 2 choose colours and the calendar, star or bulb icon; any other value
         * falls through to the type-2 look. Type 2 uses 20-unit text, the others 21, with up to
         * three rows.
         */
        void diagnosticFact(Canvas x,float t,float b,int type,String s){int c1=C(type==0?"#E4D9FF":type==1?"#FFE8A7":"#CFF5FF"),c2=C(type==0?"#C9E8FF":type==1?"#FFD48A":"#C9F0DF"),stroke=C(type==0?"#BDA8FF":type==1?"#FFB739":"#7DD9E8");p.setShadowLayer(11,0,5,0x36001F68);grad(x,25,t,405,b,24,c1,c2);p.clearShadowLayer();p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(1.5f);p.setColor(stroke);x.drawRoundRect(25.5f,t+.5f,404.5f,b-.5f,24,24,p);p.setStyle(Paint.Style.FILL);float cy=(t+b)/2;if(type==0)diagnosticCalendar(x,79,cy);else if(type==1)diagnosticStar(x,79,cy);else diagnosticBulb(x,79,cy);wrapMiddle(x,s,127,cy,248,type==2?20:21,C("#101657"),true,25,3);}

        /**
         * Calendar badge tilted by −6° about its centre; save and restore keep the rotation local.
         */
        void diagnosticCalendar(Canvas x, float cx, float cy) {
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

        /**
         * Star outline of 10 points alternating between radius 31 and 14, starting straight up and
         * stepping 36°, filled with a yellow-to-orange gradient with a small face on it.
         */
        void diagnosticStar(Canvas x, float cx, float cy) {
            Path s = new Path();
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
            p.setShader(null);
            x.drawCircle(cx - 9, cy - 2, 2.5f, paint(C("#6C3A19")));
            x.drawCircle(cx + 9, cy - 2, 2.5f, paint(C("#6C3A19")));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2.5f);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#6C3A19"));
            x.drawArc(cx - 9, cy - 2, cx + 9, cy + 12, 8, 164, false, p);
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setStyle(Paint.Style.FILL);
        }

        /**
         * Eight rays every 45°, from radius 31 to 39 around a centre raised by 5, then a
         * radial-gradient bulb and its base.
         */
        void diagnosticBulb(Canvas x, float cx, float cy) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(4);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#FFB51F"));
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

        /**
         * Shows task q of the diagnostic with a counter, segmented progress, the question, a hint
         * button and four answer tiles. Builds the tasks if none exist yet.
         */
        void diagnostic(Canvas x) {
            bg(x, true);
            if (tasks.isEmpty()) prepareDiagnostic();
            diagnosticTaskDecor(x);
            header(x, "Диагностика", () -> go("diagnosticIntro"));
            text(x, (q + 1) + " из " + tasks.size(), 382, 50, 20, 0xffffffff, true);
            segmented(x, 32, 78, 398, tasks.size(), q + 1);
            mascot(x, 344, 177, 1.05f, time() * 0.45f);

            // q stays in range because chooseDiagnostic switches to the result screen as soon as q
            // reaches the task count.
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

            // Each task must offer at least four options, since the tiles read indices 0–3.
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

        /**
         * Font size follows question length: up to 13 characters gives 47, up to 30 gives 37,
         * longer gives 31. For example, a 20-character question uses size 37 with 45-unit line
         * spacing. At most three rows are drawn and vertically centred on cy.
         */
        void diagnosticQuestion(Canvas x, String question, float cy) {
            float size = question.length() <= 13 ? 47f : question.length() <= 30 ? 37f :31f;
            float line = size + 8;
            style(size, C("#101657"), true, Paint.Align.CENTER);
            ArrayList<String> rows = wrappedRows(question, 342);
            int count = Math.min(3, rows.size());
            float first = cy - ((count - 1) * line * fontScale / 2f) + size * fontScale * .34f;
            for (int row = 0; row < count; row++) x.drawText(rows.get(row), 215, first + row * line * fontScale, p);
        }

        /**
         * Tile i sits at row i / 2 and column i % 2 on a 200 × 123 grid. Tile 3 spans l = 223 to
         * 407 and top 638 to 743. Labels up to 4 characters use size 42, longer ones 30.
         */
        void diagnosticAnswer(Canvas x, Curriculum.Task task, int i) {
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
            hit(l, top, r, b + 3, () -> chooseDiagnostic(task, i));
        }

        /**
         * Celebrates the finished diagnostic: a ring and number that count up to the score, then
         * two topic cards that slide in. Continuing stores the score and opens home.
         */
        void diagnosticResult(Canvas x) {
            bg(x, true);
            resultDecor(x);
            mascot(x, 215, 111, 1.4f, time() * 0.55f);
            centerWrap(x, "Отличное начало, " + store.name() + "!", 215, 230 + 8, 382, 31, 0xffffffff, true, 35, 2);
            text(x, "Теперь мы знаем, с чего начать", 215, 303 + 6, 17, C("#D8F6FF"), true);

            // The ring and number grow from zero over 0.9 s. The fraction divides by at least 1,
            // so an empty task list gives 0 rather than a division by zero.
            float reveal = resultAppear(0, 0.9f);
            float fraction = score / (float) Math.max(1, tasks.size());
            Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);
            halo.setShader(new RadialGradient(215, 389, 82, C("#F5FBFF"), C("#DCD9FF"), Shader.TileMode.CLAMP));
            halo.setShadowLayer(14, 0, 6, 0x3D001C68);
            x.drawCircle(215, 389, 77, halo);
            halo.clearShadowLayer();
            resultRays(x, 215, 389);
            ring(x, 215, 389, 58, fraction * reveal, C("#24C967"));
            text(x, String.valueOf(Math.round(score * reveal)), 215, 380 + 6, 44, C("#101657"), true);
            text(x, "из " + tasks.size(), 215, 414 + 6, 19, C("#101657"), true);

            // The two cards start 34 units off to the left and right and ease in, the second
            // starting 0.12 s later.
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
            float pulse = motion ? 1f + 0.045f * wave(3.2f) : 1f;
            x.save();
            x.scale(pulse, pulse, 360, 818);
            grad(x, 331, 792, 390, 844, 27, C("#9140FA"), C("#4321DA"));
            text(x, "→", 360, 830, 29, 0xffffffff, true);
            x.restore();
            hit(27, 784, 403, 853, () -> {
                store.finishDiagnostic(score);
                go("home");
            });
        }

        /**
         * Cubic ease-out of the elapsed time after delay, clamped to 0..1. With no delay and 0.9 s
         * duration, at 0.45 s: t = 0.5, result 1 − 0.125 = 0.875.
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

        /**
         * Confetti strip tilted 28° plus up to ±10°, bobbing up to 8 units; phase offsets keep the
         * pieces out of step.
         */
        void resultConfetti(Canvas x, float cx, float cy, int col, float phase) {
            float dy = motion ? (float) Math.sin(time() * 1.35f + phase) * 8f : 0f;
            float turn = motion ? (float) Math.sin(time() * .9f + phase) * 10f : 0f;
            x.save();
            x.rotate(28 + turn, cx, cy + dy);
            p.setShadowLayer(7, 0, 3, 0x32002068);
            grad(x, cx - 7, cy - 18 + dy, cx + 7, cy + 18 + dy, 7, light(col), col);
            p.clearShadowLayer();
            x.restore();
        }

        /**
         * Ten-point star with inner radius 0.45 × radius, bobbing up to 6 units when motion is on.
         */
        void resultStar(Canvas x, float cx, float cy, float radius, int col, float phase) {
            float dy = motion ? (float) Math.sin(time() * 1.15f + phase) * 6f : 0f;
            Path s = new Path();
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

        /**
         * Four short rays from radius 72 to 82, starting at −2.55 rad and spaced 1.7 rad apart.
         */
        void resultRays(Canvas x, float cx, float cy) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(5);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#FFB620"));
            for (int i = 0; i < 4; i++) {
                double a = -2.55 + i * 1.7;
                x.drawLine(cx + (float) Math.cos(a) * 72, cy + (float) Math.sin(a) * 72, cx + (float) Math.cos(a) * 82, cy + (float) Math.sin(a) * 82, p);
            }
            p.setStrokeCap(Paint.Cap.BUTT);
            p.setStyle(Paint.Style.FILL);
        }

        /**
         * good picks the green check style, otherwise the orange one. Only topics[0] and topics[1]
         * are drawn, so the array needs at least two entries.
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

        /**
         * Labels longer than 16 characters use 12.5-unit text. Up to two rows are centred in the
         * pill with 14.5-unit spacing.
         */
        void resultTopicPill(Canvas x, float l, float t, float r, float b, String label, int accent) {
            grad(x, l, t, r, b, (b - t) / 2, 0xcfffffff, 0x99ffffff);
            float size = label.length() > 16 ? 12.5f : 14f;
            float line = 14.5f;
            style(size, C("#101657"), true, Paint.Align.CENTER);
            ArrayList<String> rows = wrappedRows(label, r - l - 14);
            int count = Math.min(2, rows.size());
            float first = (t + b) / 2 - ((count - 1) * line * fontScale / 2) + size * fontScale * .34f;
            for (int row = 0; row < count; row++) x.drawText(rows.get(row), (l + r) / 2, first + row * line * fontScale, p);
        }

        /**
         * Grey full circle plus an arc from the top, clockwise through 360 × v degrees; v = 0.5
         * draws the right half.
         */
        void ring(Canvas x, float cx, float cy, float r, float v, int col) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(13);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(C("#E1E8F4"));
            x.drawCircle(cx, cy, r, p);
            p.setColor(col);
            x.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * v, false, p);
            p.setStyle(Paint.Style.FILL);
        }

        /**
         * The next skill is computed fresh from the store on every frame. When a review is due,
         * the lesson card switches to review wording; its button still calls startLesson, which
         * picks the due review itself.
         */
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
            boolean due = store.dueReviewID() != null;

            homeProgramSummary(x);
            homeNextLessonCard(x, next, due);
            homeKnowledgeSummary(x, next, due);
            homeRewardsStrip(x);
            // Tab 0 is recorded for the deferred bottom bar rather than drawn here.
            nav(x, 0);
        }

    /*
     * Home-screen drawing: header, program summary, next-lesson card, knowledge map,
     * rewards strip, metrics row and decorative tiles.
     */
        void homeAppHeader(Canvas x) {
            // The shadow is set on the circle's own paint, so it does not reach later draws.
            Paint fill = paint(0xFFFFFFFF);
            fill.setShadowLayer(8, 0, 4, 0x24002565);
            x.drawCircle(65, 87, 37, fill);
            // The girl icon is used when selectedAvatar is 1, otherwise the default one; the same
            // rule appears in nav and avatar.
            asset(x, selectedAvatar == 1 ? iconProfileGirl : iconProfile, 65, 87, 66);
            String hello = "Привет, " + store.name() + "!";
            wrapMiddle(x, hello, 116, 75, 226, 26, C("#101657"), true, 30, 2);
            wrap(x, "Продолжим наше приключение?", 116, 119, 226, 15, C("#727A96"), false, 19, 2);
            // Settings go through the parent PIN screen first.
            circle(x, "⚙", 383, 83, 24, () -> parent("settings"));
            hit(22, 45, 108, 132, () -> go("profiles"));
        }

        /**
         * Mastery points are shown out of 1000. The lesson-star count is capped at 10 for display.
         */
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
            x.drawText("★  " + Math.min(10, store.lessons()) + " / 10", R - 28, T + 257, p);
        }

        /**
         * The bar fraction is done / goal, clamped to 0..1, with the goal at least 1. For example,
         * 45 / 30 draws a full bar and 0 / 0 an empty one.
         */
        void homeProgramRow(Canvas x, float l, float y, float r, String label, int done, int goal, int c) {
            left(x, label, l, y, 17, 0xFFFFFFFF, true);
            style(17, 0xFFFFFFFF, true, Paint.Align.RIGHT);
            x.drawText(done + " / " + goal, r, y, p);
            round(x, l, y + 12, r, y + 19, 4, 0x2EFFFFFF);
            round(x, l, y + 12, l + (r - l) * Math.max(0, Math.min(1, (float) done / Math.max(1, goal))), y + 19, 4, c);
        }

        /**
         * next must not be null when no review is due, because its title is drawn. The start
         * button pulses about its centre when motion is on.
         */
        void homeNextLessonCard(Canvas x, Curriculum.Skill next, boolean due) {
            float L = 34, T = 456, R = 396, B = 731;
            p.setShadowLayer(12, 0, 6, 0x24002565);
            grad(x, L, T, R, B, 28, 0xFFFFFFFF, C("#FFFDFB"));
            p.clearShadowLayer();
            centerWrap(x, due ? "Твоё повторение" : "Твоё следующее занятие", 215, T + 45, R - L - 56, 21, C("#6650EA"), true, 25, 2);
            float c = 96, cy = T + 78;
            homeLessonNumber(x, c, cy + 43);
            wrapMiddle(x, due ? "Закрепим изученную тему" : next.title(), 164, T + 112, 202, 21, C("#101657"), true, 26, 3);
            wrap(x, due ? "Вспомним тему и решим задания" : "Короткое объяснение и новые задания", 164, T + 169, 202, 13, C("#8A8F9E"), false, 16, 2);
            float s = motion ? 1.0f + wave(4.2f) * 0.012f : 1f;
            x.save();
            x.scale(s, s, 215, T + 235);
            p.setShadowLayer(9, 0, 4, 0x28002565);
            grad(x, L + 22, T + 201, R - 22, T + 260, 24, C("#FF9D2E"), C("#FF781C"));
            p.clearShadowLayer();
            text(x, due ? "Начать повторение" : "Начать занятие", 215, T + 239, 21, 0xFFFFFFFF, true);
            x.restore();
            hit(L + 20, T + 198, R - 20, T + 265 - 2, this::startLesson);
        }

        /**
         * Three rows: mastered count with a plural form from ruCount, the next skill's title, and
         * whether a review is due. The whole card opens the knowledge map.
         */
        void homeKnowledgeSummary(Canvas x, Curriculum.Skill next, boolean due) {
            float L = 34, T = 756, R = 396, B = 1016;
            p.setShadowLayer(11, 0, 5, 0x22002565);
            grad(x, L, T, R, B, 28, 0xFFFFFFFF, C("#FFFEFC"));
            p.clearShadowLayer();
            int learned = store.masteredSkills().size();
            text(x, "Карта знаний", 215, T + 47, 27, C("#101657"), true);
            homeKnowledgeRow(x, L + 30, T + 82, C("#28C866"), "✓", "Освоено", learned + " " + ruCount(learned, "тема", "темы", "тем"));
            homeKnowledgeRow(x, L + 30, T + 145, C("#168AE9"), "▰", "Сейчас изучаем", next.title());
            homeKnowledgeRow(x, L + 30, T + 208, C("#FF8120"), "⟳", "Закрепим повторением", due ? "Есть тема на сегодня" : "По расписанию");
            hit(L, T, R, B, () -> go("map"));
        }

        void homeKnowledgeRow(Canvas x, float l, float y, int c, String glyph, String title, String subtitle) {
            icon(x, glyph, l + 20, y, 18, c);
            left(x, title, l + 51, y - 2, 18, c, true);
            wrapMiddle(x, subtitle, l + 51, y + 22, 290, 13, C("#8A8F9E"), false, 16, 2);
        }

        /**
         * Tappable strip that opens the rewards screen.
         */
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

        /**
         * Three translucent circles behind the upper area.
         */
        void homeDecor(Canvas x) {
            Paint d = new Paint(Paint.ANTI_ALIAS_FLAG); d.setColor(0x2437ECFF); x.drawCircle(-8, 184, 156, d);
            d.setColor(0x2045E5FF); x.drawCircle(438, 220, 145, d); d.setColor(0x1B26D0FF); x.drawCircle(216, 305, 230, d);
        }

        /**
         * Avatar, name, greeting and settings button in an alternative header layout; the avatar
         * area opens profiles.
         */
        void homeHeader(Canvas x) {
            Paint fill = paint(0xFFFFFFFF);
            fill.setShadowLayer(10, 0, 4, 0x3D002068);
            x.drawCircle(64, 61, 37, fill);
            asset(x, selectedAvatar == 1 ? iconProfileGirl : iconProfile, 64, 61, 66);
            centerWrap(x, store.name(), 64, 108, 108, 17, 0xFFFFFFFF, true, 19, 2);
            text(x, "Добрый день!", 220, 66, 28, 0xFFFFFFFF, true);
            circle(x, "⚙", 386, 57, 24, () -> parent("settings"));
            hit(20, 18, 108, 122, () -> go("profiles"));
        }

        /**
         * Drawn person glyph inside a white circle; its hit box is 4 units larger than the circle
         * and opens profiles.
         */
        void homePersonButton(Canvas x, float cx, float cy, float r) {
            Paint fill = paint(0xFFFFFFFF);
            fill.setShadowLayer(8, 0, 3, 0x32002068);
            x.drawCircle(cx, cy, r, fill);
            x.drawCircle(cx, cy - 7, 7, paint(C("#252083"))); p.setColor(C("#252083"));
            x.drawRoundRect(cx - 13, cy + 2, cx + 13, cy + 17, 10, 10, p);
            hit(cx - r - 4, cy - r - 4, cx + r + 4, cy + r + 4, () -> go("profiles"));
        }

        /**
         * Speech bubble with a triangular tail, bobbing up to 3 units as one piece.
         */
        void homeSpeech(Canvas x) {
            float bob = motion ? wave(6.2f) * 3 : 0;
            p.setShadowLayer(10, 0, 4, 0x36002068);
            round(x, 242, 136 + bob, 407, 207 + bob, 25, 0xFFFFFFFF);
            p.clearShadowLayer();
            Path tail = new Path(); tail.moveTo(253, 195 + bob); tail.lineTo(235, 219 + bob); tail.lineTo(270, 202 + bob); tail.close();
            x.drawPath(tail, paint(0xFFFFFFFF));
            text(x, "Начнём с", 326, 164 + bob, 20, C("#101657"), true);
            text(x, "одного шага", 326, 190 + bob, 20, C("#101657"), true);
        }

        /**
         * Two stacked books tilted by −3°, bobbing together.
         */
        void homeBooks(Canvas x) {
            float bob = motion ? wave(7.4f) * 4 : 0;
            x.save(); x.rotate(-3, 353, 269 + bob);
            p.setShadowLayer(9, 0, 4, 0x3D002068);
            grad(x, 310, 260 + bob, 402, 281 + bob, 8, C("#9A58FF"), C("#5625D7"));
            grad(x, 319, 239 + bob, 394, 262 + bob, 8, C("#49D8FF"), C("#1779E7"));
            p.clearShadowLayer();
            round(x, 326, 244 + bob, 387, 253 + bob, 3, C("#EAF8FF"));
            round(x, 318, 266 + bob, 392, 275 + bob, 3, C("#FFF4D7"));
            x.restore();
        }

        /**
         * Tile with three staggered digits, bobbing up to 2.5 units.
         */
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

        /**
         * Progress bar with three markers at the start, middle and end. A marker fills while its
         * index is below ceil(3 × ratio), so ratio 0.5 fills the first two.
         */
        void homeLessonProgress(Canvas x, float l, float y, float r, int done, int goal) {
            round(x, l, y, r, y + 8, 4, C("#C7D6EC"));
            float ratio = Math.max(0, Math.min(1, (float) done / Math.max(1, goal)));
            grad(x, l, y, l + (r - l) * ratio, y + 8, 4, C("#9A48FA"), C("#5426DE"));
            for (int i = 0; i < 3; i++) {
                float cx = l + (r - l) * i / 2f;
                float R = i == 0 ? 11 : 10;
                x.drawCircle(cx, y + 4, R, paint(C(i < Math.ceil(3 * ratio) ? "#7B37EB" : "#DCE5F3")));
                p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(2); p.setColor(0xFFFFFFFF); x.drawCircle(cx, y + 4, R, p); p.setStyle(Paint.Style.FILL);
            }
            text(x, done + " из " + goal + " баллов", 215, y + 31, 14, C("#596487"), true);
        }

        /**
         * Stat tile whose icon depends on type: 0 draws a flame glyph, 1 a star, anything else a
         * target.
         */
        void homeStatCard(Canvas x, float l, float t, float r, float b, int type, String label, String value) {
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

        /**
         * Gradient tile with a bobbing icon, a title of up to two rows and a chevron; the whole
         * tile runs action.
         */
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

        /**
         * Splits the row into three equal metrics with thin dividers. Stars are lessons × 4, and
         * the daily figure is progress against the goal.
         */
        void homeMetricsRow(Canvas x, float l, float t, float r, float b) {
            p.setShadowLayer(9, 0, 4, 0x26002068);
            grad(x, l, t, r, b, 24, C("#F3F5FF"), C("#E6F8F5"));
            p.clearShadowLayer();
            float w = (r - l) / 3;
            homeMetric(x, l, t, l + w, b, 0, "Серия", store.streak() + " " + ruCount(store.streak(), "день", "дня", "дней"));
            homeMetric(x, l + w, t, l + w * 2, b, 1, "Звёзды", String.valueOf(store.lessons() * 4));
            homeMetric(x, l + w * 2, t, r, b, 2, "Сегодня", store.activityToday() + " / " + store.dailyGoal());
            p.setColor(0x447B88AE); x.drawRect(l + w, t + 18, l + w + 1, b - 18, p); x.drawRect(l + w * 2, t + 18, l + w * 2 + 1, b - 18, p);
        }

        /**
         * Same three icon types as homeStatCard, scaled down.
         */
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

        /**
         * Full-width section row with a bobbing image, title, subtitle and chevron; the whole row
         * is tappable.
         */
        void homeSectionRow(Canvas x, float l, float t, float r, float b, Bitmap image,
                String title, String subtitle, int colorTop, int colorBottom, Runnable action) {
            p.setShadowLayer(12f, 0, 6f, 0x3D002068);
            grad(x, l, t, r, b, 26, colorTop, colorBottom);
            p.clearShadowLayer();
            float bob = motion ? wave(7.2f) * 2.5f : 0f;
            asset(x, image, l + 62, (t + b) / 2f + bob, 82);
            left(x, title, l + 118, t + 43, 23, Color.WHITE, true);
            wrapMiddle(x, subtitle, l + 118, t + 72, r - l - 181, 14, 0xE6FFFFFF, false, 18, 2);
            x.drawCircle(r - 35, (t + b) / 2f, 24, paint(0xEEFFFFFF));
            text(x, "›", r - 35, (t + b) / 2f + 9, 32, colorBottom, true);
            hit(l, t, r, b, action);
        }

        /**
         * Loading page shown while startLesson waits 1.5 s. Cancel goes home, and the delayed
         * switch in startLesson checks that this screen is still showing, so cancelling also stops
         * it.
         */
        void preparing(Canvas x) {
            bg(x, true);
            circle(x, "×", 42, 58, 24, () -> go("home"));
            float bob = motion ? wave(6.5f) * 2.5f : 0f;
            x.save();
            x.translate(0, bob);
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
            // Progress starts at 18%, grows 32% per second and is capped at 92%, so it reads 66%
            // when the 1.5 s switch fires.
            float seconds = (SystemClock.uptimeMillis() - prepBegan) / 1000f;
            float progress = Math.min(.92f, .18f + Math.max(0f, seconds) * .32f);
            p.setShadowLayer(11, 0, 5, 0x3200206A);
            grad(x, 34, 951, 396, 1051, 28, C("#8248F4"), C("#4B36DE"));
            p.clearShadowLayer();
            left(x, "Почти готово", 58, 991, 22, Color.WHITE, true);
            style(18, C("#FFE45A"), true, Paint.Align.RIGHT);
            x.drawText((int) (progress * 100) + "%", 371, 991, p);
            round(x, 58, 1012, 372, 1023, 6, 0x42FFFFFF);
            grad(x, 58, 1012, 58 + 314 * progress, 1023, 6, C("#38E0C2"),
                    C("#FFE45A"));
            centerWrap(x, "Обычно это занимает несколько секунд", 215, 1095, 350,
                    19, Color.WHITE, true, 24, 2);
            outline(x, "Отменить", 92, 1135, 338, 1195, () -> go("home"));
        }

        /**
         * One timeline step: coloured disc, glyph, title, subtitle and status pill. The three-dot
         * glyph is drawn smaller to fit.
         */
        void prepTimelineRow(Canvas x, float t, String glyph, String title,
                String subtitle, String status, int accent) {
            x.drawCircle(79, 42 + t, 28, paint(accent));
            text(x, glyph, 79, t + 51, glyph.equals("•••") ? 16 : 23, Color.WHITE, true);
            left(x, title, 124, t + 31, 20, Color.WHITE, true);
            left(x, subtitle, 124, t + 61, 15, C("#D8EEFF"), false);
            round(x, 298, t + 73, 376, t + 101, 14, 0xEFFFFFFF);
            text(x, status, 337, t + 93, 12, accent, true);
        }

        /**
         * Vertical stack whose card heights depend on the explanation's wrapped length, so each
         * later block is placed relative to the one above instead of at a fixed y.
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
            // Five wrapped rows at fontScale 1 give 410 + 62 + 125 + 24 = 621; the example card
            // then starts at 645, the rule card at 993 and the buttons at 1161. At most seven rows
            // are counted, matching the seven-row cap of the wrap call below.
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
            // Resetting began only restarts time-based animation; the text stays the same.
            outline(x, "Показать ещё раз", 34, buttonTop, 396, buttonTop + 60, () -> {
                began = SystemClock.uptimeMillis();
                invalidate();
            });
            // Starts practice from the first task with a clean score and an empty answer.
            button(x, "Попробовать самому", 34, buttonTop + 78, 396,
                    buttonTop + 142, () -> {
                        q = 0;
                        score = 0;
                        answer = "";
                        go("lesson");
                    });
        }

        /**
         * Returns a generic sentence for a null skill, otherwise text by the skill's section,
         * varied by grade for arithmetic and word problems. The switch expression must name every
         * section, so a new section needs a case here.
         */
        String explain(Curriculum.Skill s, int grade) {
            if (s == null) return "Посмотрим, как устроено решение, а затем попробуем самостоятельно.";
            return switch (s.section()) {
                case ARITHMETIC -> grade == 1
                            ? "Сначала посчитаем предметы в каждой группе. Затем объединим группы и проверим результат."
                            : grade == 2
                            ? "Разложим числа на десятки и единицы. Сложим одинаковые разряды и проверим вычисление."
                            : "Сначала выберем удобный способ вычисления. Выполним действие по разрядам, учтём переход через разряд и проверим ответ обратным действием.";
                case NUMBERS -> "Рассмотрим разрядный состав числа и его положение среди соседних чисел. Это поможет сравнивать числа без угадывания.";
                case PROBLEMS -> grade <= 2
                            ? "Прочитаем условие, найдём известные числа и вопрос. Затем выберем действие и запишем ответ."
                            : "Выделим величины и связи между ними, составим краткую запись и план решения. После вычислений проверим ответ.";
                case GEOMETRY -> "Назовём свойства фигуры, отметим известные размеры и выберем формулу. Чертёж поможет не потерять данные.";
                case MEASUREMENT -> "Сначала приведём величины к одинаковым единицам. После этого выполним вычисления и запишем единицу в ответе.";
                case DATA -> "Прочитаем заголовки и обозначения, найдём повторяющийся принцип и проверим его на нескольких шагах.";
            };
        }

        // Illustration card for the current skill: a headline, place-value bars, unit blocks and a summary line.
        void concept(Canvas x, float top) {
            // The defaults serve arithmetic and a null skill. Each section overrides the headline,
            // caption, summary and the counts of tall bars and small blocks; place-value skills
            // keep 4 bars and 8 blocks except in grade 1.
            String a = "48 = 40 + 8";
            String b = "Складываем одинаковые разряды";
            String r = "40 + 20 = 60     8 + 7 = 15";
            int bars = 4, blocks = 8;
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
            // Headlines over 20 characters drop from 27 to 22 units.
            text(x, a, 215, top + 38, a.length() > 20 ? 22 : 27, C("#5140DF"), true);
            for (int i = 0; i < bars; i++)
                grad(x, i * 23 + 92, top + 60, i * 23 + 108, top + 137, 7, C("#20C8F4"), C("#176BE8"));
            // Blocks fill rows of five, 23 units apart, with a 35-unit row step, so 10 blocks form
            // two full rows.
            for (int i = 0; i < blocks; i++) {
                int row = i / 5, col = i % 5;
                grad(x, col * 23 + 217, row * 35 + (top + 71), col * 23 + 235, row * 35 + (top + 91), 6,
                        C("#FFB62A"), C("#FF7619"));
            }
            text(x, b, 215, top + 168, b.length() > 28 ? 18 : 22, C("#1687E6"), true);
            round(x, 48, top + 188, 382, top + 232, 15, C("#E4F9EC"));
            text(x, r, 215, top + 217, r.length() > 28 ? 13 : 15, C("#126B42"), true);
        }

        /**
         * With no tasks it goes home from inside the draw; go() invalidates, so the next frame
         * draws home.
         */
        void practice(Canvas x) {
            bg(x, false);
            if (tasks.isEmpty()) {
                go("home");
                return;
            }
            // q stays below the task count, because advance() leaves for completion when q reaches
            // it.
            Curriculum.Task t = tasks.get(q);
            circle(x, "‹", 38, 54, 24, () -> go("home"));
            text(x, "Задание", 205, 63, 27, C("#101657"), true);
            pill(x, q + 1 + " из " + tasks.size(), 326, 35, 405, 72, C("#FF9226"), 0xFFFFFFFF);
            progress(x, 112, 92, 318, (q + 1f) / tasks.size(), C("#7934EF"));
            p.setShadowLayer(13, 0, 6, 0x31002368);
            grad(x, 32, 126, 398, 386, 29, C("#7452F5"), C("#3168DF"));
            p.clearShadowLayer();
            text(x, "РЕШИ САМОСТОЯТЕЛЬНО", 215, 169, 14, C("#D8D3FF"), true);
            mascot(x, 351, 180, .48f, 0);
            centerWrap(x, t.question(), 215, 231, 318, 29, 0xFFFFFFFF, true, 36, 4);
            grad(x, 56, 414, 374, 506, 24, C("#DDEEFF"), C("#E7E0FF"));
            text(x, "Твой ответ", 215, 445, 15, C("#596488"), true);
            text(x, answer.isEmpty() ? "?" : answer, 215, 489, 32, C(answer.isEmpty() ? "#8C94AA" : "#4C27D5"), true);
            outline(x, "💡  Показать подсказку", 95, 528, 335, 582, () -> hint(t));
            text(x, "Введи ответ", 215, 626, 21, C("#101657"), true);
            // The keypad's check key calls checkAnswer, the same as the large button.
            keypad(x, 48, 651);
            button(x, "Проверить", 34, 927, 396, 991, this::checkAnswer);
        }

        /**
         * Twelve keys in a 3 × 4 grid at 112 by 65 units. Key 10 ("0") sits at row 3, column 1: sx
         * = 160, sy = 846. The last key is shaded differently because it submits.
         */
        void keypad(Canvas x, float l, float t) {
            String[] pads = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "⌫", "0", "✓"};
            for (int i = 0; i < 12; i++) {
                int row = i / 3, col = i % 3;
                float sx = l + col * 112, sy = t + row * 65;
                round(x, sx, sy, sx + 99, sy + 53, 17, i == 11 ? C("#DCE2F2") : 0xFFFFFFFF);
                text(x, pads[i], sx + 49, sy + 35, 22, C(i == 9 ? "#6831E7" : "#1649D8"), true);
                String key = pads[i];
                hit(sx, sy, sx + 99, sy + 55, () -> key(key));
            }
        }

        /**
         * Cards are sized from wrapped line counts measured before drawing. lastTask must already
         * be set by checkAnswer.
         */
        void feedback(Canvas x) {
            bg(x, false);
            circle(x, "‹", 38, 54, 24, () -> go("home"));
            text(x, "Разберём ответ", 205, 63, 25, C("#101657"), true);
            pill(x, q + 1 + " из " + tasks.size(), 326, 35, 405, 72, C("#FF9226"), 0xFFFFFFFF);
            progress(x, 112, 92, 318, (q + 1f) / tasks.size(), C("#7934EF"));
            int accent = C(lastRight ? "#20B765" : "#F06A24"), pale = C(lastRight ? "#D8F8E5" : "#FFE2C9");
            float cardTop = 126;
            style(23, C("#101657"), true, Paint.Align.CENTER);
            // The question is measured in the style it is drawn with (23 units) and limited to 1–3
            // rows. Two rows at fontScale 1 put the answer pill at 258 + 29 + 35 = 322 and the
            // first card's bottom at 396.
            int qlines = Math.max(1, Math.min(3, wrappedRows(lastTask.question(), 318).size()));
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
            style(18, C("#344A72"), false, Paint.Align.LEFT);
            int lines = Math.max(1, Math.min(5, wrappedRows(why, 286).size()));
            float detailY = cardTop2 + 82;
            float detailLast = detailY + (lines - 1) * 25 * fontScale;
            float ty = detailLast + 32;
            float cardBottom3 = lastRight ? detailLast + 40 : ty + 74;
            grad(x, 32, cardTop2, 398, cardBottom3, 27, C("#DDF4FF"), C("#E8E4FF"));
            left(x, lastRight ? "Почему всё верно" : "Где возникла ошибка", 72, cardTop2 + 43, 21, C("#1649A8"), true);
            wrap(x, why, 72, detailY, 286, 18, C("#344A72"), false, 25, 5);
            if (!lastRight) {
                round(x, 72, ty, 358, ty + 52, 18, 0xFFFFFFFF);
                text(x, "Правильный ответ: " + lastTask.options()[lastTask.answer()], 215, ty + 33, 18, C("#4D27D9"), true);
            }
            float bt = cardBottom3 + 26;
            String primary = lastRight ? "Посмотреть объяснение" : "Решить ещё раз";
            // After a right answer this opens the explanation; after a wrong one it reopens the
            // same task with the answer cleared, because q only moves in advance().
            outline(x, primary, 34, bt, 396, bt + 60,
                    () -> {
                        answer = "";
                        go(lastRight ? "explanation" : "lesson");
                    });
            button(x, "Продолжить", 34, bt + 78, 396, bt + 142, this::advance);
            feedbackContentBottom = bt + 158;
        }

        /**
         * Summary after the last task. It draws the task count, correct answers, points toward the
         * goal and the skill's title.
         */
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
            left(x, score + " " + ruCount(score, "ответ", "ответа", "ответов") + " без ошибок", 112, y + 50, 21, C("#101657"), true);
            y += 98;
            grad(x, 28, y, 402, y + 82, 24, C("#FFE5B7"), C("#FFF5DE"));
            icon(x, "★", 70, y + 41, 25, C("#FF9418"));
            // Points shown: 4 for all correct, 3 for one miss, otherwise 1. With 8 tasks, a score
            // of 7 shows 3.
            left(x, "+" + (score >= tasks.size() ? 4 : score >= tasks.size() - 1 ? 3 : 1) + " балла к цели", 112, y + 50, 21, C("#101657"), true);
            y += 106;
            grad(x, 28, y, 402, y + 205, 27, C("#DDF4FF"), C("#EAE5FF"));
            left(x, "Что стало понятнее", 54, y + 47, 23, C("#101657"), true);
            wrap(x, skill == null ? "Новая тема" : skill.title(), 54, y + 84, 322, 18, C("#3F4D78"), true, 23, 3);
            progress(x, 54, y + 132, 376, 0.55f, C("#7133ED"));
            text(x, "42%  →  55%", 215, y + 169, 18, C("#1749D8"), true);
            pill(x, "Повторим через 3 дня", 102, y + 176, 328, y + 198, C("#FFF0D8"), C("#A84A14"));
            float bt = y + 233;
            button(x, "На главную  →", 28, bt, 402, bt + 62, () -> go("home"));
            // Starts the next run right away through the same path as the home card.
            outline(x, "Ещё одно занятие", 62, bt + 80, 368, bt + 136, this::startLesson);
            completionContentBottom = bt + 156;
        }

        void completeRow(Canvas x, float left, float y, String icon, String label, int tone) {
            icon(x, icon, left + 23, y, 22, tone);
            left(x, label, left + 57, y + 7, 18, C("#101657"), true);
        }

  /**
   * Grade chips change only selectedGrade and redraw, while the mastery figures follow the tapped
   * grade. 430 points read as 43% and fill 430 / 1000 of the 334-unit bar.
   */
  void map(Canvas c){
   bg(c,true); circle(c,"‹",38,46,17,()->go("home")); text(c,"Карта знаний",215,55,25,Color.WHITE,true);
   grad(c,28,74,402,126,19,0xF2FFFFFF,0xE8ECF5FF);
   for(int i=1;i<=4;i++){
    float l=(i-1)*91+34; int g=i;
    if(g==selectedGrade) grad(c,l,80,l+78,121,16,C("#8551EE"),C("#5C31D8"));
    text(c,g+" класс",l+39,106,15,g==selectedGrade?Color.WHITE:C("#252B5F"),true);
    hit(l,78,l+80,124,()->{selectedGrade=g; invalidate();});
   }
   int points=store.masteryPoints(selectedGrade),mastered=store.masteredSkills().size();
   grad(c,28,143,402,273,22,C("#6042DE"),C("#1687DE"));
   left(c,"Программа "+selectedGrade+" класса",48,178,23,Color.WHITE,true);
   left(c,points/10+"% освоено",48,216,21,Color.WHITE,true);
   round(c,48,228,382,238,5,Color.argb(85,255,255,255)); round(c,48,228,points/1000f*334+48,238,5,Color.WHITE);
   text(c,mastered+" "+ruCount(mastered,"тема","темы","тем"),105,260,15,C("#D9FFE8"),true);
   text(c,store.reviewCount()+" повторить",225,260,15,C("#FFE4CE"),true);
   text(c,"12 впереди",342,260,15,C("#E0EEFF"),true);
   left(c,"Твой маршрут",32,315,23,Color.WHITE,true);
   String[] names={"Сложение и вычитание","Умножение и деление","Текстовые задачи","Величины и измерения"};
   String[] st={"Освоено","Изучаем сейчас","Нужно повторить","Впереди"};
   int[] col={C("#178D4A"),C("#6740D8"),C("#D96520"),C("#386EAD")};
   int[] a={C("#BCEFD0"),C("#D9CCFA"),C("#FFD7B8"),C("#C9E5F7")};
   int[] b={C("#DDF7E8"),C("#ECE5FC"),C("#FFEAD8"),C("#E1EFF9")};
   // Four route rows stacked every 95 units from 334, followed by the next-goal banner;
   // mapContentBottom records where that banner ends.
   float t=334;
   for(int i=0;i<4;i++){
    grad(c,28,t,402,t+84,20,a[i],b[i]); round(c,44,t+17,94,t+67,17,Color.argb(207,255,255,255));
    text(c,String.valueOf(i+1),69,t+51,22,col[i],true);
    left(c,names[i],112,t+33,19,C("#101657"),true); left(c,st[i],112,t+63,16,col[i],true);
    if(i==1) progress(c,304,t+56,374,0.55f,C("#6740D8"));
    t+=95;
   }
   grad(c,28,t+4,402,t+72,20,C("#304FC7"),C("#7036D8"));
   text(c,"Следующая цель",104,t+31,15,C("#D9E7FF"),true);
   left(c,"Закрепить текущую тему",48,t+57,18,Color.WHITE,true);
   text(c,"→",365,t+49,25,Color.WHITE,true);
   mapContentBottom=t+92; nav(c,1);
   }

  /**
   * Big value over a small two-row caption, centred on cx.
   */
  void mini(Canvas c,float cx,float cy,String val,String lab,int col){
   text(c,val,cx,cy-8,21,col,true); centerWrap(c,lab,cx,cy+13,90,11,C("#5E6485"),false,13,2);
   }

  /**
   * Russian plural choice: 11–19 take the many form, otherwise the last digit decides (1 → one,
   * 2–4 → few, else many). So 21 gives one, 12 many, 23 few, 0 many.
   */
  String ruCount(int n,String one,String few,String many){
   int m=Math.abs(n)%100,d=m%10; if(m>10&&m<20)return many; if(d==1)return one; if(d>=2&&d<=4)return few; return many;
   }

  /**
   * Scrolls by its own rewardsScroll. Content is clipped between the header and the bar and
   * shifted by dy, while the header and bar are drawn after restore so they stay fixed. The
   * content height is a fixed 865 units.
   */
  void rewards(Canvas c){
   bg(c,true); float dy=-rewardsScroll; c.save(); c.clipRect(0,78,430,vh-82);
   mascot(c,93,145+dy,0.72f,0); grad(c,158,96+dy,402,187+dy,25,C("#E5F7FF"),C("#E9E2FF"));
   centerWrap(c,store.name()+", коллекция растёт!",280,129+dy,205,19,C("#101657"),true,24,2);
   // Stars are lessons × 4 and badges are lessons capped at 8.
   int stars=store.lessons()*4,badges=Math.min(8,store.lessons());
   grad(c,28,211+dy,144,292+dy,21,C("#FFE1AA"),C("#FFF1D6")); text(c,String.valueOf(stars),86,249+dy,25,C("#D87312"),true); text(c,ruCount(stars,"звезда","звезды","звёзд"),86,277+dy,15,C("#8C531C"),true);
   grad(c,157,211+dy,273,292+dy,21,C("#D8F5E4"),C("#ECFAF2")); text(c,String.valueOf(store.streak()),215,249+dy,25,C("#178D4A"),true); text(c,ruCount(store.streak(),"день","дня","дней")+" подряд",215,277+dy,15,C("#28704A"),true);
   grad(c,286,211+dy,402,292+dy,21,C("#E3D8FF"),C("#F1ECFF")); text(c,String.valueOf(badges),344,249+dy,25,C("#6335D8"),true); text(c,ruCount(badges,"награда","награды","наград"),344,277+dy,15,C("#5E4A8B"),true);
   left(c,"Твои награды",32,340+dy,25,Color.WHITE,true);
   rewardBadge(c,28,362+dy,207,520+dy,iconTrophy,"Мастер сложения",C("#E89A16"));
   rewardBadge(c,223,362+dy,402,520+dy,iconGift,"Три дня подряд",C("#1684D8"));
   rewardBadge(c,28,536+dy,207,694+dy,iconMap,"Первый маршрут",C("#6740D8"));
   rewardBadge(c,223,536+dy,402,694+dy,iconReview,"Сам нашёл ошибку",C("#23A95A"));
   grad(c,28,718+dy,402,843+dy,24,C("#3D54CF"),C("#7137D8")); left(c,"Следующая награда",52,755+dy,20,Color.WHITE,true);
   left(c,"Неделя в ритме",52,789+dy,18,C("#E8E5FF"),true); asset(c,iconGift,355,770+dy,62);
   // Fixed 3-of-7 fill of the 320-unit bar, about 137 units.
   round(c,52,810+dy,372,820+dy,5,Color.argb(85,255,255,255)); round(c,52,810+dy,52+320*3/7f,820+dy,5,Color.WHITE);
   text(c,"3 из 7 дней",212,839+dy,15,C("#E8E5FF"),true); rewardsContentBottom=865;
   c.restore(); circle(c,"‹",38,46,17,()->go("home")); text(c,"Награды",215,55,25,Color.WHITE,true); nav(c,1);
   }


  /**
   * Badge card with a centred bitmap and a title of up to two rows.
   */
  void rewardBadge(Canvas c,float l,float t,float r,float b,Bitmap image,String title,int accent){
   round(c,l,t,r,b,24,light(accent)); asset(c,image,(l+r)/2,t+57,76); centerWrap(c,title,(l+r)/2,t+116,r-l-20,16,C("#101657"),true,20,2);
   }

  /**
   * Badge card with an icon or glyph disc instead of a bitmap.
   */
  void badge(Canvas c,float l,float t,float r,float b,String emoji,String name,int accent){
   round(c,l,t,r,b,20,light(accent)); icon(c,emoji,(l+r)/2,t+42,27,accent); centerWrap(c,name,(l+r)/2,t+87,r-l-20,14,C("#101657"),true,17,2);
   }

  /**
   * Shows the empty variant when no review is due. In service mode on the review screen it shows
   * the full layout anyway, so it can be previewed; the reviewEmpty screen also shows the full
   * layout if a review became due.
   */
  void review(Canvas c){
   boolean empty=(!serviceMode||!screen.equals("review"))&&store.dueReviewID()==null;
   if(empty){reviewEmpty(c); return;}
   bg(c,true); circle(c,"‹",38,46,17,()->go("home")); text(c,"Повторение",215,55,25,Color.WHITE,true); circle(c,"i",392,46,17,this::showReviewInfo); mascot(c,91,140,0.68f,time()*0.5f);
   grad(c,154,91,402,181,24,C("#E3F6FF"),C("#EAE3FF")); centerWrap(c,"Пора освежить знания",278,125,205,19,C("#101657"),true,24,2);
   grad(c,28,200,207,272,20,C("#DCCFFF"),C("#EEE8FF")); text(c,"8 минут",117,234,22,C("#5F32D6"),true); text(c,"неспешно",117,259,15,C("#65598B"),true);
   grad(c,223,200,402,272,20,C("#CDEEFF"),C("#E5F6FF")); text(c,"3 задания",312,234,22,C("#1670C2"),true); text(c,"коротко",312,259,15,C("#4D6E8D"),true);
   left(c,"Сегодня повторим",32,316,23,Color.WHITE,true); reviewRow(c,28,334,"1","Таблица умножения","По расписанию",C("#6740D8"));
   reviewRow(c,28,424,"2","Текстовые задачи","Закрепим трудное место",C("#D96520")); reviewRow(c,28,514,"3","Единицы длины","Проверим результат",C("#2878B8"));
   grad(c,28,616,402,672,19,C("#334FCB"),C("#7138DB")); text(c,"Ошибаться можно — мы всё разберём",215,651,16,Color.WHITE,true);
   // Starting goes through startLesson, which takes the due review when there is one.
   button(c,"Начать повторение  →",30,690,400,746,this::startLesson); reviewContentBottom=764; nav(c,2);
   }

  /**
   * Resting state with a button back home; the bar keeps the review tab selected.
   */
  void reviewEmpty(Canvas c){
   bg(c,true); circle(c,"‹",38,46,17,()->go("home")); text(c,"Повторение",215,55,25,Color.WHITE,true); circle(c,"i",392,46,17,this::showReviewInfo);
   mascot(c,215,151,0.82f,time()*0.45f); grad(c,28,241,402,438,25,C("#D9F4FF"),C("#E8E1FF"));
   text(c,"На сегодня всё повторено",215,281,23,C("#1547C8"),true);
   centerWrap(c,"Знания закреплены. Новое повторение появится тогда, когда будет нужно.",215,321,318,17,C("#465579"),false,23,3);
   grad(c,52,389,378,426,16,C("#6240D8"),C("#287ED8")); text(c,"Ближайшее — через 2 дня",215,414,17,Color.WHITE,true);
   grad(c,28,453,402,541,22,C("#CFF4DE"),C("#E8FAEF")); round(c,48,471,98,521,17,Color.argb(207,255,255,255)); text(c,"✓",73,505,23,C("#178D4A"),true);
   wrapMiddle(c,"Мы напомним в нужный день",120,497,248,18,C("#17683E"),true,22,2);
   button(c,"Перейти к занятиям  →",30,566,400,624,()->go("home")); grad(c,28,648,402,720,21,C("#334FCB"),C("#7138DB"));
   text(c,"А сейчас можно двигаться дальше",215,678,16,C("#DDE7FF"),true); text(c,"Выбери новую тему на главной",215,705,18,Color.WHITE,true);
   reviewContentBottom=738; nav(c,2);
   }

  /**
   * Numbered row tinted from the accent colour, with title and subtitle.
   */
  void reviewRow(Canvas c,float l,float t,String n,String title,String sub,int accent){
   grad(c,l,t,402,t+82,20,light(accent),C("#F5F7FF")); round(c,l+16,t+16,l+68,t+68,17,Color.argb(207,255,255,255)); text(c,n,l+42,t+51,21,accent,true);
   left(c,title,l+86,t+33,19,C("#101657"),true); left(c,sub,l+86,t+62,15,accent,true);
   }

// Scrollable content is clipped between the fixed header and the bottom navigation bar.
void profiles(Canvas x){profileBg(x);float o=-profileScroll;x.save();x.clipRect(0,76,430,vh-82);grad(x,28,o+94,402,o+310,28,C("#6042DE"),C("#1687DE"));avatar(x,105,o+194,73,0);wrapMiddle(x,store.name(),190,o+148,185,27,Color.WHITE,true,31,2);left(x,store.grade()+" класс",190,o+207,20,C("#E3EDFF"),true);round(x,188,o+225,376,o+261,17,0x33FFFFFF);text(x,"●  Активный профиль",282,o+249,15,Color.WHITE,true);outline(x,"✎  Изменить",190,o+269,374,o+301,()->go("profileEdit"));int stars=store.lessons()*4;left(x,"Сегодня",32,o+350,24,C("#101657"),true);grad(x,28,o+372,144,o+462,21,C("#D6EFFF"),C("#EAF7FF"));text(x,store.activityToday()+" / "+store.dailyGoal(),86,o+414,21,C("#176FC0"),true);text(x,"баллов",86,o+445,15,C("#4E6F8E"),true);grad(x,157,o+372,273,o+462,21,C("#D7F4E2"),C("#EBFAF1"));text(x,store.streak()+" "+ruCount(store.streak(),"день","дня","дней"),215,o+414,21,C("#178D4A"),true);text(x,"серия",215,o+445,15,C("#3E7658"),true);grad(x,286,o+372,402,o+462,21,C("#FFE1AE"),C("#FFF1D8"));text(x,String.valueOf(stars),344,o+414,23,C("#D87312"),true);text(x,ruCount(stars,"звезда","звезды","звёзд"),344,o+445,15,C("#80501D"),true);left(x,"Для родителей",32,o+520,24,C("#101657"),true);text(x,"PIN-код",366,o+518,14,C("#526B8C"),true);grad(x,28,o+542,402,o+620,21,C("#E2D8FF"),C("#F1ECFF"));round(x,46,o+557,96,o+607,17,0xCFFFFFFF);text(x,"▥",71,o+591,22,C("#6740D8"),true);left(x,"Отчёт для родителей",116,o+590,19,C("#101657"),true);text(x,"›",374,o+592,27,C("#6740D8"),true);hit(28,o+542,402,o+622,()->parent("report"));grad(x,28,o+634,402,o+712,21,C("#D5EDFF"),C("#EAF6FF"));round(x,46,o+649,96,o+699,17,0xCFFFFFFF);text(x,"⚙",71,o+683,21,C("#2878B8"),true);left(x,"Настройки и восстановление",116,o+681,17,C("#101657"),true);text(x,"›",374,o+684,27,C("#2878B8"),true);hit(28,o+634,402,o+714,()->parent("settings"));left(x,"Другие дети",32,o+770,24,C("#101657"),true);float y=794;for(ProgressStore.Profile other:store.profiles()){if(other.id().equals(store.activeID()))continue;grad(x,42,y+o,388,y+70+o,20,C("#E8E1FF"),C("#E4F3FF"));round(x,57,y+12+o,103,y+58+o,16,Color.WHITE);text(x,"●",80,y+44+o,22,C("#6840D8"),true);left(x,other.name(),121,y+31+o,18,C("#101657"),true);left(x,other.grade()+" класс",121,y+55+o,14,C("#58708E"),false);text(x,"›",365,y+45+o,27,C("#6740D8"),true);hit(42,y+o,388,y+72+o,()->switchToProfile(other.id()));y+=82;}outline(x,"＋  Добавить ребёнка",54,y+o,376,y+60+o,this::addProfile);text(x,"У каждого ребёнка хранится свой прогресс",215,y+90+o,15,C("#4E6688"),true);profileContentBottom=y+116;x.restore();circle(x,"‹",38,46,17,()->go("home"));text(x,"Профиль",215,55,25,C("#1548D5"),true);circle(x,"⚙",392,46,17,()->parent("settings"));nav(x,3);}
/**
 * Picks the girl icon when selectedAvatar is 1 and draws it at 2.15 × r.
 */
void avatar(Canvas x,float cx,float cy,float r,int grade){boolean girl=selectedAvatar==1;asset(x,girl?iconProfileGirl:iconProfile,cx,cy,r*2.15f);}
/**
 * Settings row with an icon, a two-row title and a chevron; the hit box spans from l to 392.
 */
void settingRow(Canvas x,float l,float y,String glyph,String title,Runnable a){icon(x,glyph,l+20,y+24,18,C("#7133ED"));wrapMiddle(x,title,l+51,y+24,275,16,C("#101657"),true,18,2);text(x,"›",380,y+31,25,C("#7133ED"),true);hit(l,y,392,y+50,a);}
/**
 * Name, avatar and grade edits live in fields until "save" writes them with store.profile and
 * store.avatar. go() reloads them from the store on entry, so leaving without saving discards
 * them. Deleting needs confirmation.
 */
void profileEdit(Canvas x){bg(x,false);circle(x,"‹",38,46,17,()->go("profiles"));text(x,"Профиль ребёнка",225,55,25,C("#1548D5"),true);left(x,"Как тебя зовут?",32,112,23,C("#101657"),true);grad(x,28,130,402,196,21,C("#D8EEFF"),C("#E8E2FF"));wrapMiddle(x,store.name(),54,163,292,21,C("#101657"),true,24,2);text(x,"✎",368,171,21,C("#6740D8"),true);hit(28,128,402,198,this::askName);left(x,"Выбери аватар",32,244,23,C("#101657"),true);grad(x,28,264,207,402,23,C("#D7EEFF"),C("#EDF8FF"));asset(x,iconProfile,117,330,112);grad(x,223,264,402,402,23,C("#E1D5FF"),C("#F1ECFF"));asset(x,iconProfileGirl,313,330,112);p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(3);p.setColor(C("#6740D8"));float al=selectedAvatar==0?28:223;x.drawRoundRect(al,264,al+179,402,23,23,p);p.setStyle(Paint.Style.FILL);text(x,"✓",selectedAvatar==0?185:380,389,18,C("#178D4A"),true);hit(28,264,207,404,()->{selectedAvatar=0;invalidate();});hit(223,264,402,404,()->{selectedAvatar=1;invalidate();});left(x,"В каком ты классе?",32,458,23,C("#101657"),true);for(int g=1;g<=4;g++){int r=(g-1)/2,cl=(g-1)%2;float l=28+cl*194,y=480+r*65;grad(x,l,y,l+180,y+53,18,C(g==selectedGrade?"#7350DF":"#E3F1FA"),C(g==selectedGrade?"#4F2CC8":"#EDF6FC"));text(x,g+" класс",l+90,y+34,18,g==selectedGrade?Color.WHITE:C("#101657"),true);int id=g;hit(l,y,l+180,y+55,()->{selectedGrade=id;invalidate();});}grad(x,28,628,402,718,22,C("#D2F4DF"),C("#EAF9F0"));round(x,48,648,98,698,17,0xCFFFFFFF);text(x,"✓",73,682,23,C("#178D4A"),true);wrapMiddle(x,"У каждого ребёнка хранится отдельный прогресс",120,673,248,16,C("#17683E"),true,21,3);button(x,"Сохранить профиль  →",30,748,400,808,()->{store.profile(store.name(),selectedGrade);store.avatar(selectedAvatar);go("profiles");});text(x,"Удалить профиль",215,838,15,C("#8A6780"),true);hit(126,814,304,858,this::confirmDeleteProfile);profileEditContentBottom=862;}
/**
 * With a stored PIN this asks for it; without one it asks to create one. Four slots fill as digits
 * are typed, and the reset link appears only when a PIN exists.
 */
void pinScreen(Canvas x){bg(x,false);circle(x,"×",38,46,17,()->go("profiles"));grad(x,28,92,402,286,27,C("#6042DE"),C("#1687DE"));icon(x,"🔒",215,151,35,Color.WHITE);text(x,store.hasParentPin()?"Вход для родителей":"Защитим разделы",215,208,26,Color.WHITE,true);centerWrap(x,store.hasParentPin()?"Введите четыре цифры, чтобы открыть отчёт и настройки":"Придумайте четыре цифры для входа в родительские разделы",215,244,320,17,C("#E2EBFF"),false,22,3);text(x,store.hasParentPin()?"Введите PIN-код":"Создайте PIN-код",215,329,21,C("#101657"),true);for(int i=0;i<4;i++){round(x,146+i*46,352,174+i*46,380,14,C(i<pin.length()?"#6540D8":"#D9E4F1"));if(i<pin.length())x.drawCircle(160+i*46,366,5,paint(Color.WHITE));}pinKeys(x,58,411);if(store.hasParentPin()){text(x,"Забыли PIN-код?",215,725,16,C("#1769D8"),true);hit(128,698,302,742,this::confirmResetPin);}grad(x,36,752,394,820,20,C("#D8EEFF"),C("#E8E3FF"));text(x,"Детские занятия доступны без PIN-кода",215,781,15,C("#40577B"),true);text(x,"Ребёнок не увидит родительские данные",215,806,14,C("#62718E"),false);}
/**
 * The empty entry at index 9 is skipped, so the bottom row has only 0 and backspace in columns 1
 * and 2.
 */
void pinKeys(Canvas x,float l,float y){String[] k={"1","2","3","4","5","6","7","8","9","","0","⌫"};for(int i=0;i<k.length;i++){if(k[i].isEmpty())continue;int r=i/3,c=i%3;float xx=l+c*108,yy=y+r*67;grad(x,xx,yy,xx+96,yy+55,17,C("#E5F1FA"),C("#F4F8FC"));text(x,k[i],xx+48,yy+37,22,C("#101657"),true);String key=k[i];hit(xx,yy,xx+96,yy+57,()->pinTap(key));}}

        /**
         * Parent report for the active profile. The period sets the day window (7, 30 or 366). The
         * school-year lesson count uses the lifetime total, and mastery shows as points / 10
         * percent.
         */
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
            int lessons = reportPeriod == 2 ? store.lessons() : store.lessonsSince(days);
            int awarded = reportPeriod == 2 ? store.activitySince(366) : store.activitySince(days);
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
            // Without any activity in the period, a message replaces the chart.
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
            reportContentBottom = 1248;
        }

        /**
         * Three fixed tab slots. Choosing one sets the period and scrolls the report back to the
         * top, since the page height can change.
         */
        void reportTabs(Canvas x) {
            float[] left = {34, 155, 270}, right = {151, 266, 396};
            String[] labels = {"Неделя", "Месяц", "Учебный год"};
            grad(x, 28, 374, 402, 430, 20, C("#DCD3FF"), C("#EAF1FF"));
            for (int i = 0; i < 3; i++) {
                final int index = i;
                if (i == reportPeriod) pill(x, labels[i], left[i], 383, right[i], 421, C("#6436DD"), Color.WHITE);
                else text(x, labels[i], (left[i] + right[i]) / 2f, 408, i == 2 ? 14 : 15, C("#35436A"), true);
                hit(left[i], 378, right[i], 426, () -> { reportPeriod = index; pageScrolls.put("report", 0f); invalidate(); });
            }
        }

        void chart(Canvas x, float l, float t, int period) {
            // The school-year view charts the current month and the six before it, one bar each.
            LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1).minusMonths(6);
            // Requests 7, 28, or for the year every day from the first of the month six months
            // back through today. The bucketing treats index 0 as the oldest day.
            int[] raw = store.activityByDay(period == 0 ? 7 : period == 1 ? 28 : (int) ChronoUnit.DAYS.between(first, today) + 1);
            // Sum the daily values into seven bars.
            int bars = 7; int[] values = new int[bars];
            // Bucket index is i * 7 / raw.length, so 7 days give one day per bar and 28 give four
            // (day 13 goes to bar 3); the year's days go to the bar of their month.
            for (int i = 0; i < raw.length; i++) values[period == 2 ? (int) ChronoUnit.MONTHS.between(first, first.plusDays(i)) : Math.min(bars - 1, i * bars / raw.length)] += raw[i];
            // max starts at 1, so an all-zero chart draws empty bars instead of dividing by zero.
            // Heights scale to 67 units: with max 40, a value of 10 is 16.75 tall.
            int max = 1; for (int value : values) max = Math.max(max, value);
            // Weekday labels are indexed by DayOfWeek.ordinal (Monday is 0), and month labels by
            // month value − 1, so the year view needs all twelve names.
            String[] labels = period == 0 ? new String[]{"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"}
                    : period == 1 ? new String[]{"1", "5", "9", "13", "17", "21", "25"}
                    : new String[]{"янв", "фев", "мар", "апр", "май", "июн", "июл", "авг", "сен", "окт", "ноя", "дек"};
            for (int i = 0; i < bars; i++) {
                float x0 = l + i * 50, h = values[i] * 67f / max;
                round(x, x0, t, x0 + 25, t + 67, 10, C("#EDF0F7"));
                if (values[i] > 0) round(x, x0, t + 67 - h, x0 + 25, t + 67, 10, C("#7A38EE"));
                // The week's bars are named by their weekday, ending today, and the year's by month.
                text(x, labels[period == 0 ? today.minusDays(6 - i).getDayOfWeek().ordinal() : period == 1 ? i : first.plusMonths(i).getMonthValue() - 1],
                        x0 + 12, t + 85, 9, C("#6B728E"), false);
            }
        }

        /**
         * Parent settings page. Only the daily goal row is tappable; the others display
         * information, and the motion row reflects the system animation setting read at startup.
         */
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
            left(x, motion ? "Анимация включена" : "Движение уменьшено в телефоне", 122, 1055, 14, C("#526C88"), false);
            button(x, "Закрыть настройки", 36, 1124, 394, 1184, () -> go("profiles"));
            settingsContentBottom = 1212;
        }

        /**
         * Shown when the store asks for a new school year. Grade tiles change selectedGrade;
         * confirming writes it through confirmSchoolYear, and the later button leaves without
         * confirming.
         */
        void schoolYear(Canvas x) {
            bg(x, true);
            circle(x, "\u00d7", 38.0F, 46.0F, 17.0F, () -> go("home"));
            grad(x, 28.0F, 88.0F, 402.0F, 350.0F, 29.0F, C("#6237DF"), C("#1687E5"));
            asset(x, iconBackpack, 104.0F, 181.0F, 122.0F);
            round(x, 164.0F, 116.0F, 166.0F, 239.0F, 1.0F, 0x55FFFFFF);
            mascot(x, 297.0F, 177.0F, 1.22F, 0.3F);
            centerWrap(x,
                    "\u0421 \u043d\u0430\u0447\u0430\u043b\u043e\u043c \u0443\u0447\u0435\u0431\u043d\u043e\u0433\u043e \u0433\u043e\u0434\u0430!",
                    215.0F, 268.0F, 340.0F, 29.0F, Color.WHITE, true, 34.0F, 2);
            text(x, "\u0412\u043f\u0435\u0440\u0435\u0434\u0438 \u043c\u043d\u043e\u0433\u043e \u043d\u043e\u0432\u044b\u0445 \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u0439",
                    215.0F, 334.0F, 15.0F, C("#E5EEFF"), false);
            grad(x, 28.0F, 378.0F, 402.0F, 520.0F, 25.0F, C("#DDD4FF"), C("#ECF0FF"));
            centerWrap(x,
                    store.name()
                    + ", \u0432 \u043a\u0430\u043a\u043e\u043c \u0442\u044b \u0442\u0435\u043f\u0435\u0440\u044c \u043a\u043b\u0430\u0441\u0441\u0435?",
                    215.0F, 418.0F, 330.0F, 22.0F, C("#1A175D"), true, 27.0F, 3);
            text(x, "\u0412\u044b\u0431\u0435\u0440\u0438 \u043a\u043b\u0430\u0441\u0441 \u043d\u0430 \u043d\u043e\u0432\u044b\u0439 \u0443\u0447\u0435\u0431\u043d\u044b\u0439 \u0433\u043e\u0434",
                    215.0F, 493.0F, 14.0F, C("#5B6486"), false);
            left(x, "\u041d\u043e\u0432\u044b\u0439 \u043a\u043b\u0430\u0441\u0441", 32.0F, 570.0F, 24.0F, Color.WHITE, true);
            // Grades 1-4 laid out as a 2x2 grid
            for (int i = 1; i <= 4; i++) {
                int row = (i - 1) / 2;
                int col = (i - 1) % 2;
                // Two columns 194 units apart and rows 72 apart from 592; grade 4 lands at l =
                // 222, t = 664.
                float l = col * 194 + 28;
                float t = row * 72 + 592;
                int g = i;
                if (g == selectedGrade) {
                    grad(x, l, t, l + 180.0F, t + 58.0F, 19.0F, C("#FFB42A"), C("#FF7A19"));
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(2.5F);
                    p.setColor(Color.WHITE);
                    x.drawRoundRect(l, t, l + 180.0F, t + 58.0F, 19.0F, 19.0F, p);
                    p.setStyle(Paint.Style.FILL);
                    text(x, "\u2713  " + g + " \u043a\u043b\u0430\u0441\u0441", l + 90.0F, t + 38.0F, 18.0F, Color.WHITE, true);
                } else {
                    grad(x, l, t, l + 180.0F, t + 58.0F, 19.0F, 0xEFFFFFFF, 0xDDE8F2FF);
                    text(x, g + " \u043a\u043b\u0430\u0441\u0441", l + 90.0F, t + 38.0F, 18.0F, C("#202061"), true);
                }
                hit(l, t, l + 180.0F, t + 60.0F, () -> {
                    selectedGrade = g;
                    invalidate();
                });
            }
            grad(x, 28.0F, 758.0F, 402.0F, 872.0F, 23.0F, C("#CFF2DC"), C("#E9F9EF"));
            round(x, 48.0F, 789.0F, 98.0F, 839.0F, 17.0F, 0xCCFFFFFF);
            text(x, "\u2713", 73.0F, 823.0F, 23.0F, C("#178D4A"), true);
            wrapMiddle(x,
                    "\u041f\u0440\u043e\u0433\u0440\u0435\u0441\u0441 \u043f\u0440\u043e\u0448\u043b\u044b\u0445 \u043a\u043b\u0430\u0441\u0441\u043e\u0432 \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u0441\u044f. \u041f\u0440\u043e\u0431\u0435\u043b\u044b \u043f\u043e\u043f\u0430\u0434\u0443\u0442 \u0432 \u043f\u043e\u0432\u0442\u043e\u0440\u0435\u043d\u0438\u0435.",
                    120.0F, 815.0F, 248.0F, 16.0F, C("#17683E"), true, 21.0F, 4);
            // The confirm label includes the selected grade number, so it changes as tiles are
            // tapped.
            button(x,
                    "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c: " + selectedGrade
                    + " \u043a\u043b\u0430\u0441\u0441", 28.0F, 910.0F, 402.0F, 970.0F, () -> {
                store.confirmSchoolYear(selectedGrade);
                go("home");
            });
            outline(x, "\u041d\u0430\u043f\u043e\u043c\u043d\u0438\u0442\u044c \u043f\u043e\u0437\u0436\u0435", 104.0F,
                    992.0F, 326.0F, 1042.0F, () -> go("home"));
            schoolYearContentBottom = 1070.0F;
        }

        /**
         * Offline notice with a continue button and a home button.
         */
        void offline(Canvas x) {
            bg(x, true);
            circle(x, "\u00d7", 38.0F, 46.0F, 17.0F, () -> go("home"));
            grad(x, 28.0F, 92.0F, 402.0F, 396.0F, 29.0F, C("#6038DE"), C("#1488E5"));
            asset(x, iconOffline, 103.0F, 183.0F, 122.0F);
            round(x, 165.0F, 119.0F, 167.0F, 247.0F, 1.0F, 0x55FFFFFF);
            mascot(x, 298.0F, 184.0F, 1.28F, 0.0F);
            centerWrap(x,
                    "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d",
                    215.0F, 298.0F, 340.0F, 28.0F, Color.WHITE, true, 33.0F, 2);
            centerWrap(x,
                    "\u041d\u0438\u0447\u0435\u0433\u043e \u043d\u0435 \u043f\u043e\u0442\u0435\u0440\u044f\u043b\u043e\u0441\u044c \u2014 \u043c\u043e\u0436\u043d\u043e \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0430\u0442\u044c \u0437\u0430\u043d\u0438\u043c\u0430\u0442\u044c\u0441\u044f",
                    215.0F, 365.0F, 330.0F, 15.0F, C("#E5EEFF"), false, 20.0F, 2);
            left(x, "\u0412\u0441\u0451 \u043f\u043e\u0434 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u0435\u043c",
                    32.0F, 456.0F, 24.0F, Color.WHITE, true);
            grad(x, 28.0F, 478.0F, 402.0F, 570.0F, 22.0F, C("#CFF2DC"), C("#E8F8EF"));
            round(x, 48.0F, 498.0F, 100.0F, 550.0F, 17.0F, 0xCCFFFFFF);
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
            // With no task left to answer there is no lesson to resume, so the label and the
            // target both switch to home.
            button(x,
                    q >= tasks.size()
                    ? "\u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u0443\u044e"
                    : "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0437\u0430\u043d\u044f\u0442\u0438\u0435",
                    28.0F, 878.0F, 402.0F, 938.0F, () -> go(q >= tasks.size() ? "home" : "lesson"));
            outline(x,
                    "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u0443\u044e",
                    90.0F, 962.0F, 340.0F, 1012.0F, () -> go("home"));
            offlineContentBottom = 1040.0F;
        }

        /**
         * Status row with an icon or glyph and a label on a pale pill reaching 388 units.
         */
        void status(Canvas x, float l, float cy, String glyph, String label, int col) {
            round(x, l, cy - 22.0F, 388.0F, cy + 22.0F, 15.0F, C("#F1F6FC"));
            icon(x, glyph, l + 25.0F, cy, 17.0F, col);
            left(x, label, l + 53.0F, cy + 6.0F, 14.0F, C("#17436B"), true);
        }

        /**
         * Prefills the current name unless it is the placeholder. A blank entry changes nothing. A
         * non-blank one is saved with the grade currently selected on screen, so the dialog also
         * stores that grade.
         */
        void askName() {
            EditText input = new EditText(getContext());
            input.setHint("\u0418\u043c\u044f \u0440\u0435\u0431\u0451\u043d\u043a\u0430");
            input.setText(store.name().equals("\u0423\u0447\u0435\u043d\u0438\u043a") ? "" : store.name());
            input.setSingleLine();
            new AlertDialog.Builder(getContext())
                    .setTitle("\u041a\u0430\u043a \u0442\u0435\u0431\u044f \u0437\u043e\u0432\u0443\u0442?")
                    .setView(input).setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
                    .setPositiveButton("\u0413\u043e\u0442\u043e\u0432\u043e", (d, w) -> {
                String n = input.getText().toString().trim();
                if (!n.isEmpty()) {
                    store.profile(n, selectedGrade);
                }
                invalidate();
            }).show();
        }

        /**
         * Saves the current name (or a fixed substitute if it is still the placeholder) together
         * with selectedGrade, so onboarding and service mode always have a profile with a grade.
         */
        void ensureProfile() {
            store.profile(store.name().equals("\u0423\u0447\u0435\u043d\u0438\u043a") ? "\u041c\u0438\u0448\u0430"
                    : store.name(), selectedGrade);
        }

        /**
         * Offers four fixed goals. A stored goal outside the list preselects the third entry.
         * Picking one saves it, closes the dialog and redraws.
         */
        void chooseDailyGoal() {
            String[] labels = {"20 \u0431\u0430\u043b\u043b\u043e\u0432", "30 \u0431\u0430\u043b\u043b\u043e\u0432",
                    "50 \u0431\u0430\u043b\u043b\u043e\u0432", "70 \u0431\u0430\u043b\u043b\u043e\u0432"};
            int[] values = {20, 30, 50, 70};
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

        /**
         * After confirmation, clears the stored PIN and the typed digits; the next entry then
         * creates a new PIN.
         */
        void confirmResetPin() {
            new AlertDialog.Builder(getContext())
                    .setTitle("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c PIN-\u043a\u043e\u0434?")
                    .setMessage("\u041f\u043e\u0441\u043b\u0435 \u0441\u0431\u0440\u043e\u0441\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0435 \u0440\u0430\u0437\u0434\u0435\u043b\u044b \u0441\u043d\u043e\u0432\u0430 \u043f\u043e\u043f\u0440\u043e\u0441\u044f\u0442 \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0447\u0435\u0442\u044b\u0440\u0435 \u0446\u0438\u0444\u0440\u044b.")
                    .setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
                    .setPositiveButton("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c", (d, w) -> {
                store.resetParentPin();
                pin = "";
                invalidate();
            }).show();
        }

        /**
         * deleteActiveProfile reports whether another profile remains. Grade and avatar are
         * reloaded from whichever profile is active next; with none left, onboarding restarts at
         * the title.
         */
        void confirmDeleteProfile() {
            new AlertDialog.Builder(getContext())
                    .setTitle("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0440\u043e\u0444\u0438\u043b\u044c "
                    + store.name() + "?")
                    .setMessage("\u041f\u0440\u043e\u0433\u0440\u0435\u0441\u0441 \u044d\u0442\u043e\u0433\u043e \u0440\u0435\u0431\u0451\u043d\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u0443\u0434\u0430\u043b\u0451\u043d \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.")
                    .setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
                    .setPositiveButton("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", (d, w) -> {
                boolean hasAnother = store.deleteActiveProfile();
                selectedGrade = store.grade();
                selectedAvatar = store.avatar();
                go(hasAnother ? "profiles" : "title");
            }).show();
        }

        /**
         * Switches the store's active profile, reloads its grade and avatar, and sends profiles
         * that have not finished onboarding to the diagnostic.
         */
        void switchToProfile(String id) {
            store.switchProfile(id);
            selectedGrade = store.grade();
            selectedAvatar = store.avatar();
            go(store.onboarded() ? "home" : "diagnosticIntro");
        }

        /**
         * Collects skills from grade 1 up to selectedGrade and takes up to 12 evenly spaced. With
         * 30 skills, index 30·i/12 picks 0, 2, 5, 7, 10, 12, 15, 17, 20, 22, 25 and 27; fewer than
         * 12 skills give one task each. Variants start at 20 with difficulty 2.
         */
        void prepareDiagnostic() {
            ArrayList<Curriculum.Task> out = new ArrayList<>();
            ArrayList<Curriculum.Skill> all = new ArrayList<>();
            for (int g = 1; g <= selectedGrade; g++) {
                all.addAll(Curriculum.skills(g));
            }
            // Up to 12 tasks spread evenly over all skills up to the selected grade
            int n = Math.min(12, all.size());
            for (int i = 0; i < n; i++) {
                out.add(Curriculum.task(all.get(all.size() * i / n), i + 20, 2));
            }
            tasks = out;
        }

        /**
         * Scores the pick, records it for the task's skill and moves on. The last answer opens the
         * result screen instead of redrawing. Task ids must contain ".generated", or the substring
         * call throws.
         */
        void chooseDiagnostic(Curriculum.Task t, int pick) {
            boolean right = pick == t.answer();
            if (right) {
                score++;
            }
            // The skill id is the task id without its ".generated" suffix
            store.diagnosticAnswer(t.id().substring(0, t.id().indexOf(".generated")), right);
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
            // Searches grades 1 through the current grade; if an id appeared more than once, the
            // last match would win.
            if (id != null) {
                for (int g = 1; g <= store.grade(); g++) {
                    for (Curriculum.Skill s : Curriculum.skills(g)) {
                        if (s.id().equals(id)) {
                            skill = s;
                        }
                    }
                }
            }
            // Falls back to the regular next skill when there is no due review, or when the due id
            // matches no skill in grades 1 to the current grade. In that second case the run is a
            // regular lesson too.
            if (skill == null) {
                review = false;
                skill = Curriculum.nextSkill(store.grade(), store.completedLessons(), store.masteredSkills(),
                        store.waitingSkills(), store.gapSkills());
            }
            // A review runs 6 tasks; a lesson runs its exercise count capped at 8. Variants come
            // from the store, so repeated runs avoid reused tasks, and difficulty follows the
            // store's recommendation for the skill.
            lesson = Curriculum.nextLesson(skill, store.completedLessons());
            int count = review ? 6 : Math.min(8, lesson.exerciseCount());
            ArrayList<Curriculum.Task> out = new ArrayList<>();
            for (int v : store.unusedVariants(skill.id(), count)) {
                out.add(Curriculum.task(skill, v, store.recommendedDifficulty(skill.id())));
            }
            tasks = out;
            score = 0;
            q = 0;
            answer = "";
            // The preparing screen shows for 1.5 s. The delayed switch fires only if that screen
            // is still showing, then opens practice for a review or the explanation for a new
            // lesson.
            prepBegan = SystemClock.uptimeMillis();
            go("preparing");
            postDelayed(() -> {
                if (screen.equals("preparing")) {
                    go(review ? "lesson" : "explanation");
                }
            }, 1500L);
        }

        /**
         * Moves to the next task. After the last one it saves the result through the review or
         * lesson store method, matching how the run began, then opens completion.
         */
        void advance() {
            q++;
            answer = "";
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

        /**
         * Does nothing for an empty answer. The typed text must equal the correct option's text
         * exactly, so "54" matches "54" but "054" does not. The result is recorded for the skill
         * before feedback shows; q moves only in advance().
         */
        void checkAnswer() {
            if (!answer.isEmpty() && !tasks.isEmpty()) {
                lastTask = tasks.get(q);
                lastRight = answer.equals(lastTask.options()[lastTask.answer()]);
                if (lastRight) {
                    score++;
                }
                store.skillAnswer(skill.id(), lastRight);
                go("feedback");
            }
        }

        void hint(Curriculum.Task t) {
            new AlertDialog.Builder(getContext()).setTitle("\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430")
                    .setMessage(t.hint()).setPositiveButton("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", null).show();
        }

        /**
         * Backspace removes the last character, the check key submits, and digits append up to 7
         * characters. Every key redraws.
         */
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

        /**
         * Chooses between the full and empty review screens from the store's due review.
         */
        void openReview() {
            go(store.dueReviewID() == null ? "reviewEmpty" : "review");
        }

        /**
         * Parent screens always pass through the PIN screen, which starts with no digits typed.
         */
        void parent(String target) {
            pinTarget = target;
            pin = "";
            go("pin");
        }

        /**
         * On the fourth digit: with no stored PIN, the digits become the PIN and the target opens;
         * a match opens the target; a mismatch clears the digits and shows a toast. The early
         * returns skip invalidate because go() already repaints.
         */
        void pinTap(String k){if(k.equals("⌫")){if(!pin.isEmpty())pin=pin.substring(0,pin.length()-1);}else if(pin.length()<4)pin+=k;
 if(pin.length()==4){if(!store.hasParentPin()){ 
store.saveParentPin(pin); go(pinTarget); return; } else if(store.matchesParentPin(pin)){go(pinTarget);return;} else{pin="";Toast.makeText(getContext(),"PIN-код не подошёл",Toast.LENGTH_SHORT).show();}} invalidate(); }
        /**
         * A blank name falls back to the placeholder "Ученик". The grade is the spinner position
         * plus 1; selectedGrade is set to it so the diagnostic that opens next covers that grade.
         */
        void addProfile(){LinearLayout box=new LinearLayout(getContext());box.setOrientation(LinearLayout.VERTICAL);box.setPadding(28,8,28,0);
            EditText n=new EditText(getContext());n.setHint("Имя ребёнка");Spinner gr=new Spinner(getContext());gr.setAdapter(new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item,new String[]{"1 класс","2 класс","3 класс","4 класс"}));
            box.addView(n);box.addView(gr);new AlertDialog.Builder(getContext()).setTitle("Новый профиль").setView(box)
                    .setNegativeButton("Отмена",null).setPositiveButton("Добавить",(d,w)->{String x=n.getText().toString().trim();
                        store.addProfile(x.isEmpty()?"Ученик":x,gr.getSelectedItemPosition()+1);selectedGrade=gr.getSelectedItemPosition()+1;go("diagnosticIntro");}).show();}
        /**
         * Proposes the next grade, capped at 4, so a profile already in grade 4 is offered grade 4
         * again.
         */
        void checkSchoolYear(){ if(store.needsSchoolYearConfirmation()){selectedGrade=Math.min(4,store.grade()+1);go("schoolYear");}}
        /**
         * Profile screens reload grade and avatar from the store. Scroll offsets reset only when
         * the screen really changes, so going to the current screen keeps its scroll. Every call
         * restarts the animation clock, recolours the bars and repaints.
         */
        void go(String s){ if(s.equals("profiles")||s.equals("profileEdit")){selectedGrade=store.grade();selectedAvatar=store.avatar();}
            if(!s.equals(screen)){ if(s.equals("profiles"))profileScroll=0; if(s.equals("rewards"))rewardsScroll=0; pageScrolls.put(s,0f); } screen=s;began=SystemClock.uptimeMillis();syncSystemBars();invalidate(); }
        /**
         * Returns false only on title and home, which lets the activity close. Parent screens
         * return to profiles, profiles to home, and the rest to home or title depending on
         * onboarding.
         */
        boolean goBack(){ if(screen.equals("title")||screen.equals("home"))return false;
            if(Set.of("report","settings","profileEdit","pin").contains(screen))go("profiles");
            else if(screen.equals("profiles"))go("home"); else go(store.onboarded()?"home":"title"); return true; }
        /**
         * The pale set matches the background set in onDraw, giving dark status icons on pale
         * screens. The context must be an Activity for the cast.
         */
        void syncSystemBars(){Activity a=(Activity)getContext();
            boolean pale=Set.of("home","explanation","lesson","feedback","profileEdit","report","settings")
                    .contains(screen);
            a.getWindow().setStatusBarColor(C(pale?"#EAF7FF":"#128FEF"));a.getWindow().setNavigationBarColor(Color.WHITE);
            a.getWindow().getDecorView().setSystemUiVisibility((pale?View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:0)|View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);}
        boolean debugBuild(){return (getContext().getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;}
        /**
         * Undoes the width scale, then the 1.075 zoom (about x = 215 horizontally, about 0
         * vertically). On a 1080 px wide view, x 540 px maps to 215 and x 0 to about 15; y 1000 px
         * maps to 1000 / 2.512 / 1.075 ≈ 370.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e){float rawX=e.getX()/sc, rawY=e.getY()/sc, x=(rawX-BW/2)/uiScale+BW/2;
            // map the touch back through the 1.075 content zoom centred at x = 215
            float y=rawY/uiScale;
            // Claiming the down event is what brings the move and up events that follow.
            if(e.getAction()==MotionEvent.ACTION_DOWN){lastTouchY=y;touchDownY=y;touchMoved=false;return true;}
            // A drag counts as a scroll once it is more than 5 units from the press, on scrollable
            // screens. Moving the finger up gives a negative dy and raises the offset, which is
            // clamped to 0..max. Profiles and rewards use their own content height minus (vh −
            // 96).
            if(e.getAction()==MotionEvent.ACTION_MOVE){float dy=y-lastTouchY;boolean scrollable=screen.equals("profiles")||screen.equals("rewards")||genericScrollable();
                if(scrollable&&Math.abs(y-touchDownY)>5)touchMoved=true;
                if(screen.equals("profiles"))profileScroll=Math.max(0,Math.min(Math.max(0,profileContentBottom-(vh-96)),profileScroll-dy));
                else if(screen.equals("rewards"))rewardsScroll=Math.max(0,Math.min(Math.max(0,rewardsContentBottom-(vh-96)),rewardsScroll-dy));
                else if(genericScrollable())pageScrolls.put(screen,Math.max(0,Math.min(pageScrollMax(),pageScroll()-dy)));
                lastTouchY=y;if(touchMoved)invalidate();return true;}
            // Only the release runs a tap, and not when the finger moved, so a scroll never
            // triggers a button.
            if(e.getAction()!=MotionEvent.ACTION_UP)return true;
            if(touchMoved)return true;
            if(serviceMode&&x>330&&y<145){preview();return true;}
            // four quick taps in the top-right corner of a debug build turn on the service mode
            if(!serviceMode&&debugBuild()&&x>405&&y<32){long now=SystemClock.uptimeMillis();if(now-secretAt>2500)secretTaps=0;secretAt=now;if(++secretTaps>=4){secretTaps=0;ensureProfile();serviceMode=true;Toast.makeText(getContext(),"Сервисный режим включён. Нажимайте в этом углу для смены экрана.",Toast.LENGTH_LONG).show();invalidate();}return true;}
            // On generic scrollable screens the touch is moved into content coordinates by
            // reversing the 16 − scroll translation, except over the fixed bar. Example: scroll
            // 200 and touch y 300 give 484.
            float hitY=genericScrollable()&&!(hasBottomNavigation()&&y>vh-82)?y-16+pageScroll():y;
            // Searches from the last rectangle added, so controls drawn on top win, and runs only
            // one action.
            for(int i=hits.size()-1;i>=0;i--)if(hits.get(i).rect().contains(x,hitY)){hits.get(i).action().run();break;}
            return true;}
        /**
         * Steps through every screen in a fixed order. A screen not in the list gives index −1, so
         * the next is the first; the last wraps to the title.
         */
        void preview(){String[] s={"title","setup","diagnosticIntro","diagnostic","diagnosticResult","home","preparing",
            "explanation","lesson","feedback","completion","map","rewards","review","reviewEmpty","profiles","profileEdit","pin",
            "report","settings","schoolYear","offline"};
            // Seeds sample data when no tasks exist: a diagnostic set, the third skill of the
            // grade (or its last if it has fewer), a lesson, the first task as the last answered
            // one, a sample answer and score. The grade must have at least one skill.
            if(tasks.isEmpty()){selectedGrade=store.grade();prepareDiagnostic();var skills=Curriculum.skills(store.grade());skill=skills.get(Math.min(2,skills.size()-1));lesson=Curriculum.nextLesson(skill,Collections.emptySet());q=0;
                lastTask=tasks.get(0);answer="54";score=8;}
            int i=Arrays.asList(s).indexOf(screen);go(s[(i+1+s.length)%s.length]);}
        /**
         * Enables service mode, seeds the same sample data when needed and opens the target; an
         * unknown name ends up on home through renderScreen's default case.
         */
        void debugOpen(String target){serviceMode=true;selectedGrade=store.grade();
            if(tasks.isEmpty()){prepareDiagnostic();var skills=Curriculum.skills(store.grade());skill=skills.get(Math.min(2,skills.size()-1));lesson=Curriculum.nextLesson(skill,Collections.emptySet());q=0;
                lastTask=tasks.get(0);answer="54";score=8;}go(target);}
    }
}
