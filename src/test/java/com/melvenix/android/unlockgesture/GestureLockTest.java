/*
 * Tests the gesture lock in Robolectric along two paths. The first clicks the safe-lock row of
 * FeatureSettingFragment, builds the CreateGesturePasswordActivity started for a result, draws the
 * same pattern twice with draw, which feeds synthetic touch events to LockPatternView, and hands
 * the create screen's result back to settings so the row's text changes. The second turns the lock
 * on in prefs, runs ZdLockService, fakes a task list with the app on top, broadcasts screen-on and
 * expects the unlock screen. unlock clears the pref after each test.
 */
package com.melvenix.android.unlockgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Gesture lock: set from the settings screen, and shown when the screen comes on with the app on top. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

  @After
  public void unlock() {
    AppPrefs.setIslock(false); // the prefs outlive the test
  }

  /** drags across the cells (row, column pairs) of the 3x3 pattern */
  private static void draw(LockPatternView view, int... cells) {
    // All events share one timestamp: down on the first cell, move on each further cell, up on the
    // last; cells must come in pairs.
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < cells.length; i += 2) {
      // The centre of a cell: column c maps to width*(2c+1)/6, so columns 0, 1 and 2 land at 1/6,
      // 3/6 and 5/6 of the width; for a width of 600, column 2 gives 500.
      float x = view.getWidth() * (2 * cells[i + 1] + 1) / 6f;
      float y = view.getHeight() * (2 * cells[i] + 1) / 6f;
      view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
      if (i == cells.length - 2) view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
  }

  @Test
  public void aPatternSetFromSettingsTurnsTheRowOn() {
    FeatureSettingFragment settings = Robolectric.buildActivity(FeatureSettingFragment.class).setup().get();
    TextView row = settings.findViewById(R.id.tv_safelock);
    // Before a pattern exists, the row offers to open the gesture lock.
    assertEquals(settings.getString(R.string.open_gesture_psw), row.getText().toString());

    settings.findViewById(R.id.layout_safe).performClick();
    ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
    CreateGesturePasswordActivity create =
        Robolectric.buildActivity(CreateGesturePasswordActivity.class, started.intent).setup().visible().get();
    LockPatternView pattern = create.findViewById(R.id.gesture_create_lockview);
    // Cells (0,0), (1,0), (2,0), (2,1): down the left column, then one step right; the second
    // drawing confirms the first, after which the screen finishes with the lock pref on.
    draw(pattern, 0, 0, 1, 0, 2, 0, 2, 1);
    draw(pattern, 0, 0, 1, 0, 2, 0, 2, 1);
    assertTrue(create.isFinishing());
    assertTrue(AppPrefs.islock());

    // Robolectric does not pass results between activities on its own; receiveResult delivers the
    // create screen's code and intent to settings as its activity result.
    shadowOf(settings).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    assertEquals(settings.getString(R.string.set_gesture_psw), row.getText().toString());
  }

  @Test
  public void theLockShowsWhenTheScreenComesOnWithTheAppOnTop() {
    Application app = RuntimeEnvironment.getApplication();
    AppPrefs.setIslock(true);
    // startService only queues the intent in the shadow; the service is then built from it and run
    // through create and startCommand by hand.
    ZdLockService.startService(app);
    Intent start = shadowOf(app).getNextStartedService();
    Robolectric.buildService(ZdLockService.class, start).create().startCommand(0, 1);

    ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo(); // the device has the app on top
    top.topActivity = new ComponentName(app, HomeMainFragmentActivity.class);
    // The service sees the app on top only through this faked running-task list.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    // Idling the main looper delivers the screen-on broadcast to the service's receiver.
    shadowOf(Looper.getMainLooper()).idle();

    Intent lock = shadowOf(app).getNextStartedActivity();
    assertEquals(UnlockGesturePasswordActivity.class.getName(), lock.getComponent().getClassName());
  }
}
