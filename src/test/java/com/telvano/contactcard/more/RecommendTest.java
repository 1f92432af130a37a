/*
 * Opens 分享推荐 at row 5 of 更多 and checks the shown address against the QR image by decoding its
 * bitmap. It then checks the copy and WeChat buttons by the clipboard and toast text they leave.
 */
package com.telvano.contactcard.more;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.ui.evenmore.RecommendActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** 更多 → 分享推荐: the app's address as text and as a QR code, copied, and WeChat's absence. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Test
    public void recommend() {
        MainActivity main = AppHost.start();
        RecommendActivity recommend = More.openMore(main, 5, RecommendActivity.class);
        String url = ((TextView) recommend.findViewById(R.id.tv_recommend_url)).getText().toString();
        assertEquals("http://vendor.example/", url);
        ImageView qr = (ImageView) recommend.findViewById(R.id.iv_recommend_qrcode);
        // Decoding the ImageView's bitmap with the app's own QrcodeUtils shows that the image
        // encodes the same text as the label. The cast expects a BitmapDrawable.
        assertEquals(url, QrcodeUtils.getInstance().decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        AppHost.click(recommend, R.id.btn_recommend_copy);
        assertEquals(url, More.clipboard());
        assertEquals("链接已复制", More.toast());

        AppHost.click(recommend, R.id.btn_recommend_wx);
        // With WeChat absent from the test device, the share button only raises this toast.
        assertEquals("你的手机还没安装微信!", More.toast());
    }
}
