package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: with nobody logged in it opens the login entry, which comes up. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  @Test
  public void loggedOutStartOpensTheLoginEntry() {
    StartActivity start = Robolectric.buildActivity(StartActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    Intent next = shadowOf(start).getNextStartedActivity();
    assertEquals(ECRegisterActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(start.isFinishing());

    ECRegisterActivity login = Robolectric.buildActivity(ECRegisterActivity.class, next).setup().visible().get();
    assertTrue(login.getWindow().getDecorView().isShown());
  }
}
