package com.dornemex.emp.business;

import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.dornemex.eas.eclite.message.openserver.CheckCodeRequest;
import com.dornemex.eas.eclite.message.openserver.CheckCodeResponse;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.message.openserver.OpenReacquireCodeRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneCheckRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneCheckResponse;
import com.dornemex.eas.eclite.message.openserver.SetPasswordRequest;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.login.ECSelectCompanyActivity;
import com.dornemex.eas.eclite.ui.login.ECVerificationCodeActivity;
import com.dornemex.emp.net.message.mcloud.BindLicenceRequest;
import com.dornemex.emp.net.message.mcloud.BindLicenceResponse;
import com.dornemex.emp.net.message.mcloud.LoginRequest;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.client.MessagingStandIn;
import com.melvenix.client.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login jobs against the messaging stand-in: the licence step refuses, registration by code, the company list. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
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
    // remoteAuth also gets the name and password as arguments; these shell values are set to the
    // same account.
    ShellContextParamsModule.getInstance().setCurUserName(MessagingStandIn.ALICE);
    ShellContextParamsModule.getInstance().setCurPassword(MessagingStandIn.PASSWORD);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // One-element arrays let the anonymous delegate record what happened for the assertions after
    // the wait.
    final boolean[] bindAsked = new boolean[1];
    final Response[] last = new Response[1];
    MCloudBusiness.remoteAuth(activity, new MCloudBusiness.AuthDelegate() {
      @Override
      public boolean beforeBindLicence(BindLicenceRequest req) {
        // The assignment yields true, which lets the chain go on to send the bind request whose
        // answer is checked below.
        return bindAsked[0] = true; // Auth answered "licence needed" (policy 1) and the password was validated
      }

      @Override
      public boolean onFinish(Response resp) {
        last[0] = resp;
        return true;
      }
    }, "", MessagingStandIn.ALICE, MessagingStandIn.PASSWORD);
    // Waits for onFinish, which receives the last response of the chain.
    LocalHttpServer.idleUntil(() -> last[0] != null);
    assertTrue(bindAsked[0]);
    assertTrue(last[0] instanceof BindLicenceResponse);
    assertFalse(last[0].isOk());
    // The bind answer fails with error code 1.
    assertEquals(1, last[0].getErrorCode());
  }

  @Test
  public void aNewPhoneRegistersWithTheSmsCodeAndLogsIn() throws Exception {
    String phone = "13900000009";
    assertFalse(remote(new PhoneCheckRequest(phone), new PhoneCheckResponse()).registered);
    OpenReacquireCodeRequest sendCode = new OpenReacquireCodeRequest();
    sendCode.setPhone(phone);
    assertTrue(remote(sendCode, new OpenResponse()).isOk());
    String code = standIn.server.lastCode(phone);
    assertTrue(remote(new CheckCodeRequest(phone, code, "register"), new CheckCodeResponse()).isOk());
    assertTrue(remote(new SetPasswordRequest(phone, code, "pass99"), new OpenResponse()).isOk());

    LoginRequest login = new LoginRequest();
    login.setUserName(phone);
    // The password goes through encodeLoginInfo with the phone before sending, not as typed.
    login.setPassword(ShellUtils.encodeLoginInfo(phone, "pass99"));
    LoginResponse resp = remote(login, new LoginResponse());
    assertTrue(resp.getError(), resp.isOk());
    assertFalse(resp.getToken().isEmpty());
    // Registered must flip from false before registration to true after it.
    assertTrue(remote(new PhoneCheckRequest(phone), new PhoneCheckResponse()).registered);
  }

  @Test
  public void aCodeLoginOfAPhoneInTwoCompaniesOffersThoseCompaniesAndLogsInToThePickedOne() throws Exception {
    standIn.server.addCompany("10002", "Second Co.");
    standIn.server.addPerson("10002", MessagingStandIn.BOB, "Bob", "Dev", "Clerk");
    OpenReacquireCodeRequest sendCode = new OpenReacquireCodeRequest();
    sendCode.setPhone(MessagingStandIn.BOB);
    assertTrue(remote(sendCode, new OpenResponse()).isOk());
    // ECVerificationCodeActivity reads the password from the shell context, where the login screen
    // would have put it.
    ShellContextParamsModule.getInstance().setCurPassword(MessagingStandIn.PASSWORD); // typed on the login screen
    ECVerificationCodeActivity codeScreen = Robolectric.buildActivity(ECVerificationCodeActivity.class,
        new Intent().putExtra("mPhone", MessagingStandIn.BOB).putExtra("flag", "1")).setup().get();
    codeScreen.<EditText>findViewById(R.id.reg_phone_number).setText(standIn.server.lastCode(MessagingStandIn.BOB));
    codeScreen.findViewById(R.id.btn_next).performClick();
    // Waits until the code screen, after checking the code, starts the company picker.
    LocalHttpServer.idleUntil(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);

    ECSelectCompanyActivity picker = Robolectric.buildActivity(ECSelectCompanyActivity.class,
        shadowOf(codeScreen).getNextStartedActivity()).setup().visible().get();
    ListView list = picker.findViewById(R.id.files_list);
    // Bob is now in both companies, so the picker shows two rows.
    assertEquals(2, list.getAdapter().getCount());
    assertTrue(MessagingStandIn.shownText(list, "Second Co.") != null);
    // The test does not rely on the list order; it finds the row of Example Co.
    int first = "Example Co.".equals(((Enterprise) list.getAdapter().getItem(0)).name) ? 0 : 1; // Alice's company too
    // A null view is enough, because the picker's click listener reads only the position.
    list.performItemClick(null, first, first);
    Intent login = shadowOf(picker).getNextStartedActivity();
    assertEquals(SwitchCompanyActivity.class.getName(), login.getComponent().getClassName());
    assertEquals(MessagingStandIn.EID, login.getStringExtra("eid"));
    // In login mode the picker stores the "mPhone" extra as the current user name before starting
    // the switch.
    assertEquals(MessagingStandIn.BOB, ShellContextParamsModule.getInstance().getCurUserName());
  }

  @Test
  public void theCompanyListNamesMyPersonInEachCompany() throws Exception {
    EnterpriseListRequest req = new EnterpriseListRequest();
    req.setOpenToken(HttpRemoter.openToken);
    // The request carries the current open token, and the first company returned must be Alice's,
    // with her person id as userId.
    EnterpriseListResponse resp = remote(req, new EnterpriseListResponse());
    assertEquals(MessagingStandIn.EID, resp.getEnterprises().get(0).id);
    assertEquals("Example Co.", resp.getEnterprises().get(0).name);
    assertEquals(standIn.aliceId, resp.getEnterprises().get(0).userId);
  }
}
