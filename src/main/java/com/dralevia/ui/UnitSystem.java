/*
 * Selects which unit names UnitConverter flags as adjustable: the metric names for METRIC,
 * otherwise the imperial ones.
 */
package com.dralevia.ui;

public enum UnitSystem {
		IMPERIAL,
		METRIC
}
