/*
 * After fifteen seconds, a state still Loading shows a cached Loading ad if one exists. Otherwise,
 * and in every other state, the next screen opens.
 */
package app.loading

import app.ads.AdManager
import app.ads.model.AdState
import com.evlavia.fast.ui.loading.LoadingViewModel
import kotlinx.coroutines.delay

suspend fun LoadingViewModel.runLoadingTimeout() {
    delay(15 * 1000L); if (adState == AdState.Loading) {
        if (AdManager.hasAd(AdManager.AdLocation.Loading)) showAd() else openNextScreen()
    } else openNextScreen()
}
