/*
 * Alarm detail screen with two lists, alarm info items and diagnosis entries, which the presenter
 * fills through updateAlarmDetail and updateAlarmDiagnosis. The presenter is built from the launch
 * intent and also chooses between the next-step and finish buttons. Tapping an analysis opens
 * InteractiveAnalysisActivity for a result, and the returned code and type are fed back into the
 * diagnosis adapter. Next-step forwards the device info and the adapter's current DiagnosisInfo to
 * InteractiveResultActivity. The title button opens VibrChartsActivity, and finish closes the
 * screen.
 */
package com.obbefen.mv510.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.InteractiveDetailAdapter;
import com.obbefen.mv510.adapter.InteractiveDiagnosisAdapter;
import com.obbefen.mv510.beans.AnalysisType;
import com.obbefen.mv510.beans.DiagnosisCode;
import com.obbefen.mv510.beans.DiagnosisInfo;
import com.obbefen.mv510.iview.InteractiveView;
import com.obbefen.mv510.presenter.InteractivePresenter;
import com.obbefen.mv510.utils.Constants;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public class InteractiveActivity extends BaseActivity<InteractivePresenter>
        implements InteractiveView, InteractiveDiagnosisAdapter.AnalysisOnClickListener {

    private ViewGroup interactiveRootLayout;

    /**
     * Exactly one of these is visible at a time, as set by showInteractiveNextButton.
     */
    private Button nextStepBtn, finishBtn;

    private InteractiveDetailAdapter detailAdapter;
    private InteractiveDiagnosisAdapter diagnosisAdapter;

    @Override
    protected InteractivePresenter createPresenter() {
        return new InteractivePresenter(this, getIntent());
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_interactive;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.alarm_detail_title_text);

        interactiveRootLayout = superFindViewById(R.id.interactive_layout);

        Button detailTitleBtn = superFindViewById(R.id.interactive_detail_title_btn);
        nextStepBtn = superFindViewById(R.id.interactive_next_step_tbn);
        finishBtn = superFindViewById(R.id.interactive_finish_tbn);
        detailTitleBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        RecyclerView detailListView = superFindViewById(R.id.interactive_detail_list_view);
        RecyclerView diagnosisListView = superFindViewById(R.id.interactive_diagnosis_list_view);

        // Each list gets its own LayoutManager and divider, since a LayoutManager can't be shared
        // between RecyclerViews.
        setupTheRecyclerViewDecoration(detailListView);
        setupTheRecyclerViewDecoration(diagnosisListView);

        detailAdapter = new InteractiveDetailAdapter();
        // The diagnosis adapter reports analysis taps back to this activity through
        // onAnalysisClick.
        diagnosisAdapter = new InteractiveDiagnosisAdapter(this);

        detailListView.setAdapter(detailAdapter);
        diagnosisListView.setAdapter(diagnosisAdapter);

        // Loading is shown from the start; updateAlarmDetail later calls showContentOrContentTip.
        showContentLoading();
    }

    private void setupTheRecyclerViewDecoration(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void _onClick(View view) {
        switch (view.getId()) {
            case R.id.interactive_detail_title_btn:
                // open the vibration charts of this device.
                AG300Response.DeviceDetailInfo deviceInfo =
                        getParcelable("KeyDeviceInfo");
                // The device info must be present, since its address is read directly. The
                // forwarded server address comes from it, not from this activity's
                // keyServerAddress value.
                Intent intentVibrChart = new Intent(this, VibrChartsActivity.class);
                // The cast picks the Parcelable overload of putExtra.
                intentVibrChart.putExtra("KeyDeviceInfo", (Parcelable) deviceInfo);
                intentVibrChart.putExtra("keyServerAddress", deviceInfo.address);
                startActivity(intentVibrChart);
                break;
            case R.id.interactive_next_step_tbn:
                DiagnosisInfo diagnosisInfo = diagnosisAdapter.getInteractiveDiagnosisInfo();
                // Null from the adapter means there is no diagnosis info to carry forward, so a
                // tip toast is shown and nothing is started.
                if (diagnosisInfo != null) {
                    AG300Response.DeviceDetailInfo detailInfo =
                            getParcelable("KeyDeviceInfo");
                    // Extra keys are case-sensitive: KeyDeviceInfo and KeyDiagnosisInfo start with
                    // a capital K while keyServerAddress does not, and receivers must read them
                    // spelled exactly so.
                    Intent intent = new Intent(this, InteractiveResultActivity.class);
                    intent.putExtra("KeyDeviceInfo", (Parcelable) detailInfo);
                    intent.putExtra("keyServerAddress", detailInfo.address);
                    intent.putExtra("KeyDiagnosisInfo", diagnosisInfo);
                    startActivity(intent);
                } else {
                    UIUtils.toast(R.string.interactive_next_step_tips);
                }
                break;
            case R.id.interactive_finish_tbn:
                finish();
                break;
        }
    }

    @Override
    public void onAnalysisClick(int index, @NonNull DiagnosisCode code, @AnalysisType int analysisType) {
        // Here the server address is read under keyServerAddress rather than taken from the device
        // info.
        String severAddress = getString("keyServerAddress");
        AG300Response.DeviceDetailInfo deviceInfo = getParcelable("KeyDeviceInfo");
        // Only the first alarm item of the detail list is sent, so this relies on
        // updateAlarmDetail having submitted at least one item.
        AG300Response.AlarmInfoItem alarmInfoItem = detailAdapter.getRealItem(0);

        Intent intent = new Intent(this, InteractiveAnalysisActivity.class);
        intent.putExtra("KeyDeviceInfo", (Parcelable) deviceInfo);
        intent.putExtra("KeyAlarmInfoItem", (Parcelable) alarmInfoItem);
        intent.putExtra("keyServerAddress", severAddress);
        intent.putExtra("KeyDiagnosisIndex", index);
        intent.putExtra("KeyDiagnosisCode", code);
        intent.putExtra("KeyAnalysisType", analysisType);
        // This request code is what onActivityResult checks to recognise the analysis reply.
        startActivityForResult(intent, Constants.AnalysisRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode isn't checked, so any reply that carries a data intent is applied. A missing
        // KeyAnalysisType falls back to AnalysisType.None, and a missing KeyDiagnosisCode passes
        // null to the adapter.
        if (Constants.AnalysisRequestCode == requestCode) {
            if (data != null) {
                DiagnosisCode diagnosisCode = data.getParcelableExtra("KeyDiagnosisCode");
                @AnalysisType
                int analysisType = data.getIntExtra("KeyAnalysisType", AnalysisType.None);
                diagnosisAdapter.updateInteractiveByActionCode(diagnosisCode, analysisType);
            }
        }

        // The base handling runs for every request, after any analysis result has been applied.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateAlarmDetail(List<AG300Response.AlarmInfoItem> items) {
        interactiveRootLayout.setVisibility(View.VISIBLE);
        detailAdapter.submitList(items);

        showContentOrContentTip(items);
    }

    @Override
    public void updateAlarmDiagnosis(@NonNull DiagnosisInfo diagnosisInfo) {
        // The next-step button later reads the diagnosis info back from the adapter through
        // getInteractiveDiagnosisInfo.
        diagnosisAdapter.setInteractiveDiagnosisInfo(diagnosisInfo);
    }

    @Override
    public void showInteractiveNextButton(boolean showNext) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        nextStepBtn.setVisibility(showNext ? View.VISIBLE : View.GONE);
        finishBtn.setVisibility(!showNext ? View.VISIBLE : View.GONE);
    }
}
