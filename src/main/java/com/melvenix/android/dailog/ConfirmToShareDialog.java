/*
 * Builds and shows a confirmation AlertDialog for a share, showing up to four avatars of the
 * target people, the confirm text and a count of everyone in the list. The list is given in the
 * constructor. initConfirmClickListener must be called before showConfirmShareDialog, because the
 * listener is read only when the dialog is built. The cancel button only dismisses.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class ConfirmToShareDialog {

	private Context mContext;
	private List<PersonDetail> mPersonDetails;
	/**
	 * Passed to the positive button at build time, so changing it later does not affect a dialog
	 * already on screen.
	 */
	private DialogInterface.OnClickListener mListener;

	public ConfirmToShareDialog(Context context,
			List<PersonDetail> personDetails) {
		mContext = context;
		mPersonDetails = personDetails;
	}

	/**
	 * Holds the views looked up in the inflated layout so initDialogViewHoder can fill them
	 * without searching again.
	 */
	class DialogViewHolder {
		ImageView[] avatars;
		TextView confirm_content;
		TextView participant_size;
	}

	public void initConfirmClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	public void showConfirmShareDialog(String title, String confirmContent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.share_dialog_confirm, null);
		// The length of this array sizes holder.avatars, while initDialogViewHoder loops over a
		// fixed 4 slots, so the two must stay equal.
		int[] AVATARS_IDS = {R.id.message_item_iv_photo1,
				R.id.message_item_iv_photo2, R.id.message_item_iv_photo3,
				R.id.message_item_iv_photo4 };

		DialogViewHolder holder = new DialogViewHolder();
		holder.avatars = new ImageView[AVATARS_IDS.length];
		for (int index = 0; index < AVATARS_IDS.length; index++) {
			holder.avatars[index] = (ImageView) view
					.findViewById(AVATARS_IDS[index]);
			// Every slot starts hidden; initDialogViewHoder shows only the slots it fills.
			holder.avatars[index].setVisibility(View.GONE);
		}
		holder.confirm_content = (TextView) view
				.findViewById(R.id.confirm_content);
		holder.participant_size = (TextView) view
				.findViewById(R.id.participant_size);
		// The second photo row is hidden only for exactly one person; a null list or any other
		// size leaves it visible.
		if (mPersonDetails != null && mPersonDetails.size() == 1)
			view.findViewById(R.id.message_item_ly_photoline2).setVisibility(
					View.GONE);
		else
			view.findViewById(R.id.message_item_ly_photoline2).setVisibility(
					View.VISIBLE);
		initDialogViewHoder(holder, mPersonDetails, confirmContent);
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(title)
				.setView(view)
				.setPositiveButton( mContext.getResources().getString(R.string.sure), mListener)
				.setNegativeButton( mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * With 6 people, personLen is capped at 4, all four slots are shown and the count reads "(6)";
	 * with 2 people, slots 0 and 1 are shown and slots 2 and 3 are hidden.
	 */
	private void initDialogViewHoder(DialogViewHolder holder,
			List<PersonDetail> personDetails, String content) {
		int personLen = personDetails.size();
		personLen = personLen > 4 ? 4 : personLen;
		String photoUrl = null;

		for (int index = 0; index < 4; index++) {
			if (index < personLen) {
				PersonDetail person = personDetails.get(index);
				// photoUrl lives outside the loop, so a null entry reuses the previous slot's URL,
				// or null for slot 0, and then falls back to the placeholder drawable.
				if (person != null)
					photoUrl = person.photoUrl;
				holder.avatars[index].setVisibility(View.VISIBLE);
				photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
				ImageLoaderUtils.displayImage(photoUrl, holder.avatars[index],
						R.drawable.common_img_userpic_normal);

			} else {
				holder.avatars[index].setVisibility(View.GONE);
			}
		}
		holder.confirm_content.setText(content);
		// The count uses the full list size, not the capped personLen.
		holder.participant_size.setText("(" + personDetails.size() + ")");
	}
}
