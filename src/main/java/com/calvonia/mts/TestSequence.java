/*
 * Declares an empty class with no fields or methods.
 */
package com.calvonia.mts;

public class TestSequence {
}
