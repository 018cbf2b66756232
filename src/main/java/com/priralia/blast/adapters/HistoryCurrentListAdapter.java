/*
 * Declares HistoryCurrentListAdapter, a class with no fields, methods or supertype.
 */
package com.priralia.blast.adapters;

public class HistoryCurrentListAdapter{
}
