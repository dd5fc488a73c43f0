/*
 * Binds launcher entries to grid cells. Entries whose package starts with the prefix tested in
 * getItemViewType get an ad layout, and all others get the normal app layout. getItemViewType
 * returns 1 or 0, onCreateViewHolder inflates the matching layout, and the view holder looks up
 * only the views that layout has, which is why binding null-checks them. For ad cells, non-VIP
 * users get an ad whose exposure and click are reported to AdManager, while VIP users get the ad
 * view hidden and destroyed. Normal cells get a name, an icon and a no-disturb badge, and taps on
 * them reach the AppClickListener.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.ta.sdk.TMAwView;
import com.db.ta.sdk.TmListener;
import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppInformation;
import com.evmenia.vssq.bean.LauncherApp;

import java.util.ArrayList;

public class LauncherAppAdapter extends RecyclerView.Adapter<LauncherAppAdapter.LauncherAppViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<LauncherApp> apps;
    private AppClickListener clickListener;
    private PackageManager pkgManager = SettingsApplication.getInstance().getPackageManager();
    private PackageManager packageManager;

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, and
     * notifyDataSetChanged rebinds the whole grid.
     */
    public void setApps(ArrayList<LauncherApp> apps) {
        if (apps == null) {
            this.apps = new ArrayList<>();
        } else {
            this.apps = apps;
        }
        notifyDataSetChanged();
    }

    public LauncherAppAdapter(Context context, ArrayList<LauncherApp> apps) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        inflater = LayoutInflater.from(this.context);
        setApps(apps);
    }

    @Override
    public LauncherAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        // viewType 1 is the ad cell from getItemViewType; any other value gets the normal app
        // cell.
        if (viewType == 1) {
            inflate = inflater.inflate(R.layout.item_launcher_app_tuia, parent, false);
        } else {
            inflate = inflater.inflate(R.layout.item_launcher_app, parent, false);

        }
        return new LauncherAppViewHolder(inflate, viewType);
    }

    @Override
    public void onBindViewHolder(LauncherAppViewHolder holder, int position) {
        final LauncherApp app = apps.get(position);

        // This test must match the one in getItemViewType. The holder for this position was built
        // from that type, and an ad holder has no container, icon or badge views.
        if (!TextUtils.isEmpty(app.getPck()) && app.getPck().startsWith("com.evmenia.interactive")) {
            boolean vip = false;
            // If the VIP query throws RemoteException, vip stays false and the ad branch runs.
            try {
                vip = LocalAdService.getInstance().isVip();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (!vip) {
                // An adPosition of -1 turns off the event reports in the callbacks below.
                final int adPosition = AdUtil.getAdId(app.getPck());
                if (null != holder.adView) {
                    // Each bind attaches a new listener that captures this holder and this entry.
                    holder.adView.setAdListener(new TmListener() {
                        @Override
                        public void onReceiveAd() {

                        }

                        @Override
                        public void onFailedToReceiveAd() {

                        }

                        @Override
                        public void onLoadFailed() {

                        }

                        @Override
                        public void onCloseClick() {
                        }

                        @Override
                        public void onAdExposure() {
                            // The entry's name appears only once the ad has been exposed. nameView
                            // is null-checked because a VIP bind of this holder sets it to null.
                            if (null != holder.nameView)
                                holder.nameView.setText(app.getName());
                            if (adPosition != -1)
                                AdManager.getInstance().reportEvent(-10, adPosition, AppConstants.RESULT_NONE);
                        }

                        @Override
                        public void onAdClick() {
                            if (adPosition != -1)
                                AdManager.getInstance().reportEvent(-10, adPosition, AppConstants.RESULT_OK);
                        }
                    });
                    // Every non-VIP bind loads an ad again, including the rebinds triggered by
                    // LauncherPagerAdapter.refreshAdapter.
                    holder.adView.loadAd(196821);
                }
            } else {
                // Because adView and nameView are set to null here, later binds of this same
                // holder skip both the ad load and the name update.
                if (null != holder.adView) {
                    holder.adView.setVisibility(View.GONE);
                    holder.adView.destroy();
                    holder.adView = null;
                }
                if (null != holder.nameView) {
                    holder.nameView.setVisibility(View.GONE);
                    holder.nameView = null;
                }
            }
        } else {
            if (!TextUtils.isEmpty(app.getPck())) {
                // One fixed package value gets the VIP attendance icon. Other packages are looked
                // up through IoUtils: a found app shows its own name and the installed icon, and
                // an unfound one shows the entry's name and the default icon.
                if ("com.evmenia.vssq.attendancevip".equals(app.getPck())) {
                    holder.nameView.setText(app.getName());
                    if (null != holder.iconView) {
                        holder.iconView.setImageResource(R.mipmap.attendance_for_vip);
                    }
                } else {
                    AppInformation appInformation = IoUtils.getAppInformation(SettingsApplication.getInstance(), app.getPck());
                    if (appInformation != null) {
                        holder.nameView.setText(appInformation.getAppName());
                        if (null != holder.iconView) {
                            holder.iconView.setImageResource(R.mipmap.launcher_app_icon_install);
                        }
                    } else {
                        holder.nameView.setText(app.getName());
                        if (null != holder.iconView) {
                            holder.iconView.setImageResource(R.mipmap.launcher_app_icon);
                        }
                    }
                }
            } else {
                // An entry with an empty package shows its own name and the default icon.
                holder.nameView.setText(app.getName());
                if (null != holder.iconView) {
                    holder.iconView.setImageResource(R.mipmap.launcher_app_icon);
                }
            }
            // The badge shows only when hidden_message is exactly "1". Null, empty or any other
            // value hides it.
            if (!TextUtils.isEmpty(app.getHidden_message()) && "1".equals(app.getHidden_message())) {
                holder.noDisturbView.setVisibility(View.VISIBLE);
            } else {
                holder.noDisturbView.setVisibility(View.GONE);
            }
            // Listeners receive this container as the view, so they can read the LauncherApp from
            // its tag.
            holder.container.setTag(app);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public AppClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(AppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class LauncherAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iconView;
        ImageView noDisturbView;
        TextView nameView;
        RelativeLayout container;
        TMAwView adView;

        public LauncherAppViewHolder(View itemView, int viewType) {
            super(itemView);
            // viewType 0 looks up the normal cell views and wires tap and long press. Any other
            // type looks up only the ad view and the name, so those holders have no click
            // handling.
            if (viewType == 0) {
                iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
                noDisturbView = (ImageView) itemView.findViewById(R.id.iv_no_disturbing);
                nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
                container = (RelativeLayout) itemView.findViewById(R.id.rl_launcher_app);

                container.setOnClickListener(this);
                container.setOnLongClickListener(this);
            } else {
                adView = (TMAwView) itemView.findViewById(R.id.tuia);
                nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            }
        }

        @Override
        public void onClick(View view) {
            // If no listener is set, taps are ignored.
            if (clickListener != null) {
                clickListener.onAppClick(view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (clickListener != null) {
                clickListener.onAppLongClick(view);
            }
            // The long press is consumed, so lifting the finger does not also click the entry.
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks ad entries and 0 marks all others. onCreateViewHolder and onBindViewHolder
        // rely on the same prefix test.
        final LauncherApp app = apps.get(position);
        if (!TextUtils.isEmpty(app.getPck()) && app.getPck().startsWith("com.evmenia.interactive")) {
            return 1;
        }

        return 0;
    }

    public void refresh() {

    }
}
