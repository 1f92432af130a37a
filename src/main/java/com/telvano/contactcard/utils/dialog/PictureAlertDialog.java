/*
 * Builds a full-width dialog anchored to the bottom of the screen with two action buttons, an
 * optional third button and a cancel button. The int passed to showCustomAlertDialog (1 to 4)
 * picks both the labels and what each button does. Type 1 sets a card's head image through
 * CardImageHelper after a runtime permission check. Type 2 adds a remark photo or a text remark,
 * type 3 replaces the remark photo at a stored position, and type 4 offers batch delete or single
 * delete of a card. Callers must first hand over the state that type needs through the setters:
 * card id, remark adapter, position, card holder or NoPhoneListener. Text remarks and card
 * deletion write to the database on a ThreadManager pool thread, then return to the UI thread to
 * update the adapter or post a MessageEvent.
 */
package com.telvano.contactcard.utils.dialog;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.Remark;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.RCardRemarkDao;
import com.telvano.contactcard.dao.RemarkDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.cardholder.CardHolderDeletesActivity;
import com.telvano.contactcard.ui.cardholder.RemarkImageHelper;
import com.telvano.contactcard.ui.cardholder.adapter.RemarkAdapter;
import com.telvano.contactcard.ui.cardholder.adapter.RemarkExAdapter;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureAlertDialog {
    private Context context;
    private Button camera_camera;
    private Button camera_phone;
    private Button camera_cancel;
    private Button others;
    private WindowManager wm;//窗口管理器
    /**
     * Recreated on every showCustomAlertDialog call, so onActivityResult always forwards to the
     * helper from the most recent showing.
     */
    private RemarkImageHelper rih;
    /**
     * Id of the card that new remarks are stored against and passed to the remark image helper; it
     * stays 0 until setCardId is called.
     */
    private int cardid;
    private RemarkAdapter remarkAdapter;
    private RemarkExAdapter remarkExAdapter;
    private int position; //得到名片详情中图片位置
    /**
     * Assigned only by setContext when the given context implements NoPhoneListener; otherwise it
     * stays null and is needed only by the type 1 third button.
     */
    private NoPhoneListener noPhoneListener;
    private FrameLayout fl_line;
    private CardImageHelper cardImageHelper;
    private ImageView iv_add_card_head;

    /**
     * The helper and image view are used only by type 1. The context must be an Activity, because
     * showCustomAlertDialog and reqPermiss cast it.
     */
    public PictureAlertDialog(Context context, CardImageHelper cardImageHelper, ImageView iv_add_card_head) {
        this.context = context;
        this.cardImageHelper = cardImageHelper;
        this.iv_add_card_head = iv_add_card_head;
    }

    /**
     * 显示自定义对话框
     */
    public void showCustomAlertDialog(final int type) {
        rih = new RemarkImageHelper((Activity) context);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is customised. Showing lets AlertDialog install
        // its own layout first, and the later setContentView on the window then replaces it rather
        // than being overwritten.
        alertDialog.show();
        //设置对话框的界面
        Window win = alertDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        //放置dialog的位置
        win.setGravity(Gravity.BOTTOM);

        //设置dialog出现和消失的动画
        win.setWindowAnimations(R.style.dialog_anim);

        //设置dialog的透明度,1完全不透明
        lp.alpha = 1f;

        //得到窗口管理器
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //得到屏幕的宽度
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        //设置dialog的宽度和屏幕的一样
        Window window = alertDialog.getWindow();
        // Widens the window to the full screen width in pixels and applies the attributes,
        // together with the alpha set above.
        lp.width = width;
        window.setAttributes(lp);
        //将自定义的布局显示给这个dialog
        win.setContentView(R.layout.dialog_picture);

        // These lookups only find views after setContentView has installed dialog_picture on the
        // window.
        camera_camera = (Button) win.findViewById(R.id.camera_camera);
        camera_phone = (Button) win.findViewById(R.id.camera_phone);
        camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
        others = (Button) win.findViewById(R.id.others);
        fl_line = (FrameLayout) win.findViewById(R.id.fl_line);

        // Only types 1 and 2 reveal the third button and its divider. Types 3 and 4 leave them as
        // the layout defines them and change only the two main labels.
        if (type == 1) {
            fl_line.setVisibility(View.VISIBLE);
            others.setVisibility(View.VISIBLE);
            others.setText("不设头像");
            others.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Requires setContext to have been given a context implementing
                    // NoPhoneListener before this button is tapped.
                    noPhoneListener.onNoPhone();
                    alertDialog.cancel();
                }
            });
        } else if (type == 2) {
            camera_camera.setText("从相机拍照");
            camera_phone.setText("从手机相册选择");
            fl_line.setVisibility(View.VISIBLE);
            others.setVisibility(View.VISIBLE);
            others.setText("添加文字备注");
            others.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialogRemark();
                    alertDialog.cancel();
                }
            });
        } else if (type == 3) {
            camera_camera.setText("从相机拍照");
            camera_phone.setText("从相册选择图片");
        } else if (type == 4) {
            camera_camera.setText("批量删除");
            camera_phone.setText("删除");
        }

        camera_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // Asks for storage and camera permission on Android 6 and later. Below that,
                    // noReq takes the same path as a grant, so the photo is taken either way
                    // unless the user refuses.
                    reqPermiss(new EndPermission() {
                        @Override
                        public void reqSuccess() {
                            cardImageHelper.tackPhoto(iv_add_card_head);
                        }

                        @Override
                        public void reqFail() {
                            ToastUtils.show("相机权限已被禁止！");
                        }

                        @Override
                        public void noReq() {
                            cardImageHelper.tackPhoto(iv_add_card_head);
                        }
                    }, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA);
                } else if (type == 2) {
                    // Mode 1 adds a new remark photo for the current card; type 3 below uses mode
                    // 3 and also passes the stored position of the photo being replaced.
                    rih.tackPhoto(1, remarkAdapter, getCardId());
                } else if (type == 3) {
                    rih.tackPhoto(3, remarkAdapter, getCardId());
                    LogUtil.i("PictureDialog.class:position = " + position);
                    rih.setPosition(position);
                } else if (type == 4) {
                    deletesCardHolder();
                }

                // The menu closes right after dispatch for every type, so permission callbacks and
                // follow-up dialogs run after it has gone.
                alertDialog.cancel();
            }
        });
        camera_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // Picking from the gallery requests only read access to storage, unlike the
                    // camera path, which also needs write and camera.
                    reqPermiss(new EndPermission() {
                        @Override
                        public void reqSuccess() {
                            cardImageHelper.pickPhotoFromGallery(iv_add_card_head);
                        }

                        @Override
                        public void reqFail() {
                            ToastUtils.show("读取SD卡权限已被禁止！");
                        }

                        @Override
                        public void noReq() {
                            cardImageHelper.pickPhotoFromGallery(iv_add_card_head);
                        }
                    }, permission.READ_EXTERNAL_STORAGE);
                } else if (type == 2) {
                    rih.pickPhotoFromGallery(1, remarkAdapter, getCardId());
                } else if (type == 3) {
                    rih.pickPhotoFromGallery(3, remarkAdapter, getCardId());
                    LogUtil.i("PictureDialog.class:position = " + position);
                    rih.setPosition(position);
                } else if (type == 4) {
                    // Unlike the batch option, which opens a separate screen, single delete first
                    // asks for confirmation through deleteCardHolderDialog.
                    deleteCardHolder();
                }

                alertDialog.cancel();
            }
        });
        camera_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Shows a text-input dialog for a remark. On confirm, empty text only shows a toast and
     * closes. Otherwise a pool thread stamps the current time, inserts the remark and its card
     * link, then on the UI thread adds a matching Remark to remarkAdapter and closes. setAdapter
     * and setCardId must have been called first.
     */
    public void dialogRemark() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View input = View.inflate(context, R.layout.edittext_add_group, null);
        TextView tv_tip = (TextView) input.findViewById(R.id.tv_tip);
        tv_tip.setText("请添加备注信息");
        final EditText et_add_group = (EditText) input.findViewById(R.id.et_add_group);
        builder.create();
        builder.setView(input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int arg1) {

                final String data = et_add_group.getText().toString();
                if (!TextUtils.isEmpty(data)) {
                    // Database inserts run off the UI thread; only the adapter update and the
                    // dialog close are posted back through runOnUiThead.
                    ThreadManager.getInstance().createShortPool().execute(new Runnable() {

                        @Override
                        public void run() {
                            String lastupdate = createLastupdate();
                            int remarkid = addRemark(getCardId(), data, lastupdate);

                            CommonUtil.runOnUiThead(new Runnable() {

                                @Override
                                public void run() {
                                    // Built with the id returned by the insert and the same type
                                    // 1, text and timestamp that were stored, so the list row
                                    // matches the database row.
                                    Remark remark = new Remark(remarkid, 1, data, lastupdate);
                                    remarkAdapter.addRemark(remark);
                                    dialog.cancel();
                                }

                            });

                        }

                        // Inserts the remark row first to get its generated id, then links that id
                        // to the card. The link needs the id, so the order cannot be swapped.
                        private int addRemark(int cardId, String remark, String lastupdate) {
                            RemarkDao remarkDao = DaoFactory.createDao(RemarkDao.class);
                            RCardRemarkDao rCardRemarkDao = DaoFactory.createDao(RCardRemarkDao.class);

                            long remarkid = remarkDao.addRemark(1, remark, lastupdate);
                            // The long row id is narrowed to int, so an id above Integer.MAX_VALUE
                            // would wrap to a wrong value.
                            int remarkId = (int) remarkid;

                            rCardRemarkDao.addRCardRemark(cardId, remarkId);

                            return remarkId;
                        }
                    });
                } else {
                    ToastUtils.showToast(context, "输入的内容不能为空", 0);
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Forwards picker and camera results to the remark image helper, which exists only after
     * showCustomAlertDialog has run at least once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        rih.onActivityResult(requestCode, resultCode, data);
    }

    public void setCardId(int cardid) {
        this.cardid = cardid;
    }

    public int getCardId() {
        return this.cardid;
    }

    public void setAdapter(RemarkAdapter remarkAdapter) {
        this.remarkAdapter = remarkAdapter;
    }

    public void setRemarkExAdapter(RemarkExAdapter remarkExAdapter) {
        this.remarkExAdapter = remarkExAdapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void deletesCardHolder() {
        Intent intent = new Intent(context, CardHolderDeletesActivity.class);
        context.startActivity(intent);
    }

    public void deleteCardHolder() {
        deleteCardHolderDialog();
    }

    /**
     * Runs on a pool thread from deleteCardHolderDialog and needs setCardHolder to have supplied a
     * non-null holder. It removes the card's item rows, then the card row, then its group
     * membership. After a 500 ms pause it posts MessageEvent(1) on the UI thread so EventBus
     * subscribers can react to the deletion.
     */
    public void onDelete() {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);

        CardHolder cardHolder = getCardHolder();
        int cardId = cardHolder.getId();

        cardHolderItemDao.deleteCardHolderItemByCardid(cardId);
        cardHolderDao.deleteCardHolderByCardid(cardId);
        cardHolderDao.deleteGroupCard(cardId);

        SystemClock.sleep(500);
        CommonUtil.runOnUiThead(new Runnable() {

            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent(1));
            }
        });
    }

    /**
     * Card chosen for single deletion; onDelete reads only its id.
     */
    private CardHolder cardHolder;

    public void setCardHolder(CardHolder cardHolder) {
        /**
         * 设置当前的cardHolder
         */
        this.cardHolder = cardHolder;
    }

    public CardHolder getCardHolder() {
        /**
         * 得到传递过来的当前的cardHolder
         */
        return this.cardHolder;
    }

    /**
     * Confirmation for single delete. setCancelable(false) means back and outside taps do nothing,
     * so only the two buttons close it. Confirming dismisses first, then runs onDelete on the
     * short pool so the database work stays off the UI thread.
     */
    public void deleteCardHolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.create();
        builder.setTitle("删除名片");
        builder.setMessage("确定要删除该名片？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        onDelete();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Current local time at minute precision in the pattern yyyy-MM-dd HH:mm, stored as a remark's
     * last-update value.
     */
    private String createLastupdate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTime = sdf.format(new Date());
        return createTime;
    }

    /**
     * Only captures the listener when the context implements NoPhoneListener; the context used for
     * dialogs and intents is not replaced.
     */
    public void setContext(Context context) {
        if (context instanceof NoPhoneListener) {
            noPhoneListener = (NoPhoneListener) context;
        }
    }

    public interface NoPhoneListener {
        void onNoPhone();
    }

    /**
     * On Android 6 and later, permissions are requested at runtime through RxPermissionUtil with
     * the context cast to Activity, and the result goes to reqSuccess or reqFail. Older versions
     * grant permissions at install time, so noReq is called straight away.
     */
    private void reqPermiss(EndPermission endPermission, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissionUtil.getInstance().setActivity((Activity) context).requestPermission(new RxPermissionUtil.PermissionEnd() {
                @Override
                public void reqSuccess() {
                    endPermission.reqSuccess();
                }

                @Override
                public void reqFail() {
                    endPermission.reqFail();
                }
            }, permissions);
        } else {
            endPermission.noReq();
        }
    }

    /**
     * Callbacks for reqPermiss: grant, refusal, or no runtime request needed on pre-6.0 devices.
     */
    interface EndPermission {
        void reqSuccess();

        void reqFail();

        void noReq();
    }
}
