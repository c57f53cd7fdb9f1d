/*
 * Holds one shared ConstructorTag, created when this class is initialized.
 */
package com.mivorio.dev86290.app218177;

final class ConstructorTagHolder {
	public static final ConstructorTag INSTANCE = new ConstructorTag((byte) 0);
}
