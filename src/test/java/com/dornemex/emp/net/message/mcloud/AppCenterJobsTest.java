/*
 * Exercises adding a recommended app through the UI and then opening it from My apps. Setup
 * registers one app, Expenses, for the company EID. The test launches the home screen, switches
 * tabs through the footer grid, opens the detail page from the app button and adds the app. It
 * then feeds the page's result back to home and polls the user app list until the server lists the
 * app. Finally it clicks the app's tile and checks the activity that was started.
 */
package com.dornemex.emp.net.message.mcloud;

import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.dornemex.eas.eclite.message.AppQueryUserListRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListResponse;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.portal.AppDetailActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import com.melvenix.client.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App-center jobs against the messaging stand-in: a recommended app added to my apps and opened as a light app. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterJobsTest {
  private MessagingStandIn standIn;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
    // The URL given here is the prefix that the opened web view address must start with at the end
    // of the test.
    standIn.server.addApp(MessagingStandIn.EID, "Expenses", "http://apps.test/expenses", "Finance", false, true);
  }

  @After
  public void stop() {
    standIn.close();
  }

  @Test
  public void aRecommendedAppAddedOnTheAppsTabReachesMyAppsAndOpensAsALightApp() throws Exception {
    HomeMainFragmentActivity home = standIn.launch();
    ((GridView) home.findViewById(R.id.home_main_footer)).performItemClick(null, 2, 2);
    LocalHttpServer.idleUntil(() -> home.findViewById(R.id.view_app_btn) != null);
    home.findViewById(R.id.view_app_btn).performClick();
    // Robolectric does not launch the next activity by itself, so the intent that home started is
    // taken and used to build AppDetailActivity here.
    Intent detail = shadowOf(home).getNextStartedActivity();
    AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
    page.findViewById(R.id.add_app_btn).performClick();
    // The detail page finishes once adding completes, so the test waits for isFinishing before it
    // continues.
    LocalHttpServer.idleUntil(page::isFinishing);
    // Robolectric does not deliver activity results on its own, so the page's result intent is
    // handed back to home as RESULT_OK.
    shadowOf(home).receiveResult(detail, Activity.RESULT_OK, shadowOf(page).getResultIntent());
    // Polls the server until the user app list is non-empty, so the grid has data to show when it
    // refreshes.
    LocalHttpServer.idleUntil(() -> !remote(new AppQueryUserListRequest(), new AppQueryUserListResponse()).getPortalModels().isEmpty());

    View grid = home.findViewById(R.id.user_main_gridview);
    LocalHttpServer.idleUntil(() -> MessagingStandIn.shownText(grid, "Expenses") != null);
    ((View) MessagingStandIn.shownText(grid, "Expenses").getParent().getParent()).performClick(); // its iv_app_layout
    Intent[] next = new Intent[1];
    LocalHttpServer.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
    assertEquals(NewsWebViewActivity.class.getName(), next[0].getComponent().getClassName());
    // Only the prefix is checked, because a ticket query parameter whose value the server issues
    // is appended to the app URL.
    assertTrue(next[0].getStringExtra("webviewUrl").startsWith("http://apps.test/expenses?ticket="));
  }
}
