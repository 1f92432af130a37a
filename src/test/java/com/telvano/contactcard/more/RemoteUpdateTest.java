package com.telvano.contactcard.more;

import android.widget.Button;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.evenmore.RemoteUpdateActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.XmppRequestUtils;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 更多 → 远程更新 lists my cards and, for the chosen card, everyone it was sent to; 更新 sends the
 * card to that person's phone again as XMPP 102.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteUpdateTest {
    @Test
    public void remoteUpdate() throws Exception {
        MainActivity main = AppHost.start();
        AppHost.waitFor("XMPP signed in", () -> XMPPHelper.getInstance().getUsername() != null);
        MyCard mine = Exchange.addMyCard(main, "赵六", "13912345678");
        try (Exchange.Peer peer = new Exchange.Peer("peer" + System.nanoTime())) {
            // my card went to the peer in an exchange (the exchange's own sending, which records the receiver)
            XmppRequestUtils.sendCardRequest(main, "{}", peer.jid(), URLEncoder.encode("王五", "UTF-8"), mine.getId());
            peer.await(100);

            final RemoteUpdateActivity update = More.openMore(main, 8, RemoteUpdateActivity.class);
            AppHost.waitFor("the receiver listed", () -> Screen.shows(update, "王五"));
            AppHost.click(update.findViewById(R.id.bt_update));
            Message m = peer.await(102);
            JSONObject card = new JSONObject(m.getBody());
            assertEquals(mine.getUuid(), card.getString("uuid"));
            assertTrue(m.getBody(), m.getBody().contains("赵六") && m.getBody().contains("13912345678"));
        }
    }
}
