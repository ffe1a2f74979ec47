// Stand-in for the status server (GJHttpEngine): sign-in (xAuth), users, following, profile, teams, passwords, invitations, push tokens, statistics and the version check; state in Store.
package standin.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import standin.status.StatusServer.Req;
import standin.status.Store.Invite;
import standin.status.Store.Network;
import standin.status.Store.User;

class AccountApi {
  private static final long INVITE_DAYS_MS = 7L * 24 * 3600 * 1000;
  private final StatusServer server;
  private final Store store;

  AccountApi(StatusServer server) {
    this.server = server;
    this.store = server.store;
    server.open("POST", "/oauth/access_token", this::accessToken);
    server.sns("GET", "/account/verify_credentials.json", r -> store.userJson(r.user));
    server.sns("GET", "/users/show/{id}.json", r -> {
      User named = store.users.containsKey(r.var(0)) ? null : store.byName(r.var(0)); // @name links carry the screen name
      return store.userJson(named != null ? named : store.user(r.var(0)));
    });
    server.sns("POST", "/account/update_profile.json", this::updateProfile);
    server.sns("POST", "/account/update_profile_image.json", this::updateProfileImage);
    // following
    server.sns("POST", "/friendships/create.json", r -> follow(r, true));
    server.sns("POST", "/friendships/destroy.json", r -> follow(r, false));
    server.sns("GET", "/friendships/exists.json",
        r -> Store.obj("friends", store.user(r.need("user_a")).following.contains(store.user(r.need("user_b")).id)));
    server.sns("GET", "/statuses/friends.json", r -> people(r, true));
    server.sns("GET", "/statuses/followers.json", r -> people(r, false));
    // teams (networks)
    server.sns("POST", "/team/create.json", this::createTeam);
    server.sns("GET", "/team/isNeedNextAdmin.json", r -> Store.obj("needNextAdmin", needsNextAdmin(r)));
    server.sns("POST", "/team/sign-out.json", this::leaveTeam);
    server.sns("GET", "/team/list/inviteed-teams.json", r -> invitedTeams(r, false));
    server.sns("GET", "/team/list/applying-join-teams.json", r -> invitedTeams(r, true));
    // password of accounts signed in another way
    server.sns("GET", "/users/check_has_set_password.json",
        r -> Store.obj("hasRestPassword", r.user.password != null && !r.user.password.isEmpty()));
    server.sns("POST", "/users/set_passwd.json", r -> {
      r.user.password = r.need("passwd");
      return Store.obj("success", true, "data", store.userJson(r.user));
    });
    // invitations
    server.root("GET", "/invite/c/getInviteUrl", this::inviteUrl);
    server.open("GET", "/invite/c/getUserByToken", this::inviter);
    // push device tokens and public-account statistics
    server.sns("POST", "/push/store_device_token.json", r -> {
      r.user.devices.put(r.need("deviceId"), r.need("deviceToken"));
      return Store.obj("success", true);
    });
    server.sns("POST", "/push/remove_device_token.json", r -> {
      r.user.devices.remove(r.p("deviceId"));
      return Store.obj("success", true);
    });
    server.sns("POST", "/infocollect/pub_open.json", r -> count("open/" + r.p("pub_id")));
    server.sns("POST", "/infocollect/pub_msg_read.json", r -> count("read/" + r.p("pub_id") + "/" + r.p("msg_id")));
    // version check
    server.open("GET", "/res/client/android/android.json", r -> {
      if (store.release == null) throw new Fail(404, 40000, "no release");
      return store.release;
    });
  }

  /** xAuth: user name and password (or an access token of another app) for an access token, as form text */
  private Object accessToken(Req r) {
    User u;
    if ("third_party".equals(r.p("x_auth_mode"))) {
      String owner = store.tokens.get(r.need("third_token"));
      u = owner == null ? null : store.users.get(owner);
    } else {
      u = store.byLogin(r.need("x_auth_username"));
      if (u != null && (u.password == null || !u.password.equals(r.p("x_auth_password")))) u = null;
    }
    if (u == null) throw new Fail(401, 40115, "wrong user name or password");
    if (u.networks.isEmpty()) throw new Fail(403, 40117, "user does not permit of this network");
    String[] t = server.issueToken(u.id);
    return "oauth_token=" + t[0] + "&oauth_token_secret=" + t[1];
  }

  private Object updateProfile(Req r) {
    if (!r.p("name").isEmpty()) r.user.name = r.p("name");
    if (!r.p("email").isEmpty()) r.user.email = r.p("email");
    return store.userJson(r.user);
  }

  private Object updateProfileImage(Req r) {
    StatusServer.Part image = r.files.get("image");
    if (image == null) throw new Fail(400, 40003, "no image");
    Store.FileRec f = FileApi.save(store, image, r.user, r.network);
    r.user.image = Store.fileUrl(r.base, f);
    return store.userJson(r.user);
  }

  private Object follow(Req r, boolean on) {
    User other = store.user(r.need("user_id"));
    if (other == r.user) throw new Fail(400, 40000, "cannot follow oneself");
    if (on) r.user.following.add(other.id);
    else r.user.following.remove(other.id);
    return store.userJson(other);
  }

  /** whom a user follows, or who follows him; cursor is the page (from 1) */
  private Object people(Req r, boolean following) {
    User u = store.user(r.need("user_id"));
    List<JsonElement> out = new ArrayList<>();
    for (User o : store.users.values()) {
      if (following ? u.following.contains(o.id) : o.following.contains(u.id)) out.add(store.userJson(o));
    }
    return Store.arr(StatusServer.pageNumber(out, r.i("cursor", 1), r.i("count", 20)));
  }

  private Object createTeam(Req r) {
    Network n = new Network();
    n.id = "team" + store.nextId();
    n.name = r.need("teamName");
    n.eid = store.nextId();
    n.type = "TEAM";
    n.admins.add(r.user.id);
    store.networks.put(n.id, n);
    r.user.networks.add(n.id);
    return Store.obj("id", n.id, "name", n.name, "eid", n.eid);
  }

  private int memberCount(Network n) {
    int count = 0;
    for (User u : store.users.values()) if (u.networks.contains(n.id)) count++;
    return count;
  }

  /** the user is the last administrator of a network that has other members */
  private boolean needsNextAdmin(Req r) {
    Network n = store.networks.get(r.network);
    return n != null && n.admins.size() == 1 && n.admins.contains(r.user.id) && memberCount(n) > 1;
  }

  private Object leaveTeam(Req r) {
    Network n = store.networks.get(r.network);
    if (n == null || !r.user.networks.contains(n.id)) throw new Fail(400, 40007, "not in this network");
    for (String id : r.p("adminUserIds").split(",")) {
      User next = store.users.get(id.trim());
      if (next != null && next.networks.contains(n.id)) n.admins.add(next.id);
    }
    if (needsNextAdmin(r)) throw new Fail(403, 40301, "name the next administrator first");
    n.admins.remove(r.user.id);
    r.user.networks.remove(n.id);
    return Store.obj("success", true);
  }

  /** networks the user was invited to (by his phone or login): plain invitations, or those waiting for approval */
  private Object invitedTeams(Req r, boolean waiting) {
    JsonArray teams = new JsonArray();
    for (Invite i : store.invites.values()) {
      Network n = networkOfEid(i.eid);
      if (n == null || i.needsApproval != waiting || r.user.networks.contains(n.id)) continue;
      if (!i.phone.isEmpty() && (i.phone.equals(r.user.login) || i.phone.equals(r.user.email))) {
        teams.add(Store.obj("id", n.id, "name", n.name, "eid", n.eid));
      }
    }
    return Store.obj("success", true, "data", teams);
  }

  private Network networkOfEid(String eid) {
    for (Network n : store.networks.values()) if (n.eid.equals(eid)) return n;
    return null;
  }

  /** invites to the user's company: by phone (source 1) or as a link / QR code (3, 4) valid for seven days */
  private Object inviteUrl(Req r) {
    Network n = networkOfEid(r.p("eid"));
    if (n == null) n = store.networks.get(r.network);
    if (n == null || !r.user.networks.contains(n.id)) return Store.obj("success", false, "error", "not in this company");
    Invite i = new Invite();
    i.token = server.randomHex();
    i.inviterId = r.user.id;
    i.eid = n.eid;
    i.phone = r.p("phone");
    i.name = r.p("name");
    i.sourceType = r.p("source_type");
    i.needsApproval = "1".equals(r.p("isInvitationApprove")) || "true".equals(r.p("isInvitationApprove"));
    i.created = System.currentTimeMillis();
    if ("1".equals(i.sourceType) && i.phone.isEmpty()) return Store.obj("success", false, "error", "no phone number");
    store.invites.put(i.token, i);
    String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(i.created + INVITE_DAYS_MS));
    return Store.obj("success", true, "data", Store.obj("url", r.base + "/invite/c/join?token=" + i.token, "timeline", until));
  }

  /** who sent an invitation (shown on the sign-up screen opened from the link) */
  private Object inviter(Req r) {
    Invite i = store.invites.get(r.p("token"));
    if (i == null || System.currentTimeMillis() > i.created + INVITE_DAYS_MS) {
      return Store.obj("success", false, "error", "the invitation does not exist or has expired");
    }
    User u = store.users.get(i.inviterId);
    Network n = networkOfEid(i.eid);
    return Store.obj("success", true, "error", "",
        "data", Store.obj("username", u.name, "photoPath", u.image, "companyName", n == null ? "" : n.name));
  }

  private JsonObject count(String key) {
    store.pubStats.merge(key, 1, Integer::sum);
    return Store.obj("success", true);
  }
}
