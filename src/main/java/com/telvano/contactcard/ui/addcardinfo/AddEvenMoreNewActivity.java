/*
 * Loads card field definitions from the database on the short thread pool and lists them, letting
 * at most one be marked. On completion it posts the marked item as a MessageEvent with code 12 on
 * the default EventBus and closes. The adapter and click listener are installed afterwards on the
 * UI thread. onComplete treats a null adapter as meaning loading is still in progress.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardItemDefine;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.adapter.AddFieldAdapter;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddEvenMoreNewActivity extends AddCardInfoBaseActivity {

	private ListView lv_items;
	/**
	 * Only definitions whose showtype equals this value are listed.
	 */
	private int st = 1;
	private AddFieldAdapter adapter;

	@Override
	public String setTitle() {
		return "添加更多";
	}

	@Override
	public View onCreateFrameLayoutView() {
		View view = View.inflate(this, R.layout.activity_add_card_contact_mode, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		lv_items = (ListView) view.findViewById(R.id.lv_items);
	}

	@Override
	public void onInited() {
		initData();
	}

	private void initData() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				CardItemDefineDao cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
				final ArrayList<ContactModeNew> cmns = new ArrayList<ContactModeNew>();
				List<CardItemDefine> cardItemDefines = cardItemDefineDao.findAllCardItemDefine();
				for (CardItemDefine cardItemDefine : cardItemDefines) {
					int showtype = cardItemDefine.getShowtype();
					// A definition is listed only if its showtype equals st (1) and its itemtype
					// is not 1. Each one that passes becomes an unselected ContactModeNew carrying
					// itemname_cn and an empty value.
					if (st == showtype) {
						String itemname_cn = cardItemDefine.getItemname_cn();
						int issysdef = cardItemDefine.getIssysdef();
						int itemtype = cardItemDefine.getItemtype();
						if (itemtype != 1) {
							ContactModeNew cmn = new ContactModeNew(showtype, itemtype, issysdef, itemname_cn, "", null, null,
									null, null, null, false);
							cmns.add(cmn);
						}
					}
				}
				// The adapter and click listener are created here on the UI thread, so adapter
				// stays null until the database read has finished.
				CommonUtil.runOnUiThead(new Runnable() {

					@Override
					public void run() {
						adapter = new AddFieldAdapter(AddEvenMoreNewActivity.this, cmns);
						lv_items.setAdapter(adapter);
						lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// 单选：切换所点项，清除其他项
								List<ContactModeNew> list = adapter.getList();
								// With row 2 marked, tapping row 2 leaves nothing marked, while
								// tapping row 4 marks row 4 and clears row 2. At most one flag is
								// ever true.
								for (int i = 0; i < list.size(); i++) {
									if (i == position) {
										if (list.get(i).isFlag()) {
											adapter.setFlag(i, false);
										} else {
											adapter.setFlag(i, true);
										}
									} else {
										adapter.setFlag(i, false);
									}
								}
							}
						});
					}
				});
			}
		};
		ThreadManager.getInstance().createShortPool().execute(runnable);
	}

	/**
	 * Takes the first flagged item, which is the only one given the click handler. If nothing is
	 * marked, a prompt is shown and the screen stays open.
	 */
	@Override
	public void onComplete() {
		if (adapter != null) {
			ContactModeNew cmn = null;
			List<ContactModeNew> list = adapter.getList();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isFlag()) {
					cmn = list.get(i);
					break;
				}
			}
			if(cmn == null) {
				ToastUtils.showToast(this, "请选择", Toast.LENGTH_SHORT);
				return;
			}
			EventBus.getDefault().post(new MessageEvent(12, cmn));
			finish();
		}else {
			ToastUtils.showToast(this, "正在初始化数据", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}

}
