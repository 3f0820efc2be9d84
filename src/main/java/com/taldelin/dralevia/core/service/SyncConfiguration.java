/*
 * Bundles three Timespan values that the constructor sets once and nothing changes afterwards. The
 * getters return the same references the constructor received, and null arguments are kept as
 * given.
 */
package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.util.Timespan;

/** Timing of the background sync timers. */
public final class SyncConfiguration {

    private final Timespan incrementalDelay;
    private final Timespan incrementalPeriod;
    private final Timespan mediaDelay;

    public SyncConfiguration(Timespan incrementalDelay, Timespan incrementalPeriod, Timespan mediaDelay) {
        this.incrementalDelay = incrementalDelay;
        this.incrementalPeriod = incrementalPeriod;
        this.mediaDelay = mediaDelay;
    }

    public Timespan getIncrementalDelay() {
        return incrementalDelay;
    }

    public Timespan getIncrementalPeriod() {
        return incrementalPeriod;
    }

    public Timespan getMediaDelay() {
        return mediaDelay;
    }
}
