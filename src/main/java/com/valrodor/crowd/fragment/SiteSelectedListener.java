/*
 * Spinner listener that switches a FragmentDaiyun to the chosen site. It stores the site and its
 * id as bagId, resets mIndex and currentPage to 1, clears bagList and requests that site's first
 * page, then shows the site's name as the title. It reads siteList at the given position first, so
 * the position must be within the list.
 */
package com.valrodor.crowd.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner的OnItemSelectedListener
 */
class SiteSelectedListener implements AdapterView.OnItemSelectedListener {

    final FragmentDaiyun fragment;

    SiteSelectedListener(FragmentDaiyun fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        /**搬运点**/
        fragment.site = fragment.siteList.get(position);
        fragment.bagId = fragment.site.getId();
        Log.d("bagId", fragment.bagId);
        fragment.mIndex = 1;
        fragment.currentPage = 1;
        fragment.bagList.clear();
        fragment.geneItems(fragment.bagId);
        // Notifies before the reply arrives, so the cleared list is drawn empty while the request
        // is pending.
        fragment.adapter.notifyDataSetChanged();
        Log.d("这会是什么时候执行", "????????????");
        if (fragment.siteList == null) {
            fragment.txtTitle.setText("去外地");
        } else {

            fragment.txtTitle.setText(fragment.siteList.get(position).getName());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
