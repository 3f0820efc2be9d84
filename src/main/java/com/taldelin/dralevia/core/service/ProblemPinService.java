package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.model.ProblemPin;

/** Pins whose capture failed, with the count of failed imports and whether the link is dead. */
public interface ProblemPinService {

    ProblemPin createProblemPin(ProblemPin problemPin);

    /**
     * Pins are keyed by a String id, not a Long.
     */
    ProblemPin findProblemPinById(String id);

    void updateProblem(ProblemPin problemPin);
}
