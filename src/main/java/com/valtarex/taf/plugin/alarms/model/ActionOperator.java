package com.valtarex.taf.plugin.alarms.model;

/**
 * Enumeration for the action operator. The action operator works in conjunction with the alarm state to perform the action operation.
 * Action Operator values: Cancel, Delete, CancelWithHook.
 * 
 *
 */
public enum ActionOperator {
    /**
     * Cancel will prevent the action from being executed, but leave the current action in place.
     */
    Cancel,
    /**
     * CancelWithHook will cause the current action to be stopped, and the message defined in hook will be posted to the alarm notes of the current alarm.
     */
    CancelWithHook,
    /**
     * Delete will remove the current action from the list of actions. If the operator is delete, and there are other actions in the list, the list will be processed
     * again to determine the next action that matches the conditions.
     */
    Delete;
}
