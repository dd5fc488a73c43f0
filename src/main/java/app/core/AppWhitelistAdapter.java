/*
 * Shows apps in a RecyclerView, each row with an icon, a name and a check image that mirrors the
 * app's hidden flag. Tapping the check image passes the bound AppInfo, stored as that view's tag,
 * to the registered AppItemListener. The adapter never changes the flag itself, so a row shows a
 * new state only after the data is rebound, for example through setApps.
 */
package app.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.bean.AppInfo;

import java.util.ArrayList;

public class AppWhitelistAdapter extends RecyclerView.Adapter<AppWhitelistAdapter.AppViewHolder> {
    public interface AppItemListener {
        void onItemChecked(View view, AppInfo app);
    }

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AppInfo> apps;
    private AppItemListener itemListener;

    /**
     * A null list becomes an empty one, so getItemCount and onBindViewHolder never see null. A
     * non-null list is kept by reference and then the whole list rebinds.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        if (apps == null) {
            this.apps = new ArrayList<>();
        } else {
            this.apps = apps;
        }
        notifyDataSetChanged();
    }

    public AppWhitelistAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setApps(apps);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_app_whitelist, parent, false);
        return new AppViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.iconView.setImageDrawable(app.getIcon());
        holder.nameView.setText(app.getName());
        // The checked image means the app is hidden; any other state shows unchecked.
        if (app.isHidden()) {
            holder.checkView.setImageResource(R.mipmap.checked);
        } else {
            holder.checkView.setImageResource(R.mipmap.unchecked);
        }
        // The tag carries this row's app to onClick, which reads it back from the clicked view.
        holder.checkView.setTag(app);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setItemListener(AppItemListener itemListener) {
        this.itemListener = itemListener;
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        ImageView checkView;
        TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            // Only the check image is clickable; taps on the rest of the row are not handled here.
            checkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // If no listener is set, taps are ignored.
            if (itemListener != null) {
                itemListener.onItemChecked(view, (AppInfo) view.getTag());
            }
        }
    }
}
