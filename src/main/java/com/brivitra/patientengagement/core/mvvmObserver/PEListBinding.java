/*
 * Binds a list listener to an observer, with one delegate for each kind of list event: whole
 * change, replace, insert and delete. Every outputs class carries the old and new lists. Insert,
 * delete and replace add a row range, and replace also carries the inserted rows. Each delegate
 * forwards the event only while getObserver returns non-null.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Binds an observer's listener to a PEListObservable.
 */
public final class PEListBinding<Element> extends PEBinding {
    final PEDelegate<PEChangeOutputs<Element>> _changeDelegate;
    final PEDelegate<PEReplaceOutputs<Element>> _replaceDelegate;
    final PEDelegate<PEInsertOutputs<Element>> _insertDelegate;
    final PEDelegate<PEDeleteOutputs<Element>> _deleteDelegate;

    @SuppressWarnings("unchecked")
    <ObserverType> PEListBinding(ObserverType observer, final IPEListEventListener<ObserverType, Element> listener) {
        super(observer);
        _changeDelegate = o -> {
            if (getObserver() != null) listener.onChange((ObserverType) getObserver(), o._oldList, o._newList);
        };
        _replaceDelegate = o -> {
            // For replace, _range holds the replaced rows and _insertedRows the inserted ones, in
            // the same order as onReplace's parameters.
            if (getObserver() != null) listener.onReplace((ObserverType) getObserver(), o._oldList, o._newList, o._range, o._insertedRows);
        };
        _insertDelegate = o -> {
            if (getObserver() != null) listener.onInsert((ObserverType) getObserver(), o._oldList, o._newList, o._range);
        };
        _deleteDelegate = o -> {
            if (getObserver() != null) listener.onDelete((ObserverType) getObserver(), o._oldList, o._newList, o._range);
        };
    }

    public static class PEChangeOutputs<Element> {
        final List<Element> _oldList;
        final List<Element> _newList;

        PEChangeOutputs(List<Element> oldList, List<Element> newList) {
            _oldList = oldList;
            _newList = newList;
        }
    }

    /**
     * Insert outputs reuse the change outputs and add a single row range.
     */
    public static class PEInsertOutputs<Element> extends PEChangeOutputs<Element> {
        final PEIndexRange _range;

        PEInsertOutputs(List<Element> oldList, List<Element> newList, PEIndexRange insertedRows) {
            super(oldList, newList);
            _range = insertedRows;
        }
    }

    /**
     * Delete outputs keep the deleted rows in the inherited _range field, so they share the insert
     * shape and reach onDelete through o._range.
     */
    public static class PEDeleteOutputs<Element> extends PEInsertOutputs<Element> {
        PEDeleteOutputs(List<Element> oldList, List<Element> newList, PEIndexRange deletedRows) {
            super(oldList, newList, deletedRows);
        }
    }

    /**
     * Replace outputs store the replaced range in the inherited _range field and keep the inserted
     * range separately.
     */
    public static class PEReplaceOutputs<Element> extends PEInsertOutputs<Element> {
        final PEIndexRange _insertedRows;

        PEReplaceOutputs(List<Element> oldList, List<Element> newList, PEIndexRange range, PEIndexRange insertedRows) {
            super(oldList, newList, range);
            _insertedRows = insertedRows;
        }
    }
}
