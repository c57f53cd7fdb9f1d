/*
 * An empty interface that declares no methods.
 */
package com.mivorio.dev86290.app218177;

public interface Marker {

}
