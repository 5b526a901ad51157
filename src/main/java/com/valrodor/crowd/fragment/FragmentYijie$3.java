package com.valrodor.crowd.fragment;

/**
 * Runs geneItems, redraws the adapter, then calls onLoad on the held fragment.
 */
class FragmentYijie$3
  implements Runnable
{
  final FragmentYijie fragment;

  FragmentYijie$3(FragmentYijie fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    fragment.geneItems();
    fragment.adapter.notifyDataSetChanged();
    fragment.onLoad();
  }
}
