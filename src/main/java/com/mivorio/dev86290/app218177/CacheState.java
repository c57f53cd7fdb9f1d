package com.mivorio.dev86290.app218177;

/**
 * Defines the various states of the cached object.
 *
 */
public enum CacheState
{
    /**
     * Indicates that the object's data is loading.
     */
    LOADING,
    /**
     * Indicates that the object's data is loaded and up-to-date.
     */
    FRESH,
    /**
     * Indicates that the object's data is loaded and out-of-date.
     */
    STALE,
    /**
     * Indicates that the object's data is not loaded.
     */
    NOT_FOUND,
    /**
     * Indicates that the object's data is expanding.
     */
    EXPANDING,
    /**
     * Indicates that the object's data was expanded.
     */
    EXPANDED,
    /**
     * Indicates that the object data is saving.
     */
    SAVING,
    /**
     * Indicates that the object data was saved.
     */
    SAVED,
    /**
     * Indicates that the loading of the object data was cancelled.
     */
    CANCELLED_LOADING,
    /**
     * Indicates that the expanding of raw object data was cancelled.
     */
    CANCELLED_EXPANDING,
    /**
     * Indicates that the saving of object data was cancelled.
     */
    CANCELLED_SAVING,
    /**
     * Indicates that the loading of the object data encountered an error.
     */
    ERROR_LOADING,
    /**
     * Indicates that the expanding of raw object data encountered an error.
     */
    ERROR_EXPANDING,
    /**
     * Indicates that the saving of object data encountered an error.
     */
    ERROR_SAVING,
    /**
     * Indicates that the state of the object is unknown.
     */
    UNKNOWN
}
