/*
 * Backs a grid of PersonDetail entries and makes sure one entry carries Me.get()'s id. It can also
 * append two pseudo-entries whose ids are the ADD and DEL markers, which getView draws as fixed
 * icons instead of avatars. The constructor and init both insert a Me entry when none is found,
 * and addItem and init call notifyDataSetChanged so the grid redraws. A delete-mode flag, set by
 * setDelete and read in getView, shows a per-cell delete button tagged with the person's id.
 * setDelete does not notify, so cells change only on the next redraw.
 */
package com.melvenix.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.LinkedList;
import java.util.List;

public class GVPersonAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor is kept and changed in place, not copied, so the caller's
	 * list also gains the Me entry and any added items.
	 */
	List<PersonDetail> persons;

	boolean isDelete = false;

	/**
	 * Marker ids for the add and delete pseudo-entries; getView compares each id against them to
	 * pick a fixed icon instead of loading a photo.
	 */
	private static final String ADD = "+add";
	private static final String DEL = "-del";

	private String mCallOrganizer;

	/**
	 * A missing Me entry is appended at the end, after the people already in the list; persons
	 * must be non-null here because isContainMe iterates over it before any null check.
	 */
	public GVPersonAdapter(List<PersonDetail> persons, String callOrganizer) {
		this.persons = persons;
		if (!isContainMe(persons)) {
			this.persons.add(getMe());
		}
		this.isDelete = false;
		this.mCallOrganizer = callOrganizer;
	}

	/**
	 * Appends the add entry and then the delete entry, each with an empty name, so they sit after
	 * every person; each addItem call notifies, so the grid refreshes twice.
	 */
	public void addControlBtn() {
		PersonDetail morePerson = new PersonDetail();
		morePerson.name = "";
		morePerson.id = ADD;
		addItem(morePerson);

		PersonDetail reducePerson = new PersonDetail();
		reducePerson.name = "";
		reducePerson.id = DEL;
		addItem(reducePerson);
	}

	public void addBtn() {

		PersonDetail morePerson = new PersonDetail();
		morePerson.name = "";
		morePerson.id = ADD;
		addItem(morePerson);
	}

	/**
	 * A LinkedList is created only when persons is null; every call then appends and refreshes the
	 * grid.
	 */
	public void addItem(PersonDetail detail) {
		if (this.persons == null) {
			this.persons = new LinkedList<PersonDetail>();
		}
		this.persons.add(detail);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private PersonDetail getMe() {
		Me me = Me.get();
		PersonDetail pd = new PersonDetail();
		pd.id = me.id;
		pd.name = me.name;
		pd.photoId = me.photoId;
		pd.photoUrl = me.photoUrl;
		pd.hasOpened = 1;
		pd.logoBitmap = me.logoBitmap;
		return pd;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fag_person_grid_item, null);
			h = new ViewHolder(convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		// The badge is reset first because a recycled cell may still show the previous person's
		// status.
		AllCommonMemberHolder.resetPersonStatus(h.badgeStatusView);
		PersonDetail person = persons.get(position);
		if (person != null) {
			// The name color marks the entry whose id equals mCallOrganizer; both branches set a
			// color because recycled cells keep the old one.
			if (person.id.equals(mCallOrganizer)) {
				h.personName.setTextColor(convertView.getResources().getColor(
						R.color.voicemeeting_organizer));
				h.personName.setText(person.name);
			} else {
				h.personName.setTextColor(convertView.getResources().getColor(
						R.color.primary_fc1));
				h.personName.setText(person.name);
			}
			h.avatar.setTag(person.id);
			AllCommonMemberHolder.showPersonStatus(h.badgeStatusView, person);
			// In delete mode the button appears on every non-null entry except the one whose id
			// matches Me.get().id; otherwise its tag is cleared so a hidden button carries no
			// stale id.
			if (isDelete() && !Me.get().id.equals(person.id)) {
				h.deleteBtn.setVisibility(View.VISIBLE);
				h.deleteBtn.setTag(person.id);
			} else {
				h.deleteBtn.setTag(null);
				h.deleteBtn.setVisibility(View.GONE);
			}
			if (ADD.equals(person.id)) {
				h.avatar.setImageResource(R.drawable.common_tip_item_add);
			} else if (DEL.equals(person.id)) {
				h.avatar.setImageResource(R.drawable.message_tip_delete);
			} else {
				String url = ImageLoaderUtils.getResizeUrl(person.photoUrl,
						180);
				ImageLoaderUtils.displayCommonRadixAvatar(url, h.avatar);
			}
		}

		return convertView;
	}

	/**
	 * The old contents are cleared first, and unlike the constructor, a missing Me entry goes
	 * first: init([A, B]) without Me gives [Me, A, B].
	 */
	public void init(List<PersonDetail> persons) {
		this.persons.clear();
		if (!isContainMe(persons)) {
			this.persons.add(getMe());
		}
		this.persons.addAll(persons);
		notifyDataSetChanged();

	}

	/**
	 * Null entries and entries with a null id are skipped, and the loop stops at the first id
	 * equal to Me.get().id.
	 */
	private boolean isContainMe(List<PersonDetail> persons) {
		boolean isCon = false;
		for (PersonDetail user : persons) {
			if (user != null && user.id != null) {
				if (user.id.equals(Me.get().id)) {
					isCon = true;
					break;
				}
			}
		}
		return isCon;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * Looked up once per inflated cell and stored as the view's tag; the badge is attached to the
	 * avatar view.
	 */
	private class ViewHolder {
		ImageView avatar;
		TextView personName;
		Button deleteBtn;

		BadgeView badgeStatusView;

		public ViewHolder(View view) {
			avatar = (ImageView) view
					.findViewById(R.id.person_grid_item_avatar);
			personName = (TextView) view
					.findViewById(R.id.person_grid_item_name);
			deleteBtn = (Button) view.findViewById(R.id.person_grid_item_del);
			badgeStatusView = new BadgeView(avatar.getContext(), avatar);

		}
	}

}
