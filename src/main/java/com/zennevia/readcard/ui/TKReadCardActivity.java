/*
 * Hosts the read and result fragments in android.R.id.content. It registers itself with the router
 * in PageRouterImpl.PageRouterInstance.instance as the listener for result data and loading, and
 * unhooks itself on destroy. A card for the result page, whether handed over in onCreate or in
 * onResultData, goes to the compounder with an IdCardCompoundListener bound to the result
 * fragment. Resume and pause are passed on to the read fragment's dialogs.
 */
package com.zennevia.readcard.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnLoadingListener;
import com.zennevia.readcard.listener.OnToResultPageListener;
import com.zennevia.readcard.open.LPYReadCardFactory;
import com.zennevia.readcard.read.bean.ActivityState;

import app.readcard.controller.PageRouterImpl;
import app.readcard.ui.IdCardCompoundListener;
import app.readcard.ui.ReadCardFragment;
import app.readcard.ui.ReadResultFragment;
import app.readcard.ui.LoadingDialog;
import app.system.ActivityStack;

/**
 * Hosts the read page, then the result page with the card picture. Extra "resources" = 1 opens the result page of
 * PageRouterImpl's identity card at once.
 */
public class TKReadCardActivity extends FragmentActivity implements OnToResultPageListener, OnLoadingListener {
    /**
     * Null when the page opened straight on the result page; setDialogState then does nothing.
     */
    public ReadCardFragment readFragment;
    public ReadResultFragment resultFragment;
    public LoadingDialog loadingDialog;
    /**
     * Set in onCreate, then compounded and cleared in the next onStart, so a later onStart does
     * not compound it again.
     */
    public IdentityCard pendingCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        PageRouterImpl router = PageRouterImpl.PageRouterInstance.instance;
        router.resultPageListener = this;
        router.loadingListener = this;
        loadingDialog = new LoadingDialog(this);
        if (getIntent().getIntExtra("resources", 0) == 1) {
            pendingCard = router.identityCard;
            show(resultFragment = new ReadResultFragment());
        } else {
            show(readFragment = new ReadCardFragment());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingCard != null) {
            compound(pendingCard);
            pendingCard = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDialogState(ActivityState.ON_RESUME);
    }

    @Override
    protected void onPause() {
        setDialogState(ActivityState.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        PageRouterImpl router = PageRouterImpl.PageRouterInstance.instance;
        // Clears a hook only if it still points here, so a page that has registered itself since
        // keeps its hooks.
        if (router.resultPageListener == this) {
            router.resultPageListener = null;
        }
        if (router.loadingListener == this) {
            router.loadingListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResultData(IdentityCard identityCard) {
        // Each card replaces whatever fragment is shown with a fresh result fragment.
        show(resultFragment = new ReadResultFragment());
        compound(identityCard);
    }

    @Override
    public void showLoading() {
        loadingDialog.showDialog();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismissDialog();
    }

    private void show(Fragment fragment) {
        // commitNow finishes the replace before returning, so compound can use resultFragment
        // right after.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    private void compound(IdentityCard identityCard) {
        resultFragment.loadingController.showDialog();
        // The listener is bound to resultFragment as it is now; a later onResultData swaps the
        // field but not this listener.
        LPYReadCardFactory.getLPYReadCardSE().compoundIdCard(true, identityCard, new IdCardCompoundListener(resultFragment));
    }

    private void setDialogState(ActivityState state) {
        if (readFragment != null) {
            readFragment.activityState = state;
            readFragment.setDialogState(state);
        }
    }
}
