// Stand-in for the messaging server (HttpRemoter) (open + mcloud endpoints and the EMP paths of HttpRemoter); keeps its whole state (see State) in memory.
package standin.messaging;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The messaging server on 127.0.0.1. Every request is a POST (GET for image URLs) answered with HTTP 200 and the
 * envelope {success, error, errorCode, data}. The handlers live in Accounts, Chat, Contacts and Apps, by feature.
 */
public class MessagingServer {
  /** Base of the EMP paths (request type 1). Types 2, 3 and 5 are answered at the root. */
  static final String EMP = "/xuntong/empeclite/EAyNNmlALgk=/";

  interface Handler {
    Object handle(Call c) throws Exception;
  }

  /** A refused request: errorCode 1 = error shown to the user, 2 = session timed out (log in again). */
  static class Fail extends RuntimeException {
    final int code;
    final Object data;

    Fail(int code, String message) {
      this(code, message, null);
    }

    Fail(int code, String message, Object data) {
      super(message);
      this.code = code;
      this.data = data;
    }
  }

  /** An answer that is not the envelope (file bytes, the address-book file). */
  static class Raw {
    final byte[] bytes;
    final String type;

    Raw(byte[] bytes, String type) {
      this.bytes = bytes;
      this.type = type;
    }
  }

  /** One request: its parameters (form, JSON body or multipart, flattened to strings) and uploaded files. */
  static class Call {
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    Headers headers;
    String base; // http://host:port, for urls the server hands out

    String p(String name) {
      String v = params.get(name);
      return v == null ? "" : v;
    }

    String token() {
      for (String h : new String[] {"openToken", "token"}) {
        String v = headers.getFirst(h);
        if (v != null && !v.isEmpty()) return v;
      }
      for (String k : new String[] {"openToken", "opentoken", "token"}) {
        if (!p(k).isEmpty()) return p(k);
      }
      return "";
    }
  }

  final State state = new State();
  private final Map<String, Handler> routes = new HashMap<>();
  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final Chat chat;

  public MessagingServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::serve);
    http.setExecutor(pool);
    new Accounts(this).register();
    new Contacts(this).register();
    chat = new Chat(this);
    chat.register();
    new Apps(this).register();
  }

  public MessagingServer start() {
    http.start();
    return this;
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public String url() {
    return "http://127.0.0.1:" + port();
  }

  void emp(String path, Handler h) {
    routes.put(EMP + path, h);
  }

  void root(String path, Handler h) {
    routes.put("/" + path, h);
  }

  // ---------- the session behind a request ----------

  State.Session session(Call c) {
    State.Session s = state.sessions.get(c.token());
    if (s == null) throw new Fail(2, "Your session has ended, please log in again");
    return s;
  }

  State.User user(Call c) {
    return state.users.get(session(c).openId);
  }

  /** The caller's person in the company of his session. */
  State.Person me(Call c) {
    State.Session s = session(c);
    State.Person p = state.personOf(s.openId, s.eid);
    if (p == null) throw new Fail(1, "You are not a member of this company");
    return p;
  }

  State.Company company(State.Person p) {
    return state.companies.get(p.eid);
  }

  /** Opens a session for the user in the company (his first company when eid is blank). */
  String openSession(State.User u, String eid, String deviceId) {
    if (eid == null || eid.isEmpty()) {
      for (State.Person p : state.persons.values()) {
        if (!p.deleted && u.openId.equals(p.openId)) {
          eid = p.eid;
          break;
        }
      }
    }
    State.Session s = new State.Session();
    s.token = UUID.randomUUID().toString().replace("-", "");
    s.openId = u.openId;
    s.eid = eid == null ? "" : eid;
    s.deviceId = deviceId;
    state.sessions.put(s.token, s);
    return s.token;
  }

  // ---------- HTTP ----------

  private void serve(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
    Handler h = routes.get(path);
    if (h == null && path.startsWith("/xuntong/empeclite/EAyNNmlALgk=") && !path.startsWith(EMP)) {
      h = routes.get(EMP + path.substring(EMP.length() - 1));
    }
    byte[] out;
    String type = "application/json;charset=UTF-8";
    if (h == null) {
      out = envelope(false, 1, "No such service: " + path, null);
    } else {
      try {
        Call c = read(ex);
        Object result;
        synchronized (state) {
          result = h.handle(c);
        }
        if (result instanceof Raw) {
          out = ((Raw) result).bytes;
          type = ((Raw) result).type;
        } else {
          out = envelope(true, 0, "", result);
        }
      } catch (Fail f) {
        out = envelope(false, f.code, f.getMessage(), f.data);
      } catch (Exception e) {
        out = envelope(false, 1, String.valueOf(e), null);
      }
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  static byte[] envelope(boolean success, int code, String error, Object data) {
    String json = "{\"success\":" + success + ",\"error\":" + Json.write(error) + ",\"errorCode\":" + code
        + ",\"data\":" + (data == null ? "null" : Json.write(data)) + "}";
    return json.getBytes(StandardCharsets.UTF_8);
  }

  private Call read(HttpExchange ex) throws IOException {
    Call c = new Call();
    c.headers = ex.getRequestHeaders();
    c.base = "http://" + ex.getLocalAddress().getHostString() + ":" + port();
    String query = ex.getRequestURI().getRawQuery();
    if (query != null) form(query, c);
    byte[] body = readAll(ex.getRequestBody());
    String ctype = String.valueOf(c.headers.getFirst("Content-Type"));
    if (ctype.toLowerCase().contains("multipart/form-data")) {
      multipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), c);
    } else if (ctype.toLowerCase().contains("json") || (body.length > 0 && body[0] == '{')) {
      Object parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
      if (parsed instanceof JsonObject) {
        for (Map.Entry<String, JsonElement> e : ((JsonObject) parsed).entrySet()) {
          JsonElement v = e.getValue();
          if (!v.isJsonNull()) c.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
      }
    } else {
      form(new String(body, StandardCharsets.UTF_8), c);
    }
    return c;
  }

  private static void form(String text, Call c) {
    for (String pair : text.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      c.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  /** multipart/form-data: text parts become parameters, parts with a file name become files. */
  private static void multipart(byte[] body, String boundary, Call c) {
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int next = indexOf(body, delim, headEnd);
      if (headEnd < 0 || next < 0) break;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // the part ends with CRLF
      String name = attr(head, "name");
      if (name != null) {
        if (attr(head, "filename") != null) {
          c.files.put(name, content);
          c.params.put(name + ".filename", attr(head, "filename"));
        } else {
          c.params.put(name, new String(content, StandardCharsets.UTF_8));
        }
      }
      pos = next;
    }
  }

  private static String attr(String head, String key) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
    return m.find() ? m.group(1) : null;
  }

  private static int indexOf(byte[] data, byte[] what, int from) {
    if (from < 0) return -1;
    outer:
    for (int i = from; i <= data.length - what.length; i++) {
      for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
      return i;
    }
    return -1;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  // ---------- setting up accounts (for tests and main) ----------

  /** Adds a company with its root department (named as the company). */
  public String addCompany(String eid, String name) {
    synchronized (state) {
      State.Company c = new State.Company();
      c.eid = eid;
      c.name = name;
      c.root = new State.Dept();
      c.root.id = state.nextId("d");
      c.root.name = name;
      c.params.put("isNetworkOrgTreeInfo", "0");
      c.params.put("supportNotMobile", "0");
      c.params.put("groupTalk", "1");
      state.companies.put(eid, c);
      return eid;
    }
  }

  /** Adds a login account; it becomes the user of every person with that phone. Returns the openId. */
  public String addUser(String phone, String password, String name) {
    synchronized (state) {
      return Accounts.createUser(state, phone, password, name).openId;
    }
  }

  /** Adds a person to a company's department (path "Sales/North"); returns the person id. */
  public String addPerson(String eid, String phone, String name, String deptPath, String jobTitle) {
    synchronized (state) {
      State.Company c = state.companies.get(eid);
      State.Person p = new State.Person();
      p.id = state.nextId("p");
      p.eid = eid;
      p.phone = phone;
      p.name = name;
      p.pinyin = name.matches("[\\x00-\\x7f]*") ? name.toLowerCase() : "";
      p.jobTitle = jobTitle == null ? "" : jobTitle;
      p.dept = state.deptAt(c, deptPath);
      State.User u = state.userByPhone(phone);
      if (u != null) {
        p.openId = u.openId;
        p.wbUserId = u.wbUserId;
      }
      state.persons.put(p.id, p);
      c.addressBookTime = System.currentTimeMillis();
      return p.id;
    }
  }

  /** Adds a public account of a company, managed by the given persons. */
  public String addPublicAccount(String eid, String id, String name, String... managerIds) {
    synchronized (state) {
      State.PubAccount a = new State.PubAccount();
      a.id = id;
      a.eid = eid;
      a.name = name;
      a.managers.addAll(Arrays.asList(managerIds));
      state.pubAccounts.put(id, a);
      return id;
    }
  }

  /** Adds a todo for a person: a message of the todo account (XT-10001) in his todo conversation, waiting to be done. */
  public String addTodo(String personId, String title, String text) {
    synchronized (state) {
      return chat.todo(state.persons.get(personId), title, text).id;
    }
  }

  /** Adds a light app to a company's app center. */
  public String addApp(String eid, String name, String webUrl, String category, boolean byDefault, boolean recommended) {
    synchronized (state) {
      State.App a = new State.App();
      a.id = state.nextId("");
      a.eid = eid;
      a.name = name;
      a.webUrl = webUrl;
      a.category = category;
      a.byDefault = byDefault;
      a.recommended = recommended;
      state.apps.put(a.id, a);
      return a.id;
    }
  }

  /** Logs a user in as openaccess/user/login does and returns the open token (tests start logged in with it). */
  public String signIn(String phone, String eid) {
    synchronized (state) {
      return openSession(state.userByPhone(phone), eid, "test-device");
    }
  }

  /** The person id of the user in a company. */
  public String personId(String phone, String eid) {
    synchronized (state) {
      State.Person p = state.personOf(state.userByPhone(phone).openId, eid);
      return p == null ? null : p.id;
    }
  }

  /** The phone of the user a web login QR code has logged in (scanned and confirmed on his phone), or null. */
  public String webLogin(String qrid) {
    synchronized (state) {
      String openId = state.webLogins.get(qrid);
      return openId == null ? null : state.users.get(openId).phone;
    }
  }

  /** The last verification code sent by SMS to the phone (what the user reads on his phone). */
  public String lastCode(String phone) {
    synchronized (state) {
      State.Code code = state.codes.get(phone);
      return code == null ? null : code.code;
    }
  }

  /** An upstream SMS from the phone has arrived (the phone sent the code of openaccess/user/smscode). */
  public void smsArrived(String phone, String text) {
    synchronized (state) {
      for (State.Code code : state.smsTokens.values()) {
        if (code.phone.equals(phone) && text.contains(code.code)) code.arrived = true;
      }
    }
  }

  /** Runs the server on port 18080 with its example data. */
  public static void main(String[] args) throws Exception {
    MessagingServer s = example(18080).start();
    System.out.println("messaging stand-in on " + s.url());
  }

  /** A server (not yet started) with one example company, user, feedback public account and todos. */
  public static MessagingServer example(int port) throws IOException {
    MessagingServer s = new MessagingServer(port);
    s.addCompany("10001", "Example Co.");
    s.addUser("13800000000", "123456", "Demo User");
    String me = s.addPerson("10001", "13800000000", "Demo User", "Office", "Engineer");
    s.addPerson("10001", "13800000001", "Colleague", "Office", "Designer");
    s.addPublicAccount("10001", "XT-10000", "Feedback", me);
    s.addTodo(me, "Leave request", "Colleague asks for two days off next week");
    s.addTodo(me, "Expense claim", "Travel costs of the March fair, 1,250.00");
    return s;
  }
}
