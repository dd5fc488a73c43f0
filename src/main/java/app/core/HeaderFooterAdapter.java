/*
 * Wraps another RecyclerView adapter, showing header views before its rows and footer views after
 * them. Positions are shifted by the header count. View types fall into bands: headers start at
 * Integer.MIN_VALUE, footers start ten above that, and each wrapped adapter class gets its own
 * offset. An observer forwards the wrapped adapter's change events with the same shift.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The type is the band base plus the index, so ten headers fit before they reach the footer
     * band, and ten footers fit before the adapter band.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;

    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 10;

    private static final int TYPE_ADAPTER_BASE = Integer.MIN_VALUE + 20;

    /**
     * Each new adapter class gets an offset 100 above the last: the first gets MIN_VALUE+20, the
     * second MIN_VALUE+120. Its own view types must therefore stay within 0 to 99.
     */
    private static final int TYPE_STEP = 100;

    private RecyclerView.Adapter wrappedAdapter;

    private List<View> headers = new ArrayList<>();

    private List<View> footers = new ArrayList<>();

    private Map<Class, Integer> typeOffsets = new HashMap<>();

    /**
     * Range events are re-posted with the header count added. With 2 headers, an insert at inner
     * position 0 becomes position 2.
     */
    private RecyclerView.AdapterDataObserver observer =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    int headerCount = getHeaderCount();
                    notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
                }
            };

    /**
     * Reports removal of the old rows, then insertion of the new rows, both starting after the
     * headers, so headers and footers stay in place.
     */
    public void swapAdapter(RecyclerView.Adapter adapter) {
        if (wrappedAdapter != null && wrappedAdapter.getItemCount() > 0) {
            notifyItemRangeRemoved(getHeaderCount(), wrappedAdapter.getItemCount());
        }
        bindAdapter(adapter);
        notifyItemRangeInserted(getHeaderCount(), wrappedAdapter.getItemCount());
    }

    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter) {
        bindAdapter(wrappedAdapter);
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // Example with 2 headers, 3 rows and 1 footer: position 1 has type MIN_VALUE+1, position 3
        // is inner row 1 plus the class offset, and position 5 is footer 0 at MIN_VALUE+10.
        int headers = getHeaderCount();
        if (position < headers) {
            itemViewType = TYPE_HEADER_BASE + position;
        } else {
            int items = wrappedAdapter.getItemCount();
            if (position < headers + items) {
                int offset = getAdapterTypeOffset();
                itemViewType = offset + wrappedAdapter.getItemViewType(position - headers);
            } else {
                itemViewType = TYPE_FOOTER_BASE + position - headers - items;
            }
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Reverses getItemViewType band by band. Whatever is left goes to the wrapped adapter with
        // its class offset taken off.
        if (viewType < TYPE_HEADER_BASE + getHeaderCount()) {
            holder = new FixedViewHolder(headers.get(viewType - TYPE_HEADER_BASE));
        } else if (viewType < TYPE_FOOTER_BASE + getFooterCount()) {
            holder = new FixedViewHolder(footers.get(viewType - TYPE_FOOTER_BASE));
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - getAdapterTypeOffset());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = getHeaderCount();
        // Header and footer views arrive already built, so only wrapped rows are bound.
        if (position >= headers && position < headers + wrappedAdapter.getItemCount()) {
            wrappedAdapter.onBindViewHolder(holder, position - headers);
        }
    }

    /**
     * 添加头部View
     *
     * @param view 需要添加的头部View
     */
    public void addHeader(View view) {
        // Adding or removing headers and footers sends no change event.
        headers.add(view);
    }

    /***
     * 添加底部View
     *
     * @param view 需要添加的底部View
     */
    public void addFooter(View view) {
        footers.add(view);
    }

    /***
     * 移出底部View
     *
     * @param view 需要移出的底部View
     */
    public void removeFooter(View view) {
        footers.remove(view);
    }

    public View getFooterView() {
        // Throws IndexOutOfBoundsException when there are no footers.
        return footers.get(0);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    public int getInnerItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }


    private void bindAdapter(RecyclerView.Adapter adapter) {
        // Detaches from the old adapter first, so its later changes no longer reach this list.
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }
        wrappedAdapter = adapter;
        Class type = wrappedAdapter.getClass();
        if (!typeOffsets.containsKey(type)) {
            registerType(type);
        }
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    private void registerType(Class type) {
        typeOffsets.put(type, TYPE_ADAPTER_BASE + typeOffsets.size() * TYPE_STEP);
    }

    private int getAdapterTypeOffset() {
        // Offsets are keyed by class, so two instances of the same adapter class share one band.
        return typeOffsets.get(wrappedAdapter.getClass());
    }

    static class FixedViewHolder extends RecyclerView.ViewHolder {

        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
