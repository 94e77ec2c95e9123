/*
 * Backs a RecyclerView of help entries that works as an accordion: each row shows a title and a
 * content text, and at most one row's content is expanded at a time. The adapter holds the list
 * and the position of the expanded row. ViewHolder.bindView reads that position to show or hide
 * each row's content. A tap on a row's arrow rewrites the position and asks the adapter to rebind
 * the rows it affects.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.UseHelpBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用帮助列表适配器
 */

public class UseHelpListAdapter extends RecyclerView.Adapter<UseHelpListAdapter.ViewHolder> {

    private Context context;
    private List<UseHelpBean> lists;
    /**
     * Position of the expanded row, or -1 when every row is collapsed; all holders share it as the
     * one source of expanded state.
     */
    private int opened = -1;

    public UseHelpListAdapter(Context context) {
        this.context = context;
        lists = new ArrayList<>();
    }

    /**
     * Swaps in the new list reference and rebinds everything; opened is left unchanged, so the
     * same position stays expanded in the new list.
     */
    public void setLists(List<UseHelpBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_use_help, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindView(position, lists.get(position));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView item_use_help_title, item_use_help_content;
        private ImageView item_use_help_arrows;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_use_help_title = itemView.findViewById(R.id.item_use_help_title);
            item_use_help_content = itemView.findViewById(R.id.item_use_help_content);
            item_use_help_arrows = itemView.findViewById(R.id.item_use_help_arrows);

            item_use_help_arrows.setOnClickListener(this);
        }

        void bindView(int position, UseHelpBean bean) {
            item_use_help_title.setText(bean.getTitle());
            item_use_help_content.setText(bean.getContent());
            // Both branches set visibility and icon because holders are recycled, and an expanded
            // look left over from an earlier row would otherwise carry over.
            if (position == opened) {
                item_use_help_content.setVisibility(View.VISIBLE);
                item_use_help_arrows.setImageResource(R.mipmap.arrows_down);
            } else {
                item_use_help_content.setVisibility(View.GONE);
                item_use_help_arrows.setImageResource(R.mipmap.arrows_right);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the open row collapses it; tapping another row, say 3 while 1 is open, sets
            // opened to 3 and rebinds rows 1 and 3, so the old row closes and the new one opens.
            if (opened == getAdapterPosition()) {
                opened = -1;
                notifyItemChanged(getAdapterPosition());
            } else {
                int tempOld = opened;
                opened = getAdapterPosition();
                notifyItemChanged(tempOld);
                notifyItemChanged(opened);
            }
        }
    }
}
