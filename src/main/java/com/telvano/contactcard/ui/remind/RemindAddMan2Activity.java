/*
 * Lets the user pick reminder contacts from two tabs, card contacts and phone contacts, each held
 * in its own fragment inside a ViewPager driven by a TabPageIndicator. onComplete collects the
 * contacts with status 0 from both fragments into one list. It returns that list under "remindMen"
 * for RemindAddActivity's onActivityResult, which reads it by request code.
 */
package com.telvano.contactcard.ui.remind;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.ui.remind.base.RemindBaseActivity;
import com.telvano.contactcard.ui.remind.fragment.AddManContactCardFragment;
import com.telvano.contactcard.ui.remind.fragment.AddManPhoneContactFragment;
import com.telvano.contactcard.view.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 联系人选择
 */
public class RemindAddMan2Activity extends RemindBaseActivity {

	private TabPageIndicator tpi;
	private ViewPager vp;
	private View view;
	private AddManContactCardFragment contactCardFragment;//联系人名片fragment
	private AddManPhoneContactFragment phoneContactFragment;//手机联系人fragment

	@Override
	public String setTitle() {
		return "和谁?";
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onComplete() {
		Intent intent = new Intent();

		// Only contacts with status 0 are returned. Card contacts come first, followed by phone
		// contacts.
		ArrayList<Contact> list = new ArrayList<>();
		ArrayList<Contact> l1 = contactCardFragment.getList();
		ArrayList<Contact> l2 = phoneContactFragment.getList();
		for (Contact m : l1) {
			if (m.getStatus() == 0) {
				list.add(m);
			}
		}
		for (Contact m : l2) {
			if (m.getStatus() == 0) {
				list.add(m);
			}
		}

		intent.putParcelableArrayListExtra("remindMen", list);
		// RemindAddActivity matches on the request code and ignores this result code.
		setResult(1, intent);
		finish();
	}

	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_discovery_remindman, null);
		vp = (ViewPager) view.findViewById(R.id.vp_remindman);
		tpi = (TabPageIndicator) view.findViewById(R.id.tpi_remindman);
		return view;
	}

	@Override
	public void onInited() {
		// Both fragments are created once and kept in fields so onComplete can read their lists.
		// The adapter hands out these same instances.
		contactCardFragment = AddManContactCardFragment.newInstance();
		phoneContactFragment = AddManPhoneContactFragment.newInstance();
		vp.setAdapter(new ManAdapter(getSupportFragmentManager()));
		tpi.setViewPager(vp);
	}

	class ManAdapter extends FragmentPagerAdapter {

		public ManAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the card tab and every other position is the phone tab. getCount
			// limits positions to 0 and 1.
			return position == 0 ? contactCardFragment : phoneContactFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;

		}
	}

	/**
	 * Tab titles in page order. Its length sets the page count, currently 2.
	 */
	public static final String[] CONTENT = new String[]{"名片联系人", "手机联系人"};

}
