/*
 * Screen contract that receives the FAE contact items to list.
 */
package com.obbefen.mv510.iview;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

/**
 * 页面联系人试图抽象类
 */
public interface ContactsView extends BaseView {

    void updateContactsList(List<AG300Response.FAEContactInfoItem> faeContactInfoItems);
}
