/*
 * Posts a review reminder notification that opens MainActivity when tapped, and schedules that
 * broadcast for a skill's due date. schedule stores a notification id in the broadcast, and when
 * the alarm fires onReceive reads that id back to post the notification.
 */
package com.ellevo.mathematics;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.time.LocalDate;
import java.time.ZoneId;

public final class ReviewReceiver extends BroadcastReceiver {

    static final String CHANNEL = "math_reviews";

    @Override public void onReceive(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel must exist before posting on it, so it is created on every broadcast;
        // re-creating it with the same id does not add a second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Повторения", NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = new Intent(context, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Пора немного повторить")
                .setContentText("Короткое занятие поможет сохранить знание надолго.")
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // Uses the id set by schedule, which falls in 1000..8999, or 1001 when the extra is
        // absent.
        manager.notify(intent.getIntExtra("id", 1001), notification);
    }

    static void schedule(Context context, String skillID, LocalDate due) {
        // Notification id and request code are derived from the skill so each skill keeps its own reminder.
        Intent intent = new Intent(context, ReviewReceiver.class).putExtra("id", Math.floorMod(skillID.hashCode(), 8000) + 1000);
        // floorMod keeps both values non-negative for negative hash codes, e.g. hash -5 gives
        // request code 49995 and id 7995 + 1000 = 8995.
        PendingIntent pending = PendingIntent.getBroadcast(context, Math.floorMod(skillID.hashCode(), 50000), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The alarm fires at 17:00 in the device's time zone on the due date.
        long when = due.atTime(17, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Exact alarms are used only from API 31 and only when permitted; otherwise the inexact
        // call may fire later, but both variants still wake the device while it is idle.
        if (Build.VERSION.SDK_INT >= 31 && alarms.canScheduleExactAlarms()) alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pending);
        else alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pending);
    }
}
