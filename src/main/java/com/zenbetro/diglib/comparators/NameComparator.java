/*
 * Orders ProxyDigitalLibraryElement values by name with String.compareTo, which is case-sensitive
 * and throws when a name is null.
 */
package com.zenbetro.diglib.comparators;

import com.zenbetro.diglib.ProxyDigitalLibraryElement;

import java.util.Comparator;

/**
 * Orders ProxyDigitalLibraryElement by name
 */
public class NameComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((ProxyDigitalLibraryElement) o1).getName().compareTo(((ProxyDigitalLibraryElement) o2).getName());
    }
}
