/*
 * Fragment that builds a plain vertical list of TextViews showing a colleague's name, department
 * and job title from an AddressBook passed as a serializable argument under Properties.userStatus.
 * A missing argument bundle or entry shows a single no-data line instead.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

/**
 * 通讯录中同事的联系方式（参数Properties.userStatus，为AddressBook），
 * 在个人资料页不显示微博话题时显示。
 */
public class ContactInformationFragment extends KDBaseFragment {

    public ContactInformationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels: at density 2.0 this gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // A null argument bundle and a missing key both give null here.
        AddressBook book = getArguments() == null ? null
                : (AddressBook) getArguments().getSerializable(Properties.userStatus);
        if (book == null) {
            addLine(layout, getString(R.string.no_data));
        } else {
            addLine(layout, getString(R.string.name) + ": " + text(book.name));
            addLine(layout, getString(R.string.department) + ": " + text(book.department));
            addLine(layout, getString(R.string.timeline_contact_job) + ": " + text(book.jobTitle));
        }
        return layout;
    }

    private static String text(String value) {
        // A null field still prints its label followed by ": " and nothing after it.
        return value == null ? "" : value;
    }

    private void addLine(LinearLayout layout, String text) {
        TextView tv = new TextView(layout.getContext());
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.common_textcolor_primary));
        // 8 dp of vertical padding per line, computed the same way as the layout padding.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, padding, 0, padding);
        layout.addView(tv);
    }
}
