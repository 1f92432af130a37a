/*
 * Seeds 24 holder cards spread over the alphabet by initial, opens the holder tab and sorts by
 * name, then drives the QuickIndexBar with synthetic touches and reads which card row sits at the
 * top of the list. The touch helper computes a letter's y position from the bar's height, so the
 * bar must be laid out first, which the height assertion checks. A second part builds
 * CardHolderEvenMoveActivity directly, adds one contact-method row to its wrapped AddFieldAdapter
 * and swipes that row left with one DOWN, a run of MOVE events and one UP. visibleTexts and
 * collect then decide, by screen position, which texts lie within the row's bounds.
 */
package com.telvano.contactcard.parts;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.addcardinfo.adapter.AddFieldAdapter;
import com.telvano.contactcard.ui.cardholder.CardHolderEvenMoveActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;
import com.telvano.contactcard.view.swipemenu.SwipeMenuAdapter;
import com.telvano.contactcard.view.swipemenu.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card holder's views under Robolectric: sorted by name, the letter index moves the list to
 * the touched letter's first card. The swipe menu, which no live screen wires, opens on the one
 * screen whose code builds it (CardHolderEvenMoveActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CardHolderViewsTest {
    /**
     * Three names share the initial Z (张三, 赵四, 周周), so the Z jump must land on the first of them
     * in the sorted order.
     */
    private static final String[] NAMES = {"安然", "白云", "陈晨", "丁一", "方圆", "高山", "韩梅", "江河", "孔明", "李雷",
            "马良", "聂风", "欧阳", "潘安", "秦川", "任平", "孙悟", "唐僧", "王五", "夏天", "杨柳", "张三", "赵四", "周周"};

    @Test
    public void theLetterIndexMovesTheHolderListAndTheSwipeMenuOpens() {
        for (String name : NAMES) {
            // The uid is the name prefixed with "u_", which keeps each seeded card distinct.
            Parts.holderCard("u_" + name, 1, "1", "姓名", name, "7", "单位", name + "公司");
        }
        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_name_card_holder);
        AppHost.waitFor("the card holder list", () -> {
            ListView shown = (ListView) main.findViewById(R.id.lv_all_contact);
            // The list also holds header rows, so more rows than the 24 cards means it has been
            // built with its sections.
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > NAMES.length;
        });
        ListView list = (ListView) main.findViewById(R.id.lv_all_contact);

        // 排序 → 按姓名: the letter index shows
        AppHost.click(main, R.id.tv_order);
        ListView menu = (ListView) AppHost.latestDialog().findViewById(R.id.lv_grouping);
        // Position 1 of the sort dialog is the by-name choice; only that sort shows the letter
        // index.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        AppHost.passTime(100);
        QuickIndexBar index = (QuickIndexBar) main.findViewById(R.id.qib);
        assertEquals(View.VISIBLE, index.getVisibility());
        // A zero height would put every letter at the bar's top padding in touch.
        assertTrue(index.getHeight() > 0);

        // a finger on W, then on Z: the list starts at 王五, then at 张三
        touch(index, "W", MotionEvent.ACTION_DOWN);
        AppHost.passTime(100);
        assertEquals("W", ((TextView) main.findViewById(R.id.tv_letter)).getText().toString());
        // W has a single card, so the jump must bring 王五's row to the very top of the list.
        assertEquals("王五", firstCardShown(list));
        // The MOVE to Z changes the letter mid-gesture, and the UP ends the gesture, which hides
        // the letter overlay.
        touch(index, "Z", MotionEvent.ACTION_MOVE);
        touch(index, "Z", MotionEvent.ACTION_UP);
        AppHost.passTime(100);
        assertEquals("张三", firstCardShown(list));
        assertTrue(main.findViewById(R.id.tv_letter).getVisibility() != View.VISIBLE);

        // the swipe menu of the contact-method list: a row slides open onto 编辑 and 删除
        CardHolderEvenMoveActivity evenMove = Robolectric.buildActivity(CardHolderEvenMoveActivity.class).setup().get();
        SwipeMenuListView swipe = (SwipeMenuListView) evenMove.findViewById(R.id.lv_swipemenu);
        // The swipe list wraps the app's adapter, so the row is added to the inner AddFieldAdapter
        // and that adapter is notified.
        AddFieldAdapter fields = (AddFieldAdapter) ((SwipeMenuAdapter) swipe.getAdapter()).getWrappedAdapter();
        fields.getList().add(new ContactModeNew(2, 3, 1, "手机", "", null, null, null, null, null, false));
        fields.notifyDataSetChanged();
        AppHost.passTime(100);
        View row = swipe.getChildAt(0);
        assertTrue(Screen.texts(row).toString(), Screen.texts(row).contains("手机"));
        // Before the swipe, 删除 must not lie within the row's visible bounds.
        assertTrue(visibleTexts(row).toString(), !visibleTexts(row).contains("删除"));
        // Every event uses the row's vertical middle; the gesture starts 10 px inside the row's
        // right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getRight() - 10, y, 0));
        // Twenty moves of 20 px each carry the finger 400 px to the left; the UP below at right
        // minus 410 matches the last move's x, which is right minus 10 minus 400.
        for (int dx = 20; dx <= 400; dx += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, row.getRight() - 10 - dx, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, row.getRight() - 410, y, 0));
        AppHost.passTime(100);
        List<String> shown = visibleTexts(swipe.getChildAt(0));
        assertTrue(shown.toString(), shown.contains("编辑") && shown.contains("删除"));
    }

    /** Touches the index bar at the middle of the letter's cell. */
    private static void touch(QuickIndexBar index, String letter, int action) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        // The bar is assumed to split its padded height evenly among these 27 entries: with height
        // 540 and no padding each cell is 20 px, and W at index 22 is touched at y = 20·22 + 10 =
        // 450.
        float cell = (index.getHeight() - index.getPaddingTop() - index.getPaddingBottom()) / (float) letters.length();
        float y = index.getPaddingTop() + cell * letters.indexOf(letter) + cell / 2;
        long t = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, action, index.getWidth() / 2f, y, 0));
    }

    /** The name on the first card row at the top of the list (headers above it are not cards). */
    private static String firstCardShown(ListView list) {
        int first = list.getFirstVisiblePosition();
        Object item = list.getItemAtPosition(first);
        assertTrue("the list starts with " + item + " at " + first, item instanceof CardHolder);
        // Child 0 is the view for the first visible position, so its texts confirm that the name
        // is actually drawn at the top.
        View top = list.getChildAt(0);
        assertTrue(Screen.texts(top).toString(), Screen.texts(top).contains(((CardHolder) item).getName()));
        return ((CardHolder) item).getName();
    }

    /** Texts of the views that lie within the row's visible part. */
    private static List<String> visibleTexts(View row) {
        List<String> out = new java.util.ArrayList<String>();
        collect(row, row, out);
        return out;
    }

    private static void collect(View row, View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            int[] at = new int[2];
            int[] rowAt = new int[2];
            v.getLocationOnScreen(at);
            row.getLocationOnScreen(rowAt);
            // A text counts only if it overlaps the row horizontally and has a width: for a row at
            // x 0 that is 1080 px wide, a button at x 1080 fails, because 1080 < 1080 is false.
            if (at[0] + v.getWidth() > rowAt[0] && at[0] < rowAt[0] + row.getWidth() && v.getWidth() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(row, ((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
