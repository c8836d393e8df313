/*
 * Shows contact names with their phone numbers and starts a call to a contact's number when its
 * row is tapped. Rows are matched by name and count as changed only when the number differs. A
 * renamed contact is therefore handled as a removal plus an insertion rather than an in-place
 * update.
 */
package com.obbefen.mv510.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response.FAEContactInfoItem;
import com.obbefen.mv510.R;
import com.obbefen.mv510.utils.UIUtils;

public class ContactsAdapter extends AbstractRVAdapter<FAEContactInfoItem, ContactsAdapter.ContactsViewHolder> {
    public ContactsAdapter() {
        super(new ItemCallback<FAEContactInfoItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull FAEContactInfoItem oldItem, @NonNull FAEContactInfoItem newItem) {
                return oldItem.name.equals(newItem.name);
            }

            @Override
            public boolean areContentsTheSame(@NonNull FAEContactInfoItem oldItem, @NonNull FAEContactInfoItem newItem) {
                // A contact with the same name and the same number counts as unchanged, so its row
                // is not rebound.
                return oldItem.number.equals(newItem.number);
            }
        });
    }

    @NonNull
    @Override
    public ContactsViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new ContactsViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull ContactsViewHolder holder, @NonNull FAEContactInfoItem item, int position) {
        //  1、设置名称
        holder.contactName.setText(item.name);
        //  2、设置电话号码
        holder.contactNumber.setText(item.number);

        //  3、设置整个条目点击事件
        holder.itemView.setOnClickListener(v -> startActivityCallFAE(item));
    }

    private void startActivityCallFAE(@NonNull FAEContactInfoItem item) {
        // ACTION_CALL starts the call directly instead of opening the dialer, which Android allows
        // only when the app holds the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UIUtils.startActivityByTopActivity(intent);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_contact_item;
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView contactName, contactNumber;

        ContactsViewHolder(@NonNull View itemView) {
            super(itemView);

            contactName = itemView.findViewById(R.id.contact_name_tv);
            contactNumber = itemView.findViewById(R.id.contact_number_tv);
        }
    }
}
