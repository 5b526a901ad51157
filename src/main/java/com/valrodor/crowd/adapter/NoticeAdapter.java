/*
 * Adapter for notices: each row shows the title, add time and subtitle, and a tap on its detail
 * view opens ReadNoticeActivity with the notice's id as "notice_id". A null list is treated as
 * empty. getItem returns null and getItemId returns 0, so callers must get notices from their own
 * list, not from the adapter.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.activity.ReadNoticeActivity;
import com.valrodor.crowd.entity.Notice_notices_Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告适配
 */
public class NoticeAdapter extends BaseAdapter {
    private List<Notice_notices_Entity> data;
    private Context context;
    private LayoutInflater inflater ;

    /**
     * setDate runs first, so data is never null, even when null is passed in.
     */
    public NoticeAdapter(List<Notice_notices_Entity> data,Context context){
        setDate(data);
        this.context=context;
        this.inflater = LayoutInflater.from(this.context);

    }

    private void setDate(List<Notice_notices_Entity> data) {
        // A null list becomes an empty list, so getCount returns 0.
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
    public View getView(int position,View convertView ,  ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is nothing to reuse; later binds take the holder from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_notice_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
            holder.tv_notice_imformation = (TextView) convertView.findViewById(R.id.tv_notice_imformation);//公告详情
            holder.tv_notice_massage = (TextView) convertView.findViewById(R.id.tv_notice_massage);//公告内容
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the listener opens the notice for this row, even after the view is reused.
        final Notice_notices_Entity notice = data.get(position);


        holder.tv_title.setText(notice.getTitle());
        holder.tv_time.setText(notice.getTime_add());
        holder.tv_notice_massage.setText(notice.getTitle_sub());

        Log.d("notice_id是多少(全部)", "" + notice.getNotice_id());
        // The listener is set again on every bind, so a reused row opens its current notice.
        holder.tv_notice_imformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReadNoticeActivity.class);
                // Passed as an int extra, so ReadNoticeActivity must read "notice_id" as an int.
                int id = notice.getNotice_id();
                intent.putExtra("notice_id",id );
                Log.d("notice_id是多少", ""+id);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    private class ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_notice_imformation;//公告的详情跳转
        private TextView tv_notice_massage;//公告的消息提醒
    }
}
