/*
 * Delivers an activity result to a callback instead of through onActivityResult. Each manager
 * finds, or adds once, a view-less ResultFragment under a fixed tag in the host's fragment
 * manager. That fragment starts the activity with a fresh request code, keeps the callback under
 * that code, and calls it when the result returns. Callbacks are held only in memory, so a
 * recreated fragment has none.
 */
package com.android.framework.utils;

import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * startActivityForResult 的结果直接交给回调：通过一个无界面的 Fragment 发起跳转并接收结果。
 */
public class StartForResultManager {

    private static final String TAG = "StartForResultManager";

    public interface StartForResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final ResultFragment mFragment;

    public StartForResultManager(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public StartForResultManager(Fragment fragment) {
        this(fragment.getChildFragmentManager());
    }

    private StartForResultManager(FragmentManager fm) {
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment synchronously, so startActivityForResult can run
            // right away and the next manager finds it by tag instead of adding a second one.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        mFragment = fragment;
    }

    public void startForResult(Intent intent, StartForResultCallback callback) {
        mFragment.startForResult(intent, callback);
    }

    /**
     * 无界面 Fragment，每次跳转用新的 requestCode 记下回调
     */
    public static class ResultFragment extends Fragment {

        private final SparseArray<StartForResultCallback> mCallbacks = new SparseArray<>();
        private int mNextRequestCode = 1;

        @SuppressWarnings("deprecation")
        void startForResult(Intent intent, StartForResultCallback callback) {
            // Codes count up from 1 in each fragment, so requests from the same fragment get
            // distinct codes.
            int requestCode = mNextRequestCode++;
            mCallbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            StartForResultCallback callback = mCallbacks.get(requestCode);
            // Removed before the call, so each callback fires at most once; an unknown code is
            // ignored.
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
