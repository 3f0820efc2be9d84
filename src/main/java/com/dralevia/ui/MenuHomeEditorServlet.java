/*
 * Shows the menu home page: it records /openmenuhome in history with a new MenuHomeEditorInput,
 * then renders MENUS with a model. History is added first, so the entry stays even if rendering
 * fails.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class MenuHomeEditorServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			addToHistory(aRequest, "/openmenuhome", new MenuHomeEditorInput());
			renderWithModel(TemplateFile.MENUS, aRequest, aResponse);
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
