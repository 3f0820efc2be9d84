/*
 * Renders the start page. When a non-empty reload parameter is present, a ReloadTask runs on the
 * display thread first. The model holds only auto_play, which is the auto_play_videos preference
 * as the string "true" or "false". Test-drive mode takes priority over the external-location check
 * when the template is chosen.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.ApplicationSupport;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class HomeEditorServlet extends TemplateServlet {
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			String reloadParam = aRequest.getParameter("reload");
			// A reload parameter that is present but empty counts as no reload.
			boolean reload = reloadParam != null && !reloadParam.isEmpty() ? true : false;
			// syncExec blocks this request until the reload has finished on the UI thread, so the
			// page renders after it.
			if(reload) {
				//reload dashboard
				Display.getDefault().syncExec(new ReloadTask(this));
			}
			Map<String, Object> model = new HashMap<String,Object>();
			IPreferenceStore store = PlatformUI.getPreferenceStore();
			model.put("auto_play", String.valueOf(store.getBoolean("auto_play_videos")));
			render(ApplicationSupport.TEST_DRIVE_MODE ? TemplateFile.STARTPAGE_TEST_DRIVE : FileLocations.isExternal() ? 
					TemplateFile.STARTPAGE_EXTERNAL : 
					TemplateFile.STARTPAGE
					, model, aRequest, aResponse);
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
