package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.net.bean.GetUserVipOrderResponseBean;

import java.util.ArrayList;

public class VipRecordAdapter extends BaseAdapter{

    /**
     * Kept by reference, so changes the caller makes show up once the adapter is notified.
     */
    ArrayList<GetUserVipOrderResponseBean.WareOrder> orders;
    private Context context;

    public VipRecordAdapter(Context context, ArrayList<GetUserVipOrderResponseBean.WareOrder> orders){
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public GetUserVipOrderResponseBean.WareOrder getOrder(int position){
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes whenever rows are added or removed above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipRecordViewHolder holder = null;
        if (convertView == null){
            // Inflated with a null parent, so layout params on the row's XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.vip_buy_record_item, null);
            // The six child views are looked up once per inflated row and kept in the tag.
            // Recycled rows reuse them, so every field below must be set on each bind.
            holder = new VipRecordViewHolder();
            holder.vipTypeView = (TextView) convertView.findViewById(R.id.vip_type);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.use_status_icon);
            holder.priceView = (TextView) convertView.findViewById(R.id.price);
            holder.orderNumberView = (TextView) convertView.findViewById(R.id.orderNumber);
            holder.dealTimeView = (TextView) convertView.findViewById(R.id.dealTime);
            holder.validTimeView = (TextView) convertView.findViewById(R.id.valid_time);
            convertView.setTag(holder);
        }else{
            holder = (VipRecordViewHolder) convertView.getTag();
        }
        GetUserVipOrderResponseBean.WareOrder order = getOrder(position);
        String categoryName = "";
        // Categories 0 to 3 select month, quarter, half year and year. Any other value leaves the
        // name empty, and the label is formatted with "".
        switch (order.getCategory()){
            case 0:
                categoryName = context.getResources().getString(R.string.vip_category_month);
                break;
            case 1:
                categoryName = context.getResources().getString(R.string.vip_category_quarter);
                break;
            case 2:
                categoryName = context.getResources().getString(R.string.vip_category_half_year);
                break;
            case 3:
                categoryName = context.getResources().getString(R.string.vip_category_year);
                break;
            default:
                break;
        }
        holder.vipTypeView.setText(context.getResources().getString(R.string.vip_category, categoryName));
        // A null order number or pay time becomes "", so the formatted text never shows the word
        // null.
        holder.orderNumberView.setText(context.getResources().getString(R.string.vip_order_number, order.getOrder_number() != null ? order.getOrder_number() : ""));
        holder.dealTimeView.setText(context.getResources().getString(R.string.vip_dealTime, order.getPay_time() != null ? order.getPay_time() : ""));
        // Both ends of the validity range go through IoUtils.formatDate with the pattern
        // yyyy-MM-dd, and the price goes through PriceUtils.format into the rmb string.
        holder.validTimeView.setText(context.getResources().getString(R.string.valid_time, IoUtils.formatDate(order.getStart_time(), "yyyy-MM-dd"),  IoUtils.formatDate(order.getEnd_time(), "yyyy-MM-dd")));
        holder.priceView.setText(context.getString(R.string.rmb, PriceUtils.format(order.getDiscount_price())));

       // a recycled row may have hidden the icon before
       holder.statusIcon.setVisibility(View.VISIBLE);
       // Status 0, 1 and 2 select the timeout, in-use and not-used icons. Any other status hides
       // the icon for this row only.
       switch (order.getWare_status()){
           case 0:
               holder.statusIcon.setImageResource(R.mipmap.vip_timeout_icon);
               break;
           case 1:
               holder.statusIcon.setImageResource(R.mipmap.vip_in_use_icon);
               break;
           case 2:
               holder.statusIcon.setImageResource(R.mipmap.vip_no_use_icon);
               break;
           default:
               holder.statusIcon.setVisibility(View.GONE);
               break;
       }
        return convertView;
    }

    /**
     * Holds one row's child views so findViewById runs only when a row is first inflated.
     */
    class VipRecordViewHolder{
        ImageView statusIcon;
        TextView vipTypeView;
        TextView orderNumberView;
        TextView dealTimeView;
        TextView validTimeView;
        TextView priceView;
    }
}
