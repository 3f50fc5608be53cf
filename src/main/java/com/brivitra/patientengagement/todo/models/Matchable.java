/*
 * Lets a list swap an item for its updated copy in place.
 */
package com.brivitra.patientengagement.todo.models;

/**
 * An item that can tell whether another item stands for the same thing, such as the same task instance.
 */
public interface Matchable {
    boolean matches(Matchable other);
}
