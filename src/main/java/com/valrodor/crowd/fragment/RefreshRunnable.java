/*
 * Refreshes a FragmentDaiyun: it resets currentPage and mIndex to 1, clears bagList, requests page
 * 1 for bagId, then stops the list indicators through onLoad without waiting for the reply.
 */
package com.valrodor.crowd.fragment;

class RefreshRunnable implements Runnable {

    final FragmentDaiyun fragment;

    RefreshRunnable(FragmentDaiyun fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.currentPage = 1;
        fragment.mIndex = 1;
        fragment.bagList.clear();
        fragment.geneItems(fragment.bagId);
        fragment.adapter.notifyDataSetChanged();
        fragment.onLoad();
    }
}
