/*
 * Measures four local cache categories (images, attachments, voice and video), lets the user tick
 * which ones to delete, and then deletes them. onCreate binds the views, wires the listeners and
 * starts initCacheSize. That background scan stores each category's readable size and byte count
 * in fields and fills the row labels. Every checkbox change goes through CheckBoxListener, which
 * keeps the per-category flags, the select-all box, the clear button and the running total in
 * step. The clear button copies the ticked states into the flags and starts DownloadTask, which
 * deletes in the background and then either reports the categories that failed or, when none fail,
 * unticks everything and rescans.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 清理缓存
 */

public class FeatureCashClearFragment extends SwipeBackActivity implements
        View.OnClickListener {
    private TextView cash_clear_image_size, cash_clear_attach_size,
            cash_clear_voicedir_size, cash_clear_video_size, clear_btn,
            has_clear_cash_data;
    private RelativeLayout layout_image_size, layout_attach_size,
            layout_voicedir_size, layout_video_size;
    private CheckBox cash_clear_choice_image_size,
            cash_clear_choice_attach_size, cash_clear_choice_voicedir_size,
            cash_clear_choice_video_size, cash_clear_selectall;
    /**
     * Readable sizes from the last scan, shown in parentheses beside each row; the background scan
     * writes them and onPostExecute reads them on the UI thread.
     */
    String image_size = "", attach_size = "", voicedir_size = "",
            video_size = "";
    /**
     * Mirror the four category checkboxes: CheckBoxListener updates them on every change, and the
     * clear button refreshes them from the boxes just before DownloadTask reads them to choose
     * what to delete.
     */
    private boolean image_size_choice, attach_size_choice, voicedir_size_choice,
            video_size_choice;
    /**
     * Set to true just before unticking one item forces select-all off, so the select-all callback
     * this triggers leaves the other items ticked; that callback then resets it to false.
     */
    private boolean cash_clear_selectallstatus;
    /**
     * Shared by the size scan and the clear task; each one creates a new dialog and stores it
     * here, replacing the previous one.
     */
    ProgressDialog mProgressDialog;
    /**
     * Byte counts kept as decimal strings and summed by caculateCashCanClear; they start at "0" so
     * Long.parseLong succeeds if a box is ticked before the first scan finishes.
     */
    private String image_size_byte = "0", attach_size_byte = "0", voicedir_size_byte = "0",
            video_size_byte = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_setting_clearcash);
        // initListener dereferences the view fields, so initView must run first; initData then
        // starts the scan once the labels exist.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        initCacheSize();
    }

    private void initView() {
        cash_clear_image_size = (TextView) findViewById(R.id.cash_clear_image_size);
        cash_clear_attach_size = (TextView) findViewById(R.id.cash_clear_attach_size);
        cash_clear_voicedir_size = (TextView) findViewById(R.id.cash_clear_voicedir_size);
        cash_clear_video_size = (TextView) findViewById(R.id.cash_clear_video_size);
        cash_clear_choice_image_size = (CheckBox) findViewById(R.id.cash_clear_choice_image_size);
        cash_clear_choice_attach_size = (CheckBox) findViewById(R.id.cash_clear_choice_attach_size);
        cash_clear_choice_voicedir_size = (CheckBox) findViewById(R.id.cash_clear_choice_voicedir_size);
        cash_clear_choice_video_size = (CheckBox) findViewById(R.id.cash_clear_choice_video_size);
        cash_clear_selectall = (CheckBox) findViewById(R.id.cash_clear_selectall);
        clear_btn = (Button) findViewById(R.id.clear_btn);
        has_clear_cash_data = (TextView) findViewById(R.id.has_clear_cash_data);
        layout_image_size = (RelativeLayout) findViewById(R.id.layout_image_size);
        layout_attach_size = (RelativeLayout) findViewById(R.id.layout_attach_size);
        layout_voicedir_size = (RelativeLayout) findViewById(R.id.layout_voicedir_size);
        layout_video_size = (RelativeLayout) findViewById(R.id.layout_video_size);
    }

    /**
     * One instance is attached to each checkbox, and all of them share the activity's fields: a
     * change sets the matching flag, then refreshes the button state, select-all and the total
     * text.
     */
    class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton,
                boolean isChecked) {
            switch (compoundButton.getId()) {
            case R.id.cash_clear_choice_image_size:
                if (isChecked) {
                    image_size_choice = true;
                } else {
                    image_size_choice = false;
                    // Unticking any single item clears select-all; while select-all is ticked, the
                    // setChecked(false) below re-enters this method synchronously, and the flag
                    // stops that branch from unticking the remaining items.
                    cash_clear_selectallstatus = true;
                    cash_clear_selectall.setChecked(false);
                    cash_clear_selectall.setText(R.string.select_all);
                }
                break;
            case R.id.cash_clear_choice_attach_size:
                if (isChecked) {
                    attach_size_choice = true;
                } else {
                    attach_size_choice = false;
                    cash_clear_selectallstatus = true;
                    cash_clear_selectall.setChecked(false);
                    cash_clear_selectall.setText(R.string.select_all);
                }
                break;
            case R.id.cash_clear_choice_voicedir_size:
                if (isChecked) {
                    voicedir_size_choice = true;
                } else {
                    voicedir_size_choice = false;
                    cash_clear_selectallstatus = true;
                    cash_clear_selectall.setChecked(false);
                    cash_clear_selectall.setText(R.string.select_all);
                }
                break;
            case R.id.cash_clear_choice_video_size:
                if (isChecked) {
                    video_size_choice = true;
                } else {
                    video_size_choice = false;
                    cash_clear_selectallstatus = true;
                    cash_clear_selectall.setChecked(false);
                    cash_clear_selectall.setText(R.string.select_all);
                }
                break;
            case R.id.cash_clear_selectall:
                if (isChecked) {
                    // Each setChecked(true) that changes a box re-enters onCheckedChanged for that
                    // box, which sets its flag; a box that is already ticked fires no callback.
                    cash_clear_choice_image_size.setChecked(true);
                    cash_clear_choice_attach_size.setChecked(true);
                    cash_clear_choice_voicedir_size.setChecked(true);
                    cash_clear_choice_video_size.setChecked(true);
                    cash_clear_selectall.setText(R.string.unselect_all);
                } else {
                    // only clear every item when "select all" itself was unchecked by the user
                    if (!cash_clear_selectallstatus) {
                        cash_clear_choice_image_size.setChecked(false);
                        cash_clear_choice_attach_size.setChecked(false);
                        cash_clear_choice_voicedir_size.setChecked(false);
                        cash_clear_choice_video_size.setChecked(false);
                        cash_clear_selectall.setText(R.string.select_all);
                    }
                    // Cleared here so that the next uncheck of select-all coming straight from the
                    // user unticks every item.
                    cash_clear_selectallstatus = false;
                }
                break;
            }
            // The button is clickable and the total line is visible only while at least one flag
            // is set; otherwise both are switched off and the button gets the unclickable colour.
            if (image_size_choice || attach_size_choice
                    || voicedir_size_choice || video_size_choice) {
                clear_btn.setClickable(true);
                has_clear_cash_data.setVisibility(View.VISIBLE);
                clear_btn.setBackgroundColor(getResources().getColor(
                        R.color.btn_rad_clickable));
            } else {
                clear_btn.setClickable(false);
                has_clear_cash_data.setVisibility(View.GONE);
                clear_btn.setBackgroundColor(getResources().getColor(
                        R.color.btn_rad_unclickable));
            }

            // Ticking the last of the four items by hand also ticks select-all; if select-all is
            // already ticked, setChecked fires no callback.
            if (image_size_choice && attach_size_choice
                    && voicedir_size_choice && video_size_choice) {
                cash_clear_selectall.setChecked(true);
                cash_clear_selectall.setText(R.string.unselect_all);
            }

            // Recomputed on every change; for example, with image_size_byte "2048" and
            // video_size_byte "1024" ticked and the others unticked, 3072 goes to getStringBySize.
            String cashClearDate = caculateCashCanClear();

            has_clear_cash_data.setText(String.format(getResources().getString(
                    R.string.can_clear_cashe_size), cashClearDate));

        }

    }

    @Override
    protected void initListener() {
        clear_btn.setOnClickListener(this);
        cash_clear_choice_image_size.setOnCheckedChangeListener(new CheckBoxListener());
        cash_clear_choice_attach_size.setOnCheckedChangeListener(new CheckBoxListener());
        cash_clear_choice_voicedir_size.setOnCheckedChangeListener(new CheckBoxListener());
        cash_clear_choice_video_size.setOnCheckedChangeListener(new CheckBoxListener());
        cash_clear_selectall.setOnCheckedChangeListener(new CheckBoxListener());
        // setOnClickListener at the start of this method makes the view clickable, so this line
        // must come after it to leave the button disabled until something is ticked.
        clear_btn.setClickable(false);
        layout_image_size.setOnClickListener(this);
        layout_attach_size.setOnClickListener(this);
        layout_voicedir_size.setOnClickListener(this);
        layout_video_size.setOnClickListener(this);
    }

    /**
     * Reads the checkboxes themselves rather than the flags, adds the stored byte counts of the
     * ticked ones, and formats the sum with StringUtils.getStringBySize.
     */
    private String caculateCashCanClear() {
        long PreCashSize = 0;
        if (cash_clear_choice_image_size.isChecked()) {
            PreCashSize += Long.parseLong(image_size_byte);
        }
        if (cash_clear_choice_attach_size.isChecked()) {
            PreCashSize += Long.parseLong(attach_size_byte);
        }
        if (cash_clear_choice_voicedir_size.isChecked()) {
            PreCashSize += Long.parseLong(voicedir_size_byte);
        }
        if (cash_clear_choice_video_size.isChecked()) {
            PreCashSize += Long.parseLong(video_size_byte);
        }
        String CashSize = StringUtils.getStringBySize(PreCashSize);
        return CashSize;
    }

    @Override
    protected void initTitleBar() {
        mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
        mTitleBar.setTopTitle(getString(R.string.clear_cash));
        // The back icon in the title bar closes this activity.
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on create and again after a clear with no failures; it shows a progress dialog, scans
     * off the UI thread and fills the labels when done.
     */
    private void initCacheSize() {
        mProgressDialog = new ProgressDialog(FeatureCashClearFragment.this);
        mProgressDialog.setMessage(getResources()
                .getString(R.string.calculate_cash).toString());
        mProgressDialog.show();
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                // The image size covers four directories together, FileUtils.IMAGE_PATH plus three
                // ECContextParameter paths; attachments and voice combine two directories each,
                // and video uses one.
                HashMap<String, String> image_size_map = FileUtils
                        .getDirSizeDetail(FileUtils.IMAGE_PATH,
                                ECContextParameter.IMAGE_PATH,
                                ECContextParameter.ORIGIN_IMAGE_PATH,
                                ECContextParameter.HEADER_PATH);
                HashMap<String, String> attach_size_map = FileUtils
                        .getDirSizeDetail(FileUtils.ATTACHMENT_PATH,
                                ECContextParameter.FILE_PATH);
                HashMap<String, String> voicedir_size_map = FileUtils
                        .getDirSizeDetail(ECContextParameter.VOICE_PATH,
                                FileUtils.SDCARD_VOICE_STORE_DIR);
                HashMap<String, String> video_size_map = FileUtils
                        .getDirSizeDetail(FileUtils.STORED_VIDEO_PATH);
                // The "hasChangeUnity" entry is the text shown in each row, while the "unitByByte"
                // entry read below is the byte string used for totals.
                image_size = image_size_map.get("hasChangeUnity");
                attach_size = attach_size_map.get("hasChangeUnity");
                voicedir_size = voicedir_size_map.get("hasChangeUnity");
                video_size = video_size_map.get("hasChangeUnity");

                // 计算能清除缓存的总大小
                image_size_byte = image_size_map.get("unitByByte");
                attach_size_byte = attach_size_map.get("unitByByte");
                voicedir_size_byte = voicedir_size_map.get("unitByByte");
                video_size_byte = video_size_map.get("unitByByte");
                // The result is 0 only when all four display strings equal "0 B", and 1 otherwise;
                // onPostExecute uses it to pick the no-cache path.
                if (attach_size.equals("0 B") && image_size.equals("0 B")
                        && voicedir_size.equals("0 B")
                        && video_size.equals("0 B")) {
                    return 0;
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {

                // With nothing cached, this clears the person index through ECUtils and shows the
                // no-cache message, but the labels below are still updated.
                if (result == 0) {
                    ECUtils.clearPersonIndex();
                    ToastUtils.showMessage(FeatureCashClearFragment.this,
                            R.string.no_cash, 0);

                }
                cash_clear_image_size.setText("(" + image_size + ")");
                cash_clear_attach_size.setText("(" + attach_size + ")");
                cash_clear_voicedir_size.setText("(" + voicedir_size + ")");
                cash_clear_video_size.setText("(" + video_size + ")");
                // The total is refreshed only when a category is ticked; with nothing ticked the
                // total line is hidden, so it is left as it is.
                if (image_size_choice || attach_size_choice
                        || voicedir_size_choice || video_size_choice) {
                    String cashCanClear = caculateCashCanClear();
                    has_clear_cash_data.setText(String.format(getResources()
                            .getString(R.string.can_clear_cashe_size),
                            cashCanClear));
                }
                // The dialog is dismissed only after the labels are filled, so the user never sees
                // empty sizes.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }
        });
    }

    /**
     * A tap on a row flips that row's checkbox, which then runs CheckBoxListener just as a direct
     * tap on the box would.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_image_size:
            if (cash_clear_choice_image_size.isChecked()) {
                cash_clear_choice_image_size.setChecked(false);
            } else {
                cash_clear_choice_image_size.setChecked(true);
            }
            break;
        case R.id.layout_attach_size:
            if (cash_clear_choice_attach_size.isChecked()) {
                cash_clear_choice_attach_size.setChecked(false);
            } else {
                cash_clear_choice_attach_size.setChecked(true);
            }
            break;
        case R.id.layout_voicedir_size:
            if (cash_clear_choice_voicedir_size.isChecked()) {
                cash_clear_choice_voicedir_size.setChecked(false);
            } else {
                cash_clear_choice_voicedir_size.setChecked(true);
            }
            break;
        case R.id.layout_video_size:
            if (cash_clear_choice_video_size.isChecked()) {
                cash_clear_choice_video_size.setChecked(false);
            } else {
                cash_clear_choice_video_size.setChecked(true);
            }
            break;

        case R.id.clear_btn:
            // Snapshots the boxes into the flags right before clearing, so the background task
            // reads the choices as they stand at the moment of the tap.
            image_size_choice = cash_clear_choice_image_size.isChecked();
            attach_size_choice = cash_clear_choice_attach_size.isChecked();
            voicedir_size_choice = cash_clear_choice_voicedir_size.isChecked();
            video_size_choice = cash_clear_choice_video_size.isChecked();
            new DownloadTask().execute(100);
            break;
        }
    }

    /**
     * Deletes the chosen categories off the UI thread: doInBackground stores the outcome for each
     * category in result, and onPostExecute reads it back on the UI thread.
     */
    class DownloadTask extends AsyncTask<Integer, Integer, String> {
        Map<String, Boolean> result;

        @Override
        protected String doInBackground(Integer... integers) {
            // The map keys checked below are image, attach, voice and video; a false value marks
            // that category as failed.
            result = FileUtils.ClearCache(image_size_choice, attach_size_choice,
                    voicedir_size_choice, video_size_choice);
            return null; // 做为onPostExecute方法参数
        }

        // 执行前
        @Override
        protected void onPreExecute() {
            // 显示进度对话框
            mProgressDialog = new ProgressDialog(FeatureCashClearFragment.this);
            mProgressDialog.setMessage(getResources()
                    .getString(R.string.cash_clearing).toString());
            mProgressDialog.show();
            // Made non-cancelable so the dialog cannot be dismissed while deletion runs.
            mProgressDialog.setCancelable(false);
        }

        // 执行后
        @Override
        protected void onPostExecute(String s) {
            // 关闭进度条窗口
            mProgressDialog.dismiss();
            // Appends one failure message for each false entry, in the map's iteration order; a
            // true entry, or a key other than the four, adds nothing.
            StringBuffer cachCleanReport = new StringBuffer();
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if ("image".equals(entry.getKey())
                        && entry.getValue() == false) {
                    cachCleanReport.append(getResources()
                            .getString(R.string.image_clear_faild).toString());
                }
                if ("attach".equals(entry.getKey())
                        && entry.getValue() == false) {
                    cachCleanReport.append(getResources()
                            .getString(R.string.attach_clear_faild).toString());
                }
                if ("voice".equals(entry.getKey()) && entry.getValue() == false) {
                    cachCleanReport.append(getResources()
                            .getString(R.string.voice_clear_faild).toString());
                }
                if ("video".equals(entry.getKey()) && entry.getValue() == false) {
                    cachCleanReport.append(getResources()
                            .getString(R.string.video_clear_faild).toString());
                }
            }
            String cashCleanReportStr = cachCleanReport.toString();
            if (!TextUtils.isEmpty(cashCleanReportStr)) {
                // Drops the last character of the joined messages before showing them in a long
                // toast.
                cashCleanReportStr = cashCleanReportStr.substring(0,
                        cashCleanReportStr.length() - 1);
                // After any failure the ticks stay and no rescan runs, so the same selection can
                // be cleared again.
                Toast.makeText(FeatureCashClearFragment.this,
                        cashCleanReportStr, Toast.LENGTH_LONG).show();
            } else {
                // Unticking each box fires CheckBoxListener, which clears the flags, disables the
                // button and hides the total line.
                cash_clear_choice_image_size.setChecked(false);
                cash_clear_choice_attach_size.setChecked(false);
                cash_clear_choice_voicedir_size.setChecked(false);
                cash_clear_choice_video_size.setChecked(false);
                Toast.makeText(FeatureCashClearFragment.this,
                        R.string.cash_clear_success, Toast.LENGTH_LONG).show();
                // Rescans so the labels show the sizes left after deletion.
                initCacheSize();
            }
        }
    }
}
