/*
 * Shows the count of hosts parsed from an EditTextPreference's text as a pluralized summary,
 * treating null text as empty.
 */
package com.github.shadowsocks.preference

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import com.evlavia.fast.R

import app.proxy.core.hosts.HostsList

object HostsSummaryProvider : Preference.SummaryProvider<EditTextPreference> {
    override fun provideSummary(preference: EditTextPreference): CharSequence {
        val hostCount = HostsList(preference.text ?: "").hosts.size
        return preference.context.resources.getQuantityString(R.plurals.hosts_summary, hostCount, hostCount)
    }
}
