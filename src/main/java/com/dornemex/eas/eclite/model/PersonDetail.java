/*
 * Describes a person or public account, built either from a full server object by parse or from an
 * org-structure entry by parseOrgPerson. The integers hasOpened and status pack several flags into
 * bits. parse derives hasOpened from status, and the boolean helpers test single bits of one or
 * the other. Contact entries are split into email, mobile and phone lists on demand by
 * setPersonContactsByType. Two persons are equal when their ids match.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PersonDetail
 */
public class PersonDetail extends HeaderController.Header {

	private static final long serialVersionUID = 1L;
	/** 公共帐号是否接收分享 0表示否 1表示是 **/
	public int share = 1; 
	/** 微博员工id */
	public String wbUserId;
	/** 状态（按位） **/
	public int status;
	/** 真实姓名 */
	public String name;
	/** 性别 */
	public int gender;
	/** 职位 */
	public String jobTitle;
	/** 是否开通 */
	public int hasOpened;

	/** 拼音 */
	public String pinyin;
	/** 首个拼音 */
	public String firstPinyin;
	/** 多音字的拼音列表 */
	public String[] pinyins;
	/** 用户id */
	public String id;
	/** 是否折叠 */
	public int fold = 0;
	/** 是否管理员 */
	public int manager = 0;

	/*--- 自定义菜单key---*/
	public String menuStr;
	/*
	 * 公共帐号自定义菜单
	 */
	public List<XtMenu> menu = new ArrayList<XtMenu>();
	/**
	 * 是否取消关注过
	 */
	public int subscribe;
	/**
	 * 在公开群中，是否提醒
	 */

	public boolean remind;
	/**
	 * 是否转发
	 */
	public int reply;
	/**
	 * canUnsubscribe 是否可以取消关注
	 */
	public int canUnsubscribe;
	/**
	 * note 备注
	 */
	public String note;
	/**
	 * contacts 联系方式表
	 */
	public List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * partnerType 成员身份
	 */
	public int partnerType;

	public List<String> mobilePhone = new ArrayList<String>();

	public List<String> phone = new ArrayList<String>();

	public List<String> email = new ArrayList<String>();

	public String defaultPhone; // 关注用户的电话（电话类型的字段）

	public String defaultEmail; // 关注用户的邮件（邮件类型的字段）

	public String department; // 部门

	public List<Department> depts = new ArrayList<Department>();
	
	public String identity_postion;

	public String lastUseTime;//最后使用时间

	// 兼职属性
	public boolean isPartTimeJob = false;// 是否是兼职
	public boolean isDeptLeader = false;// 是否是部门领导
	public int orgUserType;// 部门领导类型
	public String oid;// 员工的外网员工oid

	public String stort = "";// 显示的首字母
	public boolean isFirstAlphabet = false;// 首个字母
    public int groupPosition;
    public int childPosition;

    // 按类型把联系方式分到邮件、手机、电话列表
    public void setPersonContactsByType() {
        // The lists are cleared first, so repeated calls do not duplicate entries. Contacts with a
        // type other than 1, 2 or 3 are ignored.
        mobilePhone.clear();
        phone.clear();
        email.clear();
        for (Contact contact : contacts) {
            if (contact.type == 3) {
                email.add(contact.value);
            } else if (contact.type == 1) {
                mobilePhone.add(contact.value);
            } else if (contact.type == 2) {
                phone.add(contact.value);
            }
        }
    }

	public static PersonDetail parse(JSONObject o) throws Exception {
		PersonDetail person;
		// An object with an id but no name is treated as a reference. The cached PersonDetail is
		// returned with only pinyin reset, and no other key of o is read.
		if (o.has("id") && !o.has("name")) {
			final String id = Response.getString(o, "id");
			person = Cache.getPersonDetail(id);
			person.pinyin = "";
		} else {
			person = new PersonDetail();
			// A missing "share" key defaults to true, so share becomes 1.
			person.share = o.optBoolean("share", true) ? 1 : 0;
			person.id = Response.getString(o, "id");
			person.name = Response.getString(o, "name");
			person.pinyin = Response.getString(o, "fullPinyin");
			person.defaultPhone = Response.getString(o, "defaultPhone");
			person.department = Response.getString(o, "department");
			person.jobTitle = Response.getString(o, "jobTitle");
			person.gender = 0;
			// A missing or non-numeric gender leaves 0, because the parse exception is swallowed.
			try {
				person.gender = Integer.parseInt(Response.getString(o, "gender"));
			} catch (Exception e) {
			}
			person.photoUrl = Response.getString(o, "photoUrl");
			person.photoId = Response.getString(o, "photoId");
			// photoId is rebuilt from the MD5 of photoUrl, or set to "" when the URL is blank; the
			// value read on the line above is replaced.
			person.photoId = StringUtils.isStickBlank(person.photoUrl) ? "" : MD5.toMD5(person.photoUrl);
			/*
			 * 0 无关系 1 已开通 2 已分享 3 已关注 4 已开通允许分享
			 */
			person.hasOpened = Response.getBoolean(o, "hasOpened") ? 1 : 0;
			// When present, status overrides hasOpened. A status of 0 gives -1, which makes
			// hasOpened() and isPublicAccount() false; otherwise hasOpened is status shifted right
			// by one bit. Example: status 13 (1101) gives hasOpened 6 (110), so hasOpened() is
			// false and isPublicAccount() is true.
			if (o.has("status")) {
				int status = Response.getInt(o, "status");
				if (status == 0) {
					person.hasOpened = -1;
				} else {
					person.hasOpened = status >> 1;
				}
			}
			person.status = Response.getInt(o, "status");
			person.menuStr = Response.getString(o, "menu");

			// menuStr keeps the raw text while each array element is parsed and appended to menu.
			if (o.has("menu") && !o.isNull("menu")) {
				final JSONArray menu = o.getJSONArray("menu");
				for (int k = 0; k < menu.length(); k++) {
					final JSONObject menuObj = menu.getJSONObject(k);
					person.menu.add(XtMenu.parse(menuObj));
				}
			}

			// The value is inverted: subscribe is 0 when the key is true and 1 when it is false.
			// Without the key it keeps its default of 0.
			if (o.has("subscribe"))
				person.subscribe = Response.getBoolean(o, "subscribe") ? 0 : 1;
			if (o.has("fold"))
				person.fold = Response.getBoolean(o, "fold") ? 1 : 0;
			if (o.has("manager"))
				person.manager = Response.getBoolean(o, "manager") ? 1 : 0;

			// This must follow the hasOpened computation, because isPublicAccount reads it. For
			// non-public accounts, isAdmin replaces the manager value set above.
			if(o.has("isAdmin")) {
                if(!person.isPublicAccount()) {//非公共号以isAdmin为准
                    person.manager = o.optInt("isAdmin",0);
                }
            }

			// remind
			person.remind = Response.getBoolean(o, "remind");
			person.reply = Response.getBoolean(o, "reply") ? 1 : 0;
			person.canUnsubscribe = Response.getBoolean(o, "canUnsubscribe") ? 1 : 0;
			person.note = Response.getString(o, "note");
			person.wbUserId = Response.getString(o, "wbUserId");
			person.partnerType = Response.getInt(o, "partnerType");
			person.oid = o.optString("oid");
		}
		return person;
	}

	/**
	 * 构建组织内人员Bean
	 *
	 * @param o
	 *            json
	 * @return 返回人员基础信息
	 * @throws Exception
	 */
	public static PersonDetail parseOrgPerson(JSONObject o) throws Exception {
		PersonDetail pd = Cache.getPersonDetail(o.optString("personId"));
		pd.photoUrl = o.optString("photoUrl");
		pd.jobTitle = o.optString("job");
		if (o.optString("orgUserType").equals("1")) {
			pd.isDeptLeader = true;
		}
		if (o.optString("isPartJob").equals("1")) {
			pd.isPartTimeJob = true;
		}
		return pd;
	}

	/** 是否开通 */
	public boolean hasOpened() {
		// A negative value, from status 0, is never treated as opened; otherwise bit 0 decides.
		return hasOpened >= 0 && (hasOpened & 0x01) == 1;
	}

	public boolean isPublicAccount() {
		// Tests bit 2 of hasOpened, which is bit 3 of the server status.
		return hasOpened < 0 ? false : (((hasOpened >> 2) & (0x01)) == 1);
	}

	/**
	 * Bit 0 of the raw status.
	 */
	public boolean isAcitived() {
		return (status & (0x01)) == 1;
	}
	
	public boolean isCanShare() {
		// Anyone who is not a public account can always be shared; a public account only when
		// share is 1.
		return !isPublicAccount() || share == 1;
	}

	/** 重写对比方法，判断两个用户是否一样，返回true说明两个用户是同一用户 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PersonDetail) {
			PersonDetail person = (PersonDetail) o;
			// Identity is the id alone, compared with this.id.equals, so this.id must be non-null.
			return this.id.equals(person.id);
		}
		return super.equals(o);
	}

	/** 是否关注该公共帐号 **/
	public boolean isFavorited() {
		// Bit 2 of the raw status.
		return  ((status >> 2) & (0x01)) == 1;
	}
}
