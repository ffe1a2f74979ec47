package com.melvenix.android.packet.common;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.SignList;
import com.melvenix.client.StatusServerLogin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.status.StatusServer;

/** Mobile check-in against the status server: the administrator's check point decides where a sign counts. */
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
  public void signsAtTheCheckPointCountAndAreListed() throws Exception {
    signIn(server, admin);
    send(CommonBusinessPacket.saveCheckPoint(office()));
    signIn(server, clerk);
    Sign near = new Sign(send(CommonBusinessPacket.sign(31.2305, 121.4738, 31.2305, 121.4738, "", "", "", "manual")).mJsonObject);
    assertEquals(Sign.STATUS_OK, near.status);
    assertEquals("Head office", near.featureName);
    Sign far = new Sign(send(CommonBusinessPacket.sign(31.30, 121.60, 31.30, 121.60, "Client site", "", "", "manual")).mJsonObject);
    assertEquals(Sign.STATUS_OUTSIDE, far.status);
    SignList today = new SignList(send(CommonBusinessPacket.getSignsList()).mJsonObject);
    assertEquals(far.id, today.signs.get(0).id);
    assertEquals(near.id, today.signs.get(1).id);
  }

  @Test
  public void onlyAnAdministratorSetsCheckPoints() throws Exception {
    signIn(server, clerk);
    assertFalse(send(CommonBusinessPacket.saveCheckPoint(office())).mJsonObject.getBoolean("success"));
    Sign sign = new Sign(send(CommonBusinessPacket.sign(31.2305, 121.4738, 31.2305, 121.4738, "", "", "", "manual")).mJsonObject);
    assertEquals(Sign.STATUS_NO_CHECKPOINT, sign.status);
  }
}
