/*
 * Waits two seconds and then acts on the view model's ad state.
 */
package app.loading

import app.ads.model.AdState
import com.evlavia.fast.ui.loading.LoadingViewModel
import kotlinx.coroutines.delay

suspend fun LoadingViewModel.runLoadingStart() {
    delay(2 * 1000L); val state = adState
    // Loaded is checked first, so a Loaded state never takes the isOk branch, and a state that
    // fails both checks does nothing.
    when {
        (state == AdState.Loaded) -> showAd()
        state.isOk -> { loadNextAd(); openNextScreen() }
    }
}
