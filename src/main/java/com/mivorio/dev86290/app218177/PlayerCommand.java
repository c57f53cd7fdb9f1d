/*
 * PlayerController.supports answers false for any constant its switch lacks.
 */
package com.mivorio.dev86290.app218177;

/**
 * Commands a PlayerController may or may not accept in its current state; ask supports first.
 */
public enum PlayerCommand
{
    SEEK_TO
}
