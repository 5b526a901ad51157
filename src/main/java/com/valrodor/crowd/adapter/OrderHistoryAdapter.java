/*
 * Binds a list of OrderHistory_bags_Entity records to rows built from the item_history layout.
 * Each row shows the record's site names, start and end times, code and commission. getView reuses
 * rows through a ViewHolder kept in the row's tag. Each row's button opens HistoryIsDeleteActivity
 * for that record. The list is set once in the constructor and then read by getCount and getView.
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
import com.valrodor.crowd.activity.HistoryIsDeleteActivity;
import com.valrodor.crowd.entity.OrderHistory_bags_Entity;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

	/**
	 * Never null after construction, because setDate swaps a null argument for an empty list; the
	 * caller's list is kept by reference, not copied.
	 */
	private List<OrderHistory_bags_Entity> data;
	private Context context;
	private LayoutInflater inflater;

	public OrderHistoryAdapter(List<OrderHistory_bags_Entity> data, Context context) {
		this.data = setDate(data);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Returns the given list unchanged, or a new empty ArrayList for null, so getCount reports 0
	 * rows instead of throwing.
	 */
	private List<OrderHistory_bags_Entity> setDate(
			List<OrderHistory_bags_Entity> data) {
		if (data == null) {
			return new ArrayList<OrderHistory_bags_Entity>();
		}
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final OrderHistory_bags_Entity ohbe = data.get(position);
		// Views are inflated and looked up only when no recycled row is passed in; storing the
		// ViewHolder as the tag lets later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_history, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_history_from_place = (TextView) convertView
					.findViewById(R.id.tv_history_from_place);
			viewHolder.tv_history_to_place = (TextView) convertView
					.findViewById(R.id.tv_history_to_place);
			viewHolder.tv_history_from_time = (TextView) convertView
					.findViewById(R.id.tv_history_from_time);
			viewHolder.tv_history_to_time = (TextView) convertView
					.findViewById(R.id.tv_history_to_time);
			viewHolder.tv_history_number = (TextView) convertView
					.findViewById(R.id.tv_history_number);
			// Set once when the row is built, so recycled rows keep this selected state.
			viewHolder.tv_history_number.setSelected(true);
			viewHolder.tv_reword = (TextView) convertView
					.findViewById(R.id.tv_reword);
			viewHolder.bt_grab_bag = (Button) convertView
					.findViewById(R.id.bt_grab_bag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every text is reassigned on each bind, because a recycled row still shows the values of
		// the record it last displayed.
		viewHolder.tv_history_from_place.setText(ohbe.getSite_send_name());
		viewHolder.tv_history_to_place.setText(ohbe.getSite_receive_name());
		viewHolder.tv_history_from_time.setText(ohbe.getTime_start());
		viewHolder.tv_history_to_time.setText(ohbe.getTime_end());
		viewHolder.tv_history_number.setText(ohbe.getCode());
		viewHolder.tv_reword.setText(ohbe.getCommission());
		// A fresh listener is attached on each bind and captures the final ohbe, so a row recycled
		// from position 3 to position 10 opens record 10, not record 3.
		viewHolder.bt_grab_bag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("position",position+"");
				Intent intent = new Intent(context,
						HistoryIsDeleteActivity.class);
				// The record id travels as a String extra under the key "id".
				intent.putExtra("id", ohbe.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_history_from_place;
		private TextView tv_history_to_place;
		private TextView tv_history_from_time;
		private TextView tv_history_to_time;
		private TextView tv_history_number;
		private TextView tv_reword;
		private Button bt_grab_bag;
	}

}
