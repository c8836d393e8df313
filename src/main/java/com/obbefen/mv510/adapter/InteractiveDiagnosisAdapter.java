/*
 * Shows a motor diagnosis in one of two modes: as plain reason and debug texts, or, when the
 * diagnosis has interactive action codes, as questions the user answers with radio buttons and
 * sends on with an analysis button. setInteractiveDiagnosisInfo must be called before rows bind,
 * and it fixes the mode, which then selects the layout, the holder type and the binding path.
 * Answers are kept in interactiveResults, keyed by code and written by the radio listener or by
 * updateInteractiveByActionCode. getInteractiveDiagnosisInfo hands back the diagnosis with its
 * active codes only once every question has an answer.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.AnalysisType;
import com.obbefen.mv510.beans.DiagnosisCode;
import com.obbefen.mv510.beans.DiagnosisInfo;
import com.obbefen.mv510.utils.DataNames;

import java.util.ArrayList;
import java.util.List;

public class InteractiveDiagnosisAdapter
    extends AbstractRVAdapter<DiagnosisCode, InteractiveDiagnosisAdapter.InteractiveDiagnosisViewHolder> {

    /**
     * Set only by the first setInteractiveDiagnosisInfo call; binding reads getDiagnosisIndex from
     * it.
     */
    private DiagnosisInfo diagnosisInfo;
    /**
     * Maps a diagnosis code to its AnalysisType answer; a missing key is read as
     * AnalysisType.None.
     */
    private SparseIntArray interactiveResults = new SparseIntArray();
    /**
     * Decides the layout, the holder type and the binding path. It can only become true on the
     * first setInteractiveDiagnosisInfo call, which keeps the holder cast in _onBindViewHolder
     * valid.
     */
    private boolean haveInteractiveActions = false;
    private AnalysisOnClickListener analysisClickListener;

    public InteractiveDiagnosisAdapter(@NonNull AnalysisOnClickListener listener) {
        super(
                new ItemCallback<DiagnosisCode>() {
                    @Override
                    public boolean areItemsTheSame(
                            @NonNull DiagnosisCode oldItem,
                            @NonNull DiagnosisCode newItem
                    ) {
                        return oldItem.getCode() == newItem.getCode();
                    }

                    @Override
                    public boolean areContentsTheSame(
                            @NonNull DiagnosisCode oldItem,
                            @NonNull DiagnosisCode newItem
                    ) {
                        // Same test as identity, so the diff never redraws a row for new content;
                        // answer changes redraw through notifyItemChanged instead.
                        return oldItem.getCode() == newItem.getCode();
                    }
                });
        analysisClickListener = listener;
    }

    /**
     * Stores an answer that comes from outside the row, such as a computed analysis result, and
     * redraws only that row. It does nothing for a null code or in plain mode, and nothing when
     * the code is not among the interactive codes, matched with indexOf and so with
     * DiagnosisCode.equals.
     */
    public void updateInteractiveByActionCode(DiagnosisCode actionCode, @AnalysisType int calResult) {
        if (actionCode == null || !haveInteractiveActions) {
            return;
        }
        if (diagnosisInfo != null) {
            List<DiagnosisCode> actionCodes = diagnosisInfo.getInteractive();
            if (actionCodes == null || actionCodes.isEmpty()) {
                return;
            }
            // The interactive list is the one submitted in action mode, so its index is also the
            // adapter position passed to notifyItemChanged.
            int index = actionCodes.indexOf(actionCode);
            // the action code in the interactive list.
            if (index >= 0) {
                int diagnosisCode = actionCode.getCode();
                // Skips the redraw when the answer is unchanged, e.g. stored Active and calResult
                // Active. A first answer of None counts as unchanged because None is the default
                // read.
                if (interactiveResults.get(diagnosisCode, AnalysisType.None) != calResult) {
                    // add or update interactive result.
                    interactiveResults.put(diagnosisCode, calResult);
                    // refresh the item.
                    notifyItemChanged(index);
                }
            }
        }
    }

    public void setInteractiveDiagnosisInfo(@NonNull DiagnosisInfo info) {
        // Later calls are ignored, so this adapter instance serves only one diagnosis.
        if (diagnosisInfo == null) {
            this.diagnosisInfo = info;
            List<DiagnosisCode> codeList = info.getInteractive();
            if (codeList == null || codeList.isEmpty()) {
                // no interactive action, submit list to show in this UI.
                super.submitList(info.getDiagnosis());
            } else {
                // have some interactive actions, submit list to show in this UI.
                haveInteractiveActions = true;
                super.submitList(info.getInteractive());
            }
        }
    }

    /**
     * get diagnosis result info.
     *
     * @return diagnosis result info {@link DiagnosisInfo}, or null if not every action has been answered
     */
    public DiagnosisInfo getInteractiveDiagnosisInfo() {
        if (diagnosisInfo == null || !haveInteractiveActions) {
            return null;
        }
        List<DiagnosisCode> actionCodes = diagnosisInfo.getInteractive();
        // Fast rejection when some code has never been answered. Sizes can still match while an
        // entry holds None, because clearing a radio selection stores None; the loop below catches
        // that.
        if (actionCodes.size() != interactiveResults.size()) {
            return null;
        }
        List<DiagnosisCode> trueResultCodes = new ArrayList<>();
        for (DiagnosisCode code : actionCodes) {
            int result = interactiveResults.get(code.getCode(), AnalysisType.None);
            if (result == AnalysisType.None) {
                return null;
            }
            if (result == AnalysisType.Active) {
                trueResultCodes.add(code);
            }
        }
        // set the active result.
        diagnosisInfo.setInteractiveResults(trueResultCodes);
        return diagnosisInfo;
    }

    @Override
    public int getLayoutResourceId() {
        if (haveInteractiveActions) {
            return R.layout.layout_interactive_diagnosis_item_actions;
        } else {
            return R.layout.layout_interactive_diagnosis_item;
        }
    }

    @Override
    @NonNull
    public InteractiveDiagnosisViewHolder _onCreateViewHolder(
            @NonNull View view,
            int viewType
    ) {
        if (haveInteractiveActions) {
            return new InteractiveDiagnosisActionsViewHolder(view);
        } else {
            return new InteractiveDiagnosisViewHolder(view);
        }
    }

    @Override
    public void _onBindViewHolder(
            @NonNull InteractiveDiagnosisViewHolder holder,
            @NonNull DiagnosisCode diagnosisCode,
            int position
    ) {
        if (haveInteractiveActions) {
            // The cast holds because _onCreateViewHolder builds the actions holder whenever
            // haveInteractiveActions is true, and that flag does not change after it is set.
            InteractiveDiagnosisActionsViewHolder actionsViewHolder = (InteractiveDiagnosisActionsViewHolder) holder;
            // action question.
            actionsViewHolder.diagnosisQuestionTV.setText(DataNames.getMotorAlarmQuestion(
                    diagnosisInfo.getDiagnosisIndex(), diagnosisCode.getCode()
            ));
            // Listeners are detached before the checked state is restored, so that setting the
            // radios for a recycled row does not run the previous row's listener and overwrite
            // that row's stored answer.
            actionsViewHolder.activeRadioGroup.setOnCheckedChangeListener(null);
            actionsViewHolder.analysisBtn.setOnClickListener(null);

            int result = interactiveResults.get(diagnosisCode.getCode(), AnalysisType.None);
            if (result == AnalysisType.None) {
                // Clearing matters for recycled views, which would otherwise keep the previous
                // row's selection.
                actionsViewHolder.activeRadioGroup.clearCheck();
            } else if (result == AnalysisType.Active) {
                actionsViewHolder.activeRBtn.setChecked(true);
            } else if (result == AnalysisType.InActive) {
                actionsViewHolder.inactiveRBtn.setChecked(true);
            }

            // The listener captures this row's diagnosisCode and only updates the map, without a
            // redraw. A cleared group reports an id matching neither button and lands in default,
            // storing None.
            actionsViewHolder.activeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.interactive_diagnosis_active_btn:
                        interactiveResults.put(diagnosisCode.getCode(), AnalysisType.Active);
                        break;
                    case R.id.interactive_diagnosis_inactive_btn:
                        interactiveResults.put(diagnosisCode.getCode(), AnalysisType.InActive);
                        break;
                    default:
                        interactiveResults.put(diagnosisCode.getCode(), AnalysisType.None);
                        break;
                }
            });
            // Passes the row's current answer, or None if the question is unanswered.
            actionsViewHolder.analysisBtn.setOnClickListener(v -> {
                // analysis on click.
                if (analysisClickListener != null) {
                    int actionResult = interactiveResults.get(diagnosisCode.getCode(), AnalysisType.None);
                    analysisClickListener.onAnalysisClick(
                            diagnosisInfo.getDiagnosisIndex(), diagnosisCode, actionResult
                    );
                }
            });
        } else {
            holder.diagnosisReasonTV.setText(DataNames.getMotorAlarmReason(
                    diagnosisInfo.getDiagnosisIndex(), diagnosisCode.getCode()
            ));
            holder.diagnosisDebugTV.setText(DataNames.getMotorAlarmDebug(
                    diagnosisInfo.getDiagnosisIndex(), diagnosisCode.getCode()
            ));
        }
    }

    public interface AnalysisOnClickListener {
        void onAnalysisClick(int diagnosisIndex, @NonNull DiagnosisCode diagnosisCode, @AnalysisType int actionCodeResult);
    }

    class InteractiveDiagnosisViewHolder extends RecyclerView.ViewHolder {

        TextView diagnosisReasonTV;
        TextView diagnosisDebugTV;

        InteractiveDiagnosisViewHolder(@NonNull View itemView) {
            super(itemView);
            diagnosisReasonTV = itemView.findViewById(R.id.interactive_diagnosis_reason_tv);
            diagnosisDebugTV = itemView.findViewById(R.id.interactive_diagnosis_debug_tv);
        }
    }

    /**
     * Extends the plain holder so the one holder type the adapter declares covers both modes; the
     * reason and debug views looked up by the parent constructor go unused in action mode.
     */
    class InteractiveDiagnosisActionsViewHolder extends InteractiveDiagnosisViewHolder {

        TextView diagnosisQuestionTV;
        RadioGroup activeRadioGroup;
        RadioButton activeRBtn;
        RadioButton inactiveRBtn;
        Button analysisBtn;

        InteractiveDiagnosisActionsViewHolder(@NonNull View itemView) {
            super(itemView);
            diagnosisQuestionTV = itemView.findViewById(R.id.interactive_diagnosis_question_tv);
            activeRadioGroup = itemView.findViewById(R.id.interactive_diagnosis_radio_group);
            // Both buttons are searched for inside the radio group, not in the whole row.
            activeRBtn = activeRadioGroup.findViewById(R.id.interactive_diagnosis_active_btn);
            inactiveRBtn = activeRadioGroup.findViewById(R.id.interactive_diagnosis_inactive_btn);
            analysisBtn = itemView.findViewById(R.id.interactive_diagnosis_analysis_btn);
        }
    }
}
