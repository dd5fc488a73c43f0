/*
 * Row holder that caches child views by id and offers chained setters for text, images and click
 * handlers. When selection is on, a click tells the owning adapter which position to highlight, so
 * setAdapter must run before any click. BaseRecyclerAdapter calls it in onCreateViewHolder.
 */
package app.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private SparseArray<View> viewCache;
    private BaseRecyclerAdapter adapter;

    boolean selectable = false;

    private int selectedId;
    private int selectedColor;

    public static CommonViewHolder create(Context context, int layoutId, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(rootView);
    }

    private CommonViewHolder(View v) {
        super(v);
        rootView = v;
        this.viewCache = new SparseArray<>();
    }

    /**
     * Looks up each id in the row once and caches the view. A missing id caches null, which reads
     * as a miss, so it is searched again on the next call. The unchecked cast means a wrong target
     * type fails at the caller's assignment.
     */
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setImage(int viewId, int res) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(res);
        return this;
    }

    public CommonViewHolder setButtonText(int viewId, String text) {
        Button btn = findView(viewId);
        btn.setText(text);
        return this;
    }


    public CommonViewHolder setOnItemClickListener(final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // is current. notifyDataSetChanged rebinds every row, which clears the previous
                // highlight.
                if (selectable) {
                    adapter.setHighlight(selectedId, selectedColor, getLayoutPosition());
                    adapter.notifyDataSetChanged();
                }
                listener.onItemClick(itemView, getLayoutPosition());
            }
        });
        return this;
    }

    public CommonViewHolder setRemoveOnClick(int childId) {
        View view = findView(childId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal happens only after setSelected has been called; otherwise the click does
                // nothing. After removal, the highlighted position holds the item that came next.
                if (selectable) {
                    adapter.setHighlight(selectedId, selectedColor, getLayoutPosition());
                    adapter.removeItem(getLayoutPosition());
                }
            }
        });
        return this;
    }

    public CommonViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Turns on selection for the two click handlers. id names the TextView to recolor, and color
     * is a color value passed to setTextColor, not a resource id.
     */
    public CommonViewHolder setSelected(int id, int color) {
        Log.d("TAG", "colorID :" + color);
        selectable = true;
        selectedId = id;
        selectedColor = color;

        return this;
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(View view, int position);
    }
}
