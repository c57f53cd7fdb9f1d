package com.mivorio.dev86290.app218177;

/**
 * Five constants naming touch modes; the enum itself holds no behaviour.
 */
public enum TouchMode {
	Center, Move, Zoom, Layout, Reset;
}
