/*
 * Registers a meeting and one message for it on the test backend before the app starts, then logs
 * in by SMS. It waits for 发现 to grow from 4 to 5 rows and for the message to reach MeetingMsgDao.
 * It then walks from the meeting list to the message list to the message's page. Partway through
 * it adds a second meeting, to check that the open message screen keeps showing only messages with
 * its own mid.
 */
package com.telvano.contactcard.more;

import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.MeetingMsgDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.discover.MeetingMsgActivity;
import com.telvano.contactcard.ui.discover.MyMeetingActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A user whom the meeting catalogue lists as an attendee logs in; MyMeetingService fetches the
 * meeting by mobile and 我的会议 appears in 发现; 114 brings the meeting's message (113) into
 * MeetingMsg; MyMeetingActivity and MeetingMsgActivity list them (a meeting's screen only its own
 * messages) and the message opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMeetingsTest {
    @Test
    public void myMeetings() {
        final String mobile = Session.newMobile();
        // System.nanoTime makes the meeting id differ on each run, so DAO lookups by mid match
        // only this run's messages.
        final String mid = "mt" + System.nanoTime();
        String page = "https://hyt.meetings.example/news/news-list/" + mid;
        // The attendees value is this test's new mobile, so the meeting belongs to the user who
        // logs in below.
        Backend.hook("meeting?mid=" + mid + "&meetingname=" + Backend.enc("年度合作伙伴大会")
                + "&meetingaddress=" + Backend.enc("会展中心A馆") + "&attendees=" + mobile);
        Backend.hook("meeting-message?meetingid=" + mid + "&title=" + Backend.enc("签到提醒")
                + "&msg=" + Backend.enc("请于九点前签到") + "&url=" + Backend.enc(page));

        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_discovery);
        final ListView discover = (ListView) main.findViewById(R.id.lv_discover);
        // The 我的会议 row is the fifth. That is why the wait below expects 5 rows and openDiscover
        // uses index 4.
        assertEquals(4, discover.getAdapter().getCount());
        Session.loginBySms(main, mobile);

        AppHost.waitFor("the 我的会议 row", () -> discover.getAdapter().getCount() == 5);
        // This waits on the database rather than the screen, so the message is already stored when
        // the list screens open.
        AppHost.waitFor("the meeting message stored",
                () -> DaoFactory.createDao(MeetingMsgDao.class).getMeetingMsgBodyListByMid(mid).size() == 1);

        final MyMeetingActivity meetings = More.openDiscover(main, 4, MyMeetingActivity.class);
        AppHost.waitFor("the meeting listed", () -> Screen.shows(meetings, "年度合作伙伴大会"));
        More.tapRow((ListView) meetings.findViewById(R.id.lv_items), 0);
        final MeetingMsgActivity messages = AppHost.next(meetings, MeetingMsgActivity.class);
        // The row tap hands the meeting's id over as "mid", the same key its message is stored
        // under.
        assertEquals(mid, messages.getIntent().getStringExtra("mid"));
        AppHost.waitFor("the message listed", () -> Screen.shows(messages, "签到提醒"));
        // a message of another meeting arrives meanwhile: it is kept, but not listed here
        final String other = mid + "b";
        Backend.hook("meeting?mid=" + other + "&meetingname=" + Backend.enc("产品发布会")
                + "&meetingaddress=" + Backend.enc("会展中心B馆") + "&attendees=" + mobile);
        // Unlike the first message, this one has no url.
        Backend.hook("meeting-message?meetingid=" + other + "&title=" + Backend.enc("改期通知")
                + "&msg=" + Backend.enc("发布会改到下周"));
        AppHost.waitFor("the other message stored",
                () -> DaoFactory.createDao(MeetingMsgDao.class).getMeetingMsgBodyListByMid(other).size() == 1);
        // idle lets pending work on the open screen run first, so a list that would take in the
        // new message has had its chance before the checks.
        AppHost.idle();
        assertFalse(Screen.shows(messages, "改期通知"));
        // Exactly one row: the other meeting's message is stored but not listed.
        assertEquals(1, ((ListView) messages.findViewById(R.id.lv_items)).getAdapter().getCount());
        More.tapRow((ListView) messages.findViewById(R.id.lv_items), 0);
        // Row 0 is the first message; its hooked url reaches WebViewLoginActivity as "loginUrl".
        assertEquals(page, AppHost.next(messages, WebViewLoginActivity.class).getIntent().getStringExtra("loginUrl"));
    }
}
