package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

public final class ListUtil
{
    private ListUtil()
    {
        // do nothing
    }

    /**
     * An object that can be passed into the filter function to act as a conditional predicate on
     * (or filter out) arrays of a certain type
     *
     * @param <T> - the type of objects contained in the list that will be filtered through instances of this object
     */
    public interface IConditionalPredicate<T>
    {
        /**
         * A function to run on each element of the list to see if it should get filtered or not
         *
         * @param objectUnderTest The object to test
         * @return whether or not an object meets the conditions set by the predicate
         */
        boolean apply(T objectUnderTest);
    }

    /**
     * Functional programming: filters out the objects that don't meet specific conditions
     *
     * @param arr       - an array of objects extending Object
     * @param predicate - an instance of IConditionalPredicate to filter out the objects
     * @param <T>       - The type of object in the arr array
     * @return - Given an array of objects, only returns the objects that meet the conditions set by the predicate
     */
    public static <T> List<T> filter(List<T> arr, IConditionalPredicate<T> predicate)
    {
        // A null list gives an empty list, never null.
        if (arr == null)
        {
            return new ArrayList<T>();
        }

        List<T> filteredList = new ArrayList<T>();
        for (T currentObject : arr)
        {
            if (predicate.apply(currentObject))
            {
                filteredList.add(currentObject);
            }
        }
        return filteredList;
    }

    /**
     * Functional programming: returns true if the list contains at least one element that satisfies the predicate
     *
     * @param arr
     * @param predicate - an instance of IConditionalPredicate to filter out the objects
     * @param <T>       - The type of object in the arr array
     * @return - boolean to tell whether or not the predicate was true for any element in the list
     */
    public static <T> boolean containsWhere(List<T> arr, IConditionalPredicate<T> predicate)
    {
        if (arr == null)
        {
            return false;
        }

        for (T currentObject : arr)
        {
            if (predicate.apply(currentObject))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Functional programming: gets the index of the first element in the list that matches the specified predicate
     *
     * @param arr
     * @param predicate
     * @param <T>
     * @return The first index that matches the predicate; -1 if the list is null or the predicate is not found
     */
    public static <T> int firstIndexWhere(List<T> arr, IConditionalPredicate<T> predicate)
    {
        if (arr == null)
        {
            return -1;
        }

        // Counts positions alongside the loop so that it works without indexed access.
        int index = 0;
        for (T currentObject : arr)
        {
            if (predicate.apply(currentObject))
            {
                return index;
            }
            index += 1;
        }
        return -1;
    }

    /**
     * Functional programming: gets the first element in the list that matches the specified predicate
     *
     * @param arr
     * @param predicate
     * @param <T>
     * @return The first list element that matches the predicate; null if the list is null or the predicate is not found
     */
    public static <T> T firstWhere(List<T> arr, IConditionalPredicate<T> predicate)
    {
        if (arr == null)
        {
            return null;
        }

        for (T currentObject : arr)
        {
            if (predicate.apply(currentObject))
            {
                return currentObject;
            }
        }
        return null;
    }

    /**
     * Functional programming: Returns an object that can be passed into the map function
     *
     * @param <T>
     * @param <OutputType>
     */
    public interface IMapping<T, OutputType>
    {
        /**
         * Maps an object from type T to another type OutputType
         *
         * @param object The object that will be mapped to another type
         * @return the mapped value, of type OutputType
         */
        OutputType map(T object);
    }

    /**
     * Functional programming: Maps the inputted array to return an array of a different type. Similar to filter, but maps instead of getting rid
     * of certain elements.
     *
     * @param arr     - an aray of objects extending Object
     * @param mapping - an object of type IMapping that is used to map leaf nodes of arr to another type
     * @param <T>     - The type of the object in the list to be mapped
     * @param <K>     - The type to map the object to.
     * @return - The list of mapped objects
     */
    public static <T, K> List<K> map(List<T> arr, IMapping<T, K> mapping)
    {
        if (arr == null)
        {
            return new ArrayList<K>();
        }

        List<K> mappedList = new ArrayList<K>();
        for (T obj : arr)
        {
            mappedList.add(mapping.map(obj));
        }
        return mappedList;
    }

    /**
     * Keeps the first of each group of duplicates, in input order. The list must not be null. Each
     * element is compared against all kept ones, so the cost grows quadratically.
     */
    public static <T> List<T> removeDuplicates(List<T> list, final IDuplicateDetector<T> duplicateDetector)
    {
        List<T> result = new ArrayList<T>();
        for (final T object : list)
        {
            boolean duplicateFound = containsWhere(result, new ListUtil.IConditionalPredicate<T>()
            {
                @Override
                public boolean apply(T objectUnderTest)
                {
                    // The new element is passed first and the already kept element second.
                    return duplicateDetector.isDuplicate(object, objectUnderTest);
                }
            });

            if (!duplicateFound)
            {
                result.add(object);
            }
        }

        return result;
    }

    public interface IDuplicateDetector<T>
    {
        /**
         * Returns true when the two objects should count as the same entry.
         */
        boolean isDuplicate(T object0, T object1);
    }
}
