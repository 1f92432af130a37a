/*
 * Shows the user's own cards in a MyCardsHolder and, below them, a RemoteExchangeHolder bound to
 * whichever card is selected. onCreateFrameLayoutView opens a readable database that the receiver
 * holder shares and onDestroy closes. onMyCardsChanged creates the holder for the first non-null
 * card and reloads it for each later one.
 */
package com.telvano.contactcard.ui.exchange;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.holder.MyCardsHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.exchange.holder.RemoteExchangeHolder;

public class RemoteExchangeActivity extends EvenMoreBaseActivity implements MyCardsHolder.MyCardChangeListener{

	private FrameLayout flMyCards;
	private View view;
	private MyCardsHolder myCardsHolder;
	private SQLiteDatabase db;
	protected String nickname; 
	private MyCard currentMyCard;
	private RemoteExchangeHolder exchangeHolder;
	private static final String TAG = RemoteExchangeActivity.class.getSimpleName() + ": ";
	private FrameLayout flReceivers;
	
	@Override
	public String setTitle() {
		return "更新名片";
	}
	
	@Override
	public View onCreateFrameLayoutView() {
		db = new ContactCartDBOpenHelper(this).getReadableDatabase();
		view = View.inflate(this, R.layout.activity_remote_update, null);
		flMyCards = (FrameLayout) view.findViewById(R.id.fl_mycards);
		MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
		// This is the last valid index: with 3 cards it is 2, so a requested currentItem of 5
		// falls back to 0.
		int myCardsCount = myCardsDao.getCountByMyCard() - 1;
		int currentItem = getIntent().getIntExtra("currentItem", 0);
		if(currentItem > myCardsCount) {
			currentItem = 0;
			myCardsHolder = new MyCardsHolder(this, this, false, null, currentItem);
		}else {
			myCardsHolder = new MyCardsHolder(this, this, false, null, currentItem);
		}
		flMyCards.addView(myCardsHolder.getConvertView());//设置名片
		flReceivers = (FrameLayout) view.findViewById(R.id.fl_receivers);
		return view;
	}
	
	@Override
	protected void onDestroy() {
		// The activity owns this connection, which it also handed to the exchange holder.
		db.close();
		super.onDestroy();
	}
	
	@Override
	public void onInited() {
		
	}

	@Override
	public void onMyCardsChanged(MyCard myCard, int position) {//会调用多次,当发生变化的时候,参数position为当前的位置
		// Null cards are ignored, so the holder keeps showing the previous card.
		if(myCard != null){
			currentMyCard = myCard;	// 记录当前的myCard
			// The holder is created only once, since the card pager calls back on every change, so
			// a single receiver view is ever added.
			if(exchangeHolder == null){// 如果接收端没有实例化过,那么就先实例化
				exchangeHolder = new RemoteExchangeHolder(this, myCard, db);
				flReceivers.addView(exchangeHolder.getConvertView());
			}else{
				exchangeHolder.loadData(myCard);	// holder被实例化过后,自定义view显示另一个界面
			}
		}
	}
	
	@Override
	public void onUpdate() {
		
	}

	@Override
	public void onBack() {
		finish();
	}

}
