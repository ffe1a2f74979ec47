package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.StatusServerLogin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.status.StatusServer;

/** Signing in to the status server: xAuth for an access token, then verify_credentials for the user. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowUtilTest {
  private StatusServer server;
  /**
   * Either a User or a boxed error code, and null until a callback runs; JUnit makes a new
   * instance for each test, so it starts null each time.
   */
  private Object result;
  private final RegisterFlowUtil.VerifyUserListener listener = new RegisterFlowUtil.VerifyUserListener() {
    public void onSuccess(User user) { result = user; }
    public void onFailed(int code, String msg) { result = code; }
  };

  @Before
  public void setUp() throws Exception {
    server = StatusServerLogin.start();
    server.addUser("alice@acme.example", "secret", "Alice", StatusServerLogin.NETWORK);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void passwordSignInVerifiesTheUser() throws Exception {
    Activity login = Robolectric.buildActivity(Activity.class).setup().get(); // the sign-in screen going on to the home screen
    RegisterFlowUtil.getInstance().startVerifyUser(login, "alice@acme.example", "secret", listener, true);
    LocalHttpServer.idleUntil(() -> result != null);
    assertEquals("Alice", ((User) result).screenName);
    assertEquals("Alice", UserPrefs.getUser().screenName);
    assertEquals(StatusServerLogin.NETWORK, ((User) result).userDomain);
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    RegisterFlowUtil.getInstance().startVerifyUser(RuntimeEnvironment.getApplication(), "alice@acme.example", "guess", listener, true);
    LocalHttpServer.idleUntil(() -> result != null);
    // The int is boxed, so it equals the Integer that onFailed stored.
    assertEquals(40115, result);
  }

  @Test
  public void unknownAccessTokenIsRefused() throws Exception {
    // Values the server never issued, so the token login must be refused.
    RuntimeConfig.setToken("stale-token");
    RuntimeConfig.setTokenSecret("stale-secret");
    RegisterFlowUtil.getInstance().startLoginMelveNixByToken(RuntimeEnvironment.getApplication(), listener, true);
    LocalHttpServer.idleUntil(() -> result != null);
    assertEquals(40111, result);
  }
}
