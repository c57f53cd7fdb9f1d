package com.mivorio.dev86290.app218177;

/** Stand-in for one of the ad service's fallback networks: disabled, shows nothing (see AdNetwork). */
final class EighthFallbackNetwork extends AdNetwork {
}
