package com.mivorio.dev86290.app218177;

/**
 * States a task can be in.
 */
enum TaskState
{
    /**
     * Indicates that the task is pending.
     */
    PENDING,
    /**
     * Indicates that the task is running.
     */
    RUNNING,
    /**
     * Indicates that the task was cancelled.
     */
    CANCELLED,
    /**
     * Indicates that the task failed.
     */
    ERROR,
    /**
     * Indicates that the task has finished.
     */
    DONE;
}
