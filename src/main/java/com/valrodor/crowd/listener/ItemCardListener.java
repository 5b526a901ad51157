package com.valrodor.crowd.listener;

import android.view.View;

public  interface  ItemCardListener{

    void  onItemCard(View view, String mbankId, String orderid, String order_status);
}
