package com.ellevo.mathematics;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity from the launcher and drives its MathView as a person would: each frame is
 * drawn, the texts it shows are read with where they stand on the screen, and taps and drags are
 * sent as touch events at those pixels.
 */
final class Driver {
    record Label(String text, float x, float y) {}

    final MainActivity activity;
    final MainActivity.MathView view;
    final List<Label> shown = new ArrayList<>();

    Driver(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        view = activity.view;
        idle();
    }

    Driver() { this(launcher()); }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static Intent launcher() { return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()); }

    static SharedPreferences prefs(String name) { return app().getSharedPreferences(name, 0); }

    /** A child past setup and the diagnostic. */
    static ProgressStore onboarded(String name, int grade) {
        ProgressStore s = new ProgressStore(app());
        s.profile(name, grade);
        s.finishDiagnostic(10);
        return s;
    }

    /** The active child's stored progress. */
    static SharedPreferences progress() { return prefs("progress." + new ProgressStore(app()).activeID()); }

    static ShadowAlarmManager alarms() { return shadowOf(app().getSystemService(AlarmManager.class)); }

    /** A review's reminder time on that day. */
    static long at17(LocalDate day) { return day.atTime(17, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    /** Runs what is due on the main looper and draws the next frame. */
    Driver idle() { Driver.idleLooper(); draw(); return this; }

    static void idleLooper() { shadowOf(Looper.getMainLooper()).idle(); }

    Driver later(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); draw(); return this; }

    Bitmap draw() {
        shown.clear();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b) {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                // A point just inside the label, in the screen's pixels.
                float[] at = {x + (paint.getTextAlign() == Paint.Align.LEFT ? 6 : 0), y - paint.getTextSize() * .3f};
                getMatrix().mapPoints(at);
                shown.add(new Label(text, at[0], at[1]));
                super.drawText(text, x, y, paint);
            }
        });
        return b;
    }

    String screen() { return view.screen; }

    boolean shows(String text) {
        for (Label l : shown) if (l.text().equals(text)) return true;
        return false;
    }

    boolean showsPart(String part) {
        for (Label l : shown) if (l.text().contains(part)) return true;
        return false;
    }

    /** The label drawn last with this exact text. */
    Label label(String text) {
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).text().equals(text)) return shown.get(i);
        throw new AssertionError("not shown: " + text + " on " + screen() + " " + shown);
    }

    Driver tap(String text) { Label l = label(text); return tapPixel(l.x(), l.y()); }

    /** Taps design point (x, y) of the unscrolled screen. */
    Driver tap(float x, float y) {
        return tapPixel(((x - 215) * view.uiScale + 215) * view.sc, y * view.uiScale * view.sc);
    }

    /** Taps design point (x, y) of a scrolled page's content. */
    Driver tapPage(float x, float y) { return tap(x, y + 16 - view.pageScroll()); }

    Driver tapPixel(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return idle();
    }

    /** Drags a finger at pixel x from pixel height y0 to y1. */
    Driver drag(float x, float y0, float y1) {
        touch(MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4);
        touch(MotionEvent.ACTION_UP, x, y1);
        return idle();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The bottom navigation's tab i. */
    Driver tab(int i) { return tap(55 + i * 107, view.vh - 50); }

    /** Types digits (and ⌫) on the keypad that the screen shows. */
    Driver type(String keys) {
        for (String k : keys.split("")) tap(k);
        return this;
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    Driver press(int which) {
        dialog().getButton(which).performClick();
        return idle();
    }

    /** The first view of this type in the latest dialog. */
    static <T extends View> T field(Class<T> type) { return find(dialog().getWindow().getDecorView(), type); }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) {
            T found = find(g.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    Driver back() { activity.onBackPressed(); return idle(); }
}
