package app.proxy.core.aidl

/** Stand-in for the VPN core: the traffic counts of a profile; the stand-in tunnel moves none. */
class TrafficStats
