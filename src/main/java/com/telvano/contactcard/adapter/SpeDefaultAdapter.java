/*
 * Adapter base that reports one more row than its parent. This leaves one position beyond the
 * parent's items for subclasses to fill.
 */
package com.telvano.contactcard.adapter;

import java.util.List;

/** 特殊的展示器适配器，通常用于在列表表项数量上加1个
 * @param <ItemDataType> 表项数据实例类型，通过该类型声明适配器中成列表项数据的数据类型
 */
public abstract class SpeDefaultAdapter<ItemDataType> extends DefaultAdapter<ItemDataType> {
	
	public SpeDefaultAdapter(List<ItemDataType> data) {
		super(data);
	}
	
	@Override
	public int getCount() {
		// 决定于该适配器的父类，若父类的count参数为0则方法参数为1,若父类的count参数不为0则方法返回值为count + 1
		return super.getCount() + 1;
	}

}
