/*
 * Seeds two map places through the Places shadow, one phone contact through HolderPhone, and a GPS
 * fix beside the first place. It then builds a reminder in RemindAddActivity and its three
 * sub-screens, each handing its choice back through AppHost.returnResult. It checks the stored
 * Remind and its people, fires the scheduled alarm, and opens the notification's intent itself.
 * Finally it edits and deletes the reminder, reopening the list each time so the list reads stored
 * data afresh.
 */
package com.telvano.contactcard.more;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.Remind;
import com.telvano.contactcard.dao.RemindDao;
import com.telvano.contactcard.dao.RemindManDao;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.HolderPhone;
import com.telvano.contactcard.testing.Places;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.remind.RemindActivity;
import com.telvano.contactcard.ui.remind.RemindAddActivity;
import com.telvano.contactcard.ui.remind.RemindAddMan2Activity;
import com.telvano.contactcard.ui.remind.RemindAddPlaceActivity;
import com.telvano.contactcard.ui.remind.RemindAddPlaceSearchActivity;
import com.telvano.contactcard.ui.remind.RemindEditActivity;
import com.telvano.contactcard.ui.remind.RemindNotifyActivity;
import com.telvano.contactcard.ui.remind.fragment.AddManContactCardFragment;
import com.telvano.contactcard.ui.remind.fragment.AddManPhoneContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 发现 → 提醒: a reminder with a theme, a time, people from the card holder and the phone and a
 * place found by the map search; at its time the alarm's notification opens RemindNotifyActivity;
 * then it is edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class RemindersTest {
    @Test
    public void reminders() {
        // The two places differ by 0.0318° of longitude, roughly 2.7 km at this latitude, so the
        // map's starting address and the searched address cannot be confused.
        Places.add("北京站", "毛家湾胡同甲13号", "北京市", 39.9035, 116.4272);
        Places.add("国贸大厦", "建国门外大街1号", "北京市", 39.9087, 116.4590);
        HolderPhone.install();
        HolderPhone.add("王五", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "138 0000 0005");
        // The fix is about 20 m from 北京站 (0.0001° latitude, 0.0002° longitude off), so the first
        // address the map shows is expected to be 北京站's.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9036);
        here.setLongitude(116.4270);
        // Without setTime the Location's time would stay 0; this gives the fix the current time.
        here.setTime(System.currentTimeMillis());
        // The fix is simulated before the app starts, so it already exists when the place screen
        // opens.
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity main = AppHost.start();
        RemindActivity list = More.openDiscover(main, 3, RemindActivity.class);
        AppHost.click(list, R.id.iv_discovery_remind_add);
        RemindAddActivity add = AppHost.next(list, RemindAddActivity.class);
        ((EditText) add.findViewById(R.id.et_remind_theme)).setText("项目评审会");

        // the time: tomorrow 10:30 in the date and time picker
        Calendar at = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so a run on a month's last day still gets a
        // valid tomorrow. Only the date fields of at are used; the hour and minute come from the
        // picker.
        at.add(Calendar.DAY_OF_MONTH, 1);
        AppHost.click(add, R.id.div_remind_time);
        AlertDialog picker = (AlertDialog) AppHost.latestDialog();
        ((DatePicker) picker.findViewById(R.id.dp)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.tp)).setCurrentHour(10);
        ((TimePicker) picker.findViewById(R.id.tp)).setCurrentMinute(30);
        // The positive button applies the picker's values. The second opening below checks that
        // the negative button discards them.
        AppHost.click(picker.getButton(Dialog.BUTTON_POSITIVE));
        // a change made in the picker and then cancelled leaves 10:30
        AppHost.click(add, R.id.div_remind_time);
        picker = (AlertDialog) AppHost.latestDialog();
        ((TimePicker) picker.findViewById(R.id.tp)).setCurrentHour(11);
        // The hour 11 set here must not be kept, since the stored time is asserted as 10:30
        // further down.
        AppHost.click(picker.getButton(Dialog.BUTTON_NEGATIVE));

        // the people: 露西 from the card holder, 王五 from the phone
        AppHost.click(add, R.id.div_remind_withwho);
        RemindAddMan2Activity men = AppHost.next(add, RemindAddMan2Activity.class);
        // rowsOf polls because the tab's fragment may not have built its view yet. Row 0 is the
        // tab's first contact.
        More.tapRow(rowsOf(men, AddManContactCardFragment.class), 0);
        ((ViewPager) men.findViewById(R.id.vp_remindman)).setCurrentItem(1);
        More.tapRow(rowsOf(men, AddManPhoneContactFragment.class), 0);
        AppHost.click(men, R.id.tv_discovery_complete);
        AppHost.returnResult(men, add);
        // The chosen names appear joined by one space, in the order they were picked.
        assertTrue(Screen.shows(add, "露西 王五"));

        // the place: the map starts where the phone is; the search finds 国贸 and the map moves there
        AppHost.click(add, R.id.div_remind_place);
        final RemindAddPlaceActivity place = AppHost.next(add, RemindAddPlaceActivity.class);
        // mapPlace returns null while the first row is hidden, so the wait ends only once the
        // map's point shows the address nearest the simulated fix.
        AppHost.waitFor("the place around the phone", () -> "北京市毛家湾胡同甲13号".equals(mapPlace(place)));
        // A single click may be ignored before the map has drawn, so tapUntilStarted repeats it
        // until an activity start is queued.
        tapUntilStarted(place, R.id.iv_discovery_remind_placesearch);
        final RemindAddPlaceSearchActivity search = AppHost.next(place, RemindAddPlaceSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_remind_placesearch_content)).setText("国贸");
        AppHost.click(search, R.id.iv_remind_placesearch_search);
        AppHost.waitFor("the search's answer", () -> Screen.shows(search, "国贸大厦"));
        More.tapRow((ListView) search.findViewById(R.id.splmlv_remind_placesearch), 0);
        // The chosen search row goes back to the place screen. The next wait checks that the map's
        // first row then shows 国贸大厦's address.
        AppHost.returnResult(search, place);
        AppHost.waitFor("the map at 国贸", () -> "北京市建国门外大街1号".equals(mapPlace(place)));
        tapUntilFinished(place, R.id.tv_discovery_complete);
        AppHost.returnResult(place, add);
        assertTrue(Screen.shows(add, "北京市建国门外大街1号"));

        // Completing finishes the add screen. The checks below read RemindDao directly, not the
        // list.
        AppHost.click(add, R.id.tv_discovery_complete);
        assertTrue(add.isFinishing());
        List<Remind> all = new RemindDao(main).getAllRemind();
        assertEquals(1, all.size());
        Remind remind = all.get(0);
        assertEquals("项目评审会", remind.getTheme());
        assertEquals("北京市建国门外大街1号", remind.getLocationdescription());
        Calendar stored = Calendar.getInstance();
        // remindtime is in seconds. Multiplying by 1000L does the arithmetic in long, since a
        // current time in ms (about 1.7e12) is far above Integer.MAX_VALUE.
        stored.setTimeInMillis(remind.getRemindtime() * 1000L);
        // Only the day of year, hour and minute are compared; the year and seconds are not
        // checked.
        assertEquals(at.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));
        // names keeps the stored order, so this also checks that the card holder's pick comes
        // before the phone's.
        assertEquals("[露西, 王五]", names(new RemindManDao(main).getRemindManByRemindId(remind.getId())));

        // at its time: the alarm's broadcast makes the notification, which opens RemindNotifyActivity
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // This expects the reminder's alarm to be the next one scheduled. Dividing the trigger
        // time by 1000 turns ms into the stored seconds, with the remainder dropped.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(remind.getRemindtime(), alarm.getTriggerAtMs() / 1000);
        alarms.fireAlarm(alarm);
        AppHost.idle();
        // The reminder's id is used as the notification id.
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(remind.getId());
        assertEquals("提醒：在北京市建国门外大街1号项目评审会", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent unwraps the PendingIntent, and the test starts that intent itself, since
        // no one taps the notification.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        RemindNotifyActivity notify = AppHost.open(RemindNotifyActivity.class, open);
        assertTrue(Screen.texts(notify).toString(), Screen.shows(notify, "既然你点开了我，我就大发慈悲地提醒你：记得在北京市建国门外大街1号项目评审会"));

        // edit: the list shows it, a tap opens it filled in, a new theme is stored
        list = More.openDiscover(main, 3, RemindActivity.class);
        assertTrue(Screen.shows(list, "项目评审会"));
        More.tapRow((ListView) list.findViewById(R.id.slhlv_discovery), 0);
        RemindEditActivity edit = AppHost.next(list, RemindEditActivity.class);
        assertTrue(Screen.shows(edit, "露西 王五"));
        EditText theme = (EditText) edit.findViewById(R.id.et_remind_theme);
        assertEquals("项目评审会", theme.getText().toString());
        theme.setText("项目评审会（改到A座）");
        AppHost.click(edit, R.id.tv_discovery_complete);
        all = new RemindDao(main).getAllRemind();
        assertEquals("项目评审会（改到A座）", all.get(0).getTheme());
        assertEquals("北京市建国门外大街1号", all.get(0).getLocationdescription());
        List<Contact> kept = new RemindManDao(main).getRemindManByRemindId(remind.getId());
        assertEquals("[露西, 王五]", names(kept));
        // the people keep their numbers through the edit, for the text message
        assertTrue(String.valueOf(kept.get(1).getPhones()), kept.get(1).getPhones().toString().contains("0005"));

        // delete: confirmed, it leaves the list and its alarm is cancelled
        list = More.openDiscover(main, 3, RemindActivity.class);
        More.tapRow((ListView) list.findViewById(R.id.slhlv_discovery), 0);
        edit = AppHost.next(list, RemindEditActivity.class);
        AppHost.click(edit, R.id.tv_remind_delete);
        AlertDialog confirm = (AlertDialog) AppHost.latestDialog();
        AppHost.click(confirm.getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(0, new RemindDao(main).getAllRemind().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        list = More.openDiscover(main, 3, RemindActivity.class);
        assertTrue(!Screen.shows(list, "项目评审会（改到A座）"));
    }

    /**
     * Polls the activity's fragments until one of the requested class has a view, and returns the
     * list inside it; if several match, the last one wins. The one-element array carries the
     * result out of the lambda, because a captured local must be effectively final.
     */
    private static ListView rowsOf(final RemindAddMan2Activity men, final Class<? extends Fragment> tab) {
        final ListView[] lv = new ListView[1];
        AppHost.waitFor("the rows of " + tab.getSimpleName(), () -> {
            for (Fragment f : men.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    lv[0] = More.listIn(f.getView());
                }
            }
            return lv[0] != null;
        });
        return lv[0];
    }

    /** The address of the map's point, the first row under the map. */
    private static String mapPlace(RemindAddPlaceActivity place) {
        TextView first = (TextView) place.findViewById(R.id.tv_place_address_first);
        // Returning null for a missing or hidden row lets callers treat "not resolved yet" like
        // any address that doesn't match.
        return first == null || first.getVisibility() != View.VISIBLE ? null : first.getText().toString();
    }

    /** The map's screen acts on a tap once the map has drawn a frame, as on a device. */
    private static void tapUntilStarted(final RemindAddPlaceActivity place, final int id) {
        // Each poll clicks again, so the click may repeat several times. peekNextStartedActivity
        // doesn't consume the intent, which leaves it for AppHost.next.
        AppHost.waitFor("the map ready", () -> {
            AppHost.click(place, id);
            return shadowOf(place).peekNextStartedActivity() != null;
        });
    }

    /**
     * Works like tapUntilStarted, but stops once the screen is finishing, which is how the
     * complete button hands the place back.
     */
    private static void tapUntilFinished(final RemindAddPlaceActivity place, final int id) {
        AppHost.waitFor("the map ready", () -> {
            AppHost.click(place, id);
            return place.isFinishing();
        });
    }

    /**
     * List.toString gives the "[a, b]" form that the assertions above compare against.
     */
    private static String names(List<Contact> men) {
        List<String> out = new ArrayList<String>();
        for (Contact c : men) {
            out.add(c.getName());
        }
        return out.toString();
    }
}
