/*
 * Builds the list rows from saved preferences and the card-holder database, shows them in a list,
 * and opens a row's link in a web view when it is tapped. The constructor starts loading at once.
 * onLoad builds the rows, and onLoaded hands them to a new CircleOfYzxAdapter and registers this
 * holder as the click listener. onLoaded writes to lv_yzx, so createSucceessView must have
 * inflated the layout first. The shared layout also carries a quick index bar and a select bar,
 * and both are hidden here.
 */
package com.telvano.contactcard.ui.evenmore.yzx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.view.quickindex.QuickIndexBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleOfYzxHolder extends BaseLoadHolder<List<YzxObj>> implements
		OnItemClickListener {

	private ListView lv_yzx;
	private CircleOfYzxAdapter adapter;

	public CircleOfYzxHolder(Context context) {
		super(context);
		loadData();
	}

	@Override
	public void onLoaded(List<YzxObj> data) {
		adapter = new CircleOfYzxAdapter(mContext, data);
		lv_yzx.setAdapter(adapter);
		lv_yzx.setOnItemClickListener(this);
	}

	@Override
	public List<YzxObj> onLoad() {

		CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao chItemDao = DaoFactory
				.createDao(CardHolderItemDao.class);
		// uuid yzxurl updatetime company name headimgurl

		List<YzxObj> data = new ArrayList<YzxObj>();

		// The stored value is a comma-separated uuid list; an empty value gives an empty list
		// without any database reads.
		String uuidStr = ConfigPreUtil.getStringForFile(mContext,
				"filename_yzxupdatetime_uuid",
				"yzxupdatetime_uuid", "");
		if (!TextUtils.isEmpty(uuidStr)) {
			String[] strs = uuidStr.split(",");
			List<String> list = Arrays.asList(strs);
			for (String uuid : list) {
				// Each uuid has its own update time in a second preferences file. A missing time
				// or "0" drops that uuid.
				String yzxupdatetime = ConfigPreUtil.getStringForFile(mContext,
						"filename_yzxupdatetime", uuid, "");
				if (!TextUtils.isEmpty(yzxupdatetime)
						&& !TextUtils.equals(yzxupdatetime, "0")) {
					List<String> uuidList = chDao.getAllUuidByCardHolder();

					for (String navUuid : uuidList) {

						// A row is produced only for a stored uuid that is still among the card
						// holders.
						if (TextUtils.equals(navUuid, uuid)) {
							String yzxUrl = chDao.getYzxUrlByUuid(uuid);
							// A card holder with no link is skipped.
							if (!TextUtils.isEmpty(yzxUrl)) {
								int cardId = chDao.getIdByUuid(uuid);
								CardHolder ch = chDao.getCardById(cardId);
								String backgroundurl = ch.getBackgroundurl();
								String yzx = ch.getYzxurl();
								LogUtil.i("一指秀 circle yzx = " + yzx);
								String yzxurl;
								// Links are moved to https: an http link is rewritten, an https
								// link is kept, and anything else is treated as an id.
								if (yzx.startsWith("http://")) {
									yzxurl = yzx.replace("http://", "https://");
									LogUtil.i("一指秀 circle 替换过的 yzxurl = "
											+ yzxurl);
								} else if (yzx.startsWith("https://")) {
									yzxurl = yzx;
								} else {
									// A value without a scheme is used as the id. When the
									// background url is absolute, its "id" query parameter is
									// passed as cid. For example, yzx 42 with background ...?id=7
									// gives ...yzx.jsp?id=42&cid=7. If that parameter is absent,
									// cid is left out of the url.
									if (backgroundurl.startsWith("http://")
											|| backgroundurl
													.startsWith("https://")) {
										Uri uri = Uri.parse(backgroundurl);
										String cid = uri
												.getQueryParameter("id");
										yzxurl = "https://card.example/mobile/yzx.jsp?id="
												+ yzx + (cid != null ? "&cid=" + cid : "");
									} else {
										yzxurl = "https://card.example/mobile/yzx.jsp?id="
												+ yzx;
									}
								}
								LogUtil.i("一指秀 circle yzxurl = " + yzxurl);
								String headurl = chDao.getHeadUrlByUuid(uuid);
								// The first value of field type 1 becomes the name and the first
								// of type 7 the company; an empty result leaves an empty string.
								List<String> nameList = chItemDao
										.getFieldValueByCardIdAndType(cardId, 1);
								String name = "";
								String company = "";
								if (nameList.size() != 0) {
									name = nameList.get(0);
								}
								List<String> companyList = chItemDao
										.getFieldValueByCardIdAndType(cardId, 7);
								if (companyList.size() != 0) {
									company = companyList.get(0);
								}
								YzxObj yzxObj = new YzxObj(uuid, headurl, name,
										company, yzxurl, yzxupdatetime);
								data.add(yzxObj);
								// Stops scanning after the first match, so each stored uuid adds
								// at most one row.
								break;
							}
						}
					}

				}
			}
		}
		return data;
	}

	@Override
	public View createSucceessView() {
		// Reuses the holder_syscont layout and keeps only its list.
		View view = View.inflate(mContext, R.layout.holder_syscont, null);
		lv_yzx = (ListView) view.findViewById(R.id.lv_syscont);
		QuickIndexBar qib_syscont = (QuickIndexBar) view
				.findViewById(R.id.qib_syscont);
		LinearLayout ll_select = (LinearLayout) view
				.findViewById(R.id.ll_select);

		qib_syscont.setVisibility(View.GONE);
		ll_select.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on each row's tag being its CircleOfYzxItemHolder, whose data field showData
		// filled, and passes that row's link as the loginUrl extra.
		CircleOfYzxItemHolder holder = (CircleOfYzxItemHolder) view.getTag();
		String yzxurl = holder.data.getYzxurl();
		LogUtil.i("item:yzxurl = " + yzxurl);
		Intent intent = new Intent(mContext, WebViewLoginActivity.class);
		intent.putExtra("loginUrl", yzxurl);
		mContext.startActivity(intent);
	}

}
