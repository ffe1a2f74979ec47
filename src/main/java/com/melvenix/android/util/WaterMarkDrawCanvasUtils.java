/*
 * Draws a diagonal text watermark onto a canvas and provides the helpers it relies on: the paint,
 * the label built from the user's name and contact, and a view height measurement. DrawWaterMark
 * lays out 4 columns by 12 rows of short sloped paths and writes the company or user name along
 * each one in a checkerboard pattern. The overload with a boolean first fills the canvas with the
 * background color.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

public class WaterMarkDrawCanvasUtils {

    public static void DrawWaterMark(Context context, Canvas canvas, Paint paint, Path path, String waterMarkCompany, String waterMarkUserName, int width, int parent) {
        // The 10 px shift comes before save, so restore does not undo it and it stays on the
        // canvas after the call.
        canvas.translate(10, 0);
        canvas.save();
        int tempHid=0;

        // Each path rises at 20 degrees: for width 1080, cellWidth is 270 and cellHeight is about
        // 270 * 0.364 = 98.3, which truncates to 98.
        double num2degree = Math.toRadians(20);
        float tanCount = (float) Math.tan(num2degree);
        float cellWidth = width / 4.0f;
        float cellHeight = tanCount * cellWidth;
        int cellHeightInt = (int) cellHeight;
        // Rows below parent / cellHeightInt are skipped; for example, parent 300 with
        // cellHeightInt 98 skips rows 0 to 2.
        if (parent > 0) {
            tempHid = parent/cellHeightInt;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 12; j++) {
                // Rows sit 90 dp apart regardless of cellHeight; each path starts at the cell's
                // left edge and ends cellHeight higher at its right edge.
                path.moveTo((i + 0) * cellWidth, j * Utils.dip2px(context, 90) + cellHeight);
                path.lineTo((i + 1) * cellWidth, j * Utils.dip2px(context, 90));
                // Skipped rows still reset the path, so the next segment does not join onto it.
                if(j<tempHid){
                    path.reset();
                    continue;
                }

                // Even columns begin with the company on even rows and odd columns begin with the
                // user name; a blank value draws an empty string.
                if (i % 2 == 0) {
                    if (j % 2 == 0) {
                        canvas.drawTextOnPath(StringUtils.isBlank(waterMarkCompany) ? "" : waterMarkCompany, path, 2, 20, paint);
                    } else {
                        canvas.drawTextOnPath(StringUtils.isBlank(waterMarkUserName) ? "" : waterMarkUserName, path, 2, 20, paint);
                    }
                } else {
                    if (j % 2 == 0) {
                        canvas.drawTextOnPath(StringUtils.isBlank(waterMarkUserName) ? "" : waterMarkUserName, path, 2, 20, paint);
                    } else {
                        canvas.drawTextOnPath(StringUtils.isBlank(waterMarkCompany) ? "" : waterMarkCompany, path, 2, 20, paint);
                    }
                }

                path.reset();
            }
        }

        canvas.restore();
    }

    /**
     * The boolean is not read; the background fill covers the whole canvas before the watermark is
     * drawn.
     */
    public static void DrawWaterMark(Context context, Canvas canvas, Paint paint, Path path, String waterMarkCompany, String waterMarkUserName, int width, int parent,boolean isFromChatActivity) {
        canvas.drawColor(context.getResources().getColor(R.color.backgroud_1));
        DrawWaterMark( context,  canvas,  paint,  path,  waterMarkCompany,  waterMarkUserName,  width,  parent);
    }

    /***
     * 计算listview的头部高度
     * @param view 头部view
     * @return 头部View高度
     */
    public static int getListViewHeaderHeight(View view) {
        //参数只是一个宽高的显示，宽的模式和尺寸，高的模式和尺寸
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        //参数只是一个宽高的显示，宽的模式和尺寸，高的模式和尺寸
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Unspecified specs let the view report its natural height, even before layout.
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * A blank name gives the full phone, or else the email part before '@'; otherwise the name is
     * cut to 4 characters and followed by the phone's last 4 digits or the email prefix, so
     * "Alexander" with 13800001234 gives "Alex1234". Returns "" when phone and email are both
     * blank.
     */
    public static String subPhoneOrEmail(String name) {
        String phone = Me.get().defaultPhone;
        String email = Me.get().email;
        String word = "";
        if (StringUtils.isStickBlank(name)) {
            if (!StringUtils.isStickBlank(phone)) {
                word += phone;
            } else if (!StringUtils.isStickBlank(email)) {
                word += getEmailfront(email);
            }
        } else {
            if (name.length() > 4) {
                name = name.substring(0, 4);
            }
            if (!StringUtils.isStickBlank(phone)) {
                word += name + phone.substring(phone.length() - 4, phone.length());
            } else if (!StringUtils.isStickBlank(email)) {
                word += name + getEmailfront(email);
            }
        }
        return word;
    }

    /**
     * 提取邮箱@前面的字符
     */
    private static String getEmailfront(String email) {
        String resultStr = "";
        if (!StringUtils.isStickBlank(email)) {
            int index = email.indexOf('@');
            // At least one character must precede '@'; an address that starts with '@' or has none
            // is returned whole.
            if (index > 0) {
                resultStr = email.substring(0, index);
            } else {
                resultStr = email;
            }
        }
        return resultStr;
    }

    /**
     * 设置字体
     */
    public static Paint initWaterMarkPain(Context context) {
        Paint paint = new Paint();// 画笔
        paint.setStrokeWidth(1);//设置画笔的笔头的粗细
        paint.setTextSize(Utils.dip2px(context, 15));//设置文本字体大小
        // Alpha 0x10 makes the black text about 6% opaque (16 / 255).
        paint.setColor(Color.parseColor("#10000000"));//#10000000
        paint.setAntiAlias(true);//设置打开抗锯齿功能
        paint.setStyle(Paint.Style.FILL);// 填充
        return paint;
    }
}
