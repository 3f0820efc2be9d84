/*
 * Supplies the bundled submit-to-gpdb.ftl as ftl_filename and the editor's current search term as
 * "jsondata". Both keys are set only after the template entry resolves to a file; an IOException
 * is printed and leaves the model unchanged.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class SubmitToGpdbPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
		URL entry = bundle.getEntry("startpage/submit-to-gpdb.ftl");
		File file;
		try {
			file = new File(FileLocator.toFileURL(entry).getPath());
			
			model.put("ftl_filename", file);
			model.put("jsondata", EditorManager.getInstance().getSearchTerm());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
