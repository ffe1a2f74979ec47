/*
 * Checks where the QR scan result handler sends each decoded text, using a real scanner activity
 * built under Robolectric. Each test passes a text to onScanSuccess on a DealWithQrCode bound to
 * the scanner, then reads the next activity the scanner started from its shadow. A plain address
 * should start the web view screen. A login code served by the app's own server should start a
 * confirm screen, and confirming it should record a web login for the user on that server.
 */
package com.google.zxing.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.google.zxing.preview.ScanActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import com.melvenix.client.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The scanner's results: a web address opens in the web view, a web-login code logs the web in as the user. */
@RunWith(RobolectricTestRunner.class)
public class QrScanJobsTest {
  private MessagingStandIn standIn;
  private QrCodeCameraPreviewActivity scanner;
  private DealWithQrCode scanned;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
    // The permission is granted before the scanner activity is built, so its setup already sees
    // the camera as allowed.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // Every media source gets a short, fixed length, so playing the beep can run under
    // Robolectric's media player shadow.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the scan beep
    scanner = Robolectric.buildActivity(QrCodeCameraPreviewActivity.class).setup().get();
    scanned = new DealWithQrCode(scanner); // what the scanner hands a decoded code to
  }

  @After
  public void stop() {
    // Each test gets a fresh server from start(), so closing it here keeps one test's state from
    // reaching the next.
    standIn.close();
  }

  @Test
  public void aScannedAddressOpensInTheWebView() throws Exception {
    scanned.onScanSuccess("http://news.test/today", null);
    // The started intent is replayed into a real web view activity below, so the test checks both
    // the target class and that the address travels inside that intent.
    Intent page = shadowOf(scanner).getNextStartedActivity();
    assertEquals(NewsWebViewActivity.class.getName(), page.getComponent().getClassName());
    assertTrue(scanner.isFinishing());
    NewsWebViewActivity web = Robolectric.buildActivity(NewsWebViewActivity.class, page).setup().get();
    assertEquals("http://news.test/today", shadowOf((WebView) web.findViewById(R.id.app_detaill_wv)).getLastLoadedUrl());
  }

  @Test
  public void aScannedWebLoginIsConfirmedOnThePhoneAndLogsTheWebInAsTheUser() throws Exception {
    String qr = standIn.server.url() + "/qrlogin.do?qrid=web1"; // the code the web login page shows
    scanned.onScanSuccess(qr, null);
    Intent[] next = new Intent[1];
    // Handling a login code waits on a server call, so the main looper is pumped until the scanner
    // starts something; the one-element array lets the lambda pass the intent out.
    LocalHttpServer.idleUntil(() -> (next[0] = shadowOf(scanner).getNextStartedActivity()) != null);
    assertEquals(ScanActivity.class.getName(), next[0].getComponent().getClassName()); // asks to confirm the web login
    ScanActivity confirm = Robolectric.buildActivity(ScanActivity.class, next[0]).setup().visible().get();
    // Confirming sends the request that ties web session web1 to the signed-in user; the screen
    // finishes only after the server answers, which the next line waits for.
    confirm.findViewById(R.id.web_pager_submit).performClick();
    LocalHttpServer.idleUntil(confirm::isFinishing);
    // webLogin reports which user the server logged web session web1 in as; it must be the user
    // MessagingStandIn signed in.
    assertEquals(MessagingStandIn.ALICE, standIn.server.webLogin("web1"));
  }

  @Test
  public void aWebLoginCodeOfAnotherHostOpensAsAPageAndGetsNoToken() throws Exception {
    try (LocalHttpServer other = new LocalHttpServer()) {
      // The code comes from a second server with its own port and a rewritten host, so it does not
      // point at the app's server even though its path looks like a login code.
      String qr = other.url().replace("127.0.0.1", "localhost") + "/qrlogin.do?qrid=web2"; // not the app's server
      scanned.onScanSuccess(qr, null);
      Intent page = shadowOf(scanner).getNextStartedActivity();
      assertEquals(NewsWebViewActivity.class.getName(), page.getComponent().getClassName());
      // A null uri on the second server shows the app made no request there, so no login token was
      // sent to a foreign host.
      assertNull(other.uri);
    }
  }
}
