/*
 * Adapter over a list of strings for trip rows: it inflates item_my_stroke and keeps its four text
 * views in a ViewHolder tag. Its count is the list size, with a null list counted as empty.
 * getItem returns null and getItemId returns 0 for every position. getView stores the string for
 * the current position in the myStroke field.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.Notice_notices_Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程适配
 */
public class MyStrokeAdapter extends BaseAdapter {
    private Notice_notices_Entity notice;
    private List<String> data;
    private Context context;
    private LayoutInflater inflater;
    private String myStroke;

    /**
     * setDate runs first, so data is never null after construction, even when null is passed.
     */
    public MyStrokeAdapter(List<String> data, Context context) {
        setDate(data);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

    }

    /**
     * A null list becomes a new empty list, so getCount returns 0 instead of throwing.
     */
    private void setDate(List<String> data) {
        this.data = data == null ? new ArrayList() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse; its holder is kept in the
        // tag.
        if (convertView == null) {
             convertView = inflater.inflate(R.layout.item_my_stroke, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_my_stroke_from_place = (TextView) convertView.findViewById(R.id.tv_my_stroke_from_place);//起点
            viewHolder.tv_my_stroke_to_place = (TextView) convertView.findViewById(R.id.tv_my_stroke_to_place);//终点
            viewHolder.tv_my_stroke_form_time = (TextView) convertView.findViewById(R.id.tv_my_stroke_form_time);//耗时
            viewHolder.tv_stroke_translation = (TextView) convertView.findViewById(R.id.tv_stroke_translation);//时间转化中
            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        }
        // Overwritten on every getView call, so it holds the string of whichever row was bound
        // last.
        myStroke = data.get(position);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_my_stroke_from_place;
        private TextView tv_my_stroke_to_place;
        private TextView tv_my_stroke_form_time;

        private TextView tv_stroke_translation;

    }
}
