/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dalvinor.datingly.data.entities;

public class AdItem {
}
