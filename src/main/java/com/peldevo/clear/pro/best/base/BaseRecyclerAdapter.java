/*
 * Adapts a list to a RecyclerView by inflating the same layout for every row and leaving the
 * filling of each row to the subclass's bindData. Each row gets one click listener when it is
 * created, and that listener reports the row's current position to whatever OnItemClickListener is
 * set at the time of the click. The row count follows the list's size, so after changing the
 * shared list a caller invokes notifyDataChanged to have the rows bound again.
 */
package com.peldevo.clear.pro.best.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One row layout per item; subclasses fill each row in bindData.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * May be null, and getItemCount then reports 0; only its size is read here, so subclasses keep
     * their own typed reference for binding.
     */
    private final List<?> data;
    private final int layoutId;
    /**
     * Read when a row is clicked rather than when it is created, so a listener set after the rows
     * exist still receives their clicks.
     */
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<?> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void bindData(ViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params apply.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because a recycled holder may now show
                // another item; NO_POSITION while the row is being removed is skipped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
