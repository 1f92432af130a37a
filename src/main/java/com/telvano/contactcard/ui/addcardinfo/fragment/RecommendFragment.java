/*
 * Same single-pick grid as the background fragment, but over twelve fixed names m1 to m12. The
 * view is inflated in onCreateView and the grid is filled in onViewCreated, so the adapter exists
 * only after the view is created. onItemClick hides the previous pick's tip, shows the tapped one,
 * records the flag in the adapter and stores the chosen name for getImage.
 */
package com.telvano.contactcard.ui.addcardinfo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.addcardinfo.adapter.ShowBGImageAdapter;
import com.telvano.contactcard.ui.addcardinfo.bean.BGImageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示推荐界面
 *
 */
public class RecommendFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ShowBGImageAdapter showImgAdapter;
	private View view;
	private GridView gv_card_template;
	private String image;
	/**
	 * Static and assigned before the instance exists; holds the application context of the context
	 * passed most recently.
	 */
	private static Context context;

	/**
	 * Each name is used as name, image and template id; entries follow array order, so position 0
	 * picks m1.
	 */
	private String[] bgs = new String[] { "m1", "m2", "m3", "m4", "m5", "m6",
			"m7", "m8", "m9", "m10", "m11", "m12" };

	private int selectedPosition = -1;// 选中的位置
	private ShowBGImageAdapter.ViewHolder selectedViewHolder = null;

	public static RecommendFragment newInstance(Context context) {
		RecommendFragment.context = context.getApplicationContext();
		RecommendFragment newFragment = new RecommendFragment();
		return newFragment;
	}

	/**
	 * Nothing is written to outState, so the selection is not carried into a recreated fragment,
	 * whose fields start again at -1 and null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in a field; onViewCreated receives this same view as its parameter and
		// searches it for the grid.
		view = inflater.inflate(R.layout.fragment_recommend, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		gv_card_template = (GridView) view.findViewById(R.id.gv_card_template);

		// A fresh list is built each time the view is created, so every entry starts unselected
		// and none is duplicated.
		List<BGImageStatus> data = new ArrayList<BGImageStatus>();
		for (int i = 0; i < bgs.length; i++) {
			BGImageStatus bgIS = new BGImageStatus(bgs[i], bgs[i], false,
					bgs[i], "1");
			data.add(bgIS);
		}
		showImgAdapter = new ShowBGImageAdapter(getActivity(), data);
		gv_card_template.setAdapter(showImgAdapter);
		gv_card_template.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_card_template.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Tapping the cell that is already picked skips the inner block; its flag is set true
		// again and the same name is stored.
		if (selectedPosition != -1) {
			if (selectedViewHolder != null && selectedPosition != position) {

				showImgAdapter.setFlagStatus(selectedPosition, false);

				String im = ((BGImageStatus) showImgAdapter.getList().get(
						selectedPosition)).getImage();
				// == is a reference comparison against the previous entry's String; this class
				// hides iv_tip where the background fragment uses mTip.
				if (selectedViewHolder.getImageUrl() == im) {
					selectedViewHolder.iv_tip.setVisibility(View.GONE);
				}
				// 上次点击的不在当前页面显示时，在适配器中单独处理维护
				else if (showImgAdapter.getSelectedViewHolder() != null) {
					showImgAdapter.getSelectedViewHolder().iv_tip
							.setVisibility(View.GONE);
				}
				selectedViewHolder = (ShowBGImageAdapter.ViewHolder) arg1.getTag();
				selectedViewHolder.iv_tip.setVisibility(View.VISIBLE);
			}
		} else {
			selectedViewHolder = (ShowBGImageAdapter.ViewHolder) arg1.getTag();
			selectedViewHolder.iv_tip.setVisibility(View.VISIBLE);

		}
		selectedPosition = position;
		// 保存状态，滚动到屏幕之外时能保留
		showImgAdapter.setFlagStatus(selectedPosition, true);
		// Stores the tapped entry's image, which here is its name, for example m5 for position 4.
		String im = ((BGImageStatus) showImgAdapter.getList().get(
				selectedPosition)).getImage();
		setImage(im);
	}

	public void setImage(String Image) {
		this.image = Image;
	}

	public String getImage() {
		return image;
	}
}
