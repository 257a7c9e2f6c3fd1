package com.ellevo.mathematics;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts MainActivity from the launcher and drives its MathView as a person would. */
final class Driver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainActivity.MathView view;

    Driver(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        view = activity.view;
        idle();
        draw();
    }

    Driver() { this(launcher()); }

    static Intent launcher() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** An onboarded child, as the setup and diagnostic leave it. */
    static ProgressStore onboarded(String name, int grade) {
        ProgressStore s = new ProgressStore(RuntimeEnvironment.getApplication());
        s.profile(name, grade);
        s.finishDiagnostic(10);
        return s;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void later(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); draw(); }

    /** Draws a frame, which lays out the tap targets. */
    Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    String screen() { return view.screen; }

    /** Taps design point (x, y) as it stands on the screen. */
    Driver tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
        draw();
        return this;
    }

    /** Taps design point (x, y) of a scrolled page's content. */
    Driver tapPage(float x, float y) { return tap(x, y + 16 - view.pageScroll()); }

    /** Drags from design height y0 to y1 at x. */
    Driver drag(float x, float y0, float y1) {
        touch(MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4);
        touch(MotionEvent.ACTION_UP, x, y1);
        idle();
        draw();
        return this;
    }

    void touch(int action, float x, float y) {
        float s = view.sc * view.uiScale, px = ((x - 215) * view.uiScale + 215) * view.sc, py = y * s;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, px, py, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The bottom navigation's tab i. */
    Driver tab(int i) { return tap(55 + i * 107, view.vh - 50); }

    /** The keypad's key on the practice screen. */
    Driver key(String k) {
        int i = "123456789⌫0✓".indexOf(k);
        return tapPage(48 + i % 3 * 112 + 49, 651 + i / 3 * 65 + 26);
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    Driver press(int which) {
        Button b = dialog().getButton(which);
        b.performClick();
        idle();
        draw();
        return this;
    }

    void back() { activity.onBackPressed(); idle(); draw(); }
}
