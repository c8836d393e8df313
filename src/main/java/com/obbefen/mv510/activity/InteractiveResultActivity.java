/*
 * Shows the outcome of an interactive diagnosis as a vertical list with dividers. The presenter is
 * given the launching Intent and pushes a DiagnosisInfo into the list adapter through
 * updateInteractiveResults. The "over" button closes the screen.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.InteractiveResultAdapter;
import com.obbefen.mv510.beans.DiagnosisInfo;
import com.obbefen.mv510.iview.InteractiveResultView;
import com.obbefen.mv510.presenter.InteractiveResultPresenter;
import com.obbefen.mv510.utils.UIUtils;

public class InteractiveResultActivity extends BaseActivity<InteractiveResultPresenter> implements InteractiveResultView {

    private InteractiveResultAdapter adapter;

    @Override
    protected InteractiveResultPresenter createPresenter() {
        return new InteractiveResultPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.interactive_result_title_text);
        // initiate the list view.
        RecyclerView interactiveResultListView = superFindViewById(R.id.interactive_result_list_view);
        // Each DividerItemDecoration is VERTICAL to match the list's default vertical layout
        // manager, and its drawable replaces the platform default divider.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        interactiveResultListView.setLayoutManager(layoutManager);
        interactiveResultListView.addItemDecoration(itemDecoration);
        // The adapter is created empty here and is filled only when the presenter calls
        // updateInteractiveResults.
        adapter = new InteractiveResultAdapter();
        interactiveResultListView.setAdapter(adapter);
        superFindViewById(R.id.interactive_result_over_btn).setOnClickListener(view -> finish());
    }

    @Override
    public void updateInteractiveResults(@NonNull DiagnosisInfo diagnosisInfo) {
        // Each call hands the whole DiagnosisInfo to the adapter, which decides how to turn it
        // into rows.
        adapter.setInteractiveDiagnosisInfo(diagnosisInfo);
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_interactive_result;
    }
}
