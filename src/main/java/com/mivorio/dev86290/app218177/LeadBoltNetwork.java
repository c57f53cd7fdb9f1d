package com.mivorio.dev86290.app218177;

/** Stand-in for the LeadBolt ad network: disabled, shows nothing (see AdNetwork). */
final class LeadBoltNetwork extends AdNetwork {
}
