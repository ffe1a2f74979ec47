/*
 * Supplies the concrete colors, strings, sizes and geometry that the QrCodeForegroundView base
 * class asks for through its overridable hooks when drawing the scan overlay. Colors, the tip text
 * and its font size come from app resources, and the framing rectangle comes from the
 * CameraManager singleton. The tip position is worked out from the display width and from that
 * same rectangle.
 */
package com.google.zxing.preview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.google.zxing.camera.CameraManager;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

public class QrCodeForegroundPreview extends QrCodeForegroundView {

    /**
     * Kept from construction so getScanTextTop can pass it to Utils.dip2px.
     */
    private Context context;

    public QrCodeForegroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getMaskColor() {
        return resources.getColor(R.color.viewfinder_mask);
    }

    @Override
    protected int getResultColor() {
        return resources.getColor(R.color.result_view);
    }

    @Override
    protected int getFrameColor() {
        return resources.getColor(R.color.viewfinder_frame);
    }

    @Override
    protected int getFrameLineColor() {
        return resources.getColor(R.color.viewfinder_frame_white);
    }

    @Override
    protected int getPointColor() {
        return resources.getColor(R.color.possible_result_points);
    }

    @Override
    protected int getCornerWidth() {
        return 8;
    }

    @Override
    protected Rect getPreviewFramingRect() {
        return CameraManager.get().getPreviewFramingRect();
    }

    @Override
    protected String getScanType() {
        return "zxing";
    }

    @Override
    protected int getOpaque() {
        // 0xFF is the full 8-bit opacity value.
        return 0xFF;
    }

    @Override
    protected boolean isSupportResultPoint() {
        return false;
    }

    @Override
    protected int getScanTextColor() {
        return 0xFFFFFFFF;
    }

    @Override
    protected String getScanText() {
        return resources.getString(R.string.scan_tip);
    }

    @Override
    protected int getScanTextLeft() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Half the default display's width, so a 1080-wide display gives 540 and the tip is
        // anchored at the horizontal midpoint of the screen.
        return wm.getDefaultDisplay().getWidth() / 2;
    }

    @Override
    protected int getScanTextSize() {
        return (int) resources.getDimension(R.dimen.common_font_pt_14);
    }

    @Override
    protected int getScanTextTop() {
        // Places the tip 90 dip below the framing rectangle's bottom edge, converted through
        // Utils.dip2px, so it moves whenever the camera framing rectangle changes.
        return getPreviewFramingRect().bottom + Utils.dip2px(context, 90);
    }

    @Override
    protected long getInvaliteTime() {
        return 90;
    }
}
