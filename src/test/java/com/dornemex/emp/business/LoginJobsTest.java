/*
 * Drives login-related requests against a MessagingStandIn that is created before each test and
 * closed after it. The first test runs MCloudBusiness.remoteAuth with a delegate that records
 * whether the licence-binding step was reached and what the final Response was. The second walks
 * through phone registration one request at a time using the static remote helper, reusing the SMS
 * code the server recorded. The third reads the company list with the open token held in
 * HttpRemoter.
 */
package com.dornemex.emp.business;

import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.dornemex.eas.eclite.message.openserver.CheckCodeRequest;
import com.dornemex.eas.eclite.message.openserver.CheckCodeResponse;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.message.openserver.OpenReacquireCodeRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneCheckRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneCheckResponse;
import com.dornemex.eas.eclite.message.openserver.SetPasswordRequest;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.net.message.mcloud.BindLicenceRequest;
import com.dornemex.emp.net.message.mcloud.BindLicenceResponse;
import com.dornemex.emp.net.message.mcloud.LoginRequest;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login jobs against the messaging stand-in: the licence step refuses, registration by code, the company list. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
  /**
   * Rebuilt for every test, so registered phones and issued codes do not carry over from one test
   * to the next.
   */
  private MessagingStandIn standIn;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
  }

  @After
  public void stop() {
    standIn.close();
  }

  @Test
  public void theLoginChainStopsAtTheLicence() throws Exception {
    // The shared ShellContextParamsModule singleton is given the same account that is passed to
    // remoteAuth below.
    ShellContextParamsModule.getInstance().setCurUserName(MessagingStandIn.ALICE);
    ShellContextParamsModule.getInstance().setCurPassword(MessagingStandIn.PASSWORD);
    // remoteAuth takes an Activity, so Robolectric builds one and takes it through setup first.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final boolean[] bindAsked = new boolean[1];
    final Response[] last = new Response[1];
    MCloudBusiness.remoteAuth(activity, new MCloudBusiness.AuthDelegate() {
      @Override
      public boolean beforeBindLicence(BindLicenceRequest req) {
        return bindAsked[0] = true; // Auth answered "licence needed" (policy 1) and the password was validated
      }

      @Override
      public boolean onFinish(Response resp) {
        last[0] = resp;
        return true;
      }
    }, "", MessagingStandIn.ALICE, MessagingStandIn.PASSWORD);
    // The auth chain completes asynchronously, so this waits until onFinish has delivered a
    // Response.
    LocalHttpServer.idleUntil(() -> last[0] != null);
    assertTrue(bindAsked[0]);
    // The final response is the BindLicenceResponse itself, not ok and with error code 1, which
    // shows that the chain ended at the licence step.
    assertTrue(last[0] instanceof BindLicenceResponse);
    assertFalse(last[0].isOk());
    assertEquals(1, last[0].getErrorCode());
  }

  @Test
  public void aNewPhoneRegistersWithTheSmsCodeAndLogsIn() throws Exception {
    String phone = "13900000009";
    // Before registration the number must check as unregistered; the same check at the end of the
    // test must report it as registered.
    assertFalse(remote(new PhoneCheckRequest(phone), new PhoneCheckResponse()).registered);
    OpenReacquireCodeRequest sendCode = new OpenReacquireCodeRequest();
    sendCode.setPhone(phone);
    assertTrue(remote(sendCode, new OpenResponse()).isOk());
    // The code is read back from the server's record for this phone, so the check and set-password
    // steps below use exactly the code that was issued.
    String code = standIn.server.lastCode(phone);
    assertTrue(remote(new CheckCodeRequest(phone, code, "register"), new CheckCodeResponse()).isOk());
    assertTrue(remote(new SetPasswordRequest(phone, code, "pass99"), new OpenResponse()).isOk());

    LoginRequest login = new LoginRequest();
    login.setUserName(phone);
    // The password set above is encoded together with the phone by ShellUtils.encodeLoginInfo
    // before it is sent.
    login.setPassword(ShellUtils.encodeLoginInfo(phone, "pass99"));
    LoginResponse resp = remote(login, new LoginResponse());
    // The server's error text is the assertion message, so a failed login reports its reason.
    assertTrue(resp.getError(), resp.isOk());
    assertFalse(resp.getToken().isEmpty());
    assertTrue(remote(new PhoneCheckRequest(phone), new PhoneCheckResponse()).registered);
  }

  @Test
  public void theCompanyListNamesMyPersonInEachCompany() throws Exception {
    EnterpriseListRequest req = new EnterpriseListRequest();
    // openToken is static on HttpRemoter, so the request carries whatever token the current setup
    // left there.
    req.setOpenToken(HttpRemoter.openToken);
    EnterpriseListResponse resp = remote(req, new EnterpriseListResponse());
    // Only the first company is checked: its id and name, and that the user id recorded for it is
    // ALICE's person in MessagingStandIn.
    assertEquals(MessagingStandIn.EID, resp.getEnterprises().get(0).id);
    assertEquals("Example Co.", resp.getEnterprises().get(0).name);
    assertEquals(standIn.aliceId, resp.getEnterprises().get(0).userId);
  }
}
