/*
 * Shows a popup with one button per XtMenu entry, stacked in the root layout of
 * xt_popu_menu_layout. The constructor sets up the window and then calls init to build the rows.
 * Each button stores its XtMenu as its tag and uses the caller's click listener, so that listener
 * can tell which entry was tapped from the clicked view's tag.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.XtMenu;

import java.util.List;

public class SubMenuWindow extends PopupWindow {

	private LayoutInflater mLayoutInflater;
	private List<XtMenu> dataSource = null;
	private Activity context;
	private View.OnClickListener menuItemListener = null;

	public SubMenuWindow(Activity context, View.OnClickListener listener,
			List<XtMenu> dataSource) {
		super(context);
		this.context = context;
		this.dataSource = dataSource;
		this.menuItemListener = listener;

		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.popuStyle);
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(context.getResources().getDrawable(
				com.dornemex.eas.eclite.ui.R.drawable.transparent_background));

		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.xt_popu_menu_layout, null);
		LinearLayout rootLayout = (LinearLayout) view
				.findViewById(com.dornemex.eas.eclite.ui.R.id.rootLayout);
		// All rows share one params object, and height 0 with weight 1 gives each row an equal
		// share of the root layout's height.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		// dataSource must be non-null here, and an empty list yields a popup with no buttons.
		for (int i = 0; i < dataSource.size(); i++) {
			XtMenu xtmenu = dataSource.get(i);
			View view2 = mLayoutInflater.inflate(R.layout.xt_menu_item_v, null);
			Button iv = (Button) view2.findViewById(com.dornemex.eas.eclite.ui.R.id.menuBtn);
			ImageView divider = (ImageView) view2.findViewById(com.dornemex.eas.eclite.ui.R.id.divider);

			iv.setTag(xtmenu);
			iv.setText(xtmenu.getName());

			if (menuItemListener != null) {
				iv.setOnClickListener(menuItemListener);
			}

			divider.setVisibility(View.VISIBLE);

			// Only the last row hides its divider, and INVISIBLE keeps the divider's space so that
			// row's layout matches the others.
			if (i == dataSource.size() - 1) {
				divider.setVisibility(View.INVISIBLE);
			}

			view2.setLayoutParams(linearParams);

			rootLayout.addView(view2);
		}

		this.setContentView(view);
	}

}
