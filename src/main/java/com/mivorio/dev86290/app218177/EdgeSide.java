/*
 * Names which horizontal edge applies: none, left or right.
 */
package com.mivorio.dev86290.app218177;

enum EdgeSide {
	NONE, LEFT, RIGHT;
}
