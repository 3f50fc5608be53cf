/*
 * Callback for list changes, where each method gets the observer and both lists. Replace, insert
 * and delete also name the affected index ranges, and replace names both the replaced rows and the
 * inserted rows.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

public interface IPEListEventListener<ObserverType, Element> {
    void onChange(ObserverType observer, List<Element> oldList, List<Element> newList);

    void onReplace(ObserverType observer, List<Element> oldList, List<Element> newList, PEIndexRange replacedRows, PEIndexRange insertedRows);

    void onInsert(ObserverType observer, List<Element> oldList, List<Element> newList, PEIndexRange insertedRows);

    void onDelete(ObserverType observer, List<Element> oldList, List<Element> newList, PEIndexRange deletedRows);
}
