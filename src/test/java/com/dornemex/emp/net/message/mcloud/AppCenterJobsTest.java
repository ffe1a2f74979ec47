package com.dornemex.emp.net.message.mcloud;

import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.message.AppAddToUserRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListRequest;
import com.dornemex.eas.eclite.message.AppQueryUserListResponse;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.melvenix.client.MessagingStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App-center jobs against the messaging stand-in: listing apps, adding one to my apps, opening a light app. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterJobsTest {
  private MessagingStandIn standIn;
  private String expenses;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
    expenses = standIn.server.addApp(MessagingStandIn.EID, "Expenses", "http://apps.test/expenses", "Finance", false, true);
  }

  @After
  public void stop() {
    standIn.close();
  }

  private AppAcquireResponse acquire() throws Exception {
    AppAcquireRequest req = new AppAcquireRequest();
    req.setMID(MessagingStandIn.EID);
    req.setUserName(MessagingStandIn.ALICE);
    req.setAppType(0);
    return remote(req, new AppAcquireResponse());
  }

  @Test
  public void anAddedAppMovesFromTheAppCenterToMyApps() throws Exception {
    assertEquals("Expenses", acquire().getApps().get(0).getAppName());
    AppAddToUserRequest add = new AppAddToUserRequest();
    add.setAppIds(expenses);
    assertTrue(remote(add, new OpenResponse()).isOk());

    AppQueryUserListResponse mine = remote(new AppQueryUserListRequest(), new AppQueryUserListResponse());
    assertEquals("Expenses", mine.getPortalModels().get(0).getAppName());
    assertEquals(0, acquire().getApps().size());
  }

  @Test
  public void aLightAppOpensAtItsAddressWithATicket() throws Exception {
    LightAppURLRequest req = new LightAppURLRequest();
    req.setMid(MessagingStandIn.EID);
    req.setAppid(expenses);
    LightAppURLResponse resp = remote(req, new LightAppURLResponse());
    assertTrue(resp.getError(), resp.isOk());
    assertTrue(resp.getLightAppURL(), resp.getLightAppURL().startsWith("http://apps.test/expenses?ticket="));
    assertEquals("Expenses", resp.getName());
  }
}
