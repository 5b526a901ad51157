/*
 * List adapter for bags: each row shows the send and receive site names, the commission and the
 * start and end times, and its button opens one of three screens based on stored login and verify
 * state. Rows are inflated once and later reuse a ViewHolder kept in the view's tag. The adapter
 * uses the list given to its constructor as is, so its count and rows follow that same list
 * object.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.activity.DialogQiangbaoActivity;
import com.valrodor.crowd.activity.LoadingActivity;
import com.valrodor.crowd.activity.SelfActivity;
import com.valrodor.crowd.entity.Bag;
import com.valrodor.crowd.entity.Site;
import com.valrodor.crowd.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

public class BagAdapter extends BaseAdapter {
    private List<Bag> data;
    private LayoutInflater inflater;
    private Context context;
    private Site siteNs;
    private boolean result = false;


    /**
     * Returns the given list, or a new empty list when it is null; the adapter's own list stays
     * the one given to the constructor.
     */
    public List<Bag> setData(List<Bag> data) {
        return data == null ? new ArrayList<Bag>() : data;
    }

    /**
     * data must not be null, because getCount calls size on it directly.
     */
    public BagAdapter(Context context, List<Bag> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Final so the click listener below works on this row's bag, even after the view is
        // recycled.
        final Bag bag = data.get(i);
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse; otherwise the holder comes
        // from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itme_grab_bag, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_from_place = (TextView) convertView.findViewById(R.id.tv_from_place);
            viewHolder.tv_to_place = (TextView) convertView.findViewById(R.id.tv_to_place);
            viewHolder.tv_from_time = (TextView) convertView.findViewById(R.id.tv_from_time);
            viewHolder.tv_to_time = (TextView) convertView.findViewById(R.id.tv_to_time);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.tv_reword = (TextView) convertView.findViewById(R.id.tv_reword);
            viewHolder.bt_grab_bag = (Button) convertView.findViewById(R.id.bt_grab_bag);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.tv_from_place.setText(bag.getSite_send_name());
        viewHolder.tv_to_place.setText(bag.getSite_receive_name());
        viewHolder.tv_reword.setText(bag.getCommission());
        viewHolder.tv_from_time.setText(bag.getTime_start());
        viewHolder.tv_to_time.setText(bag.getTime_end());

        // The listener is set again on every bind, so a reused button always acts on the bag now
        // shown in its row.
        viewHolder.bt_grab_bag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: not logged in (the flag defaults to false) opens LoadingActivity;
                // verify equal to "1" opens DialogQiangbaoActivity with the bag's id, sites, times
                // and commission; anything else opens SelfActivity.
                if (!SharedUtil.getBoolean(context, "isLogined", false)) {
                    context.startActivity(new Intent(context, LoadingActivity.class));
                } else if (SharedUtil.getString(context, "verify").equals("1")) {
                    Intent intent = new Intent(context, DialogQiangbaoActivity.class);
                    intent.putExtra("bagId", bag.getId());
                    intent.putExtra("Site_send_name", bag.getSite_send_name());
                    intent.putExtra("Site_receive_name", bag.getSite_receive_name());
                    intent.putExtra("Time_start", bag.getTime_start());
                    intent.putExtra("Time_end", bag.getTime_end());
                    intent.putExtra("Commission", bag.getCommission());
                    Log.i("删除历史订单酬劳22-------第一层", bag.getCommission());
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, SelfActivity.class));
                }
            }
        });


        return convertView;
    }


    /**
     * Caches the row's views, so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        TextView tv_from_place;
        TextView tv_to_place;
        TextView tv_from_time;
        TextView tv_to_time;
        TextView tv_number;
        TextView tv_reword;
        Button bt_grab_bag;
    }

}
