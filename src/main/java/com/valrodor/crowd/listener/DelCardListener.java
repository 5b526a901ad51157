/*
 * Callback for deleting a card item, given its view and id.
 */
package com.valrodor.crowd.listener;

import android.view.View;

public  interface  DelCardListener{

    void  delItemCard(View view, String id);
}
