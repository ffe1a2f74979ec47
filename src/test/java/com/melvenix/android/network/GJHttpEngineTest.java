/*
 * Sends a status-server packet through HttpManager's concurrent engine manager to a local HTTP
 * server and checks how an error reply reaches the callback. Setup points the static
 * MelvenixConfiguration.ip at the server and installs an OAuth consumer with a fixed key, secret
 * and token on the HttpManager singleton. run queues the packet with the shared callback and waits
 * until the callback marks itself done.
 */
package com.melvenix.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.client.LocalHttpServer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Packets of the status server go through HttpManager's engines to MelvenixConfiguration.ip, signed with OAuth. */
@RunWith(RobolectricTestRunner.class)
public class GJHttpEngineTest {
  private LocalHttpServer server;
  private GJHttpBaseCallBack result;

  /**
   * Keeps the outcome of a single request; the fields are volatile because the engine can call
   * back on another thread while the test thread polls done.
   */
  static class GJHttpBaseCallBack implements GJHttpCallBack<HttpClientKDPacket> {
    volatile HttpClientKDPacket packet;
    volatile AbsException failure;
    volatile boolean done;

    @Override
    public void onSuccess(int id, HttpClientKDPacket p) {
      packet = p;
      // done is written after packet, so a thread that sees done as true also sees the packet that
      // came before it.
      done = true;
    }

    @Override
    public void onFail(int id, HttpClientKDPacket p, AbsException e) {
      packet = p;
      failure = e;
      done = true;
    }
  }

  @Before
  public void setUp() throws Exception {
    server = new LocalHttpServer();
    // Host and port of the local server, static state that every packet sent afterwards uses.
    MelvenixConfiguration.ip = server.hostPort();
    CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer("key", "secret");
    consumer.setTokenWithSecret("token", "tokensecret");
    HttpManager.getInstance().setAuthConsumer(consumer);
    result = new GJHttpBaseCallBack();
  }

  @After
  public void tearDown() {
    server.close();
  }

  private void run(HttpClientKDPacket packet) throws Exception {
    HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, RuntimeEnvironment.getApplication(), result);
    LocalHttpServer.idleUntil(() -> result.done);
  }

  @Test
  public void serverErrorReachesCallbackWithMappedMessage() throws Exception {
    // A 401 whose JSON body carries error_code 40111.
    server.answer(401, "{\"error_code\":40111,\"error\":\"token expired\"}");
    run(StatusBusinessPacket.createLike("42"));
    assertNotNull(result.failure);
    assertEquals(401, result.failure.getStatusCode());
    // The message must equal the text that ExceptionCodeMessage maps the body's error_code to; the
    // next assertion makes sure this is not just two nulls comparing equal.
    assertEquals(ExceptionCodeMessage.getCodeMsg(40111), result.failure.msg);
    assertNotNull(result.failure.msg);
  }
}
