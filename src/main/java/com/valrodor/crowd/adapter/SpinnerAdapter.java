/*
 * Feeds a list of sites to a spinner, showing each site's name. The closed spinner uses the
 * platform simple_spinner_item layout and the open list uses simple_spinner_dropdown_item; both go
 * through bind.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrodor.crowd.entity.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * 搬运点下拉框：每行显示搬运点的名字。
 */
public class SpinnerAdapter extends BaseAdapter {
	private List<Site> data;
	private LayoutInflater inflater;

	public SpinnerAdapter(Context context, List<Site> data) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.data = data == null ? new ArrayList<Site>() : data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// Both platform layouts are a single TextView, so the inflated or recycled view can be
		// cast directly. Passing false gets the parent's layout params without attaching the view.
		TextView tv = (TextView) (convertView == null ? inflater.inflate(layout, parent, false) : convertView);
		tv.setText(data.get(position).getName());
		return tv;
	}
}
