package app.proxy.core.hosts

import android.net.InetAddresses

/**
 * Stand-in for the VPN core: the entries of a hosts text, one a host name with its address, from
 * lines "address name [name ...]"; "#" starts a comment and lines without an address are skipped.
 */
class HostsList(text: String) {
    val hosts: List<Pair<String, String>> = text.lineSequence()
        .map { it.substringBefore('#').trim().split(Regex("\\s+")) }
        .filter { it.size > 1 && InetAddresses.isNumericAddress(it[0]) }
        .flatMap { line -> line.drop(1).map { name -> name to line[0] } }
        .toList()
}
