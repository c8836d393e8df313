/*
 * Shows a list of FAE contact info items under a status bar layout, with the common content layout
 * holding the RecyclerView. A loading image appears at creation and stays until the presenter
 * calls updateContactsList, which replaces it with the list or the empty data tip.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.ContactsAdapter;
import com.obbefen.mv510.iview.ContactsView;
import com.obbefen.mv510.presenter.ContactsPresenter;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public class ContactsActivity extends BaseActivity<ContactsPresenter> implements ContactsView {
    private ContactsAdapter adapter;

    @Override
    protected ContactsPresenter createPresenter() {
        // The presenter gets the launching intent, so any extras it needs come from whoever
        // started this screen.
        return new ContactsPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        setTitleText(R.string.poppup_menu_fae_contact);

        RecyclerView recyclerView = superFindViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ContactsAdapter();
        recyclerView.setAdapter(adapter);

        // Stays on screen until updateContactsList runs, because only that call removes it.
        showContentLoading();
    }

    @Override
    public void updateContactsList(List<AG300Response.FAEContactInfoItem> contactsList) {
        // Hides the loading image and shows the empty tip if the list is empty, before the adapter
        // receives the same list.
        showContentOrContentTip(contactsList);
        adapter.submitList(contactsList);
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_common;
    }
}
