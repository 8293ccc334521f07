package com.galbevia.MyCleaner.utils.speed

/**
 * Started by the network screen alongside its speed test. The screen reads no hosts from it, so
 * it looks none up.
 */
class GetSpeedTestHostsHandler : Thread()
