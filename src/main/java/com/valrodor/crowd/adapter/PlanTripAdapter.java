/*
 * Turns a list of myPlant entries into item_my_stroke rows showing the from place, to place, time
 * and flight. Each entry stores only site ids, so getView resolves them to names by scanning the
 * separate mySiteNs list. The row count follows the myPlant list alone.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.PlanTripEnetity;

import java.util.ArrayList;
import java.util.List;

public class PlanTripAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both lists start empty, but the three-argument constructor replaces them with its arguments
	 * as given, which may be null.
	 */
	private List<PlanTripEnetity.myPlant> listEntity = new ArrayList<PlanTripEnetity.myPlant>();
	private List<PlanTripEnetity.mySiteNs> listsEntity = new ArrayList<PlanTripEnetity.mySiteNs>();

	public PlanTripAdapter() {
	}

	public PlanTripAdapter(Context context,
			List<PlanTripEnetity.myPlant> myPlant, List<PlanTripEnetity.mySiteNs> siteNs) {
		this.context = context;
		this.listEntity = myPlant;
		this.listsEntity = siteNs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null trip list counts as zero rows, so getView is then never asked for a row.
		return listEntity == null ? 0 : listEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return listEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_stroke, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_my_stroke_from_place = (TextView) convertView
					.findViewById(R.id.tv_my_stroke_from_place);
			viewHolder.tv_my_stroke_to_place = (TextView) convertView
					.findViewById(R.id.tv_my_stroke_to_place);
			viewHolder.tv_my_stroke_form_time = (TextView) convertView
					.findViewById(R.id.tv_my_stroke_form_time);
			viewHolder.tv_stroke_translation = (TextView) convertView
					.findViewById(R.id.tv_stroke_translation);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PlanTripEnetity.myPlant data = listEntity.get(position);
		// Each row scans the whole site list. If several sites share an id, the last match wins.
		// With no match, the place stays empty.
		viewHolder.tv_my_stroke_to_place.setText("");
		// Both places are cleared before the scan because a recycled row still holds the previous
		// entry's names.
		viewHolder.tv_my_stroke_from_place.setText("");
		// The scan reads listsEntity without a null check and calls equals on the entry's own ids,
		// so the site list, site_send and site_receive must be non-null. With sites {id "1", name
		// A} and {id "2", name B}, site_send "2" and site_receive "1", the row shows from B to A.
		for (int i = 0; i < listsEntity.size(); i++) {
			if(data.getSite_receive().equals(listsEntity.get(i).getId())){
				viewHolder.tv_my_stroke_to_place.setText(listsEntity.get(i).getName());
			}
			if(data.getSite_send().equals(listsEntity.get(i).getId())){
				viewHolder.tv_my_stroke_from_place.setText(listsEntity.get(i).getName());
			}
		}
		viewHolder.tv_my_stroke_form_time.setText(data.getTime());
		viewHolder.tv_stroke_translation.setText(data.getFlight());
		return convertView;
	}

	class ViewHolder {
		TextView tv_my_stroke_from_place;
		TextView tv_my_stroke_to_place;
		TextView tv_my_stroke_form_time;
		TextView tv_stroke_translation;
	}
}
