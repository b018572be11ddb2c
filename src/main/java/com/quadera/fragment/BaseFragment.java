/*
 * Common base for the app's fragments. Each lifecycle callback writes a log line tagged with TAG,
 * before or after calling through to the support Fragment, and newInstance maps a short tag string
 * to a concrete subclass. Subclasses set TAG themselves. A subclass that assigns it in onCreate
 * after calling super logs onAttach and onCreate under the default tag.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.util.KEXLog;

public class BaseFragment extends Fragment {

    /**
     * Protected and mutable so subclasses can replace it; every log call reads its current value.
     */
    protected String TAG = "BaseFragment";
    protected FragmentManager mFragmentManager = null;
    protected FragmentTransaction mFragmentTransaction = null;

    /**
     * The framework needs a public no-argument constructor to recreate these fragments.
     */
    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        KEXLog.i(TAG, "onAttach...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KEXLog.i(TAG, "onCreate...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        KEXLog.i(TAG, "onCreateView...");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        KEXLog.i(TAG, "onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        KEXLog.i(TAG, "onStart...");
        super.onStart();
    }

    @Override
    public void onResume() {
        KEXLog.i(TAG, "onResume...");
        super.onResume();
    }

    @Override
    public void onPause() {
        KEXLog.i(TAG, "onPause...");
        super.onPause();
    }

    @Override
    public void onStop() {
        KEXLog.i(TAG, "onStop...");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        KEXLog.i(TAG, "onDestroyView...");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        KEXLog.i(TAG, "onDestroy...");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        KEXLog.i(TAG, "onDetach...");
        super.onDetach();
    }

    /**
     * 根据tag构建一个fragment对象
     */
    public static BaseFragment newInstance(Context context, String tag) {
        // Tags are matched exactly and case-sensitively. Any other tag, or null, leaves fragment
        // null, so callers must handle a null return.
        BaseFragment fragment = null;
        if (TextUtils.equals(tag, "optional")) {
            fragment = new OptionalFragment();
        } else if (TextUtils.equals(tag, "market")) {
            fragment = new MarketFragment();
        } else if (TextUtils.equals(tag, "login")) {
            fragment = new LoginFragment();
        } else if (TextUtils.equals(tag, "person")) {
            fragment = new PersonFragment();
        } else if (TextUtils.equals(tag, "investment")) {
            fragment = new InvestmentFragment();
        }else if (TextUtils.equals(tag, "live")){
            fragment = new LiveFragment2();
        }
        return fragment;
    }
}
