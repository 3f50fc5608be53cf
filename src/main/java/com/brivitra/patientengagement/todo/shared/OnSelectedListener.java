/*
 * A callback that carries the id of the item a selection bar reports as chosen.
 */
package com.brivitra.patientengagement.todo.shared;

/**
 * Told which item of a bar was selected, by its id.
 */
public interface OnSelectedListener {
    void onSelected(int selectedItem);
}
