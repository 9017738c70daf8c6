/*
 * Takes a fetched city list and, on the view model's scope, publishes it with two fixed entries in
 * front. It then clears the view model's loading flag.
 */
package app.servers

import com.evlavia.fast.ui.servers.ServicesViewModel
import androidx.lifecycle.viewModelScope
import app.model.ChoiceCityInfo
import kotlinx.coroutines.launch

class GetServicesCallback(private val viewModel: ServicesViewModel) : (ArrayList<ChoiceCityInfo>) -> Unit {
    override fun invoke(list: ArrayList<ChoiceCityInfo>) {
        viewModel.viewModelScope.launch {
            // Prepend the default entry and the fixed "most private" entry
            list.add(0, ChoiceCityInfo())
            // The caller's list is changed in place, so it also gains both entries.
            list.add(1, ChoiceCityInfo("The Most Private", "The Most Private Code", "The Most Private Code"))
            // The servers value is set before isLoading turns false.
            viewModel.servers.value = list
            viewModel.isLoading.value = false
        }
    }

}
