/*
 * There is only one value, so every reported result is OK.
 */
package com.brivitra.patientengagement.todo.models;

/**
 * How a screen the To Do host opened ended: OK when it changed something.
 */
public enum ResultCode {
    OK
}
