package com.obbefen.mv510.iview;

/**
 * View的基本类结构
 */
public interface BaseView {

    //...可以放一些通用的试图，比如显示Loading界面等等
}
