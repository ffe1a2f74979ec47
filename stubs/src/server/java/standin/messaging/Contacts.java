// Stand-in for the messaging server (HttpRemoter): contacts, org tree, person info and lookups, favourites, the address-book file, check-in report persons; state in memory (State).
package standin.messaging;

import static standin.messaging.State.obj;

import com.google.gson.JsonElement;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import standin.messaging.MessagingServer.Call;
import standin.messaging.MessagingServer.Fail;
import standin.messaging.MessagingServer.Raw;
import standin.messaging.State.Company;
import standin.messaging.State.Dept;
import standin.messaging.State.Person;

class Contacts {
  static final int SEARCH_PAGE = 20;
  private final MessagingServer s;
  private final State st;

  Contacts(MessagingServer s) {
    this.s = s;
    this.st = s.state;
  }

  void register() {
    s.emp("ecLite/convers/favorite.action", this::favorite);
    s.emp("ecLite/convers/personInfo.action", this::personInfo);
    s.emp("ecLite/convers/orgTreeInfo.action", c -> orgTree(c, ""));
    s.emp("ecLite/convers/networkOrgTreeInfo.action", c -> orgTree(c, c.p("partnerType")));
    s.emp("ecLite/convers/orgSearchPerson.action", this::search);
    s.emp("ecLite/convers/getPersonsByIds.action", this::personsByIds);
    s.emp("ecLite/convers/savePersonInfo.action", this::savePersonInfo);
    s.emp("ecLite/update2.action", this::addressBook);
    s.root("openaccess/user/getXtPersonId", this::xtPersonId);
    s.root("openaccess/user/getPersonsByOids", this::personsByOids);
    s.root("openaccess/contacts/savemycontacts", this::saveMyContacts);
    s.root("openaccess/attendance/getmajorperson", this::majorPersons);
    s.root("openaccess/attendance/setmajorperson", this::setMajorPersons);
  }

  private Person person(String id) {
    Person p = st.persons.get(id);
    if (p == null || p.deleted) throw new Fail(1, "The person does not exist");
    return p;
  }

  private void touch(Person p) {
    p.updateTime = System.currentTimeMillis();
    st.companies.get(p.eid).addressBookTime = p.updateTime;
  }

  private Object favorite(Call c) {
    Person me = s.me(c);
    Person other = person(c.p("userId"));
    if ("1".equals(c.p("flag"))) me.favourites.add(other.id);
    else me.favourites.remove(other.id);
    return null;
  }

  private Object personInfo(Call c) {
    Person viewer = s.me(c);
    Person p = person(c.p("personId"));
    Map<String, Object> o = st.personJson(p, viewer);
    List<Object> contact = new ArrayList<>();
    if (!p.phone.isEmpty()) contact.add(obj("type", 1, "text", "Mobile", "value", p.phone));
    if (!p.officePhone1.isEmpty()) contact.add(obj("type", 2, "text", "Office phone", "value", p.officePhone1));
    if (!p.officePhone2.isEmpty()) contact.add(obj("type", 2, "text", "Office phone", "value", p.officePhone2));
    if (!p.emails.isEmpty()) contact.add(obj("type", 3, "text", "E-mail", "value", p.emails));
    o.put("contact", contact);
    o.put("orgId", p.dept.id);
    o.put("isVisible", 1);
    o.put("depts", List.of(obj("departmentId", p.dept.id, "departmentName", p.dept.name, "jobTitle", p.jobTitle,
        "departmentType", 0, "orgName", st.companies.get(p.eid).name, "partnerType", p.partnerType)));
    return o;
  }

  /** One department: its sub-departments and its persons (partnerType "1" = only partners). */
  private Object orgTree(Call c, String partnerType) {
    Person viewer = s.me(c);
    Company co = s.company(viewer);
    Dept d = st.dept(co, c.p("orgId"));
    if (d == null) throw new Fail(1, "The department does not exist");
    List<Object> children = new ArrayList<>();
    for (Dept k : d.children) {
      children.add(obj("id", k.id, "name", k.name, "personCount", String.valueOf(st.personCount(co, k)),
          "partnerType", 0));
    }
    List<Object> people = new ArrayList<>();
    for (Person p : st.personsOf(co.eid)) {
      if (p.dept != d || ("1".equals(partnerType) && p.partnerType != 1)) continue;
      Map<String, Object> o = st.personJson(p, viewer);
      o.put("photoId", p.photoUrl.isEmpty() ? "" : Integer.toHexString(p.photoUrl.hashCode()));
      o.put("orgUserType", d.heads.contains(p.id) ? 1 : 0);
      people.add(o);
    }
    Map<String, Object> o = obj("id", d.id, "name", d.name, "children", children, "personInfos", people,
        "unallotPersons", new ArrayList<>());
    if (d.parent != null) {
      o.put("parentId", d.parent.id);
      o.put("parentName", d.parent.name);
    }
    return o;
  }

  private Object search(Call c) {
    Person viewer = s.me(c);
    String word = c.p("word").toLowerCase(Locale.ROOT).trim();
    int begin = c.p("begin").isEmpty() ? 0 : Integer.parseInt(c.p("begin"));
    List<Object> found = new ArrayList<>();
    for (Person p : st.personsOf(viewer.eid)) {
      if (word.isEmpty() || p.name.toLowerCase(Locale.ROOT).contains(word) || p.pinyin.replace(" ", "").contains(word.replace(" ", ""))
          || p.phone.contains(word)) {
        found.add(st.personJson(p, viewer));
      }
    }
    return found.subList(Math.min(begin, found.size()), Math.min(begin + SEARCH_PAGE, found.size()));
  }

  private Object personsByIds(Call c) {
    Person viewer = s.me(c);
    List<Object> out = new ArrayList<>();
    for (String id : Json.strings(c.p("ids"))) {
      Person p = st.persons.get(id);
      if (p == null || p.deleted) continue;
      List<Object> contact = new ArrayList<>();
      if (!p.phone.isEmpty()) {
        contact.add(obj("type", "P", "name", "Mobile", "value", p.phone, "publicid", "mobile", "permission", "R"));
      }
      contact.addAll(p.contacts);
      out.add(obj("id", p.id, "name", p.name, "eName", st.companies.get(p.eid).name, "photoUrl", p.photoUrl,
          "department", p.dept.name, "jobTitle", p.jobTitle, "officePhone1", p.officePhone1,
          "officePhone2", p.officePhone2, "emails", p.emails, "birthday", p.birthday,
          "contact", viewer.id.equals(p.id) || viewer.eid.equals(p.eid) ? contact : List.of()));
    }
    return out;
  }

  private Object savePersonInfo(Call c) {
    Person me = s.me(c);
    if (c.params.containsKey("officePhone1")) me.officePhone1 = c.p("officePhone1");
    if (c.params.containsKey("officePhone2")) me.officePhone2 = c.p("officePhone2");
    if (c.params.containsKey("emails")) me.emails = c.p("emails");
    if (c.params.containsKey("birthday")) {
      if (!c.p("birthday").isEmpty() && !c.p("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
        throw new Fail(1, "The birthday must be yyyy-MM-dd");
      }
      me.birthday = c.p("birthday");
    }
    touch(me);
    return null;
  }

  /** My own contact entries (type E / P / O); entries with a publicid are the company's and stay as they are. */
  private Object saveMyContacts(Call c) {
    Person me = s.me(c);
    me.contacts.clear();
    for (String entry : Json.strings(c.p("contact"))) {
      Object parsed = Json.parse(entry);
      if (!(parsed instanceof JsonElement) || !((JsonElement) parsed).isJsonObject()) continue;
      Map<String, Object> o = new LinkedHashMap<>();
      for (Map.Entry<String, JsonElement> e : ((JsonElement) parsed).getAsJsonObject().entrySet()) {
        if (!e.getValue().isJsonNull()) o.put(e.getKey(), e.getValue().getAsString());
      }
      if (o.get("publicid") == null && !"R".equals(o.get("permission"))) me.contacts.add(o);
    }
    touch(me);
    return null;
  }

  /** The address book as a file of JSON lines: persons changed since lastUpdateTime, then updateTime and count. */
  private Object addressBook(Call c) {
    Person viewer = s.me(c);
    Company co = s.company(viewer);
    long since = State.parseTime(c.p("lastUpdateTime"));
    StringBuilder out = new StringBuilder();
    int n = 0;
    for (Person p : st.persons.values()) {
      if (!p.eid.equals(co.eid) || p.updateTime < since) continue;
      Map<String, Object> o = p.deleted ? obj("id", p.id, "deleted", true) : st.personJson(p, viewer);
      o.put("updateTime", State.time(p.updateTime));
      out.append(Json.write(o)).append('\n');
      n++;
    }
    out.append(Json.write(obj("updateTime", State.time(co.addressBookTime)))).append('\n');
    out.append(Json.write(obj("count", n))).append('\n');
    return new Raw(out.toString().getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
  }

  private Object xtPersonId(Call c) {
    Person p = st.personOf(c.p("openId"), c.p("eid"));
    if (p == null) throw new Fail(1, "The person does not exist");
    return obj("xtId", p.id);
  }

  private Object personsByOids(Call c) {
    Person viewer = s.me(c);
    List<Object> out = new ArrayList<>();
    for (String oid : Json.strings(c.p("oIds"))) {
      Person p = st.personOf(oid, viewer.eid);
      if (p != null) out.add(st.personJson(p, viewer));
    }
    return out;
  }

  private Object majorPersons(Call c) {
    Person owner = st.personByWb(c.p("userId"));
    List<Object> out = new ArrayList<>();
    if (owner != null) {
      for (String wb : owner.majorPersons) {
        Person p = st.personByWb(wb);
        if (p != null) out.add(st.personJson(p, owner));
      }
    }
    return out;
  }

  private Object setMajorPersons(Call c) {
    s.session(c);
    Person owner = st.personByWb(c.p("operateUserId"));
    if (owner == null) throw new Fail(1, "Unknown person");
    owner.majorPersons.clear();
    owner.majorPersons.addAll(Json.strings(c.p("userId")));
    return null;
  }
}
