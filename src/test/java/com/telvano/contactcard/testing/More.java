package com.telvano.contactcard.testing;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.main.MainActivity;

import org.robolectric.shadows.ShadowToast;



/** The taps of the 发现 and 更多 tabs, and what the app hands the host (toasts, the clipboard). */
public final class More {
    private More() {
    }

    /** 更多 → the row at this position; opens the activity it starts. */
    public static <T extends Activity> T openMore(MainActivity main, int position, Class<T> cls) {
        return openRow(main, R.id.rb_even_more, R.id.lv_more, position, cls);
    }

    /** 发现 → the row at this position; opens the activity it starts. */
    public static <T extends Activity> T openDiscover(MainActivity main, int position, Class<T> cls) {
        return openRow(main, R.id.rb_discovery, R.id.lv_discover, position, cls);
    }

    private static <T extends Activity> T openRow(MainActivity main, int tab, int list, int position, Class<T> cls) {
        AppHost.click(main, tab);
        ListView lv = (ListView) main.findViewById(list);
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
        AppHost.idle();
        return AppHost.next(main, cls);
    }

    /** The dialog fragment shown under this tag. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        AppHost.idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) {
            throw new AssertionError("no dialog " + tag + " is showing");
        }
        return f;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String clipboard() {
        ClipboardManager cm = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getText() == null ? null : cm.getText().toString();
    }

    /** The WebView an activity shows (the app adds it in code). */
    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = find(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The first list of a view tree that shows rows. */
    public static ListView listIn(View root) {
        if (root instanceof ListView && root.getVisibility() == View.VISIBLE && ((ListView) root).getAdapter() != null
                && ((ListView) root).getAdapter().getCount() > 0) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView lv = listIn(g.getChildAt(i));
                if (lv != null) {
                    return lv;
                }
            }
        }
        return null;
    }

    /** Taps the row at this position of a list, once the list has laid it out. */
    public static void tapRow(final ListView lv, final int position) {
        AppHost.waitFor("row " + position + " laid out", () -> {
            if (lv.getChildAt(position - lv.getFirstVisiblePosition()) == null) {
                AppHost.passTime(20);
                return false;
            }
            return true;
        });
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
        AppHost.idle();
    }

}
