/*
 * Names the single way a playlist's remote tracks get expanded.
 */
package com.mivorio.dev86290.app218177;

/**
 * When a playlist's remote tracks are expanded. MANUAL: only when the list asks the playlist
 * manager to (no saved playlist, a stale one, or the Refresh item).
 */
public enum ExpandTrigger
{
    MANUAL
}
