/*
 * Declares an empty public class with no fields or methods.
 */
package com.dralevia.ui;

public class UiPlaceholder {
}
