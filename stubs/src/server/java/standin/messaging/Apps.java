// Stand-in for the messaging server (HttpRemoter): public accounts, the app center, the user's light apps and their tickets; state in memory (State).
package standin.messaging;

import static standin.messaging.State.obj;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import standin.messaging.MessagingServer.Call;
import standin.messaging.MessagingServer.Fail;
import standin.messaging.State.App;
import standin.messaging.State.Group;
import standin.messaging.State.Msg;
import standin.messaging.State.Person;
import standin.messaging.State.PubAccount;
import standin.messaging.State.User;

/**
 * register() binds public-account, app-center and user-app paths to handlers that find the caller
 * through s.me or s.user and throw Fail for unknown accounts or apps. App lists are filtered by
 * the company id in the mID parameter (mid for lightAppUrl). acquire leaves out default apps and
 * apps already in the user's appIds, which the add and delete paths change. history walks each
 * matching group's visible messages from newest to oldest; pageSize defaults to 20 when empty, and
 * the limit counts entries across all groups. pubToken and lightAppUrl both store a random ticket
 * that maps to the user's openId in State.tickets.
 */
class Apps {
  private final MessagingServer s;
  private final State st;

  Apps(MessagingServer s) {
    this.s = s;
    this.st = s.state;
  }

  void register() {
    // public accounts
    s.emp("ecLite/convers/public/list.action", this::pubList);
    s.emp("ecLite/convers/public/subscribe.action", this::subscribe);
    s.emp("ecLite/convers/public/history.action", this::history);
    s.emp("ecLite/convers/public/getPublicAccount.action", c -> st.pubJson(pub(c.p("publicId")), s.me(c)));
    s.root("openaccess/pubacc/getPubToken", this::pubToken);
    // app center
    s.root("app/acquire", this::acquire);
    s.root("app/search", this::searchApps);
    s.root("app/default", this::defaults);
    s.root("lightapp/url", this::lightAppUrl);
    // the user's own apps
    s.root("openaccess/userapp/list", this::userApps);
    s.root("openaccess/userapp/add", c -> changeUserApps(c, true));
    s.root("openaccess/userapp/delete", c -> changeUserApps(c, false));
  }

  private PubAccount pub(String id) {
    PubAccount a = st.pubAccounts.get(id);
    if (a == null) throw new Fail(1, "The public account does not exist");
    return a;
  }

  // ---------- public accounts ----------

  private Object pubList(Call c) {
    Person me = s.me(c);
    List<Object> list = new ArrayList<>();
    for (PubAccount a : st.pubAccounts.values()) if (a.eid.equals(me.eid)) list.add(st.pubJson(a, me));
    return obj("list", list);
  }

  private Object subscribe(Call c) {
    Person me = s.me(c);
    PubAccount a = pub(c.p("id"));
    if ("1".equals(c.p("data"))) {
      a.subscribers.add(me.id);
    } else {
      if (!a.canUnsubscribe) throw new Fail(1, "This public account cannot be unsubscribed");
      a.subscribers.remove(me.id);
    }
    return null;
  }

  /** Messages the account sent to the caller, older than lastUpdateTime (newest first), pageSize at most. */
  private Object history(Call c) {
    Person me = s.me(c);
    PubAccount a = pub(c.p("pubaccId"));
    long before = State.parseTime(c.p("lastUpdateTime"));
    int size = c.p("pageSize").isEmpty() ? 20 : Integer.parseInt(c.p("pageSize"));
    List<Object> list = new ArrayList<>();
    for (Group g : st.groups.values()) {
      if (!a.id.equals(g.pubId) || !g.members.contains(me.id)) continue;
      List<Msg> msgs = st.visibleMsgs(g, me);
      for (int i = msgs.size() - 1; i >= 0 && list.size() < size; i--) {
        Msg m = msgs.get(i);
        if (m.fromId.equals(a.id) && (before == 0 || m.sendTime < before)) list.add(st.msgJson(m, me));
      }
    }
    return obj("list", list);
  }

  /** A short-lived token that lets a public account's menu page know the user. */
  private Object pubToken(Call c) {
    User u = s.user(c);
    pub(c.p("pubaccid"));
    String token = UUID.randomUUID().toString().replace("-", "");
    st.tickets.put(token, u.openId);
    return obj("opentoken", token, "nonce", UUID.randomUUID().toString().substring(0, 8),
        "timestamp", String.valueOf(System.currentTimeMillis()));
  }

  // ---------- app center ----------

  private List<String> categories(String eid) {
    Set<String> names = new LinkedHashSet<>();
    for (App a : st.apps.values()) if (a.eid.equals(eid) && !a.category.isEmpty()) names.add(a.category);
    return new ArrayList<>(names);
  }

  private Map<String, Object> appJson(App a) {
    return obj("appType", a.type, "appName", a.name, "appId", a.id, "appClientId", Integer.parseInt(a.id),
        "appDesc", a.desc, "appLogo", a.logo, "downloadURL", a.downloadUrl, "appClientSchema", a.schema,
        "appClientVersion", a.version, "webURL", a.webUrl, "packageName", a.packageName,
        "appClasses", a.category.isEmpty() ? List.of() : List.of(a.category));
  }

  private Map<String, Object> portalJson(App a) {
    Map<String, Object> o = appJson(a);
    o.remove("webURL");
    o.put("webUrl", a.webUrl);
    o.put("versionUpdateTime", State.time(a.updateTime));
    o.put("appActionMode", 0);
    o.put("deleted", false);
    return o;
  }

  /** appType 0 = every app of the company the user can still add, 1 = the recommended ones. */
  private Object acquire(Call c) {
    User u = s.user(c);
    String eid = c.p("mID");
    List<Object> list = new ArrayList<>();
    for (App a : st.apps.values()) {
      if (!a.eid.equals(eid) || a.byDefault || u.appIds.contains(a.id)) continue;
      if ("1".equals(c.p("appType")) && !a.recommended) continue;
      list.add(appJson(a));
    }
    List<Object> types = new ArrayList<>();
    List<String> names = categories(eid);
    for (int i = 0; i < names.size(); i++) types.add(obj("id", i + 1, "appName", names.get(i), "appId", i + 1));
    return obj("list", list, "sortedTypes", types, "total", list.size(), "end", true);
  }

  private Object searchApps(Call c) {
    s.user(c);
    String word = c.p("keyword").toLowerCase(Locale.ROOT);
    List<Object> list = new ArrayList<>();
    for (App a : st.apps.values()) {
      if (a.eid.equals(c.p("mID")) && a.name.toLowerCase(Locale.ROOT).contains(word)) list.add(appJson(a));
    }
    return obj("list", list, "total", list.size(), "end", true);
  }

  private Object defaults(Call c) {
    s.user(c);
    List<Object> list = new ArrayList<>();
    for (App a : st.apps.values()) if (a.eid.equals(c.p("mID")) && a.byDefault) list.add(portalJson(a));
    return obj("list", list);
  }

  /** The app's address with a ticket naming the user (the app's server would redeem it). */
  private Object lightAppUrl(Call c) {
    User u = s.user(c);
    App a = st.apps.get(c.p("appid"));
    if (a == null || !a.eid.equals(c.p("mid"))) throw new Fail(1, "The app does not exist");
    String ticket = UUID.randomUUID().toString().replace("-", "");
    st.tickets.put(ticket, u.openId);
    String url = c.p("urlParam").startsWith("http") ? c.p("urlParam") : a.webUrl + c.p("urlParam");
    return obj("url", url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket, "name", a.name);
  }

  // ---------- the user's own apps ----------

  private Object userApps(Call c) {
    User u = s.user(c);
    List<Object> list = new ArrayList<>();
    for (String id : u.appIds) if (st.apps.containsKey(id)) list.add(portalJson(st.apps.get(id)));
    return obj("list", list);
  }

  private Object changeUserApps(Call c, boolean add) {
    User u = s.user(c);
    for (String id : Json.strings(c.p("appIds"))) {
      if (add && !st.apps.containsKey(id)) throw new Fail(1, "The app does not exist");
      if (add) u.appIds.add(id);
      else u.appIds.remove(id);
    }
    return null;
  }
}
