/*
 * Holds two lookup tables indexed by enum ordinal, one for CacheState and one for RepeatMode. The
 * listed constants map to 1, 2 or 3, and every other ordinal stays 0, so a switch over a table
 * value treats 0 as its default case.
 */
package com.mivorio.dev86290.app218177;

/**
 * Maps enum constants to the indices used by switch statements.
 */
final class EnumSwitchMap
{
    static final int[] $SwitchMap$com$mivorio$dev86290$app218177$CacheState = new int[CacheState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev86290$app218177$RepeatMode;

    static
    {
        // Each entry is set inside its own try, so a NoSuchFieldError for one constant still
        // leaves the other entries filled.
        try
        {
            $SwitchMap$com$mivorio$dev86290$app218177$CacheState[CacheState.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$mivorio$dev86290$app218177$CacheState[CacheState.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$mivorio$dev86290$app218177$CacheState[CacheState.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        // Sized from RepeatMode.values(), so every ordinal has a slot.
        $SwitchMap$com$mivorio$dev86290$app218177$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev86290$app218177$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$mivorio$dev86290$app218177$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$mivorio$dev86290$app218177$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }
}
