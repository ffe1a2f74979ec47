// Stand-in for the messaging server (HttpRemoter): login, registration and codes, the auth chain (licence always refused), companies, settings, push registration, web login by QR code; state in memory (State).
package standin.messaging;

import static standin.messaging.State.obj;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import standin.messaging.MessagingServer.Call;
import standin.messaging.MessagingServer.Fail;
import standin.messaging.State.Code;
import standin.messaging.State.Company;
import standin.messaging.State.Person;
import standin.messaging.State.User;

/**
 * register() binds each server path to a handler through s.root or s.emp. A handler reads request
 * parameters with c.p and reports an error by throwing Fail with a code and message; otherwise it
 * returns an obj map, a list or null. All handlers share the in-memory State: users keyed by
 * openId and looked up by phone, pending codes keyed by phone, SMS tokens, tickets and sessions.
 * Passwords and verification codes arrive encrypted and are compared only after decode. decode
 * yields null on any failure, so an undecodable value just fails the comparison. A code must be
 * sent before checkcode, setpassword or bindphone can pass, and setpassword and bindphone remove
 * it once they succeed. createUser also links any Person with the same phone and no openId to the
 * new user. The QR web login needs a type 1 scan and then a type 2 confirmation from the same
 * openId.
 */
class Accounts {
  /** The numbers an upstream SMS is sent to (mobile, unicom, telecom). */
  static final String[] ACCESS_NUMBERS = {"10657000001", "10655000001", "10659000001"};
  private static final SecureRandom RANDOM = new SecureRandom();
  private final MessagingServer s;
  private final State st;

  Accounts(MessagingServer s) {
    this.s = s;
    this.st = s.state;
  }

  void register() {
    // login and the auth chain
    s.root("openaccess/user/login", this::login);
    s.root("auth", this::auth);
    s.emp("validate.action", this::validate);
    s.root("bindLicence", c -> refuseLicence());
    s.root("deviceLicenceApply", c -> refuseLicence());
    s.emp("authToken.action", this::authToken);
    s.root("tos", c -> obj("content", anyCompany(c).terms));
    s.root("tos/sign", this::signTos);
    s.root("openaccess/user/logout", this::logout);
    s.root("openaccess/user/getTokenByAppkey", this::tokenByAppkey);
    s.root("qrlogin.do", this::qrLogin);
    // registration and verification codes
    s.root("openaccess/user/phonecheck", c -> obj("registered", registered(c.p("phone"))));
    s.root("openaccess/user/reacquireCode", c -> sendCode(c.p("phone")));
    s.root("openaccess/user/checkcode", this::checkCode);
    s.root("openaccess/user/setpassword", this::setPassword);
    s.root("openaccess/user/smscode", this::smsCode);
    s.root("openaccess/user/smscheckcode", c -> smsToken(c));
    s.root("openaccess/user/phoneactive", this::phoneActive);
    s.root("openaccess/user/bindphonecode", c -> sendCode(c.p("phone")));
    s.root("openaccess/user/bindphone", this::bindPhone);
    s.root("openaccess/user/unbindphone", this::unbindPhone);
    // companies and settings
    s.root("openaccess/user/companies", this::companies);
    s.root("3gol/param/list", c -> obj("params", company(c.p("cust3gNo")).params));
    s.root("3gol/customer/logo", this::logo);
    s.root("openaccess/user/getAdminValue", this::adminValue);
    s.root("company/adminOpenIds", this::adminOpenIds);
    s.root("openaccess/user/switchlanguage", this::switchLanguage);
    s.root("openaccess/user/setdepartment", this::setDepartment);
    // push registration
    s.emp("getPushType.action", c -> obj("push_type", st.pushType));
    s.emp("registerDevice.action", this::registerDevice);
    s.emp("removeDevice.action", c -> {
      s.user(c).deviceTokens.remove(c.p("deviceToken"));
      return null;
    });
  }

  // ---------- users ----------

  static User createUser(State st, String phone, String password, String name) {
    User u = new User();
    u.openId = UUID.randomUUID().toString();
    u.phone = phone;
    u.password = password;
    u.name = name;
    u.wbUserId = st.nextId("wb");
    u.wbNetworkId = "";
    u.oauthToken = UUID.randomUUID().toString().replace("-", "");
    u.oauthSecret = UUID.randomUUID().toString().replace("-", "");
    st.users.put(u.openId, u);
    for (Person p : st.persons.values()) {
      if (phone.equals(p.phone) && p.openId == null) {
        p.openId = u.openId;
        p.wbUserId = u.wbUserId;
        p.updateTime = System.currentTimeMillis();
      }
    }
    return u;
  }

  /** ShellUtils.encodeLoginInfo reversed: DES/ECB/PKCS5, key = first 8 bytes of MD5(user name), Base64. */
  static String decode(String userName, String secret) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(userName.getBytes(StandardCharsets.UTF_8));
      byte[] key = java.util.Arrays.copyOf(digest, 8);
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
      return new String(cipher.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }

  private User checkPassword(String userName, String encPassword) {
    User u = st.userByPhone(userName);
    if (u == null) throw new Fail(1, "The account does not exist");
    if (u.password == null || !u.password.equals(decode(userName, encPassword))) {
      throw new Fail(1, "Wrong account or password");
    }
    return u;
  }

  private boolean registered(String phone) {
    User u = st.userByPhone(phone);
    return u != null && u.password != null;
  }

  private Company company(String eid) {
    Company c = st.companies.get(eid);
    if (c == null) throw new Fail(1, "Unknown company");
    return c;
  }

  private Company anyCompany(Call c) {
    State.Session session = st.sessions.get(c.token());
    if (session != null && st.companies.containsKey(session.eid)) return st.companies.get(session.eid);
    if (st.companies.isEmpty()) throw new Fail(1, "No company");
    return st.companies.values().iterator().next();
  }

  // ---------- login and the auth chain ----------

  private Object login(Call c) {
    User u = checkPassword(c.p("userName"), c.p("password"));
    String token = s.openSession(u, c.p("eid"), c.p("deviceId"));
    State.Session session = st.sessions.get(token);
    Person p = st.personOf(u.openId, session.eid);
    Company co = st.companies.get(session.eid);
    return obj("token", token, "eid", session.eid, "oId", u.openId, "openId", u.openId,
        "orgId", p == null ? "" : p.dept.id, "bizId", session.eid, "name", p == null ? u.name : p.name,
        "photoUrl", p == null ? "" : p.photoUrl, "gender", p == null ? "0" : String.valueOf(p.gender),
        "wbUserId", u.wbUserId, "wbNetworkId", u.wbNetworkId, "oauth_token", u.oauthToken,
        "oauth_token_secret", u.oauthSecret, "enabledLanguage", true, "partnerType", p == null ? 0 : p.partnerType,
        "bindedPhone", u.boundPhone == null ? "" : u.boundPhone, "bindedEmail", u.email,
        "companyName", co == null ? "" : co.name);
  }

  /** The licence decision: this server has no licence to give, so every device is told a licence is needed. */
  private Object auth(Call c) {
    String opToken = UUID.randomUUID().toString();
    st.tickets.put(opToken, c.p("userName"));
    throw new Fail(5, "A licence is needed for this device", obj("url", c.base, "loginUser", c.p("userName"),
        "authTime", State.time(System.currentTimeMillis()), "opToken", opToken, "licencePolicy", 1));
  }

  private Object refuseLicence() {
    throw new Fail(1, "No licence is available for this device");
  }

  private Object validate(Call c) {
    checkPassword(c.p("userName"), c.p("password"));
    return null;
  }

  private Object authToken(Call c) {
    Person me = s.me(c);
    User u = s.user(c);
    List<Object> contact = new ArrayList<>();
    if (!me.phone.isEmpty()) contact.add(obj("type", 1, "text", "Mobile", "value", me.phone));
    if (!me.emails.isEmpty()) contact.add(obj("type", 3, "text", "E-mail", "value", me.emails));
    List<Object> pubs = new ArrayList<>();
    for (State.PubAccount a : st.pubAccounts.values()) {
      if (a.eid.equals(me.eid) && a.subscribers.contains(me.id)) pubs.add(obj("id", a.id, "name", a.name, "photoUrl", a.photoUrl));
    }
    Map<String, Object> user = obj("id", me.id, "name", me.name, "petName", u.name, "photoUrl", me.photoUrl,
        "department", me.dept.name, "defaultPhone", me.phone, "jobTitle", me.jobTitle, "defaultEmail", me.emails,
        "isAdmin", me.admin ? 1 : 0, "contact", contact);
    return obj("homePage", "", "extraData", obj("orgTree", true, "cloudpassport", u.openId, "user", user,
        "pubAccount", obj("list", pubs)));
  }

  private Object signTos(Call c) {
    User u = st.userByPhone(c.p("userName"));
    if (u == null) throw new Fail(1, "The account does not exist");
    u.tosSigned = true;
    return null;
  }

  /** The web login page's QR code (?qrid=): the phone's scan (type 1), then its confirmation (type 2), logs the web in. */
  private Object qrLogin(Call c) {
    String openId = s.session(c).openId;
    if ("1".equals(c.p("type"))) st.qrScans.put(c.p("qrid"), openId);
    else if ("2".equals(c.p("type")) && openId.equals(st.qrScans.get(c.p("qrid")))) st.webLogins.put(c.p("qrid"), openId);
    return null;
  }

  private Object logout(Call c) {
    State.Session session = s.session(c);
    st.sessions.remove(session.token);
    return null;
  }

  private Object tokenByAppkey(Call c) {
    User u = s.user(c);
    String token = UUID.randomUUID().toString().replace("-", "");
    st.tickets.put(token, u.openId);
    return obj("token", token, "secret", UUID.randomUUID().toString().replace("-", ""));
  }

  // ---------- registration and codes ----------

  private Object sendCode(String phone) {
    if (phone.isEmpty()) throw new Fail(1, "Please enter a phone number");
    Code code = new Code();
    code.phone = phone;
    code.code = String.format("%06d", RANDOM.nextInt(1000000));
    st.codes.put(phone, code);
    return null;
  }

  private void checkCodeOf(String phone, String encCode) {
    Code code = st.codes.get(phone);
    if (code == null || !code.code.equals(decode(phone, encCode))) throw new Fail(1, "Wrong verification code");
  }

  private Object checkCode(Call c) {
    checkCodeOf(c.p("phone"), c.p("checkCode"));
    return obj("enterprises", enterprisesOfPhone(c.p("phone")));
  }

  private List<Object> enterprisesOfPhone(String phone) {
    List<Object> out = new ArrayList<>();
    for (Person p : st.persons.values()) {
      if (!p.deleted && phone.equals(p.phone)) {
        out.add(obj("eid", p.eid, "name", st.companies.get(p.eid).name, "userId", p.id, "unreadCount", unreadTotal(p),
            "status", 1));
      }
    }
    return out;
  }

  private int unreadTotal(Person p) {
    int n = 0;
    for (State.Group g : st.groups.values()) if (g.members.contains(p.id)) n += st.unread(g, p);
    return n;
  }

  private Object setPassword(Call c) {
    String phone = c.p("phone");
    checkCodeOf(phone, c.p("checkCode"));
    String password = decode(phone, c.p("password"));
    if (password == null || password.isEmpty()) throw new Fail(1, "Please enter a password");
    User u = st.userByPhone(phone);
    if (u == null) u = createUser(st, phone, password, phone);
    u.password = password;
    st.codes.remove(phone);
    return null;
  }

  private Object smsCode(Call c) {
    Code code = new Code();
    code.phone = c.p("phone");
    code.code = String.format("%06d", RANDOM.nextInt(1000000));
    code.token = UUID.randomUUID().toString();
    st.smsTokens.put(code.token, code);
    return obj("token", code.token, "code", code.code, "cmAccessNumber", ACCESS_NUMBERS[0],
        "cuAccessNumber", ACCESS_NUMBERS[1], "ctAccessNumber", ACCESS_NUMBERS[2]);
  }

  private Code smsToken(Call c) {
    Code code = st.smsTokens.get(c.p("token"));
    if (code == null || !code.phone.equals(c.p("phone"))) throw new Fail(1, "Unknown verification");
    if (!code.arrived) throw new Fail(1, "The SMS has not arrived yet");
    return null;
  }

  private Object phoneActive(Call c) {
    smsToken(c);
    s.user(c).boundPhone = c.p("phone");
    st.smsTokens.remove(c.p("token"));
    return null;
  }

  private Object bindPhone(Call c) {
    User u = s.user(c);
    String phone = c.p("phone");
    checkCodeOf(phone, c.p("checkCode"));
    User other = st.userByPhone(phone);
    if (other != null && other != u) throw new Fail(1, "The phone number is bound to another account");
    u.boundPhone = phone;
    st.codes.remove(phone);
    return null;
  }

  private Object unbindPhone(Call c) {
    s.user(c).boundPhone = null;
    return null;
  }

  // ---------- companies and settings ----------

  private Object companies(Call c) {
    User u = s.user(c);
    List<Object> out = new ArrayList<>();
    for (Person p : st.persons.values()) {
      if (!p.deleted && u.openId.equals(p.openId)) {
        out.add(obj("eid", p.eid, "name", st.companies.get(p.eid).name, "userId", p.id, "unreadCount", unreadTotal(p),
            "status", 1));
      }
    }
    return out;
  }

  private Object logo(Call c) {
    Company co = company(c.p("cust3gNo"));
    boolean unchanged = co.logoTime.equals(c.p("lastUpdateTime"));
    return obj("logo", unchanged ? "" : co.logoBase64, "updateTime", co.logoTime);
  }

  private Object adminValue(Call c) {
    Person p = st.personOf(c.p("openid"), c.p("eid"));
    return obj("isAdmin", p != null && p.admin);
  }

  private Object adminOpenIds(Call c) {
    StringBuilder ids = new StringBuilder();
    for (Person p : st.personsOf(c.p("eid"))) {
      if (p.admin && p.openId != null) ids.append(ids.length() == 0 ? "" : ",").append(p.openId);
    }
    return obj("adminOpenIds", ids.toString());
  }

  private Object switchLanguage(Call c) {
    String lang = c.p("langKey");
    if (!lang.equals("zh") && !lang.equals("en")) throw new Fail(1, "Unsupported language");
    s.user(c).lang = lang;
    return null;
  }

  private Object setDepartment(Call c) {
    Person p = st.personOf(c.p("openId"), c.p("eid"));
    if (p == null) throw new Fail(1, "Unknown person");
    p.dept = st.deptAt(company(p.eid), c.p("longName"));
    p.updateTime = System.currentTimeMillis();
    company(p.eid).addressBookTime = p.updateTime;
    return null;
  }

  private Object registerDevice(Call c) {
    if (c.p("deviceToken").isEmpty()) throw new Fail(1, "No device token");
    s.user(c).deviceTokens.add(c.p("deviceToken"));
    return null;
  }
}
