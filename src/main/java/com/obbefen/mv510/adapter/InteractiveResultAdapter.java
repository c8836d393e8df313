/*
 * Shows the diagnosis codes that remain after the interactive step, each with its reason and debug
 * text. setInteractiveDiagnosisInfo picks which codes to list and stores the info whose diagnosis
 * index binding uses, so it must run before rows bind. Each call replaces the stored info and the
 * list.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.DiagnosisCode;
import com.obbefen.mv510.beans.DiagnosisInfo;
import com.obbefen.mv510.utils.DataNames;

import java.util.ArrayList;
import java.util.List;

public class InteractiveResultAdapter
    extends AbstractRVAdapter<DiagnosisCode, InteractiveResultAdapter.InteractiveResultViewHolder> {

    private DiagnosisInfo diagnosisInfo;

    public InteractiveResultAdapter() {
        super(
                new ItemCallback<DiagnosisCode>() {
                    @Override
                    public boolean areItemsTheSame(
                            @NonNull DiagnosisCode oldItem,
                            @NonNull DiagnosisCode newItem
                    ) {
                        // Identity uses DiagnosisCode.equals, so rows match only as far as that
                        // method defines.
                        return oldItem.equals(newItem);
                    }
                });
    }

    public void setInteractiveDiagnosisInfo(@NonNull DiagnosisInfo info) {
        this.diagnosisInfo = info;
        // Chooses the list to show: the stored interactive results if there are any, otherwise the
        // full diagnosis when there are no actions, otherwise the diagnosis minus the action
        // codes. Example: diagnosis [A, B, C], actions [B] and no results gives [A, C].
        List<DiagnosisCode> codeList = info.getInteractiveResults();
        if (codeList == null || codeList.isEmpty()) {
            List<DiagnosisCode> actions = info.getInteractive();
            if (actions == null || actions.isEmpty()) {
                super.submitList(diagnosisInfo.getDiagnosis());
            } else {
                // Copies the diagnosis list first, so the removal below leaves the DiagnosisInfo
                // list intact.
                List<DiagnosisCode> resultsList = new ArrayList<>(info.getDiagnosis());
                // removeAll matches with equals and drops every copy of each action code.
                resultsList.removeAll(actions); // get all the diagnosis results without actions.
                super.submitList(resultsList);
            }
        } else {
            super.submitList(codeList);
        }
    }

    @Override
    @NonNull
    public InteractiveResultViewHolder _onCreateViewHolder(
            @NonNull View view,
            int viewType
    ) {
        return new InteractiveResultViewHolder(view);
    }

    @Override
    public void _onBindViewHolder(
            @NonNull InteractiveResultViewHolder holder,
            @NonNull DiagnosisCode diagnosisCode,
            int position
    ) {
        holder.diagnosisReasonTV.setText(DataNames.getMotorAlarmReason(
                diagnosisInfo.getDiagnosisIndex(), diagnosisCode.getCode()
        ));
        holder.diagnosisDebugTV.setText(DataNames.getMotorAlarmDebug(
                diagnosisInfo.getDiagnosisIndex(), diagnosisCode.getCode()
        ));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_interactive_diagnosis_item;
    }

    class InteractiveResultViewHolder extends RecyclerView.ViewHolder {

        TextView diagnosisReasonTV;
        TextView diagnosisDebugTV;

        InteractiveResultViewHolder(@NonNull View itemView) {
            super(itemView);
            diagnosisReasonTV = itemView.findViewById(R.id.interactive_diagnosis_reason_tv);
            diagnosisDebugTV = itemView.findViewById(R.id.interactive_diagnosis_debug_tv);
        }
    }
}
