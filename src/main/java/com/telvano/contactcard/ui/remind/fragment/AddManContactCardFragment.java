/*
 * Lists cards from the card holder as selectable reminder recipients. Once the activity is
 * created, a background AsyncTask builds the list, then the loading view is swapped for the list
 * and each tap toggles a contact's status between 0 (checked, with a check mark) and -1
 * (unchecked). The list lives in a static field that newInstance resets, so getList returns the
 * same objects the taps changed, whichever instance is asked. Cards missing a name or a phone are
 * left out.
 */
package com.telvano.contactcard.ui.remind.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.remind.adapter.AddManListAdaper;

import java.util.ArrayList;

/**
 * 名片夹
 * 
 */
public class AddManContactCardFragment extends Fragment {
	protected static final String TAG = "AddManContactCardFragment";
	private View loadingView;
	private ListView lv;
	private LoadTask loadTask;

	/**
	 * Shared by all instances; newInstance replaces it with an empty list and onPostExecute with
	 * the loaded one.
	 */
	private static ArrayList<Contact> mList;

	// 使用静态的 关键是用来同步contact对象的状态。
	public static AddManContactCardFragment newInstance() {
		AddManContactCardFragment f = new AddManContactCardFragment();
		// A new picker therefore starts without earlier selections, and getList returns this empty
		// list until loading finishes.
		mList = new ArrayList<Contact>();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loading view and the list are stacked in one FrameLayout, and only one of them is
		// visible at a time.
		FrameLayout layout = new FrameLayout(getActivity());
		loadingView = View.inflate(getActivity(), R.layout.view_loading, null);
		lv = new ListView(getActivity());
		lv.setVerticalScrollBarEnabled(false);
		lv.setDivider(null);

		loadingView.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);

		layout.addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addView(lv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads once per activity creation, whether or not the page is currently shown.
		load();
	}

	private void load() {
		loadTask = new LoadTask();
		// The string argument is not read by doInBackground.
		loadTask.execute("");
	}

	// 获得名片夹中名片
	private ArrayList<Contact> getContactCard() {
		ArrayList<Contact> selectableCardList = new ArrayList<Contact>();

		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		ArrayList<CardHolder> cardHolders = new ArrayList<CardHolder>();
		// A null result from the DAO leaves the returned list empty rather than null.
		if ((cardHolders = (ArrayList<CardHolder>) cardHolderDao.getAllMyCardHolder()) != null) {
			for (CardHolder card : cardHolders) {
				Contact man = new Contact();
				int cardId = card.getId();
				Log.e("AddMan", cardId + "");
				// Cards with id 0 are skipped.
				if (cardId != 0) {
					String name = cardHolderItemDao.getNameByCardId(cardId);
					String phone = cardHolderItemDao.getPhoneByCardId(cardId);
					// Both name and phone must be non-empty, but only the name is copied; status
					// -1 marks the contact as not selected.
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
						man.setName(cardHolderItemDao.getNameByCardId(cardId));
						// 默认是-1
						man.setStatus(-1);
						selectableCardList.add(man);
					}
				}
			}
		}
		return selectableCardList;
	}

	class LoadTask extends AsyncTask<String, String, ArrayList<Contact>> {

		@Override
		protected ArrayList<Contact> doInBackground(String... params) {
			// Runs off the UI thread, so the DAO queries do not block the screen.
			return getContactCard();
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {
			super.onPostExecute(result);
			loadingView.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);

			// A null result keeps the list set by newInstance.
			if (result != null)
				mList = result;

			final AddManListAdaper adapter = new AddManListAdaper(getActivity(), mList);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Contact man = mList.get(position);
					// Any status other than 0 becomes 0, so two taps on a row return it to -1.
					if (man.getStatus() == 0)
						man.setStatus(-1);
					else
						man.setStatus(0);
					// The check mark is changed on the tapped row's view directly.
					ImageView iv = (ImageView) v.findViewById(R.id.iv_remind_addman_check);
					if (man.getStatus() == 0) {
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.INVISIBLE);
					}
					// The same object is stored back; its new status is already visible through
					// mList.
					mList.set(position, man);
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) can interrupt a running load, and onPostExecute is then not called.
		loadTask.cancel(true); // 界面销毁时取消未执行的任务
	}

	/**
	 * Returns the shared static list; entries with status 0 are the ones the user checked.
	 */
	public ArrayList<Contact> getList() {
		return mList;
	}

}
