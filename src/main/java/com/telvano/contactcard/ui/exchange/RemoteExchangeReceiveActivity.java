/*
 * Shows the list of business cards received remotely. On init, a worker thread stores the strings
 * from the "messages" intent extra through RemoteReceiveDao, reloads every stored card with its
 * status, and then on the UI thread reverses that list and binds it to the ListView with one
 * RemoteItemHolder per row. Tapping a row chooses a save, view or update action from the card's
 * status, long-press offers a delete, and the header text button clears all records after
 * confirmation. The activity registers with EventBus when it builds its view and unregisters in
 * onDestroy, and in between it receives status updates through onEvent.
 */
package com.telvano.contactcard.ui.exchange;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.RemoteReceiveCardBean;
import com.telvano.contactcard.dao.RemoteReceiveDao;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.ui.exchange.holder.RemoteItemHolder;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteExchangeReceiveActivity extends ExchangeCardBaseActivity implements RemoteItemHolder.DoClickListener {

    private ListView exchangeContactListView;
    /**
     * Loaded on the worker thread and stays null until that finishes; the clear and delete paths
     * change this list directly and then call notifyDataSetChanged on the adapter it was given to.
     */
    protected List<RemoteReceiveCardBean> remoteReceiveCardList;
    private DefaultAdapter<RemoteReceiveCardBean> adapter2;
    /**
     * Null when the intent carries no "messages" extra.
     */
    private ArrayList<String> messages;
    private RelativeLayout fl_bottombar;
    private TextView tv_multiplex_text;

    @Override
    public String setTitle() {
        return "新的名片";
    }

    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.activity_exchange_card, null);
        // Registered here so onEvent can receive codes 14 and 15; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onInited() {
        messages = getIntent().getStringArrayListExtra("messages");

        // The database work runs off the UI thread, so adapter2 and the list stay null until the
        // nested UI runnable has run.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                RemoteReceiveDao dao = DaoFactory.createDao(RemoteReceiveDao.class);
                // 把新加入的名片添加进来
                dao.insertReceiveCard(messages);

                // 数据库中的所有
                remoteReceiveCardList = dao.findTheCardWithStatus();

                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // With no "messages" extra the list is still loaded, but the ListView gets
                        // no adapter, menu or click listener.
                        if (messages != null) {
                            exchangeContactListView = (ListView) findViewById(R.id.lv_exchange_contact);
                            // Reversed in place before binding, so every later position from
                            // clicks, the context menu or events indexes this reversed order.
                            Collections.reverse(remoteReceiveCardList);
                            // Makes long-press on a row call onCreateContextMenu and
                            // onContextItemSelected.
                            registerForContextMenu(exchangeContactListView);
                            adapter2 = new DefaultAdapter<RemoteReceiveCardBean>(remoteReceiveCardList) {
                                @Override
                                public BaseViewHolder<RemoteReceiveCardBean> getHolder(int position) {
                                    // The activity is passed in as the holder's DoClickListener,
                                    // so doclick can refresh the list.
                                    return new RemoteItemHolder(RemoteExchangeReceiveActivity.this);
                                }
                            };

                            exchangeContactListView.setAdapter(adapter2);

                            exchangeContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    RemoteReceiveCardBean bean = adapter2.getItem(position);
                                    int cardstatus = bean.getStatus();

                                    // 0 saves a new card, 2 updates one, and 1 and 3 both open the
                                    // card; any other status does nothing. onEvent moves a row to
                                    // 1 or 3, so after that event a tap opens the card instead of
                                    // saving or updating it.
                                    switch (cardstatus) {
                                        // 创建新名片
                                        case 0: {
                                            RemoteItemHolder.saveCard(RemoteExchangeReceiveActivity.this, bean, position);
                                            break;
                                        }
                                        // 查看名片
                                        case 1: {
                                            RemoteItemHolder.checkCard(RemoteExchangeReceiveActivity.this, bean);
                                            break;
                                        }
                                        // 更新名片
                                        case 2: {
                                            RemoteItemHolder.updateCard(RemoteExchangeReceiveActivity.this, bean, position);
                                            break;
                                        }
                                        // 查看名片
                                        case 3: {
                                            RemoteItemHolder.checkCard(RemoteExchangeReceiveActivity.this, bean);
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                }
                            });


                        }
                    }
                });
            }
        });
        // These lines run right away on the calling thread, before the background load has
        // finished, so the clear button can be tapped while the list is still null.
        tv_multiplex_text = (TextView)findViewById(R.id.tv_multiplex_text);
        tv_multiplex_text.setText("清空");
        tv_multiplex_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A list that is null (not loaded yet) or empty opens no dialog.
				if(remoteReceiveCardList != null && remoteReceiveCardList.size()!=0){
					showDialog();
				}				
			}
		});
        fl_bottombar = (RelativeLayout)findViewById(R.id.fl_bottombar);
        fl_bottombar.setVisibility(View.GONE);
    }
    /**
     * The confirm callback starts the database clear on a worker thread and empties the in-memory
     * list at once without waiting; adapter2 is null-checked because it exists only when
     * "messages" was present.
     */
    private void showDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "清空", "是否清空记录?");
		dialog.setBtnOk("是");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {
			@Override
			public void run() {
				clearCardRecord();
				remoteReceiveCardList.clear();
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
			}
		});       
        dialog.show(ft, "clean");

	}
    /**
     * An AlertDialog form of the same clear confirmation; it reuses the add-group layout with its
     * input field hidden.
     */
    private void showdialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View input = View.inflate(this, R.layout.edittext_add_group, null);
		TextView tv_tip = (TextView) input.findViewById(R.id.tv_tip);
		EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
		tv_tip.setText("是否删除所有记录?");
		et_add_group.setVisibility(View.GONE);
		builder.create();
		builder.setView(input);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				clearCardRecord();
				remoteReceiveCardList.clear();
				adapter2.notifyDataSetChanged();
				arg0.cancel();
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		builder.show();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the id handled by the delete case in onContextItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "删除");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // 此处将menuinfo强制转换为加入menu到列表项视图时的包含额外信息的对象，（是一个转型动作），通过该对象就能读取到长按时所操作的列表项视图的相关信息
        int itemId = menuInfo.position; // 获得被选中项的位置
        switch (item.getItemId()) {
            case 1:
            	// The database id is read before the row is removed, because removing it shifts
            	// every later position.
            	int cardid = adapter2.getItem(itemId).getId();
                // The delete runs on a worker thread; the row leaves the screen at once, without
                // waiting for the database.
                deleteCardRecord(cardid);
                
                // remove(int) removes by index, not by object.
                remoteReceiveCardList.remove(itemId);
                
                adapter2.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 从结果记录中删除一条记录
     *
     * @param cardId
     */
    private void deleteCardRecord(final int cardId) {
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                RemoteReceiveDao dao = DaoFactory.createDao(RemoteReceiveDao.class);
                dao.deleteReceiveCardRecordById(cardId);
            }
        });
    }

    /**
     * 清空远程交换记录
     */
    private void clearCardRecord() {
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                RemoteReceiveDao dao = DaoFactory.createDao(RemoteReceiveDao.class);
                dao.clearReceiveCardRecord();
            }
        });
    }

    @Override
    public void onGoBack() {
        // The back arrow and the system back key both post MessageEvent code 1 before finishing.
        EventBus.getDefault().post(new MessageEvent(1));
        finish();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new MessageEvent(1));
        finish();
    }

    @Override
    public void doclick() {
        // Called back from RemoteItemHolder so that bean changes it makes are shown again.
        adapter2.notifyDataSetChanged();
    }

    /**
     * Under greenrobot EventBus's naming convention, a registered object's onEvent methods receive
     * posted MessageEvents. Code 14 sets the row at the event's position to status 1 and code 15
     * sets it to status 3; a position of -1 leaves the list as it is.
     */
    public void onEvent(MessageEvent event) {
        if (event.code == 14) {
            int position = event.getPosition();
            if (position != -1) {
                RemoteReceiveCardBean remoteReceiveCardBean = adapter2.getItem(position);
                remoteReceiveCardBean.setStatus(1);
                adapter2.notifyDataSetChanged();
            }
        }else if (event.code == 15) {
            int position = event.getPosition();
            if (position != -1) {
                RemoteReceiveCardBean remoteReceiveCardBean = adapter2.getItem(position);
                remoteReceiveCardBean.setStatus(3);
                adapter2.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
