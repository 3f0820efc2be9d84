/*
 * Defines the one call each page builder implements: fill a template model from a servlet request.
 */
package com.taldelin.dralevia.ui.webux;

import java.util.Map;

import javax.servlet.ServletRequest;

public interface PageModelFiller
{
   public void populateModel(Map<String, Object> model, ServletRequest request);
}
