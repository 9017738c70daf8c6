/*
 * Routes each emitted Boolean to one of four reactions on the PrivateActivity held in target:
 * opening ResultActivity, spinning or stopping the server arrow, mounting or tearing down a
 * home-screen ad in adLayout, and showing a connecting-screen ad. The branches share state across
 * emissions through fields on the activity (reloadPending, homeAdTracker) and on its viewModel
 * (primitiveAd, insertAd, connectedAdVisible, resultAdVisible). Branch 0 writes false to
 * connectedAdVisible and branch 3 writes false to resultAdVisible after handling a true value. The
 * viewModel and databinding fields must be assigned before any branch reaches them, or the access
 * throws.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import app.ads.AdManager;
import app.ads.AdManager.AdLocation;
import ad.base.AdSource;
import ad.base.BaseAd;
import app.ads.interstitial.base.InterstitialAdTracker;

import com.pages.main.PrivateActivity;
import com.pages.main.PrivateActivityViewModel;
import com.evlavia.fast.R;
import com.evlavia.fast.databinding.ActivityMainBinding;
import com.evlavia.fast.ui.result.ResultActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

// Shared observer for the main screen; kind selects which Boolean value is handled.
public final class MainObserver<T> implements Observer {
    /**
     * Only 0 to 3 are handled; any other value is accepted here but makes every call to onChanged
     * throw a NullPointerException from the default branch.
     */
    public final int kind;
    /**
     * Every branch that uses target casts it to PrivateActivity, so any other object fails with
     * ClassCastException at the first emission that reaches a cast.
     */
    public final Object target;

    /**
     * Each case returns before the next label, so no branch falls through; t must be a non-null
     * Boolean in every case.
     */
    @Override
    public final void onChanged(Object t) {
        switch (this.kind) {
            case 0:
                Boolean it = (Boolean) t;
                // A null emission throws here instead of being treated as false.
                Intrinsics.checkNotNullExpressionValue(it, "it");
                if (it.booleanValue()) {
                    PrivateActivity privateActivity = (PrivateActivity) this.target;
                    // reloadPending swallows exactly one true emission without opening
                    // ResultActivity. It is cleared on both paths, so only the next emission is
                    // skipped.
                    if (privateActivity.reloadPending) {
                        privateActivity.reloadPending = false;
                    } else {
                        privateActivity.reloadPending = false;
                        // Connection state is read at the moment of the emission and passed as the
                        // "isLink" extra, so ResultActivity receives that snapshot rather than
                        // later changes.
                        boolean isLink = PrivateActivityViewModel.Companion.isConnected();
                        Intrinsics.checkNotNullParameter(privateActivity, "context");
                        Intent intent = new Intent(privateActivity, ResultActivity.class);
                        intent.putExtra("isLink", isLink);
                        // The result comes back tagged with the activity's miscRequestCode.
                        privateActivity.startActivityForResult(intent, privateActivity.miscRequestCode);
                    }
                }
                // Resetting connectedAdVisible to false means an observer re-attached later receives false
                // and does not reopen ResultActivity. The nested onChanged(false) that setValue
                // triggers does nothing in this branch.
                if (it.booleanValue()) {
                    PrivateActivityViewModel privateActivityViewModel0 = ((PrivateActivity) this.target).viewModel;
                    // throwUninitializedPropertyAccessException always throws, so the following
                    // throw null is never reached; the same guard repeats wherever viewModel or
                    // databinding is read below.
                    if (privateActivityViewModel0 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    privateActivityViewModel0.connectedAdVisible.setValue(Boolean.FALSE);
                }
                return;
            case 1:
                Boolean it2 = (Boolean) t;
                Intrinsics.checkNotNullExpressionValue(it2, "it");
                // A true value swaps in the cycle image and starts the rotate animation; a false
                // value restores the normal image and clears the animation, so the arrow spins
                // only while the value is true.
                if (it2.booleanValue()) {
                    ((PrivateActivity) this.target).getBinding().serverArrow.setImageResource(R.mipmap.connecting_cycle);
                    ((PrivateActivity) this.target).getBinding().serverArrow.startAnimation(AnimationUtils.loadAnimation((PrivateActivity) this.target, R.anim.rotate_anim));
                    return;
                }
                ((PrivateActivity) this.target).getBinding().serverArrow.setImageResource(R.mipmap.connecting_normal);
                ((PrivateActivity) this.target).getBinding().serverArrow.clearAnimation();
                return;
            case 2:
                Boolean it3 = (Boolean) t;
                Intrinsics.checkNotNullExpressionValue(it3, "it");
                if (it3.booleanValue()) {
                    PrivateActivity privateActivity2 = (PrivateActivity) this.target;
                    Objects.requireNonNull(privateActivity2);
                    // Only a home source that is an InterstitialAdTracker is used; null or any
                    // other type returns without changing the layout, so the placeholder image
                    // stays visible.
                    AdSource homeAdSource = AdManager.INSTANCE.pollAd(AdLocation.Home);
                    if (homeAdSource instanceof InterstitialAdTracker) {
                        InterstitialAdTracker interstitialAdTracker = (InterstitialAdTracker) homeAdSource;
                        // The tracker is kept both in homeAdTracker and in viewModel.primitiveAd, so
                        // the false branch can destroy and release it.
                        privateActivity2.homeAdTracker = interstitialAdTracker;
                        PrivateActivityViewModel privateActivityViewModel = privateActivity2.viewModel;
                        if (privateActivityViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        privateActivityViewModel.primitiveAd = interstitialAdTracker;
                        ActivityMainBinding activityMainBinding = privateActivity2.databinding;
                        if (activityMainBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("databinding");
                            throw null;
                        }
                        LinearLayout linearLayout = activityMainBinding.adLayout;
                        Intrinsics.checkNotNullExpressionValue(linearLayout, "databinding.adLayout");
                        // adLayout becomes visible before the view is created, so when createView
                        // returns null the layout is shown empty and the placeholder is not
                        // hidden.
                        linearLayout.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        bundle.putString("getPlace", "home");
                        // The show event is logged before the view is created, so it is recorded
                        // even when createView returns null.
                        interstitialAdTracker.logKeyedEvent1("adPrimitiveShow", bundle);
                        PrivateActivityViewModel privateActivityViewModel2 = privateActivity2.viewModel;
                        if (privateActivityViewModel2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        // The viewModel's homeAdListener is passed in so the tracker reports its
                        // events to the view model.
                        View adView = interstitialAdTracker.createView(privateActivity2, privateActivityViewModel2.homeAdListener);
                        if (adView != null) {
                            ((LinearLayout) privateActivity2.findViewById(R.id.adLayout)).addView(adView);
                            ActivityMainBinding activityMainBinding2 = privateActivity2.databinding;
                            if (activityMainBinding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("databinding");
                                throw null;
                            }
                            ImageView imageView = activityMainBinding2.homeAdPlaceHollder;
                            Intrinsics.checkNotNullExpressionValue(imageView, "databinding.homeAdPlaceHollder");
                            imageView.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // False branch: restores the placeholder, empties and hides adLayout, then reports
                // the session and drops both references to the tracker.
                PrivateActivity privateActivity3 = (PrivateActivity) this.target;
                ActivityMainBinding activityMainBinding3 = privateActivity3.databinding;
                if (activityMainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("databinding");
                    throw null;
                }
                ImageView imageView2 = activityMainBinding3.homeAdPlaceHollder;
                Intrinsics.checkNotNullExpressionValue(imageView2, "databinding.homeAdPlaceHollder");
                imageView2.setVisibility(View.VISIBLE);
                ActivityMainBinding activityMainBinding4 = privateActivity3.databinding;
                if (activityMainBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("databinding");
                    throw null;
                }
                // Removes every child of adLayout, whatever added it.
                activityMainBinding4.adLayout.removeAllViews();
                ActivityMainBinding activityMainBinding5 = privateActivity3.databinding;
                if (activityMainBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("databinding");
                    throw null;
                }
                LinearLayout linearLayout2 = activityMainBinding5.adLayout;
                Intrinsics.checkNotNullExpressionValue(linearLayout2, "databinding.adLayout");
                linearLayout2.setVisibility(View.GONE);
                InterstitialAdTracker interstitialAdTracker2 = privateActivity3.homeAdTracker;
                // Running this branch with no ad shown has no effect beyond visibility, because
                // homeAdTracker may already be null.
                if (interstitialAdTracker2 != null) {
                    interstitialAdTracker2.reportSession();
                }
                // Clearing homeAdTracker means a repeated false emission does not destroy the same
                // tracker twice.
                privateActivity3.homeAdTracker = null;
                // viewModel is checked only after homeAdTracker is cleared, so if it is
                // uninitialized the layout and activity field are already reset when the exception
                // is thrown.
                PrivateActivityViewModel privateActivityViewModel3 = privateActivity3.viewModel;
                if (privateActivityViewModel3 != null) {
                    privateActivityViewModel3.primitiveAd = null;
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
            case 3:
                Boolean it4 = (Boolean) t;
                Intrinsics.checkNotNullExpressionValue(it4, "it");
                if (it4.booleanValue()) {
                    PrivateActivity privateActivity4 = (PrivateActivity) this.target;
                    Objects.requireNonNull(privateActivity4);
                    // Any non-null connecting source is accepted but is cast to BaseAd below, so a
                    // source of another type throws ClassCastException there.
                    AdSource connectingAdSource = AdManager.INSTANCE.pollAd(AdLocation.Connecting);
                    if (connectingAdSource != null) {
                        PrivateActivityViewModel privateActivityViewModel4 = privateActivity4.viewModel;
                        if (privateActivityViewModel4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        // The source is stored as insertAd before logging and showing, so the view
                        // model holds it while the insertAdListener callbacks run.
                        BaseAd baseAd = privateActivityViewModel4.insertAd = (BaseAd) connectingAdSource;
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("getPlace", "link");
                        baseAd.logKeyedEvent1("adInsertShow", bundle2);
                        PrivateActivityViewModel privateActivityViewModel5 = privateActivity4.viewModel;
                        if (privateActivityViewModel5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        connectingAdSource.show(privateActivity4, -1, privateActivityViewModel5.insertAdListener);
                    } else {
                        PrivateActivityViewModel privateActivityViewModel6 = privateActivity4.viewModel;
                        if (privateActivityViewModel6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        // With no cached ad, insertAd is cleared and the listener's failure path
                        // runs with the message "No Cached Ad Connecting", since name() returns
                        // the enum constant's name.
                        privateActivityViewModel6.insertAd = null;
                        privateActivityViewModel6.insertAdListener.onAdFailed("No Cached Ad " + AdLocation.Connecting.name());
                    }
                    // resultAdVisible is set to false whether or not an ad was found; a false
                    // emission reaching this case does nothing, as the branch returns at once.
                    PrivateActivityViewModel privateActivityViewModel7 = privateActivity4.viewModel;
                    if (privateActivityViewModel7 != null) {
                        privateActivityViewModel7.resultAdVisible.setValue(Boolean.FALSE);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                }
                return;
            // Reached for any kind outside 0 to 3; throw null raises a NullPointerException.
            default:
                throw null;
        }
    }

    /**
     * Neither argument is validated here; a bad kind or target only fails later inside onChanged.
     */
    public MainObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
