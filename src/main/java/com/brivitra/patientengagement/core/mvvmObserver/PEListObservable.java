/*
 * Keeps its own list of elements and, after each change, notifies the registered bindings through
 * one of four delegates (change, replace, insert, delete). Each notification carries a snapshot of
 * the list before the change, the live list after it, and the affected index ranges. Bindings are
 * added through the inherited storeBinding, which keeps at most one binding per observer. They are
 * notified through performActionOnEachBinding, which first drops bindings whose observers are no
 * longer allocated. Mutators given out-of-range indices return without changing anything or
 * notifying, and reads return null for a bad index or an empty list.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Observable list that notifies its bindings of every change, insert, replace and delete.
 */
public class PEListObservable<Element> extends PEObservable<PEListBinding<Element>> implements Iterable<Element> {

    /**
     * setList swaps this reference while every other mutator edits the list in place, so getList
     * and iterator expose the live list rather than a copy.
     */
    private List<Element> _list;

    public PEListObservable(List<Element> list) {
        // The argument is copied into a new ArrayList, so later edits to the caller's list are not
        // seen here.
        this._list = new ArrayList<>(list);
    }

    public <ObserverType> void bindAndFire(final ObserverType observer, IPEListEventListener<ObserverType, Element> eventListener) {
        final PEListBinding<Element> binding = new PEListBinding<>(observer, eventListener);
        storeBinding(binding);
        // Only the new binding's change delegate fires, with null as the old list, so this one
        // observer receives the current contents and other bindings are not notified.
        binding._changeDelegate.fire(new PEListBinding.PEChangeOutputs<Element>(null, this._list));
    }

    public  <ObserverType> void bind(final ObserverType observer, IPEListEventListener<ObserverType, Element> eventListener) {
        final PEListBinding<Element> binding = new PEListBinding<>(observer, eventListener);
        storeBinding(binding);
    }

    public void setList(List<Element> newList) {
        final List<Element> oldList = this._list;
        // The previous reference can serve as the old list without copying, because it is replaced
        // here rather than mutated.
        this._list = new ArrayList<>(newList);
        performActionOnEachBinding(new PEObservable.IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                // Reads the field when the action runs, which is the new list assigned above.
                binding._changeDelegate.fire(new PEListBinding.PEChangeOutputs<Element>(oldList, PEListObservable.this._list));
            }
        });
    }

    public List<Element> getList() {
        return this._list;
    }

    public Element get(int index) {
        if (index >= 0 && index < this._list.size()) {
            return this._list.get(index);
        }

        return null;
    }

    public int size() {
        return this._list.size();
    }

    public Element last() {
        if (this._list.size() == 0) {
            return null;
        }

        return this._list.get(this._list.size() - 1);
    }

    public void replace(int index, final Element replacementElement) {
        // A one-element range starting at index, so replace(2, x) removes the element at 2 and
        // puts x in its place.
        replaceRange(new PEIndexRange(index, 1), new ArrayList<Element>() {{ add(replacementElement); }});
    }

    public void replaceRange(final PEIndexRange range, final List<Element> replacementElements) {
        final List<Element> oldList = new ArrayList<>(this._list);
        // Ensure it is safe to replace the range.
        if (range.getLowerBound() < 0 || range.getUpperBoundExclusive() > this._list.size()) {
            // A range reaching below zero or past the end is ignored, with no change and no
            // notification.
            return;
        }
        // The inserted range starts at the same lower bound but takes the replacement's length,
        // which may differ from the removed length; replacing the range starting at 3 that covers
        // 3 and 4 with three elements gives PEIndexRange(3, 3).
        final PEIndexRange insertedRows = new PEIndexRange(range.getLowerBound(), replacementElements.size());
        // Remove the elements in the range from the end backwards, then insert the replacement elements at the lower bound.
        for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); i--) {
            // Removing from the highest index down keeps the indices still to be removed from
            // shifting.
            this._list.remove(i);
        }
        this._list.addAll(range.getLowerBound(), replacementElements);

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._replaceDelegate.fire(new PEListBinding.PEReplaceOutputs<Element>(oldList, PEListObservable.this._list,
                        range, insertedRows));
            }
        });
    }

    public void insert(int index, final Element element) {
        insertList(index, new ArrayList<Element>() {{ add(element); }});
    }

    /**
     * Index equal to size is accepted and inserts at the end position.
     */
    public void insertList(int index, final List<Element> elements) {
        // Ensure it is safe to insert the element.
        if (index < 0 || index > this._list.size()) {
            // Negative indices and indices past size are ignored, with no notification.
            return;
        }
        final List<Element> oldList = new ArrayList<>(this._list);
        // For example, index 2 with three elements gives PEIndexRange(2, 3).
        final PEIndexRange insertedRows = new PEIndexRange(index, elements.size());
        this._list.addAll(index, elements);

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._insertDelegate.fire(new PEListBinding.PEInsertOutputs<Element>(oldList, PEListObservable.this._list,
                        insertedRows));
            }
        });
    }

    public void append(final Element element) {
        appendList(new ArrayList<Element>() {{ add(element); }});
    }

    public void appendList(final List<Element> elements) {
        final List<Element> oldList = new ArrayList<>(this._list);
        // The range is computed before addAll so that it starts at the old size; appending two
        // elements to a list of five gives PEIndexRange(5, 2).
        final PEIndexRange insertedRows = new PEIndexRange(this._list.size(), elements.size());
        this._list.addAll(elements);

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._insertDelegate.fire(new PEListBinding.PEInsertOutputs<Element>(oldList, PEListObservable.this._list,
                        insertedRows));
            }
        });
    }

    public void removeAt(int index) {
        // Ensure it is safe to delete the row
        if (index < 0 || index >= this._list.size()) {
            // An empty list or an out-of-range index returns without notifying.
            return;
        }
        final List<Element> oldList = new ArrayList<>(this._list);
        final PEIndexRange deletedRows = new PEIndexRange(index, 1);
        // The int argument selects List.remove(int index), not remove(Object).
        this._list.remove(index);

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._deleteDelegate.fire(new PEListBinding.PEDeleteOutputs<Element>(oldList, PEListObservable.this._list,
                        deletedRows));
            }
        });
    }

    public void removeFirst() {
        if (this._list.size() == 0) {
            return;
        }

        // The guard avoids a call that removeAt would ignore anyway, for an empty list.
        removeAt(0);
    }

    public void removeLast() {
        if (this._list.size() == 0) {
            return;
        }

        // Evaluated before removal, so this is the index of the current last element.
        removeAt(this._list.size() - 1);
    }

    public void removeRange(final PEIndexRange range) {
        // Ensure it is safe to delete the row
        if (range.getLowerBound() < 0 || range.getUpperBoundExclusive() > this._list.size()) {
            return;
        }
        final List<Element> oldList = new ArrayList<>(this._list);
        // Remove the elements in the range from the end backwards.
        for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound(); i--) {
            // Backwards removal for the same reason as in replaceRange.
            this._list.remove(i);
        }

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                // The caller's range is passed unchanged as the deleted rows.
                binding._deleteDelegate.fire(new PEListBinding.PEDeleteOutputs<Element>(oldList, PEListObservable.this._list,
                        range));
            }
        });
    }

    public void removeAll() {
        final List<Element> oldList = new ArrayList<>(this._list);
        // No emptiness guard here, so clearing an empty list still fires delete with
        // PEIndexRange(0, 0).
        final PEIndexRange deletedRows = new PEIndexRange(0, this._list.size());
        this._list.clear();

        performActionOnEachBinding(new IAction<PEListBinding<Element>>() {
            @Override
            public void performAction(PEListBinding<Element> binding) {
                binding._deleteDelegate.fire(new PEListBinding.PEDeleteOutputs<Element>(oldList, PEListObservable.this._list,
                        deletedRows));
            }
        });
    }

    @Override
    public Iterator<Element> iterator() {
        // The iterator walks the live list, and removing elements through it fires no binding.
        return this._list.iterator();
    }
}
