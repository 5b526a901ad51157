package com.valrodor.crowd.fragment;

/**
 * Runs geneItems and then onLoad on the fragment it holds.
 */
class FragmentYijie$2
  implements Runnable
{
  final FragmentYijie fragment;

  FragmentYijie$2(FragmentYijie fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    fragment.geneItems();
    fragment.onLoad();
  }
}
