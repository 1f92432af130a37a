/*
 * Binds a drop shadow to a view through ShadowViewHelper. The dp offset and radius are converted
 * to pixels for the device's screen density, and the two public methods differ only in radius and
 * side mask.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.view.View;

import com.telvano.contactcard.view.shadow.ShadowProperty;
import com.telvano.contactcard.view.shadow.ShadowViewHelper;

public class ShadowUtils {
    public static void setShadow(Context context, View view) {
        ShadowProperty sp = new ShadowProperty()
                .setShadowColor(0x77000000)
                .setShadowDy(dip2px(context, 0.5f))
                .setShadowRadius(dip2px(context, 1.5f))
                .setShadowSide(0x1111);
        ShadowViewHelper.bindShadowHelper(sp, view);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private static int dip2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel: at density 2.0, 1.5dp gives 3.0 + 0.5 = 3.5, which is
            // cast to 3. Any failure, such as a null context, yields 0.
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable e) {
        }
        return 0;
    }
    /**
     * Same colour and offset as setShadow, but with a 3dp radius and a different side mask.
     */
    public static void setShadowBottom(Context context,View view) {
        ShadowProperty sp = new ShadowProperty()
                .setShadowColor(0x77000000)
                .setShadowDy(dip2px(context, 0.5f))
                .setShadowRadius(dip2px(context, 3f))
                .setShadowSide(0x1000);
        ShadowViewHelper.bindShadowHelper(sp, view);
    }
}
