/*
 * Checks that a login request sent through NetInterface.doSimpleHttpRemoter comes back as a not-ok
 * Response in two cases: when the server answers with an error envelope and when it answers with
 * an HTTP failure. The send helper points HttpRemoter at the local server, fires the request and
 * waits until the asynchronous callback has stored its Response. The test calls it twice on one
 * server and changes the canned answer in between.
 */
package com.dornemex.eas.eclite.support.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.LoginRequest;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.melvenix.client.LocalHttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests of the messaging server: POSTed to the endpoint the manifest sets, answered in the success/error/data envelope. */
@RunWith(RobolectricTestRunner.class)
public class HttpRemoterTest {

  private Response send(LocalHttpServer server) throws Exception {
    // The endpoint is static state on HttpRemoter, so it is set before every request; both sends
    // in the test use the same URL.
    HttpRemoter.setupOpenServerEndPoint(server.url());
    LoginRequest req = new LoginRequest();
    req.setUserName("13800000000");
    req.setPassword("secret");
    // A one-element array lets the anonymous callback hand back its result, because the local
    // variables it captures must be effectively final.
    final Response[] got = new Response[1];
    NetInterface.doSimpleHttpRemoter(req, new LoginResponse(), new AsynCallback<Response>() {
      @Override
      public void callback(Response r) {
        got[0] = r;
      }
    });
    // The callback arrives asynchronously, and got[0] stays null until it fires, so this waits for
    // a non-null Response.
    LocalHttpServer.idleUntil(() -> got[0] != null);
    return got[0];
  }

  @Test
  public void errorEnvelopeAndHttpFailureAreNotOk() throws Exception {
    try (LocalHttpServer server = new LocalHttpServer()) {
      server.answer(200, "{\"success\":false,\"error\":\"wrong password\",\"errorCode\":1,\"data\":null}");
      Response resp = send(server);
      assertFalse(resp.isOk());
      assertEquals("wrong password", resp.getError());
      // Swapping in a 500 with a non-JSON body tests the HTTP failure path apart from the
      // error-envelope path.
      server.answer(500, "oops");
      assertFalse(send(server).isOk());
    }
  }
}
