package com.melvenix.client;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import java.io.IOException;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import org.robolectric.RuntimeEnvironment;
import standin.status.StatusServer;

/** Test helper: the status-server stand-in, and the app signed in to it the way its prefs and HttpManager hold a login. */
public final class StatusServerLogin {
  public static final String NETWORK = "acme";

  private StatusServerLogin() {
  }

  /** a server on a free port, and MelvenixConfiguration.ip pointing at it */
  public static StatusServer start() throws IOException {
    // Port 0 asks for any free port; the address below uses the port the server reports once
    // started.
    StatusServer server = new StatusServer(0);
    server.start();
    MelvenixConfiguration.ip = "127.0.0.1:" + server.port();
    return server;
  }

  /** the user is logged in: access token in UserPrefs / RuntimeConfig, network current, HttpManager signing with the token */
  public static void signIn(StatusServer server, String userId) {
    // token[0] is the access token and token[1] its secret, the order setTokenWithSecret takes
    // them in below.
    String[] token = server.issueToken(userId);
    UserPrefs.setTokenAndNetworkId(token[0], token[1], NETWORK);
    RuntimeConfig.setToken(token[0]);
    RuntimeConfig.setTokenSecret(token[1]);
    User me = new User();
    me.id = userId;
    UserPrefs.setUser(me);
    RuntimeConfig.setUser(me);
    // HttpManager signs later requests with this consumer, pairing the app's consumer key with the
    // issued token.
    CommonsHttpOAuthConsumer signer =
        new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET);
    signer.setTokenWithSecret(token[0], token[1]);
    HttpManager.getInstance().setAuthConsumer(signer);
  }

  /** runs a packet (or the chain ending with it) through HttpManager; the packet that answered, or the failure */
  private static Object run(GJHttpBasePacket packet) throws Exception {
    // A one-element array lets the anonymous callback hand its result to the waiting lambda below.
    final Object[] result = new Object[1];
    // The chain is started from its head packet; the callback reports whichever packet answered.
    HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet.getHeadPacket(),
        RuntimeEnvironment.getApplication(), new GJHttpCallBack<GJHttpBasePacket>() {
          public void onSuccess(int id, GJHttpBasePacket p) {
            result[0] = p;
          }

          public void onFail(int id, GJHttpBasePacket p, AbsException e) {
            result[0] = e;
          }
        });
    // Returns once either callback has stored a packet or an exception.
    LocalHttpServer.idleUntil(() -> result[0] != null);
    return result[0];
  }

  /** sends the packet and returns it once answered; fails the test on an error */
  @SuppressWarnings("unchecked")
  public static <P extends GJHttpBasePacket> P send(P packet) throws Exception {
    Object result = run(packet);
    // A failure becomes an AssertionError with the exception's message, so the test fails here.
    if (result instanceof AbsException) throw new AssertionError("request failed: " + ((AbsException) result).getMessage());
    // The cast is unchecked; a packet of another class fails only where the caller uses it as P.
    return (P) result;
  }
}
