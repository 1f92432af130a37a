/*
 * Supplies a map from each list position to the index letter starting there.
 */
package com.telvano.contactcard.view.quickindex;

import java.util.Map;

/**
 * 保存某个首字母在列表的位置的接口，key代表位置,value代表首字母
 */
public interface IQuickIndexMap
{
	Map<Integer, String> getIndexMap();
}
