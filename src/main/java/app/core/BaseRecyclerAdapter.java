/*
 * Generic RecyclerView adapter over a list. Each row inflates the one layout into a
 * CommonViewHolder that keeps a link back to this adapter, and subclasses fill rows in bindItem.
 * An optional highlight recolors one TextView in a chosen row.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    private int highlightColor = 0;
    private int highlightId;
    private int highlightPosition = 0;
    /**
     * Keeps only the most recently created holder, because each creation overwrites it.
     */
    private CommonViewHolder holder;
    boolean highlightEnabled = false;
    protected Context context;
    protected int layoutRes;
    protected List<T> items;


    public BaseRecyclerAdapter(Context context, int layoutRes, List<T> items) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = CommonViewHolder.create(context, layoutRes, parent);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // After setHighlight, every bind sets the color, black for rows other than the chosen
        // position, so recycled rows never keep an old highlight. The highlightId view must exist
        // in every row as a TextView, or the cast fails.
        if (highlightEnabled) {
            if (position == highlightPosition) {
                ((TextView) holder.findView(highlightId)).setTextColor(highlightColor);
            } else {
                ((TextView) holder.findView(highlightId)).setTextColor(Color.BLACK);
            }
        }
        bindItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null != items ? items.size() : 0;
    }

    public void setHighlight(int highlightId, int highlightColor, int highlightPosition) {
        this.highlightEnabled = true;
        this.highlightPosition = highlightPosition;
        this.highlightId = highlightId;
        this.highlightColor = highlightColor;
    }

    public abstract void bindItem(CommonViewHolder holder, T item);

    /**
     * The list must be mutable. Only this single removal is reported, so the positions of later
     * rows shift down by one.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
