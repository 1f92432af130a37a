/*
 * Shows a small long-press menu whose button labels and click actions depend on longType: card
 * holder batch/delete, background image choose/gallery/clear, copying a fixed text, edit/delete
 * handed to the host, card photo capture/gallery, and export/backup. Callers set up static state
 * through newInstance and the setters before showing it, and onClick dispatches first on the
 * button id and then on longType. Deleting a card holder asks for confirmation, then on a pool
 * thread snapshots the card as base64 JSON, starts a sync upload, deletes the local rows, and
 * finally dismisses and posts MessageEvent(1).
 */
package com.telvano.contactcard.utils.dialog;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.bean_v2.req.GetSynclogV2;
import com.telvano.contactcard.bean.bean_v2.req.SetSynclogV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.cardholder.CardHolderDeletesActivity;
import com.telvano.contactcard.ui.evenmore.backuprecovery.BackUpActivity;
import com.telvano.contactcard.ui.main.backgrounp.GalleryHelper;
import com.telvano.contactcard.ui.main.backgrounp.MBackGrounpActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 长按item的操作
 */

public class LongCardHolderOperationDialog extends DialogFragment implements View.OnClickListener {
    /**
     * These fields are static, so every instance shares the values passed to the last newInstance
     * call and setters, and a dialog re-created after a rotation keeps them. onCreate sets
     * mActivity and longfunc again from the host.
     */
    private static int cardId;
    /**
     * Target view for the photo, gallery and clear actions; newInstance only replaces it when the
     * argument is non-null, so passing null keeps whatever view an earlier call stored.
     */
    private static ImageView iv;
    /**
     * Selects the mode: 1 card holder, 2 background, 3 item edit/delete, 4 copy text, 5 card
     * photo, 6 export/backup; any other value keeps the layout's own labels and makes tip1 and
     * tip2 clicks do nothing.
     */
    private static int longType;
    private static FragmentActivity mActivity;
    /**
     * Set only by initImageHelper; both type 5 actions call it directly, so it must be supplied
     * before those buttons are pressed.
     */
    private CardImageHelper cardImageHelper;
    /**
     * Passed through to CardImageHelper for type 5; stays 0 unless setCardType is called.
     */
    private int cardtype;
    /**
     * Both shown on the type 4 button and written to the clipboard by setClipboard.
     */
    private String qqGroup = "名片一指传";
    /**
     * Created only when the type 2 gallery request is allowed; onActivityResult forwards results
     * only while it is non-null.
     */
    private GalleryHelper gh;
    private RemarkUtil rexUtil;
    /**
     * itemtype, position and lastStr are not read by this class itself; type 3 clicks hand them
     * unchanged to the host's LongFuncInterface.
     */
    private static int itemtype;
    private static int position;
    private static String lastStr;
    /**
     * Assigned only when the host implements LongFuncInterface, and type 3 clicks call it without
     * a null check, so type 3 hosts must implement it.
     */
    private static LongFuncInterface longfunc;

    /**
     * Stores every argument in the static fields rather than in fragment arguments and returns a
     * fresh fragment, so the values outlive this instance and are overwritten by the next call.
     */
    public static LongCardHolderOperationDialog newInstance(FragmentActivity mActivity, int cardId, int longType , ImageView iv) {
        LongCardHolderOperationDialog.mActivity = mActivity;
        LongCardHolderOperationDialog.cardId = cardId;
        LongCardHolderOperationDialog.longType = longType;
        if(iv != null){
            LongCardHolderOperationDialog.iv = iv;
        }
        LongCardHolderOperationDialog ldFragment = new LongCardHolderOperationDialog();
        if(mActivity instanceof LongFuncInterface){
            longfunc = (LongFuncInterface) mActivity;
        }
        return ldFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //对话框去掉标题
        setStyle(STYLE_NO_TITLE, 0);
        // The host, which after a rotation is the new activity, replaces the one stored by
        // newInstance, so the actions below run against the activity that shows this dialog.
        mActivity = (FragmentActivity) getActivity();
        if (mActivity instanceof LongFuncInterface) {
            longfunc = (LongFuncInterface) mActivity;
        }
        // RemarkUtil is a shared instance; it is given the host activity.
        rexUtil = RemarkUtil.getInstance();
        rexUtil.setContext(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own size parameters are not
        // applied; the dialog window decides the size.
        View view = inflater.inflate(R.layout.dialog_add_groupcard, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button tv_tip1 = (Button) view.findViewById(R.id.tv_tip1);
        Button tv_tip2 = (Button) view.findViewById(R.id.tv_tip2);
        View view1 = view.findViewById(R.id.view);
        View view2 = view.findViewById(R.id.view2);
        Button tv_tip3 = (Button) view.findViewById(R.id.tv_tip3);
        //根据类型设置特定字符
        if (longType == 1) {
            tv_tip1.setText("批量操作");
            tv_tip2.setText("删除");
        } else if (longType == 2) {
            tv_tip1.setText("选择背景图");
            tv_tip2.setText("从相册选择");
            view2.setVisibility(View.VISIBLE);
            tv_tip3.setVisibility(View.VISIBLE);
            tv_tip3.setOnClickListener(this);
        } else if (longType == 4) {
            tv_tip1.setText("复制 " + qqGroup);
            view1.setVisibility(View.GONE);
            tv_tip2.setVisibility(View.GONE);
        } else if (longType == 3) {
            tv_tip1.setText("修改");
            tv_tip2.setText("删除");
        }else if(longType == 5) {
            tv_tip1.setText("直接拍照");
            tv_tip2.setText("从相册选择");
        } else if (longType == 6) {
            tv_tip1.setText("导出所有名片");
            tv_tip2.setText("备份到网络");
        }
        // tip1 and tip2 always get the listener; tip3 only gets it in type 2, so cleanImage can
        // only be reached from that mode.
        tv_tip1.setOnClickListener(this);
        tv_tip2.setOnClickListener(this);
    }

    public void setPosition(int position) {
        LongCardHolderOperationDialog.position = position;
    }

    public void setItemtype(int itemtype) {
        LongCardHolderOperationDialog.itemtype = itemtype;
    }

    public void setLastStr(String lastStr) {
        LongCardHolderOperationDialog.lastStr = lastStr;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_tip1) {
            if (longType == 1) {
                theBatchOperation();
            } else if (longType == 2) {
                selectedBackgrounpImg();
            } else if (longType == 4) {
                copyHttps();
            } else if (longType == 3) {
                // Type 3 performs no edit itself: it passes the stored text, item type and
                // position to the host and closes.
                longfunc.updateData(lastStr,itemtype,position);
                dismiss();
            } else if (longType == 5) {
                tackPhoto(cardtype);
            } else if (longType == 6) {
                upLoadByemail();
            }
        } else if (id == R.id.tv_tip2) {
            if (longType == 1) {
                delectCardHolder();
            } else if (longType == 2) {
                selectedImgByPhotoAlbum();
            } else if (longType == 3) {
                // Note the argument order differs from updateData: position comes first here.
                longfunc.deleteData(position,itemtype);
                dismiss();
            } else if (longType == 5) {
                pickPhotoFromGallery(cardtype);
            } else if (longType == 6) {
                upLoadByBackup();
            }
        } else if (id == R.id.tv_tip3) {
            cleanImage();
        }
    }

    /**
     * 获取拍照
     */
    private void tackPhoto(int cardtype) {
        // On API 23 and up the outcome of requesting storage and camera comes back through
        // reqSuccess or reqFail; below that noReq runs the same capture path. On denial only a
        // toast is shown and the dialog stays open.
        reqPermiss(new EndPermission() {
            @Override
            public void reqSuccess() {
                cardImageHelper.tackPhoto(iv,true,cardtype);
                dismiss();
            }

            @Override
            public void reqFail() {
                ToastUtils.show("相机权限已被禁止！");
            }

            @Override
            public void noReq() {
                cardImageHelper.tackPhoto(iv,true,cardtype);
                dismiss();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * 获取相册
     */
    private void pickPhotoFromGallery(int cardtype) {
        // Same three-way permission flow as tackPhoto, with only read-storage requested, and
        // mActivity given to the helper to start the picker.
        reqPermiss(new EndPermission() {
            @Override
            public void reqSuccess() {
                cardImageHelper.pickPhotoFromGallery(mActivity,iv,true,cardtype);
                dismiss();
            }

            @Override
            public void reqFail() {
                ToastUtils.show("读取SD卡权限已被禁止！");
            }

            @Override
            public void noReq() {
                cardImageHelper.pickPhotoFromGallery(mActivity,iv,true,cardtype);
                dismiss();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * 复制qqGroup文本
     */
    private void copyHttps() {
        setClipboard();
        dismiss();
    }

    /**
     * 设置粘贴板的内容
     */
    private void setClipboard() {
        // Replaces the clipboard's current content with the plain qqGroup text.
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(qqGroup);
        ToastUtils.show("已复制");
    }


    /**
     * 进入批量操作界面
     */
    private void theBatchOperation() {
        Intent intent = new Intent(mActivity, CardHolderDeletesActivity.class);
        mActivity.startActivity(intent);
        dismiss();
    }

    /**
     * 删除人脉名片
     */
    public void delectCardHolder() {
        // The confirmation dialog cannot be cancelled by back or outside taps; the runnable given
        // to setError just closes this menu, while the callback moves onDelete onto a short-lived
        // pool thread because it does database work.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        final CommonDialogFragment dialog = CommonDialogFragment.newInstance(mActivity, "删除名片", "确定要删除选中的名片？");
        dialog.setCancelable(false);
        dialog.setError(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        dialog.setCallBack(new Runnable() {
            @Override
            public void run() {
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        onDelete();
                    }
                });
            }
        });
        dialog.show(ft, "delete");
    }

    /**
     * 在后台线程---《执行删除操作》
     */
    public void onDelete() {
        // Runs on the pool thread started by delectCardHolder; the card is looked up by the static
        // cardId, so that id must still refer to the card that was long-pressed.
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        final CardHolder cardHolder = cardHolderDao.getCardById(cardId);
        // The uuid and the JSON snapshot are read before the delete calls further down, because
        // getCardHoldersJsons looks the card and its items up in the database again.
        final String carduuid = cardHolder.getUuid();
        final String data = getCardHoldersJsons(carduuid);
        // The log entry is the uuid, "0", "3" and the base64 snapshot joined by commas, e.g.
        // "<uuid>,0,3,<base64>".
        final String synclog = carduuid + ",0,3," + data;
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                // uploadDelRex is reached when offline, when check is empty, and at the end of
                // each sync branch; a non-empty check other than "0" skips both the sync and the
                // remark deletion.
                boolean isNet = CommonUtil.isNetConnected(mActivity);
                if (isNet) {
                    final SyncUtils syncUtils = new SyncUtils(mActivity);
                    String check = CommonUtil.checkUserIsRegist(mActivity);
                    if (!TextUtils.isEmpty(check)) {
                        if (TextUtils.equals(check, "0")) {
                            final String uid = CommonUtil.getUserUid(mActivity);
                            // The anchor is kept per user under key "lastanchor_" plus uid in the
                            // "filename_sync" preferences, defaulting to "0"; nextabchor is taken
                            // from the current system time.
                            String lastanchor = ConfigPreUtil.getStringForFile(mActivity, "filename_sync", "lastanchor_" + uid, "0");
                            final String nextabchor = CommonUtil.systemTime();
                            SetSynclogV2 setSynclogV2 = new SetSynclogV2("10000", uid,
                                    lastanchor, nextabchor, synclog, CommonUtil.systemTime());
                            syncUtils.setSyncLog(setSynclogV2, new SyncUtils.EndSyncRun() {
                                @Override
                                public void successSyncRun(int errorcode, String errormessage, final String lastanchor) {
                                    Log.i("TAG", "Sync nextabchor = " + nextabchor);
                                    Log.i("TAG", "Sync lastanchor = " + lastanchor);
                                    // Inside this callback the lastanchor parameter, returned by
                                    // setSyncLog, shadows the one read from preferences, so the
                                    // follow-up fetch starts from the server's anchor.
                                    GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid,
                                            lastanchor, CommonUtil.systemTime());
                                    syncUtils.getSyncLog(getSynclogV2, new SyncUtils.EndSyncRun() {
                                        @Override
                                        public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                            uploadDelRex(carduuid);
                                        }

                                        @Override
                                        public void fialSyncRun(int errorcode, String errormessage) {
                                            // -3 (nothing new since the delete) goes on to the
                                            // remarks as a success does; -1 triggers the full
                                            // re-sync; any other failure goes on to the remarks too.
                                            if (errorcode == -3) {
                                                uploadDelRex(carduuid);
                                            } else if (errorcode == -1) {
                                                // Here lastanchor is again the value from the
                                                // enclosing successSyncRun; the full re-sync
                                                // receives the same "0", "3", uuid and snapshot that
                                                // went into the log entry.
                                                GetSynclogV2 getSynclogV2 = new GetSynclogV2("10000", uid,
                                                        lastanchor, CommonUtil.systemTime());
                                                syncUtils.getSynclogByEditcardAll("0", "3", cardHolder.getUuid(), data,
                                                        getSynclogV2, new SyncUtils.EndSyncRun() {
                                                            @Override
                                                            public void successSyncRun(int errorcode, String errormessage, String lastanchor) {
                                                                uploadDelRex(carduuid);
                                                            }

                                                            @Override
                                                            public void fialSyncRun(int errorcode, String errormessage) {
                                                                uploadDelRex(carduuid);
                                                            }
                                                        });
                                            } else {
                                                uploadDelRex(carduuid);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void fialSyncRun(int errorcode, String errormessage) {
                                    Log.i("TAG", "fial");
                                    uploadDelRex(carduuid);
                                }
                            });
                        }
                    } else {
                        Log.i("TAG", "还没登录，不做async上报");
                        uploadDelRex(carduuid);
                    }

                } else {
                    uploadDelRex(carduuid);
                }
            }
        });
        //删除明细
        cardHolderItemDao.deleteCardHolderItemByCardid(cardId);
        //删除名片
        cardHolderDao.deleteCardHolderByCardid(cardId);
        cardHolderDao.deleteGroupCard(cardId);
        // Dismissing and posting the event are sent to the UI thread after the local deletes, so
        // subscribers receive MessageEvent(1) only once the rows are gone.
        CommonUtil.runOnUiThead(new Runnable() {
            @Override
            public void run() {
                dismiss();
                EventBus.getDefault().post(new MessageEvent(1));
            }
        });
    }

    public void uploadDelRex(String carduuid) {
        // All three callback results are ignored, so a failed remark deletion leaves no trace and
        // nothing is retried.
        rexUtil.deleteRemarkExByCardUuid(carduuid, new RemarkUtil.RemarkExCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
            }

            @Override
            public void error() {
            }
        });
    }

    private void selectedBackgrounpImg() {
        // Uses the fragment's own startActivity with mActivity only as the intent's context.
        startActivity(new Intent(mActivity, MBackGrounpActivity.class));
        dismiss();
    }

    private void selectedImgByPhotoAlbum() {
        // The menu closes before the permission request; the callbacks still work because
        // mActivity and iv are static and set on the helper directly.
        dismiss();
        reqPermiss(new EndPermission() {
            @Override
            public void reqSuccess() {
                gh = new GalleryHelper(mActivity);
                gh.pickPhotoFromGallery(iv);
            }

            @Override
            public void reqFail() {
                ToastUtils.show("读取SD卡权限已被禁止！");
            }

            @Override
            public void noReq() {
                gh = new GalleryHelper(mActivity);
                gh.pickPhotoFromGallery(iv);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 清理背景图片
     */
    private void cleanImage() {
        // Mode 0 is private preferences; the stored path decides whether the current drawable is
        // treated as a bitmap.
        SharedPreferences sp = mActivity.getSharedPreferences("configBg", 0);
        String backgrounpImg = sp.getString("backgrounpImg", "");
        // For a path ending in .gif the recycle step is skipped and iv keeps its drawable; only
        // the stored values below are reset.
        if (!backgrounpImg.endsWith(".gif")) {
            BitmapDrawable draw = (BitmapDrawable) iv.getDrawable();
            if (draw != null) {
                Bitmap leftBitmap = draw.getBitmap();
                // The view is cleared right after recycling so it never tries to draw a recycled
                // bitmap, which would throw.
                if (leftBitmap != null && !leftBitmap.isRecycled()) {
                    leftBitmap.recycle();
                    iv.setImageDrawable(null);
                }
            }
        }
        // "0" and "#" are written as the reset values for the image and uri keys; each commit
        // writes synchronously.
        sp.edit().putString("backgrounpImg", "0").commit();
        sp.edit().putString("backgrounpUri", "#").commit();
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only forwards results after a type 2 gallery pick has created gh; other requests are
        // ignored here.
        if (gh != null) {
            gh.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the card by uuid, converts each of its items to a JSON object of type, description and
     * value, wraps card and items into one exchange JSON, and base64-encodes its bytes in the
     * platform default charset. A card with no items still yields a card JSON with an empty item
     * list.
     */
    public String getCardHoldersJsons(String uuid) {
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        CardHolder card = cardHolderDao.getCardHolderByUuid(uuid);
        List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(card.getId());
        List<JSONObject> carditem = new ArrayList<JSONObject>();
        for (CardHolderItem mycarditem : mycarditems) {
            int type = mycarditem.getType();
            String field = mycarditem.getTypedescription();
            String field_value = mycarditem.getValue();
            JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
            carditem.add(json);
        }
        String json = JsonUtils.createExchangeCardHolderGson(card, carditem);
        String base64Json = SecurityCoder.base64Encoder(json.getBytes());
        return base64Json;
    }

    /**
     * Required before any type 5 action.
     */
    public void initImageHelper(CardImageHelper cardImageHelper) {
        this.cardImageHelper = cardImageHelper;
    }

    /**
     * Sets the card type used by type 5 actions.
     */
    public void setCardType(int cardtype) {
        this.cardtype = cardtype;
    }

    /**
     * Lets each action give one handler for granted, denied and the pre-runtime-permission case;
     * callers here make noReq behave the same as reqSuccess.
     */
    interface EndPermission {
        void reqSuccess();

        void reqFail();

        void noReq();
    }

    private void reqPermiss(final EndPermission endPermission, String... permissions) {
        // Runtime permissions exist from API 23 (M); on older versions permissions are granted at
        // install, so the request is skipped and noReq runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            RxPermissionUtil.getInstance().setActivity(
                    mActivity).requestPermission(new RxPermissionUtil.PermissionEnd() {
                @Override
                public void reqSuccess() {
                    endPermission.reqSuccess();
                }

                @Override
                public void reqFail() {
                    endPermission.reqFail();
                }
            }, permissions);
        }else {
            endPermission.noReq();
        }
    }

    public void upLoadByBackup() {
        // Only a check value of "0" opens the backup screen; an empty or any other value shows the
        // login toast, and the menu closes in all three cases.
        String check = CommonUtil.checkUserIsRegist(getActivity());
        if (TextUtils.isEmpty(check)) {
            ToastUtils.show("请先登录");
            dismiss();
        } else {
            if (TextUtils.equals(check, "0")) {
                Intent intent2 = new Intent(getActivity(), BackUpActivity.class);
                startActivity(intent2);
                dismiss();
            } else {
                ToastUtils.show("请先登录");
                dismiss();
            }
        }
    }

    public void upLoadByemail() {
        // Uses the host activity as context for the export dialog, then closes this menu.
        DialogUtils.showExportDialog(getActivity());
        dismiss();
    }

    /**
     * Implemented by hosts that show type 3 menus; the dialog only forwards the stored values and
     * dismisses, leaving the actual delete or edit to the host.
     */
    public interface LongFuncInterface {
        void deleteData(int position, int itemtype);
        void updateData(String lastStr, int itemtype, int position);
    }
}
