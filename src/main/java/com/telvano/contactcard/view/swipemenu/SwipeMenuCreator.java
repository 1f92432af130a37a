package com.telvano.contactcard.view.swipemenu;

/**
 * 创建菜单的工厂接口,继承此接口来自定义菜单。
 */
public interface SwipeMenuCreator {

    /**
     * 创建菜单
     * @param menu 需要自定义的侧滑菜单。
     */
    void create(SwipeMenu menu);
}
