package com.melvenix.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Test helper: an HTTP server on 127.0.0.1 that answers every request with the next status and body set by the test. */
public class LocalHttpServer implements AutoCloseable {
  private final HttpServer server;
  /**
   * Volatile because the test thread sets these and the server's handler thread reads them.
   */
  private volatile int status = 200;
  private volatile String body = "{}";
  /**
   * Only the latest request is kept; each new one overwrites these.
   */
  public volatile String method;
  public volatile String uri;
  public volatile String requestBody;
  public volatile String authorization;

  public LocalHttpServer() throws IOException {
    // Port 0 lets the system pick a free port, read back later through getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      method = exchange.getRequestMethod();
      uri = exchange.getRequestURI().toString();
      authorization = exchange.getRequestHeaders().getFirst("Authorization");
      requestBody = read(exchange.getRequestBody());
      // Status and body are read when a request arrives, so a call to answer between requests
      // changes the next reply.
      byte[] out = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, out.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(out);
      }
    });
    server.start();
  }

  public LocalHttpServer answer(int status, String body) {
    this.status = status;
    this.body = body;
    return this;
  }

  /** host:port, the form MelvenixConfiguration.ip takes */
  public String hostPort() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  public String url() {
    return "http://" + hostPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reads until read returns -1 at the end of the body.
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toString("UTF-8");
  }

  /** Runs the main looper until the condition holds (work done on background threads posts its results there). */
  public static void idleUntil(Callable<Boolean> condition) throws Exception {
    // Ten-second deadline; the condition is checked first, so one that already holds returns at
    // once without idling.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the main looper");
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
