/*
 * Callback for a tapped card item with its id, number and bank.
 */
package com.valrodor.crowd.listener;

import android.view.View;

public  interface  ItemCardListener{

    void  onItemCard(View view, String id, String cardNo, String bankName);
}
