/*
 * Adds seven cards to a list that already holds the first-start sample card 露西, then checks the
 * list under several operations. These are: the default newest-first order and the header count,
 * live search by company, by a name character and by a phone prefix, clearing the search, and the
 * name, company and update-time sort orders. Finally, a touch on the letter index bar jumps the
 * list. names reads the adapter's data, not the screen, while the index check reads the first
 * laid-out row.
 */
package com.telvano.contactcard.cardholder;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 名片夹 lists the held cards; search by name, company and phone; sort (also names and companies with
 * accented letters); the letter index moves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseCardHolderTest {
    @Test
    public void browsesSearchesSortsAndIndexes() {
        MainActivity main = AppHost.start();
        ListView list = Holder.openTab(main);
        Holder.addByHand(main, "姓名", "Zoë Wu", "单位", "Apex Kraków", "手机", "13900000001");
        Holder.addByHand(main, "姓名", "陈晨", "单位", "Mango Media", "手机", "13600000003");
        Holder.addByHand(main, "姓名", "Gary Ng", "单位", "Gamma Inc", "手机", "13500000004");
        Holder.addByHand(main, "姓名", "冯涛", "单位", "Fern Ltd", "手机", "13400000005");
        Holder.addByHand(main, "姓名", "Eva Ma", "单位", "Echo Labs", "手机", "13300000006");
        Holder.addByHand(main, "姓名", "Daniel Ho", "单位", "Delta Foods", "手机", "13200000007");
        // The pause makes 白静's update time later than the others by more than a second, so
        // newest-first puts it at the top.
        AppHost.settle(1100); // the last card is the newest by a second
        Holder.addByHand(main, "姓名", "白静", "单位", "Zenith Co", "手机", "13700000002");
        // Eight is the seven added cards plus 露西.
        AppHost.waitFor("the list of 8", () -> names(list).size() == 8);

        // newest first, the sample card 露西 of the first start last
        assertEquals("白静", names(list).get(0));
        assertEquals("露西", names(list).get(7));
        assertEquals("名片夹(8)", ((TextView) main.findViewById(R.id.all_contact_tv)).getText().toString());

        EditText search = (EditText) main.findViewById(R.id.et_search);
        // Setting the text filters at once, with no further action needed.
        search.setText("Mango");
        assertEquals(Arrays.asList("陈晨"), names(list));
        search.setText("白");
        assertEquals(Arrays.asList("白静"), names(list));
        search.setText("1370000");
        assertEquals(Arrays.asList("白静"), names(list));
        // The clear button empties the search and restores all eight cards.
        AppHost.click(main, R.id.iv_delete);
        assertEquals(8, names(list).size());

        sort(main, "按姓名");
        // The expected order interleaves Chinese and Latin names by their first letter, with the
        // accented Zoë Wu placed last.
        assertEquals(Arrays.asList("白静", "陈晨", "Daniel Ho", "Eva Ma", "冯涛", "Gary Ng", "露西", "Zoë Wu"), names(list));
        sort(main, "按公司名称");
        // The company order puts Apex Kraków first, 露西 second and Zenith Co (白静) last.
        assertEquals(Arrays.asList("Zoë Wu", "露西", "Daniel Ho", "Eva Ma", "冯涛", "Gary Ng", "陈晨", "白静"), names(list));
        sort(main, "按更新时间");
        assertEquals("白静", names(list).get(0));

        // by name, a finger on "D" of the letter index brings Daniel Ho to the top of the list
        sort(main, "按姓名");
        View bar = main.findViewById(R.id.qib);
        // The bar is split into 27 equal cells. The y value cell × 3.5 is the middle of the fourth
        // cell (index 3), which must map to "D". For example, a height of 540 gives cells of 20
        // and y = 70, inside 60–80.
        float cell = bar.getHeight() / 27f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, cell * 3.5f, 0));
        AppHost.idle();
        assertEquals("D", ((TextView) main.findViewById(R.id.tv_letter)).getText().toString());
        // getChildAt(0) is the top visible row after the jump, not the first adapter item.
        View top = list.getChildAt(0);
        assertEquals("Daniel Ho", ((TextView) top.findViewById(R.id.tv_item_contact_name)).getText().toString());
    }

    /**
     * Opens the sort menu, clicks the row whose label equals by, and idles so the list re-sorts.
     * It reads laid-out children, so the menu's rows must already be on screen. An unknown label
     * fails the test.
     */
    private static void sort(MainActivity main, String by) {
        AppHost.click(main, R.id.tv_order);
        ListView menu = (ListView) AppHost.latestDialog().findViewById(R.id.lv_grouping);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getChildAt(i);
            if (by.equals(((TextView) row.findViewById(R.id.tv_field)).getText().toString())) {
                menu.performItemClick(row, i, i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no sort " + by);
    }

    /** The names of the cards the list shows, in its order. */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CardHolder) {
                out.add(((CardHolder) item).getName());
            }
        }
        return out;
    }
}
