/*
 * Handles a recipe capture request whose data URL arrives in parameter d. It may first switch the
 * OpenFeedsExternal preference to "plugin", then queues a RecipeImportTask on the SWT display
 * thread with that URL and parameter b. The body it returns is empty.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class CaptureRecipeServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			//extract parameters
			String dataUrl = aRequest.getParameter("d");
			String page = aRequest.getParameter("p");
			String textPastedCircumventPage = aRequest.getParameter("b");
			
			// Only the exact value "no" in p sets skip; a missing p, or any other value, leaves
			// the preference change in place.
			boolean skip = page != null && page.equals("no");

			if(dataUrl == null || dataUrl.isEmpty()) {
				//ignore requests without data
				return;
			}
			
			if(!skip) {
				//open feeds in the plugin
				IPreferenceStore prefs = PlatformUI.getPreferenceStore();
				prefs.setValue("OpenFeedsExternal", "plugin");
			}

			// asyncExec returns at once, so the empty body is sent before the import runs, and
			// errors inside the task never reach this catch.
			Display.getDefault()
			.asyncExec(new RecipeImportTask(this, textPastedCircumventPage, dataUrl));
			
			aResponse.getWriter().write("");
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
