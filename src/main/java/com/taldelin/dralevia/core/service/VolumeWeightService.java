package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.SyncOption;

/** Volume to weight equivalents of brands (UNIT_EQUIVALENT). */
public interface VolumeWeightService {

    /**
     * Removes one UNIT_EQUIVALENT row of the brand, chosen by its id.
     */
    void deleteVolumeWeightConversionById(Brand brand, Long conversionId, SyncOption syncOption);
}
