/*
 * Adapter for a list of cards: each row shows the bank name, the relaname field and the card
 * number. A tap on the row sends the card's id, number and bank name to ItemCardListener, and a
 * tap on the delete button sends its id to DelCardListener. addList swaps in another list and
 * deleteList empties the current one. Neither call notifies the view, so the screen changes only
 * when it reads the adapter again.
 */
package com.valrodor.crowd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.MyCardEntity;
import com.valrodor.crowd.listener.DelCardListener;
import com.valrodor.crowd.listener.ItemCardListener;

import java.util.ArrayList;
import java.util.List;

public class MyCadAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Starts empty; the four-argument constructor replaces it with the given list, which may be
     * null, and getCount counts null as zero.
     */
    private List<MyCardEntity.MyCard> listEntity =new ArrayList<>();

    private ItemCardListener itemCardListener;

    private DelCardListener delCardListener;
    public  MyCadAdapter() {};
    /**
     * The inflater comes from the given context; both listeners are called on taps, so they must
     * be set before rows are clicked.
     */
    public MyCadAdapter(Context context, List<MyCardEntity.MyCard> itemEntity, ItemCardListener itemListener, DelCardListener delListener) {
        super();
        this.mContext = context;
        this.listEntity = itemEntity;
        this.itemCardListener = itemListener;
        this.delCardListener = delListener;
        this.layoutInflater=LayoutInflater.from(context);
    }

    private LayoutInflater layoutInflater;

    @Override
    public int getCount() {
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
    public View getView(final int position,View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.activity_mycard, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_CardType = (TextView) convertView.findViewById(R.id.tv_CardType);
            viewHolder.tv_CardTypes = (TextView) convertView.findViewById(R.id.tv_CardTypes);
            viewHolder.tv_Card = (TextView) convertView.findViewById(R.id.tv_Card);
            viewHolder.delCard = (Button) convertView.findViewById(R.id.delCard);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so both listeners report this row's card, even when the view is later reused for
        // another position.
        final MyCardEntity.MyCard entity = listEntity.get(position);
        viewHolder.tv_CardType.setText(entity.getBank_name());
        viewHolder.tv_CardTypes.setText(entity.relaname);
        viewHolder.tv_Card.setText(entity.card_no);
        // 方便我们设置监听事件的时候没找到要删除对象的位置
        viewHolder.delCard.setTag(position);

        // Set on the whole row, so a tap anywhere except the delete button reports the card to
        // itemCardListener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCardListener.onItemCard(view,entity.getId(),entity.getCard_no(), entity.getBank_name());
            }
        });
        viewHolder.delCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delCardListener.delItemCard(view,entity.getId());
            }
        });

        return convertView;
    }

    /**
     * Keeps the given list object itself, so later changes to it by the caller show up in the
     * adapter.
     */
    public void addList(ArrayList<MyCardEntity.MyCard> listViews) {
        listEntity = listViews;
    }
    /**
     * Clears the list object in place, so a list that was passed in by the caller is emptied as
     * well.
     */
    public void deleteList() {
        listEntity.clear();
    }
    /**
     * Caches the row's views so they are looked up only at inflation.
     */
    class ViewHolder {
        TextView tv_CardType;
        TextView tv_CardTypes;
        TextView tv_Card;
        Button delCard;
    }


}
