/*
 * Subclasses only fill in the four abstract hooks, and onCreate owns their order, so views found
 * in initViews are ready when initData runs.
 */
package com.evmenia.vssq.view;

import android.app.Activity;
import android.os.Bundle;

import app.core.BasePresenter;

/**
 * Base of the presenter screens: sets the layout, creates the presenter and attaches this screen
 * to it, then runs initViews and initData in that order. Subclasses detach in their onDestroy.
 */
public abstract class MVPBaseActivity extends Activity {
    protected BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = createPresenter();
        // createPresenter may return null; then nothing is attached, and subclass code must check
        // presenter before using it.
        if (presenter != null) {
            presenter.attachView(this);
        }
        initViews();
        initData();
    }

    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();
}
