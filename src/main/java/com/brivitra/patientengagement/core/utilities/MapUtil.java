package com.brivitra.patientengagement.core.utilities;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public final class MapUtil
{
    private MapUtil()
    {
        // do nothing
    }

    /**
     * An object that can be passed into the filter function to act as a conditional predicate on
     * (or filter out) maps with a certain key and value type
     *
     * @param <K> - the type of the keys contained in the map that will be filtered through instances of this object
     * @param <V> - the type of the values contained in the map that will be filtered through instances of this object
     */
    public interface IConditionalPredicate<K, V>
    {
        /**
         * A function to run on each element of the map to see if it meets the predicate conditions
         *
         * @param key The key to apply the predicate to
         * @param value The value to apply the predicate to
         * @return whether or not a key and value meet the conditions set by the predicate
         */
        boolean apply(K key, V value);
    }

    /**
     * Functional programming: filters out the key value pairs that don't meet specific conditions
     * and removes them from the copy of the map this returns
     *
     * @param map - the HashMap of objects
     * @param predicate - an instance of IConditionalPredicate to filter out the objects
     * @return - Given a HashMap of objects, only returns the objects and their keys that meet the conditions set by the predicate
     */
    public static <K, V> HashMap<K, V> filter(HashMap<K, V> map, IConditionalPredicate<K, V> predicate)
    {
        // A null map returns null here, unlike ListUtil, which returns an empty list.
        if (map == null)
        {
            return null;
        }

        // The result is a new map, and the input map is not modified.
        HashMap<K, V> filteredMap = new HashMap<K, V>();
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            K key = entry.getKey();
            V value = entry.getValue();
            if (predicate.apply(key, value))
            {
                filteredMap.put(key, value);
            }
        }
        return filteredMap;
    }

    /**
     * Maps each key and value that match the specified predicate to the new key and value provided and returns the new map
     *
     * @param map - the original map to apply the replacement to
     * @param replacementKey - the key that will replace the key of each key and value that match the predicate
     * @param replacementValue - the value that will replace the value of each key and value that match the predicate
     * @param predicate - the IConditionalPredicate that determines the key and value that will be replaced
     * @return a new map that is a copy of the original map with the matching keys and values replaced by the new key and value
     */
    public static <K, V> HashMap<K, V> replaceWhere(HashMap<K, V> map, K replacementKey, V replacementValue, IConditionalPredicate<K, V> predicate)
    {
        if (map == null)
        {
            return null;
        }

        HashMap<K, V> replacedMap = new HashMap<K, V>();
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            K key = entry.getKey();
            V value = entry.getValue();
            if (predicate.apply(key, value))
            {
                // Every matching entry collapses into one replacementKey entry. A non-matching
                // entry with the same key may overwrite it, depending on HashMap iteration order.
                replacedMap.put(replacementKey, replacementValue);
            }
            else
            {
                replacedMap.put(key, value);
            }
        }
        return replacedMap;
    }

    /**
     * Functional programming: Returns an object that can be passed into the transform function
     *
     * @param <K> - The key type of the HashMap being transformed
     * @param <V> - The value type of the HashMap being transformed
     */
    public interface ITransformPredicate<K, V>
    {
        /**
         * A function applied to each key and value of the map and returned as a new key and value pair
         *
         * @param key - The key to transform
         * @param value - The value to transform
         * @return an entry of the key and value pair, either the same as before or modified
         */
        AbstractMap.SimpleEntry<K, V> transform(K key, V value);
    }

    /**
     * Functional programming: Transforms the inputted HashMaps keys and values via a lambda function
     * the values might not be the same type as before but the function can set them to be the same or different types
     *
     * @param map - The HashMap of objects to be transformed
     * @param predicate - The ITransformPredicate functional interface that has the parameters of the new key and value it is being transformed into
     * @return - the new HashMap with the transformed keys and values
     */
    public static <K, V> HashMap<K, V> transform(HashMap<K, V> map, ITransformPredicate<K, V> predicate)
    {
        if (map == null)
        {
            return null;
        }

        HashMap<K, V> transformedMap = new HashMap<K, V>();
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            K key = entry.getKey();
            V value = entry.getValue();
            AbstractMap.SimpleEntry<K, V> transformedEntry = predicate.transform(key, value);

            if (transformedEntry != null)
            {
                // If two transformed keys collide, whichever entry is iterated later wins. HashMap
                // order is unspecified.
                transformedMap.put(transformedEntry.getKey(), transformedEntry.getValue());
            }
            //If the transform predicate returns null to signal removal there is no reason to add it in here
        }
        return transformedMap;
    }


    /**
     * Functional programming: returns the value of the first key value pair in the HashMap that matches the predicate
     *
     * @param map - the map to look for the element
     * @param predicate - the predicate to match the first element of the specified type
     * @return the first value in the HashMap that matches the predicate
     */
    public static <K, V> V getFirstValueWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate)
    {
        if (map == null)
        {
            return null;
        }

        // "First" means first in the map's iteration order, which is unspecified for a HashMap. A
        // null value is indistinguishable from no match.
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            if (predicate.apply(entry.getKey(), entry.getValue()))
            {
                return entry.getValue();
            }
        }
        return null;
    }


    /**
     * Functional programming: returns the key of the first key value pair in the HashMap that matches the predicate
     *
     * @param map - the map to look for the element
     * @param predicate - the predicate to match the first element of the specified type
     * @return the first key in the HashMap that matches the predicate
     */
    public static <K, V> K getFirstKeyWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate)
    {
        if (map == null)
        {
            return null;
        }

        for (Map.Entry<K, V> entry : map.entrySet())
        {
            if (predicate.apply(entry.getKey(), entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Functional programming: returns true if the HashMap contains a key that matches the predicate
     *
     * @param map - the map to look for the element
     * @param predicate - the predicate to match the first element of the specified type
     * @return true if the HashMap contains a key that matches the predicate
     */
    public static <K, V> boolean containsKeyWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate)
    {
        K key = getFirstKeyWhere(map, predicate);
        // A matching entry whose key is null is reported as false.
        return (key != null);
    }

}
