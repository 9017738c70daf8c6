/*
 * Handles the server-list reply. A non-200 status is logged and starts a background ping whose
 * result is logged as a reachability probe. The body is then parsed into ServerEntry items
 * appended to tempArr. The action callback receives tempArr on the failure, parse-error and
 * success paths: unchanged when the reply is unsuccessful or empty, otherwise after parsing.
 */
package app.vpn.status

import android.os.Bundle
import app.ads.network.ApiResult
import app.analytics.AnalyticsReporter
import app.model.ServerEntry
import app.model.ChoiceCityInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ServerListCallback(
    private val pinger: Pinger,
    private val choiceServer: ChoiceCityInfo,
    private val tempArr: ArrayList<ServerEntry>,
    private val action: (ArrayList<ServerEntry>) -> Unit
) : (ApiResult) -> Unit {
    override fun invoke(it: ApiResult) {
        val serverBody = it

        // This branch does not return, so a non-200 reply still reaches the success and body
        // checks below.
        if (it.code != 200) {
            AnalyticsReporter.logNoneEvent("linkFalseA", Bundle().apply {
                putString("getPlace", "http")
            })
            GlobalScope.launch {
                val intPing = pinger.pingHost("google.com.hk", 3)


                AnalyticsReporter.logNoneEvent("linkFalseAG", null)

                // pingHost gives 3000 when no average could be read.
                if (intPing == 3000) {
                    AnalyticsReporter.logNoneEvent("linkFalseAGFail", null)
                } else {
                    AnalyticsReporter.logNoneEvent("linkFalseAGSuccess", null)
                }
            }

        }

        if (!serverBody.isSuccess || serverBody.getBody() == "") {
            pinger.pingResult = "A"
            action(tempArr)
            return
        }

        try {
            // For the default choice the body is an array of server objects; otherwise it is one
            // object. Missing fields fall back to "" or -1.
            if (choiceServer.isDefault()) {
                val jsonArray = JSONArray(serverBody.getBody())
                for (i in 0 until jsonArray.length()) {
                    val optJSONObject = jsonArray.optJSONObject(i)
                    val c = optJSONObject.optString("communi", "")
                    val p = optJSONObject.optString("gleam", "")
                    val s = optJSONObject.optString("teams", "")
                    val m = optJSONObject.optInt("dige", -1)
                    val sn = optJSONObject.optString("shocksn", "")
                    val u = optJSONObject.optString("shocks", "")
                    tempArr.add(ServerEntry(c, p, s, m, sn, u))
                }

            } else {
                val jsonObj = JSONObject(serverBody.getBody())
                val c = jsonObj.optString("communi", "")
                val p = jsonObj.optString("gleam", "")
                val s = jsonObj.optString("teams", "")
                val m = jsonObj.optInt("dige", -1)
                val sn = jsonObj.optString("shocksn", "")
                val u = jsonObj.optString("shocks", "")
                tempArr.add(ServerEntry(c, p, s, m, sn, u))
            }


        } catch (e: Exception) {
            // Entries appended before the exception stay in tempArr and are still handed to the
            // action.
            AnalyticsReporter.logNoneEvent("linkFalseA", Bundle().apply {
                putString("getPlace", "type")
            })
            // The finally block still passes tempArr on; linkTrueA below is for parsed replies only.
            return

        } finally {
            action(tempArr)
        }


        AnalyticsReporter.logNoneEvent("linkTrueA", Bundle().apply {
            // For a default choice this is the default code; otherwise it is the chosen code in
            // lowercase. If either is null it is "".
            putString("class", choiceServer.isDefault().let {
                if (it) {
                    choiceServer.getDefaultCode() ?: ""
                } else {
                    choiceServer.code?.lowercase().orEmpty()
                }
            })
        })

    }

}
