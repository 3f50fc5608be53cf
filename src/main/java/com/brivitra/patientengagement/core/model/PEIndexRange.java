package com.brivitra.patientengagement.core.model;

/**
 * An object for keeping track of a range within a string or list.
 */
public class PEIndexRange {
    private int _lowerBound;
    private int _length;

    /**
     * Neither argument is validated, so a negative length gives an upper bound below the lower
     * bound.
     */
    public PEIndexRange(int lowerBound, int length) {
        _lowerBound = lowerBound;
        _length = length;
    }

    /**
     * Gets the lower bound of the range.
     * @return The range's lower bound.
     */
    public int getLowerBound() {
        return _lowerBound;
    }

    /**
     * Gets the length of the range.
     * @return The range's length.
     */
    public int getLength() {
        return _length;
    }

    /**
     * Gets the upper bound of the range.
     * @return The range's upper bound.
     */
    public int getUpperBoundExclusive() {
        // Exclusive end: a range with lower bound 3 and length 4 covers 3..6 and returns 7.
        return _lowerBound + _length;
    }

    /**
     * Sets the lower bound for this range.
     * @param lowerBound The lower bound to set.
     */
    public void setLowerBound(int lowerBound) {
        _lowerBound = lowerBound;
    }

    /**
     * Sets the length of this range.
     * @param length The length to set.
     */
    public void setLength(int length) {
        _length = length;
    }
}
