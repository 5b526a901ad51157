package com.valrodor.crowd.fragment;

class LoadMoreRunnable implements Runnable {

    final FragmentDaiyun fragment;

    LoadMoreRunnable(FragmentDaiyun fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Advances currentPage, which the request reads, and keeps mIndex equal to it.
        fragment.mIndex = ++fragment.currentPage;
        fragment.geneItems(fragment.bagId);
        fragment.adapter.notifyDataSetChanged();
        fragment.onLoad();
    }
}
