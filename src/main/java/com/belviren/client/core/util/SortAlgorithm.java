/*
 * Contract for sorting the elements of an array between the start and finish indices.
 */
package com.belviren.client.core.util;

public interface SortAlgorithm
{
    void sort(Object[] list, int start, int finish);
}
