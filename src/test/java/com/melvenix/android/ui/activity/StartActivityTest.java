package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.portal.AddAppActivity;
import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.status.StatusServer;

/** The launcher: with nobody logged in it opens the login entry, which comes up; logged in, it opens Home. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  @Test
  public void loggedOutStartOpensTheLoginEntry() {
    StartActivity start = Robolectric.buildActivity(StartActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    // getNextStartedActivity takes the oldest intent queued, which here is the one StartActivity
    // sent during setup.
    Intent next = shadowOf(start).getNextStartedActivity();
    assertEquals(ECRegisterActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(start.isFinishing());

    ECRegisterActivity login = Robolectric.buildActivity(ECRegisterActivity.class, next).setup().visible().get();
    assertTrue(login.getWindow().getDecorView().isShown());
  }

  @Test
  public void loggedInStartOpensHomeWhoseTabsAndAppTilesOpen() throws Exception {
    StatusServer status = StatusServerLogin.start();
    try (MessagingStandIn standIn = new MessagingStandIn()) {
      StatusServerLogin.signIn(status, status.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK));
      // The flag is set after sign-in and before launch, so that StartActivity finds a completed
      // login.
      UserPrefs.setLoginMelveNixSuccess(true);
      HomeMainFragmentActivity home = standIn.launch();
      GridView tabs = home.findViewById(R.id.home_main_footer);
      for (int tab = 0; tab < tabs.getCount(); tab++) { // Messages, Contacts, Apps, Timeline (a screen of its own), Me
        tabs.performItemClick(null, tab, tab);
      }
      // Of the intents queued by the tab clicks, the first one taken is Timeline's.
      assertEquals(TimelineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

      tabs.performItemClick(null, 2, 2);
      GridView apps = home.findViewById(R.id.user_main_gridview);
      // The tiles load asynchronously, so the test idles until the grid is shown and holds six
      // tiles, one for each class expected below.
      LocalHttpServer.idleUntil(() -> apps.isShown() && apps.getChildCount() == 6);
      List<String> opened = new ArrayList<>();
      for (int i = 0; i < apps.getChildCount(); i++) {
        apps.getChildAt(i).findViewById(R.id.iv_app_layout).performClick();
        // The recorded order follows the grid's child order.
        opened.add(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
      }
      assertEquals(Arrays.asList(QrCodeCameraPreviewActivity.class.getName(), MobileCheckInActivity.class.getName(),
          TodoActivity.class.getName(), MyFileActivity.class.getName(), PublicSubscriptionActivity.class.getName(),
          AddAppActivity.class.getName()), opened);
      standIn.homeScreen().pause().stop().restart().start().resume(); // back from the last app opened
      assertTrue(apps.isShown());
    } finally {
      status.stop();
    }
  }
}
