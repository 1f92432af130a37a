/*
 * Adapter callback that receives a SideSlipItemLayout list when a side-slip item opens.
 */
package com.telvano.contactcard.view.sideslipitem;

import java.util.List;

/**
 * 侧滑切换Adapter接口，实现滑动打开或关闭侧滑页面效果。
 */
public interface ISideSlipSwitch
{
	void onSideSlipOpen(List<SideSlipItemLayout> slipMap);
	
}
