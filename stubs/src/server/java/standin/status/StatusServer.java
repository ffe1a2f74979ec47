// Stand-in for the status server (GJHttpEngine's server at MelvenixConfiguration.ip): HTTP plumbing, routing, the OAuth token check and the set-up methods for tests; it keeps everything in memory (see Store).
package standin.status;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The status server: OAuth 1.0a signed REST under /snsapi[/network]/..., plus /oauth/access_token (xAuth),
 * /res/client/android/android.json (version check), file downloads and the document endpoints at the root.
 * Signatures are not verified; the oauth_token of the Authorization header must be an access token this server gave out.
 */
public class StatusServer {

  /** a request as the handlers see it */
  static class Req {
    String method, path, network, base;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>(); // lower-case names
    JsonObject json; // JSON body, if any
    List<String> vars = new ArrayList<>(); // the {..} parts of the path
    Store.User user; // owner of the access token

    String p(String key) {
      String v = params.get(key);
      if (v == null && json != null && json.has(key) && !json.get(key).isJsonNull()) v = json.get(key).getAsString();
      return v == null ? "" : v;
    }

    String need(String key) {
      String v = p(key);
      if (v.isEmpty()) throw new Fail(400, 40102, "missing parameter " + key);
      return v;
    }

    int i(String key, int def) {
      try {
        return Integer.parseInt(p(key));
      } catch (NumberFormatException e) {
        return def;
      }
    }

    double d(String key, double def) {
      try {
        return Double.parseDouble(p(key));
      } catch (NumberFormatException e) {
        return def;
      }
    }

    String var(int i) {
      return vars.get(i);
    }
  }

  /** an uploaded file of a multipart body */
  static class Part {
    String filename, type;
    byte[] data;
  }

  interface Handler {
    Object handle(Req r) throws Exception;
  }

  private static class Route {
    String method;
    Pattern pattern;
    int kind; // SNS, ROOT or OPEN
    Handler handler;
  }

  private static final int SNS = 0, ROOT = 1, OPEN = 2;

  final Store store = new Store();
  private final List<Route> routes = new ArrayList<>();
  private final HttpServer http;
  private final ExecutorService pool = Executors.newFixedThreadPool(4);
  private final SecureRandom random = new SecureRandom();

  public StatusServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::exchange);
    http.setExecutor(pool);
    new AccountApi(this);
    new TimelineApi(this);
    new WorkApi(this);
    new MessageApi(this);
    new FileApi(this);
    // the release the server hands out until another is set: the build the app ships with
    setRelease("1.0", "1", "1", "", "");
  }

  public void start() {
    http.start();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** Runs on 127.0.0.1:18081. Each argument "login:password:name:network" adds a user. */
  public static void main(String[] args) throws IOException {
    StatusServer server = new StatusServer(18081);
    for (String a : args) {
      String[] f = a.split(":", 4);
      server.addUser(f[0], f[1], f.length > 2 ? f[2] : f[0], f.length > 3 ? f[3] : "company");
    }
    server.start();
    System.out.println("status server on 127.0.0.1:" + server.port());
  }

  // ---- set-up for tests (the app has no sign-up of its own on this server) ----

  /** Adds a user to a network (created as a company on first use, its first user is its administrator); returns the user id. */
  public String addUser(String login, String password, String name, String network) {
    synchronized (store) {
      Store.User u = new Store.User();
      u.id = store.nextId();
      u.login = login;
      u.password = password;
      u.name = name;
      u.email = login.contains("@") ? login : "";
      Store.Network n = store.networks.get(network);
      if (n == null) {
        n = new Store.Network();
        n.id = network;
        n.name = network;
        n.eid = store.nextId();
        n.type = "COMPANY";
        n.admins.add(u.id);
        store.networks.put(network, n);
      }
      u.networks.add(network);
      store.users.put(u.id, u);
      return u.id;
    }
  }

  /** Gives out an access token for a user, as xAuth would: {token, secret}. */
  public String[] issueToken(String userId) {
    synchronized (store) {
      store.user(userId);
      String token = randomHex(), secret = randomHex();
      store.tokens.put(token, userId);
      store.secrets.put(token, secret);
      return new String[] {token, secret};
    }
  }

  /**
   * Ties a user to his account on the messaging server: its openToken (the document lists are asked for with it), and
   * the person id and open id the app shows for him.
   */
  public void linkMessagingAccount(String userId, String openToken, String personId, String openId) {
    synchronized (store) {
      Store.User u = store.user(userId);
      store.openTokens.put(openToken, u.id);
      u.personId = personId;
      u.openId = openId;
    }
  }

  /** Adds a group of the given members (their default network); returns its id. */
  public String addGroup(String name, String... memberIds) {
    synchronized (store) {
      Store.Group g = new Store.Group();
      g.id = store.nextId();
      g.name = name;
      g.network = store.user(memberIds[0]).networks.iterator().next();
      g.members.addAll(Arrays.asList(memberIds));
      store.groups.put(g.id, g);
      return g.id;
    }
  }

  /** Adds a vote with its options; returns its id. */
  public String addVote(String creatorId, String content, long deadline, int min, int max, boolean canRevote, String... options) {
    synchronized (store) {
      Store.Vote v = new Store.Vote();
      v.id = store.nextId();
      v.creatorId = store.user(creatorId).id;
      v.content = content;
      v.deadline = deadline;
      v.min = min;
      v.max = max;
      v.canRevote = canRevote;
      for (String o : options) v.options.put(store.nextId(), o);
      store.votes.put(v.id, v);
      return v.id;
    }
  }

  /** Publishes a release of the app (what the version check answers). */
  public void setRelease(String version, String versionCode, String buildNo, String downloadUrl, String desc) {
    synchronized (store) {
      store.release = Store.obj("version", version, "versionCode", versionCode, "buildNo", buildNo, "downloadUrl", downloadUrl,
          "desc", desc, "commentUrl", "");
    }
  }

  /**
   * One page of a newest-first list: items whose key is above since_id or below max_id, "count" of them (20 if not
   * given), page "page" (from 1) when no max_id is given.
   */
  static <T> List<T> page(List<T> newestFirst, Req r, java.util.function.ToLongFunction<T> key) {
    long since = r.p("since_id").isEmpty() ? Long.MIN_VALUE : (long) r.d("since_id", 0);
    long max = r.p("max_id").isEmpty() ? Long.MAX_VALUE : (long) r.d("max_id", 0);
    List<T> kept = new ArrayList<>();
    for (T t : newestFirst) if (key.applyAsLong(t) > since && key.applyAsLong(t) < max) kept.add(t);
    int page = r.p("max_id").isEmpty() ? Math.max(1, r.i("page", 1)) : 1;
    return pageNumber(kept, page, r.i("count", 20));
  }

  /** page "page" (from 1) of "count" items */
  static <T> List<T> pageNumber(List<T> items, int page, int count) {
    int from = Math.max(0, (Math.max(1, page) - 1) * Math.max(1, count));
    return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + Math.max(1, count), items.size())));
  }

  String randomHex() {
    byte[] b = new byte[16];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  // ---- routing ----

  /** an interface under /snsapi[/network]; needs an access token */
  void sns(String method, String path, Handler h) {
    add(SNS, method, path, h);
  }

  /** an interface at the server root; needs an access token */
  void root(String method, String path, Handler h) {
    add(ROOT, method, path, h);
  }

  /** an interface at the server root that anybody may call */
  void open(String method, String path, Handler h) {
    add(OPEN, method, path, h);
  }

  private void add(int kind, String method, String path, Handler h) {
    Route r = new Route();
    r.kind = kind;
    r.method = method;
    r.pattern = Pattern.compile(Pattern.quote(path).replace("{id}", "\\E([^/]+)\\Q"));
    r.handler = h;
    routes.add(r);
  }

  private Route match(Req r, int kind, String path) {
    for (Route route : routes) {
      if (route.kind != kind && !(kind == ROOT && route.kind == OPEN)) continue;
      Matcher m = route.pattern.matcher(path);
      if (route.method.equals(r.method) && m.matches()) {
        r.vars.clear();
        for (int i = 1; i <= m.groupCount(); i++) r.vars.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
        return route;
      }
    }
    return null;
  }

  private Object dispatch(Req r) throws Exception {
    Route route = null;
    if (r.path.startsWith("/snsapi/")) {
      String rest = r.path.substring("/snsapi".length());
      route = match(r, SNS, rest);
      int slash = rest.indexOf('/', 1);
      if (route == null && slash > 0) { // /snsapi/<network>/...
        route = match(r, SNS, rest.substring(slash));
        if (route != null) r.network = rest.substring(1, slash);
      }
    } else {
      route = match(r, ROOT, r.path);
    }
    if (route == null) throw new Fail(404, 40000, "no such interface: " + r.method + " " + r.path);
    r.user = tokenOwner(r.headers.get("authorization"));
    if (route.kind != OPEN && r.user == null) throw new Fail(401, 40111, "unknown or expired access token");
    if (r.network == null && r.user != null && !r.user.networks.isEmpty()) r.network = r.user.networks.iterator().next();
    if (r.user != null && r.headers.containsKey("opentoken")) store.openTokens.put(r.headers.get("opentoken"), r.user.id);
    return route.handler.handle(r);
  }

  /** the user of the oauth_token in an "OAuth ..." Authorization header */
  private Store.User tokenOwner(String authorization) {
    if (authorization == null) return null;
    Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization);
    if (!m.find()) return null;
    String userId = store.tokens.get(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
    return userId == null ? null : store.users.get(userId);
  }

  // ---- HTTP ----

  private void exchange(HttpExchange ex) throws IOException {
    int status = 200;
    Object out;
    try {
      Req r = read(ex);
      synchronized (store) {
        out = dispatch(r);
      }
    } catch (Fail f) {
      status = f.http;
      out = Store.obj("error_code", f.code, "error", f.getMessage());
    } catch (Exception e) {
      status = 500;
      out = Store.obj("error_code", 50001, "error", String.valueOf(e));
    }
    byte[] body;
    String type;
    if (out instanceof Store.FileRec) {
      body = ((Store.FileRec) out).data;
      type = ((Store.FileRec) out).type;
    } else if (out instanceof JsonElement) {
      body = out.toString().getBytes(StandardCharsets.UTF_8);
      type = "application/json;charset=UTF-8";
    } else {
      body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
      type = "text/plain;charset=UTF-8";
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  private Req read(HttpExchange ex) throws IOException {
    Req r = new Req();
    r.method = ex.getRequestMethod();
    r.path = ex.getRequestURI().getPath();
    r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
    ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
    parseForm(ex.getRequestURI().getRawQuery(), r.params);
    byte[] body = ex.getRequestBody().readAllBytes();
    String type = r.headers.getOrDefault("content-type", "");
    if (type.startsWith("application/x-www-form-urlencoded")) {
      parseForm(new String(body, StandardCharsets.UTF_8), r.params);
    } else if (type.startsWith("multipart/form-data")) {
      parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
    } else if (type.startsWith("application/json") && body.length > 0) {
      JsonElement j = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
      if (j.isJsonObject()) r.json = j.getAsJsonObject();
    }
    return r;
  }

  private static void parseForm(String text, Map<String, String> into) {
    if (text == null || text.isEmpty()) return;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  private static void parseMultipart(byte[] body, String boundary, Req r) {
    byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
    while (pos >= 0) {
      int start = pos + delim.length - 2; // after "--boundary"
      if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int end = indexOf(body, delim, headEnd + 4);
      if (headEnd < 0 || end < 0) break;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
      String name = find(head, "name=\"([^\"]*)\""), filename = find(head, "filename=\"([^\"]*)\"");
      if (filename == null) {
        r.params.put(name, new String(data, StandardCharsets.UTF_8));
      } else {
        Part p = new Part();
        p.filename = filename;
        String ct = find(head, "(?i)content-type:\\s*([^\\r\\n;]+)");
        p.type = ct == null ? "application/octet-stream" : ct.trim();
        p.data = data;
        r.files.put(name, p);
      }
      pos = end + 2;
    }
  }

  private static String find(String text, String regex) {
    Matcher m = Pattern.compile(regex).matcher(text);
    return m.find() ? m.group(1) : null;
  }

  private static int indexOf(byte[] data, byte[] what, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
      for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
      return i;
    }
    return -1;
  }
}
