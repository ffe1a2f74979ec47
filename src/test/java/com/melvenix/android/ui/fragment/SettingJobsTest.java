package com.melvenix.android.ui.fragment;

import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.login.XTLoginActivity;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.status.StatusServer;

/** The Me tab and the screens it opens: the own name edited, logging out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
  /**
   * standIn and status are created anew in start for each test and closed in stop, so no test sees
   * another's server.
   */
  private MessagingStandIn standIn;
  private StatusServer status;
  private String alice;
  private HomeMainFragmentActivity home;

  @Before
  public void start() throws Exception {
    status = StatusServerLogin.start();
    alice = status.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK);
    StatusServerLogin.signIn(status, alice);
    UserPrefs.setLoginMelveNixSuccess(true);
    standIn = new MessagingStandIn();
    home = standIn.launch();
    GridView tabs = home.findViewById(R.id.home_main_footer);
    // Position and id 4 are the fifth footer cell, counted from 0.
    tabs.performItemClick(null, 4, 4); // Me
  }

  @After
  public void stop() throws Exception {
    // a logout clears the caches on threads of its own (ECUtils.clreanData): they end, then the next login turns inserts on
    LocalHttpServer.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(ECUtils.class.getName())));
    // A static flag, so it is set back here for whichever test runs next in the same process.
    DfineAction.insertEnable = true;
    standIn.close();
    status.stop();
  }

  /** the screen that the row of the Me tab opens, come up */
  private <T extends Activity> T open(int row, Class<T> screen) {
    // Clicks the row on home, checks that the intent this started names the wanted screen, then
    // builds that screen from the same intent so it gets the same extras; setup().visible() runs
    // it to resumed and attaches it so later clicks reach its views.
    home.findViewById(row).performClick();
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(screen, next).setup().visible().get();
  }

  @Test
  public void aNameEditedFromTheMeTabReachesTheServer() throws Exception {
    SettingFragment profile = open(R.id.user_info_ll, SettingFragment.class);
    profile.findViewById(R.id.layout_user).performClick();
    // The edit dialog is the latest one shown, and its custom view is the text field.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText("Alicia");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    TextView name = profile.findViewById(R.id.tv_username1);
    // The label shows the new name only after the update has answered and posted back to the main
    // looper; only then is the server asked directly through showUser, reading screen_name from
    // its JSON.
    LocalHttpServer.idleUntil(() -> "Alicia".contentEquals(name.getText()));
    assertEquals("Alicia", StatusServerLogin.send(AccountBusinessPacket.showUser(alice)).mJsonObject.getString("screen_name"));
  }

  @Test
  public void loggingOutFromTheSettingsEndsTheSessionAndOpensTheLogin() throws Exception {
    // Kept before the logout, so the server can be asked afterwards with this same token.
    String token = HttpRemoter.openToken;
    FeatureSettingFragment settings = open(R.id.setting_ll, FeatureSettingFragment.class);
    settings.findViewById(R.id.logout).performClick();

    Intent[] next = new Intent[1];
    // getNextStartedActivity takes the intent off the queue, so the one found inside the lambda is
    // kept in a one-element array instead of being asked for again.
    LocalHttpServer.idleUntil(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
    assertEquals(XTLoginActivity.class.getName(), next[0].getComponent().getClassName());
    assertTrue(settings.isFinishing() && home.isFinishing());
    EnterpriseListRequest companies = new EnterpriseListRequest();
    companies.setOpenToken(token);
    assertEquals(2, remote(companies, new EnterpriseListResponse()).getErrorCode()); // the session has ended
  }
}
