package com.valrodor.crowd.fragment;

class LoadMoreRunnable implements Runnable {

    final FragmentDaiyun fragment;

    LoadMoreRunnable(FragmentDaiyun fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Increments mIndex by one. The request reads currentPage, which this runnable leaves
        // unchanged.
        fragment.mIndex = ++fragment.mIndex;
        fragment.geneItems(fragment.bagId);
        fragment.adapter.notifyDataSetChanged();
        fragment.onLoad();
    }
}
