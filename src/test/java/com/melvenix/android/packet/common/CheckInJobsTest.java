/*
 * Runs the mobile check-in packets and screens against a StatusServer that is started fresh for
 * each test and stopped afterwards. Each batch of packets follows a signIn as the user it should
 * act for: the administrator saves the check point, and the clerk signs and reads signs back.
 * Tests that drive screens build activities with Robolectric and call LocalHttpServer.idleUntil
 * until the UI shows the server's answer. They then confirm the result by reading the server's
 * state back through packets. Location, permissions and sound come from Robolectric shadows.
 */
package com.melvenix.android.packet.common;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.SignList;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MobileCheckInSetupActivity;
import com.melvenix.android.ui.activity.MobileSignAddRemarkDialog;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SelectLocationActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.status.StatusServer;

/** Mobile check-in against the status server: the administrator's check point decides where a sign counts; reminders set on the phone reach the server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobsTest {
  private StatusServer server;
  private String admin, clerk;

  @Before
  public void setUp() throws Exception {
    server = StatusServerLogin.start();
    admin = server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK); // first user: administrator
    clerk = server.addUser("bob", "pw", "Bob", StatusServerLogin.NETWORK);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * A check point with an empty JSON array of wifis, so only its position and the offset of 200
   * describe where it lies.
   */
  private static CheckPointInfo office() {
    CheckPointInfo office = new CheckPointInfo();
    office.positionName = "Head office";
    office.lat = 31.2304;
    office.lng = 121.4737;
    office.offset = 200;
    office.wifis = "[]";
    return office;
  }

  @Test
  public void signsAreListedNewestFirst() throws Exception {
    signIn(server, admin);
    send(CommonBusinessPacket.saveCheckPoint(office()));
    signIn(server, clerk);
    // Seen from the office, this sign is about 15 m away (0.0001° north and 0.0001° east), while
    // the next one, at 31.30 and 121.60, is roughly 14 km away.
    Sign near = new Sign(send(CommonBusinessPacket.sign(31.2305, 121.4738, 31.2305, 121.4738, "", "", "", "manual")).mJsonObject);
    Sign far = new Sign(send(CommonBusinessPacket.sign(31.30, 121.60, 31.30, 121.60, "Client site", "", "", "manual")).mJsonObject);
    SignList today = new SignList(send(CommonBusinessPacket.getSignsList()).mJsonObject);
    // The far sign was sent second, yet it is listed first, which is what makes the list newest
    // first.
    assertEquals(far.id, today.signs.get(0).id);
    assertEquals(near.id, today.signs.get(1).id);
  }

  @Test
  public void aDeletedSignLeavesTheServerAndTheCountShowsIt() throws Exception {
    signIn(server, clerk);
    // Set before the screen is built, so the check-in activity starts as a logged-in session and
    // loads the list from the server.
    AppPrefs.setIs_login();
    send(CommonBusinessPacket.sign(31.30, 121.60, 31.30, 121.60, "Client site", "", "", "manual"));
    MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
    ArrayList<View> shown = new ArrayList<>();
    // The list fills in after a server reply, so the looper is pumped until a row showing the
    // sign's place text exists; the delete button clicked next is inside that row.
    LocalHttpServer.idleUntil(() -> {
      checkIn.findViewById(R.id.listView).findViewsWithText(shown, "Client site", View.FIND_VIEWS_WITH_TEXT);
      return !shown.isEmpty();
    });
    // findViewById returns the first delete button in the list, and here there is only one row.
    checkIn.findViewById(R.id.listView).findViewById(R.id.del_checkin).performClick();
    TextView count = checkIn.findViewById(R.id.title);
    // The title carries the count in brackets, so reaching zero shows that the screen handled the
    // delete reply before the server is checked directly.
    LocalHttpServer.idleUntil(() -> "My check-ins (0)".equals(count.getText().toString()));
    assertEquals(0, new SignList(send(CommonBusinessPacket.getSignsList()).mJsonObject).signs.size());
  }

  @Test
  public void aReminderTurnedOnInTheSetupReachesTheServerWhenTheScreenCloses() throws Exception {
    signIn(server, clerk);
    ActivityController<MobileCheckInSetupActivity> first = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup();
    // Waiting until the loading indicator is gone means the server's settings reached the first
    // screen before it is torn down.
    LocalHttpServer.idleUntil(() -> first.get().findViewById(R.id.im_start_loading).getVisibility() == View.GONE); // the server's settings
    // Only after the first screen is fully destroyed is a second one built, and that second one is
    // the screen that changes the reminder.
    first.pause().stop().destroy();
    ActivityController<MobileCheckInSetupActivity> setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup();
    setup.get().findViewById(R.id.choosedtime_on).performClick();
    // The screen is stopped but not destroyed, so the test expects the setting to be sent by the
    // time the screen stops.
    setup.pause().stop();
    // The condition sends a packet on every try, so the test keeps polling the server until
    // startIsRemind turns true or idleUntil gives up.
    LocalHttpServer.idleUntil(() -> send(CommonBusinessPacket.getWorkRemind()).mJsonObject.getJSONObject("data").optBoolean("startIsRemind"));
  }

  @Test
  public void photoOfASignWithALocationGetsItsWatermark() throws Exception {
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.jpg");
    try (OutputStream out = new FileOutputStream(photo)) {
      // A blank 400 by 300 bitmap is saved as a JPEG, so the editor has a real image file to load
      // and draw a watermark on.
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // The original bytes are kept so the test can later prove the file on disk was rewritten.
    byte[] taken = Files.readAllBytes(photo.toPath());
    ArrayList<ImageUrl> photos = new ArrayList<>();
    photos.add(new ImageUrl(photo.getPath()));
    // The editor gets the photo list, the screen it was opened from, and the place text to draw as
    // the watermark.
    Intent edit = new Intent(RuntimeEnvironment.getApplication(), PhotoFilterActivity.class)
        .putExtra(PhotoFilterActivity.PHOTOFILTER_SOURCE_LIST_KEY, photos)
        .putExtra(PhotoFilterActivity.PHOTOFILTER_FROMWHERE_KEY, PhotoFilterActivity.PHOTOFILTER_FROMWHERE_VALUE)
        .putExtra(PhotoFilterActivity.PHOTOFILTER_WATERMARK_LOCATION_KEY, "Head office");
    PhotoFilterActivity editor = Robolectric.buildActivity(PhotoFilterActivity.class, edit).setup().get();
    // The editor finishes after it writes the result, so waiting for that lets the file be
    // compared.
    LocalHttpServer.idleUntil(editor::isFinishing);
    assertFalse("the watermarked photo is saved over the one taken", Arrays.equals(taken, Files.readAllBytes(photo.toPath())));
  }

  @Test
  public void aSignOutsideTheCheckPointIsSignedAgainAtThePickedPlaceWithARemark() throws Exception {
    signIn(server, admin);
    send(CommonBusinessPacket.saveCheckPoint(office()));
    signIn(server, clerk);
    AppPrefs.setIs_login();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the sign sound
    Application app = RuntimeEnvironment.getApplication();
    // Fine-location permission and an enabled GPS provider let the check-in screen ask for a fix,
    // which the test then feeds in by hand.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
    // The check-in is tapped before the location is simulated, so the fix arrives while the screen
    // is waiting for it.
    checkIn.findViewById(R.id.checkin).performClick();
    Location clientSite = new Location(LocationManager.GPS_PROVIDER);
    clientSite.setLatitude(31.30);
    clientSite.setLongitude(121.60);
    clientSite.setTime(System.currentTimeMillis());
    // This fix is the far point, about 14 km from the check point, and the test expects the screen
    // to open a place picker for a result rather than sign at once.
    shadowOf(gps).simulateLocation(clientSite);
    LocalHttpServer.idleUntil(() -> shadowOf(checkIn).peekNextStartedActivityForResult() != null);
    IntentForResult pick = shadowOf(checkIn).getNextStartedActivityForResult();
    SelectLocationActivity places = Robolectric.buildActivity(SelectLocationActivity.class, pick.intent).setup().get();
    ListView addresses = places.findViewById(R.id.list_address);
    LocalHttpServer.idleUntil(() -> addresses.getAdapter() != null);
    // The first listed address is picked, and its result is handed back to the check-in screen by
    // hand, because Robolectric does not pass results between activities built on their own.
    addresses.performItemClick(null, 0, 0);
    shadowOf(checkIn).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
    // Once a place is chosen, the screen asks for a remark next, again as an activity started for
    // a result.
    IntentForResult remark = shadowOf(checkIn).getNextStartedActivityForResult();
    MobileSignAddRemarkDialog dialog = Robolectric.buildActivity(MobileSignAddRemarkDialog.class, remark.intent).setup().get();
    ((EditText) dialog.findViewById(R.id.add_remark_et_remark)).setText("visiting a client");
    dialog.findViewById(R.id.add_remark_btn_commit).performClick();
    shadowOf(checkIn).receiveResult(remark.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
    ArrayList<View> shown = new ArrayList<>();
    LocalHttpServer.idleUntil(() -> {
      // The picked place is shown as latitude and longitude at five decimals, so that text
      // appearing in the list means the new sign was saved and reloaded.
      checkIn.findViewById(R.id.listView).findViewsWithText(shown, "31.30000, 121.60000", View.FIND_VIEWS_WITH_TEXT);
      return !shown.isEmpty();
    });
    // Index 0 is the newest sign, which is the one just made.
    Sign signed = new SignList(send(CommonBusinessPacket.getSignsList()).mJsonObject).signs.get(0);
    assertEquals("visiting a client", signed.remark);
    assertEquals("31.30000, 121.60000", signed.featureName);
  }
}
