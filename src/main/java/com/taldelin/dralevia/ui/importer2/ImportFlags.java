package com.taldelin.dralevia.ui.importer2;

/**
 * ImportFlags keeps internal definitions.
 *
 */
public final class ImportFlags
{
    /**
     * Constant for number 1.
     */
    public static final int ONE = 1;
    /**
     * Constant for number 2.
     */
    public static final int TWO = 2;
}
