/*
 * Lists the phone's system contacts as selectable reminder recipients, with the same loading view,
 * tap toggle of status (0 checked, -1 not) and static shared list as the card-holder picker.
 * Loading waits until the page is first visible to the user, tracked by setUserVisibleHint and
 * isFirstVisible. onPause cancels a load still running and onResume starts a new task if the last
 * one was cancelled, so the list still arrives after an interruption.
 */
package com.telvano.contactcard.ui.remind.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.dao.SystemContactsDao;
import com.telvano.contactcard.ui.remind.adapter.AddManListAdaper;
import com.telvano.contactcard.utils.LogUtil;

import java.util.ArrayList;

/**
 * 只有在可见的时候才会加载数据
 * 
 */
public class AddManPhoneContactFragment extends Fragment {
	private View loadingView;
	private ListView lv;
	private LoadTask loadTask;

	/**
	 * Shared by all instances; newInstance resets it to empty and a finished load replaces it.
	 */
	private static ArrayList<Contact> mList;

	// 使用静态的 关键是用来同步contact对象的状态。
	public static AddManPhoneContactFragment newInstance() {
		AddManPhoneContactFragment f = new AddManPhoneContactFragment();
		mList = new ArrayList<Contact>();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

	/**
	 * Cleared on the first visible hint, before load runs, so later visibility changes never start
	 * another load.
	 */
	boolean isFirstVisible = true; // 设置是否初次加载。

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints with false, and any true hint after the first, are ignored.
		if (isVisibleToUser && isFirstVisible) {
			isFirstVisible = false; // false ,下次再进入时不需要load
			load();
		} 
	}

	private void load() {
		loadTask = new LoadTask();
		loadTask.execute("");
	}

	// 手机通讯录联系人
	private ArrayList<Contact> getPhoneContact() {
		// The DAO result is cast to ArrayList; if it is null, onPostExecute keeps the current
		// mList.
		ArrayList<Contact> selectablePhoneList = (ArrayList<Contact>) new SystemContactsDao(getActivity()).getContacts2();
		return selectablePhoneList;
	}

	class LoadTask extends AsyncTask<String, String, ArrayList<Contact>> {

		@Override
		protected ArrayList<Contact> doInBackground(String... params) {
			// Reads the system contacts off the UI thread.
			return getPhoneContact();
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {
			super.onPostExecute(result);
			loadingView.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);

			// A null result leaves the list from newInstance in place.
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
					mList.set(position, man);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Logged when a cancel ends the task; onResume relies on isCancelled to restart it.
			LogUtil.e("onCancelled");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// loadTask stays null until the page is first shown. isFirstVisible is already false by
		// then, so a task cancelled here is started again in onResume.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
			loadTask.cancel(true); // 界面暂停时取消未执行的任务

	}

	@Override
	public void onResume() {
		super.onResume();
		// An AsyncTask can run only once, so load builds a new task instead of re-executing the
		// cancelled one.
		if (loadTask != null && loadTask.isCancelled())
			load();
	}

	/**
	 * Returns the shared static list; entries with status 0 are the ones the user checked.
	 */
	public ArrayList<Contact> getList() {
		return mList;
	}
}
