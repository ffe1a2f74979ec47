package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.status.StatusServer;

/** Recommending the app: the screen shows the QR code of the download page that the status server draws. */
@RunWith(RobolectricTestRunner.class)
public class SmsRecommendFragmentActivityTest {

  @Test
  public void showsTheQrCodeOfTheDownloadPage() throws Exception {
    // The finally stops the status server even when an assertion fails, so the next test can start
    // one of its own.
    StatusServer server = StatusServerLogin.start();
    try {
      StatusServerLogin.signIn(server, server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK));
      // The screen is built after the sign-in, and the code is waited for rather than read at
      // once.
      SmsRecommendFragmentActivity screen = Robolectric.buildActivity(SmsRecommendFragmentActivity.class).setup().visible().get();
      ImageView qr = screen.findViewById(R.id.QR_image);
      LocalHttpServer.idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable); // until then, the placeholder colour
      assertEquals(160, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth()); // the size that the screen asks for
    } finally {
      server.stop();
    }
  }
}
