/*
 * Adapts the view model's tapTryConnect to a plain no-argument function.
 */
package app.vpn.status

import com.pages.main.PrivateActivityViewModel

class ModelActionLambda(private val model: PrivateActivityViewModel): Function0<Unit> {
    override fun invoke() {
        model.tapTryConnect()
    }
}
