/*
 * Screen for adding the cards passed in the "cardIds" extra to more groups. AddNotGroupsHolder
 * supplies the checkable group list, and an add click opens AddNotGroupsDialogFragment with the
 * chosen groups and the card ids. When that dialog reports completion through its callback,
 * onImported closes the screens. cardids is read in onInited and stays null until then.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.ui.cardholder.group.AddGroupCardHolderNewAcitvity;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddNotGroupsActivity extends EvenMoreBaseActivity implements AddNotGroupsHolder.OnMenuClickListener{

  private AddNotGroupsHolder holder;
  private ArrayList<Integer> cardids;

  @Override
  public String setTitle() {
    return "添加到更多分组";
  }

  @Override
  public View onCreateFrameLayoutView() {
    holder = new AddNotGroupsHolder(this);
    return holder.getConvertView();
  }

  @Override
  public void onInited() {
    cardids = getIntent().getIntegerArrayListExtra("cardIds");
  }

  @Override
  public void onBack() {
    finish();
  }

  private void onImported() {
    // Finishes the activity held in AddGroupCardHolderNewAcitvity.instance and posts
    // MessageEvent(5) on the default EventBus before closing this screen.
    AddGroupCardHolderNewAcitvity.instance.finish();
    EventBus.getDefault().post(new MessageEvent(5));
    finish();
  }

  protected void showDialog(ArrayList<NotGroups> notGroups) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    AddNotGroupsDialogFragment dialogFragment = AddNotGroupsDialogFragment.newInstance(notGroups,cardids);
    // Not cancelable, so back presses and outside taps cannot close the dialog while the job runs;
    // only its callback path ends this screen.
    dialogFragment.setCancelable(false);
    dialogFragment.setCallBack(new Runnable() {
      @Override
      public void run() {
        onImported();
      }
    });
    dialogFragment.show(ft, "import");
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onImportClick() {

    List<NotGroups> selected = holder.getSelectedItems();
    // getSelectedItems builds an ArrayList, so the cast below holds; an empty selection only shows
    // a toast and opens no dialog.
    if (selected == null || selected.size() < 1) {
      ToastUtils.show("请选择分组后再添加！");
    } else {
      showDialog((ArrayList<NotGroups>) selected);
    }  }

}
