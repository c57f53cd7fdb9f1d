package com.mivorio.dev86290.app218177;

/**
 * The owner MetadataHolder names. Nothing calls it, so it is a type only.
 */
interface MetadataSource {
}
