/*
 * Shows the cookbook library page: it records the /openlibrary path in history with a new
 * CookBookLibraryEditorInput, then renders LIBRARY with a model.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class CookBookLibraryEditorServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {			
			// History is added before rendering, so the entry stays even if rendering then fails.
			addToHistory(aRequest, "/openlibrary", new CookBookLibraryEditorInput());
			renderWithModel(TemplateFile.LIBRARY, aRequest, aResponse);
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
