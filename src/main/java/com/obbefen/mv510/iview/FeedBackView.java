/*
 * Screen contract that only shows and hides a loading dialog.
 */
package com.obbefen.mv510.iview;

/**
 * 反馈页面试图抽象类
 */
public interface FeedBackView extends BaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

}
