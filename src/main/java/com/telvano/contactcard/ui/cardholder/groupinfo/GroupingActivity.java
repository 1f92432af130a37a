/*
 * A screen for adding one card to groups. It reads the card id from the "id" extra and uses a
 * GroupingHolder to build its content. On complete, it takes the holder's selected groups and, on
 * a short-pool thread, either removes all of the card's group links or saves the selection. It
 * then goes back to the UI thread to return the card holder and finish. The static isZero flag is
 * shared with GroupingHolder, which sets it and reads it to decide where loading happens.
 */
package com.telvano.contactcard.ui.cardholder.groupinfo;

import android.content.Intent;
import android.view.View;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;

import java.util.List;

public class GroupingActivity extends AddCardInfoBaseActivity {

	/**
	 * Static, so it lives beyond a single instance of this screen. GroupingHolder sets it to true
	 * when the card id is 0, and from then on it queries the database in onLoaded instead of
	 * onLoad.
	 */
	public static boolean isZero;
	private GroupingHolder holder;

	@Override
	public String setTitle() {
		return "添加到分组";
	}

	@Override
	public View onCreateFrameLayoutView() {
		// When the "id" extra is absent, the id defaults to 0, which sends the holder down the
		// isZero path.
		int cardid = getIntent().getIntExtra("id", 0);
		LogUtil.i("groupingholder.传进来的cardid = "+cardid);
		LogUtil.i("groupingholder.isZero = "+isZero);
		holder = new GroupingHolder(this, cardid);
		return holder.getConvertView();
	}

	@Override
	public void onInited() {
	}
	
	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onComplete() {
		super.onComplete();
		int cardid = getIntent().getIntExtra("id",0);
		List<NotGroups> notGroups = holder.getSelectedItems();
		// An empty selection means the card is not grouped, so the card's existing links are
		// deleted rather than saving an empty list.
		if (notGroups.size() == 0) {
			deleteAllGroupByCardId(cardid);
		} else {
			saveSelectedGroupByCardId(cardid,notGroups);
		}
	}

	/** 如果选中分组为0，在db中删除保存的分组 **/
	private void deleteAllGroupByCardId(final int cardid) {
		// The database work runs off the UI thread. jumpPage is posted back to the UI thread
		// because it sets the result and finishes this screen.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
				gchDao.deleteAllGroupByCardId(cardid);
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						jumpPage();
					}
				});
			}
		});
	}

	/** 把选择的分组存入db中 **/
	private void saveSelectedGroupByCardId(final int cardId,final List<NotGroups> notGroups) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
				gchDao.saveSelectedGroupByCardId(cardId,notGroups);
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						jumpPage();
					}
				});
			}
		});
	}

	/**
	 * This runs only after the database write has finished, so the caller receives result 208 with
	 * the groups already stored. The incoming "cardHolder" extra is passed back unchanged as
	 * "editedCardHolder".
	 */
	public void jumpPage() {
		CardHolder ch = (CardHolder) getIntent().getSerializableExtra("cardHolder");
		Intent intent = new Intent();
		intent.putExtra("editedCardHolder", ch);
		setResult(208,intent);
		finish();
	}	

}
