/*
 * Replaces whatever fragment fills the given container of an activity with a new one, tagged for
 * later lookup.
 */
package com.valrodor.crowd.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {

    public static void switchFragment(int layoutId, Fragment fragment, String tag, FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // commit schedules the transaction to run later rather than at once.
        fragmentManager.beginTransaction().replace(layoutId,fragment,tag).commit();

    }



}
