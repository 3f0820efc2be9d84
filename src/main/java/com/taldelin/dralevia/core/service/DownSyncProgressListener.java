package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.model.Model;

/** Told about model objects that a down-sync added, changed or deleted. */
public interface DownSyncProgressListener {

    void added(Model model);

    void changed(Model model);

    void deleted(Model model);
}
