/*
 * Checks ReviewReceiver's alarm scheduling and its broadcast handling under Robolectric shadows.
 * Schedules go through ReviewReceiver.schedule and are read back from Driver.alarms().
 */
package com.ellevo.mathematics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewReceiverTest {

    @Test
    public void eachSkillKeepsOneInexactAlarmWhenExactOnesAreNotAllowed() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        LocalDate today = LocalDate.now();
        ReviewReceiver.schedule(Driver.app(), "grade1.numbers.to20", today.plusDays(1));
        // Rescheduling a skill replaces its alarm, so three calls leave two alarms, and the first
        // fires at Driver.at17 of the later date.
        ReviewReceiver.schedule(Driver.app(), "grade1.numbers.to20", today.plusDays(3));
        ReviewReceiver.schedule(Driver.app(), "grade3.problems.motion", today.plusDays(7));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = Driver.alarms().getScheduledAlarms();
        assertEquals(2, alarms.size());
        assertEquals(Driver.at17(today.plusDays(3)), alarms.get(0).getTriggerAtMs());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            // Exact alarms are disallowed above, so each alarm must have an inexact window.
            assertNotEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
            int id = shadowOf(a.operation).getSavedIntent().getIntExtra("id", 0);
            // The id extra carried by each pending intent must lie in 1000 to 8999.
            assertTrue(id >= 1000 && id < 9000);
        }
    }

    @Test
    public void broadcastWithoutAnIdPostsTheDefaultOne() {
        Driver.app().sendBroadcast(new Intent(Driver.app(), ReviewReceiver.class));
        // Running the looper delivers the broadcast; with no id extra, the receiver posts
        // notification 1001.
        Driver.idleLooper();
        assertNotNull(shadowOf(Driver.app().getSystemService(NotificationManager.class)).getNotification(1001));
    }
}
