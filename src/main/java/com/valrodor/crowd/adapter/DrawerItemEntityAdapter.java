/*
 * Builds each drawer row in code: an icon, a text that fills the width, and an arrow on the right.
 * Rows are recycled. A ViewHolder kept in the row's tag holds the three views, so a reused row is
 * only rebound.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrodor.crowd.entity.DrawerItemEntity;

import java.util.List;

/**
 * 侧滑菜单的每一行：图标、文字、箭头。行在代码里建。
 */
public class DrawerItemEntityAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's list, not a copy, and positions index straight into it.
	 */
	private List<DrawerItemEntity> data;

	public DrawerItemEntityAdapter(Context context, List<DrawerItemEntity> data) {
		this.context = context;
		this.data = data;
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
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 12 dp converted to pixels; at a density of 2.0 this gives 24 px padding.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.icon = new ImageView(context);
			holder.text = new TextView(context);
			holder.text.setTextSize(16);
			holder.text.setPadding(pad, 0, pad, 0);
			holder.go = new ImageView(context);
			row.addView(holder.icon);
			// Zero width with weight 1 gives the text all the leftover space, which pushes the
			// arrow to the right edge.
			row.addView(holder.text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(holder.go);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DrawerItemEntity entity = data.get(position);
		// All three views are set on every bind, because a recycled row still shows the previous
		// item.
		holder.icon.setImageResource(entity.getIcon_image_id());
		holder.text.setText(entity.getContent());
		holder.go.setImageResource(entity.getGo_image_id());
		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView text;
		private ImageView go;
	}
}
