/*
 * Phases of a match: IDLE, optional READY queue, COUNTDOWN, then RUNNING until a stop returns it
 * to IDLE.
 */
package com.quarinor.tagRun.game;

public enum GameState {
    IDLE,
    READY,
    COUNTDOWN,
    RUNNING
}
