package com.taldelin.dralevia.core.service.impl;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.VolumeWeightService;

/**
 * {@link VolumeWeightService} on the UNIT_EQUIVALENT table. The brand's list is left as it is: callers
 * delete while they walk it.
 */
public class VolumeWeightServiceImpl extends JdbcSupport implements VolumeWeightService {

    public void deleteVolumeWeightConversionById(Brand brand, Long conversionId, SyncOption syncOption) {
        // With a null id nothing is deleted and BRANDS is not touched.
        if (conversionId == null) {
            return;
        }
        update("DELETE FROM UNIT_EQUIVALENT WHERE ID = ?", conversionId);
        // BRANDS is touched after every delete that ran, even one that matched no row.
        AppValues.touch(BrandServiceImpl.BRANDS);
    }
}
