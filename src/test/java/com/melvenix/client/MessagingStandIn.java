package com.melvenix.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.messaging.MessagingServer;

/**
 * Test helper: the messaging server stand-in with one company (Alice and Bob with accounts, Carol without) and the app
 * logged in as Alice the way its prefs hold a login (open token, company, Me), past the licence step.
 */
public class MessagingStandIn implements AutoCloseable {
  public static final String EID = "10001";
  public static final String ALICE = "13800000000";
  public static final String BOB = "13800000001";
  public static final String PASSWORD = "secret1";
  public final MessagingServer server;
  public final String aliceId;
  public final String bobId;
  public final String carolId;
  private ActivityController<HomeMainFragmentActivity> home;

  public MessagingStandIn() throws IOException {
    server = new MessagingServer(0).start();
    server.addCompany(EID, "Example Co.");
    server.addUser(ALICE, PASSWORD, "Alice");
    server.addUser(BOB, PASSWORD, "Bob");
    aliceId = server.addPerson(EID, ALICE, "Alice", "Sales", "Manager");
    bobId = server.addPerson(EID, BOB, "Bob", "Sales/North", "Clerk");
    carolId = server.addPerson(EID, "13800000002", "Carol", "Sales/North", "Clerk");
    HttpRemoter.setupOpenServerEndPoint(server.url());
    HttpRemoter.setupCloudServerEndPoint(server.url());
    logInAs(ALICE);
  }

  /** The app's state after a login of that user: open token, current company and Me. */
  public void logInAs(String phone) {
    HttpRemoter.regOpenToken(server.signIn(phone, EID));
    ShellContextParamsModule.getInstance().setCurCust3gNo(EID);
    Me.get().id = server.personId(phone, EID);
    Me.get().open_eid = EID;
    AppSPConfigModule.getInstance().putString("xt_me_id", Me.get().id);
  }

  /** The launcher tapped with this login (its server address kept too): StartActivity opens Home, which comes up. */
  public HomeMainFragmentActivity launch() {
    ShellSPConfigModule.getInstance().setServerUrl(server.url());
    StartActivity start = Robolectric.buildActivity(StartActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    home = Robolectric.buildActivity(HomeMainFragmentActivity.class, shadowOf(start).getNextStartedActivity());
    return home.setup().visible().get();
  }

  /** The launched home screen's life cycle, to leave it for another screen and come back. */
  public ActivityController<HomeMainFragmentActivity> homeScreen() {
    return home;
  }

  /** The shown view under root whose text is the given one, or null. */
  public static View shownText(View root, String text) {
    if (!root.isShown()) return null;
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View found = shownText(((ViewGroup) root).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /** Runs a request through the app's NetInterface and waits for its answer on the main looper. */
  public static <T extends Response> T remote(Request req, T resp) throws Exception {
    final Response[] got = new Response[1];
    NetInterface.doSimpleHttpRemoter(req, resp, new AsynCallback<Response>() {
      @Override
      public void callback(Response r) {
        got[0] = r;
      }
    });
    LocalHttpServer.idleUntil(() -> got[0] != null);
    return resp;
  }

  /** Starts an EcLite job and waits for the first answer of that type (2 groups, 3 messages, 6 sent, ...). */
  public static Response ecLite(final int type, Runnable job) throws Exception {
    final Response[] got = new Response[1];
    EcLiteMessageCallback listener = new EcLiteMessageCallback() {
      @Override
      public void callback(Response r) {
        if (got[0] == null) got[0] = r;
      }

      @Override
      public int getType() {
        return type;
      }
    };
    EcLite.addListener(listener);
    try {
      job.run();
      LocalHttpServer.idleUntil(() -> got[0] != null);
    } finally {
      EcLite.removeListener(listener);
    }
    return got[0];
  }

  @Override
  public void close() {
    if (home != null) home.pause().stop().destroy(); // its tabs stop listening to EcLite
    EcLite.destroy();
    server.stop();
    HttpRemoter.regOpenToken(""); // logged out again for the tests that follow
    Me.get().id = "";
    AppSPConfigModule.getInstance().putString("xt_me_id", "");
  }
}
