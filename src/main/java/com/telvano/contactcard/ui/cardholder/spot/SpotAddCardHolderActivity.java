/*
 * Lets the user pick cards to add to the on-site page and returns their UUIDs to the caller. The
 * caller's uuidlist extra is handed to SoptAddCardHolderHolder, which supplies the view and the
 * selection. On the add action, the selected UUIDs go back as the uuidlist2 extra with result code
 * 216.
 */
package com.telvano.contactcard.ui.cardholder.spot;

import android.content.Intent;
import android.view.View;

import com.telvano.contactcard.bean.CardHolderSpot;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.base.AddGroupCardHoldeBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotAddCardHolderActivity extends AddGroupCardHoldeBaseActivity implements SoptAddCardHolderHolder.OnMenuClickListener {

	private SoptAddCardHolderHolder holder;
	private ArrayList<String> uuids;

	@Override
	public String setTitle() {
		return "添加到现场";
	}

	@Override
	public View onCreateFrameLayoutView() {
		uuids = getIntent().getStringArrayListExtra("uuidlist");
		holder = new SoptAddCardHolderHolder(this,uuids);
		return holder.getConvertView();
	}

	@Override
	public void onInited() {

	}

	@Override
	public void onAddGroupCardClick() {
		final List<CardHolderSpot> selected = holder.getSelectedItems();
		// At least one selection is required. Otherwise a toast asks the user to choose first, and
		// the screen stays open.
		if (null != selected && selected.size() >= 1) {
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<String> carduuids = new ArrayList<String>();
					for (CardHolderSpot select : selected) {
						carduuids.add(select.getUuid());
					}
					final ArrayList<String> newCarduuids = carduuids;
					CommonUtil.runOnUiThead(new Runnable() {
						
						@Override
						public void run() {
							Intent data = new Intent();
							data.putStringArrayListExtra("uuidlist2", newCarduuids);
			            	// Result code 216 and the uuidlist2 key must match what
			            	// SpotActivity.onActivityResult checks.
			            	setResult(216, data);
							finish();
						}
					});
				}
			});
		} else {
			ToastUtils.show("请选择联系人后再添加！");
		}
	}

	@Override
	public void onGoBack() {
		// Leaving this way finishes without setting a result, so the caller keeps its page
		// unchanged.
		super.onGoBack();
		finish();
	}

}
