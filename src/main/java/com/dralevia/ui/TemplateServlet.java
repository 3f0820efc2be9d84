/*
 * Base class for servlets that answer local requests by rendering Freemarker templates. A subclass
 * picks a TemplateFile, often from the request's origin parameter, and calls render,
 * renderWithModel or renderFile. Each path builds a model from shared base entries, then lets the
 * PageModelFiller registered for that TemplateFile add values taken from the request. The template
 * is then written to the response, or an error page is written when loading or rendering fails.
 * addToHistory lets an alias request join the active editor's Back and Forward history on the UI
 * thread.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.ApplicationSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.PageModelFiller;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public abstract class TemplateServlet implements Servlet {
	
	/** Maps TemplateFile to PageModelFillers.  The PageModelFiller is 
	 * responsible for translating any parameters from the HTTP request into
	 * the data model for the template */
	@SuppressWarnings("serial")
	private static final Map<TemplateFile, PageModelFiller> templateWidgets =
		new TemplateWidgetMap();

	public void destroy() {
	}
	
	public ServletConfig getServletConfig() {
		return null;
	}
	
	public String getServletInfo() {
		return null;
	}
	
	public void init(ServletConfig config) {
	}

	/**
	 * Fetches the value of the 'origin' HTTP parameter and converts it into
	 * a TemplateFile instance, falling back to the start page.
	 */
	protected static TemplateFile resolveTemplateFile(ServletRequest request) {
		TemplateFile templateFile = null;
		String templateFileName;
		
		if (((templateFileName = request.getParameter("origin")) != null) &&
				!templateFileName.isEmpty()) {
			// An origin that is absent, empty, or that fromString maps to null ends in the
			// start-page fallback below.
			templateFile = TemplateFile.fromString(templateFileName);
		}
		
		if (templateFile == null) {
			// Only test-drive mode changes the fallback here; the trial start page is chosen
			// later, in renderTemplate.
			templateFile = ApplicationSupport.TEST_DRIVE_MODE ?
					TemplateFile.STARTPAGE_TEST_DRIVE : TemplateFile.STARTPAGE;
		}
		
		return templateFile;
	}

	/**
	 * A page opened through its link alias (e.g. /openlibrary) goes into the history of the active
	 * editor, as /opencategoryhome does, so that Back and Forward reach it.
	 */
	protected static void addToHistory(ServletRequest request, String alias, Object input) {
		// Only a request whose servlet path equals alias exactly, such as "/openlibrary" for alias
		// "/openlibrary", is recorded; the cast assumes an HTTP request.
		if (!alias.equals(((HttpServletRequest) request).getServletPath()))
			return;
		// syncExec runs the editor lookup on the SWT UI thread, which workbench access requires,
		// and blocks the servlet thread until navigation has finished.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			// With no active editor, or one of another type, instanceof is false and history is
			// left unchanged.
			if (editor instanceof AbstractCookBookEditor)
				((AbstractCookBookEditor) editor).navigateTo(input);
		});
	}
	
	/**
	 * Renders a Freemarker template.
	 * @param templateFile Specifies the template to process
	 * @param pageModel Model used to populate the Freemarker template
	 */
	protected final void render(TemplateFile templateFile,
			Map<String, Object> pageModel, ServletRequest request,
			ServletResponse response) {
		// Passing true merges the base model and the filler's entries into the caller's model
		// before rendering.
		renderTemplate(templateFile, pageModel, true, request, response);
	}
	
	/**
	 * Renders a Freemarker template using a model that is supplied by
	 * the PageModelFiller associated with the TemplateFile.
	 */
	protected final void renderWithModel(TemplateFile templateFile,
			ServletRequest request, ServletResponse response) {
		// The model is already complete here, so false keeps renderTemplate from building it a
		// second time.
		Map<String, Object> pageModel = buildModel(templateFile, request);
		renderTemplate(templateFile, pageModel, false, request, response);
	}
	
	/**
	 * Shared renderer: it optionally builds or extends the model, remaps the start page, loads the
	 * template from its own directory and writes the result or an error.
	 */
	private void renderTemplate(TemplateFile templateFile,
			Map<String, Object> pageModel, boolean buildBaseModel,
			ServletRequest request, ServletResponse response) {
		Configuration cfg = null;
		File path = null;

		if (buildBaseModel) {
			if (pageModel == null) {
				pageModel = buildModel(templateFile, request);
			}else {
				// putAll lets built entries overwrite caller keys of the same name, so a caller's
				// "appVersion" would be replaced by the bundle version.
				pageModel.putAll(buildModel(templateFile, request));
			}
		}
		
		// The remap runs after the model is built, so the filler lookup used STARTPAGE itself. For
		// example, outside test drive with a club member, STARTPAGE renders as STARTPAGE_TRIAL.
		if ((templateFile == null) || (templateFile ==
			TemplateFile.STARTPAGE)) {
			templateFile = 	ApplicationSupport.TEST_DRIVE_MODE ?
				TemplateFile.STARTPAGE_TEST_DRIVE : AppFileUtils.isClubMember() ? 
						TemplateFile.STARTPAGE_TRIAL : TemplateFile.STARTPAGE;
		}
		
		try {
			// The loaded file's parent directory becomes the loader root, and filename() names the
			// template inside it.
			path = TemplateSupport.loadTemplateFile(templateFile);

			if ((path != null) && path.exists()) {
				// A fresh Configuration is created for each call, so no loaded template is shared
				// between requests.
				cfg = new Configuration();
				cfg.setDirectoryForTemplateLoading(path.getParentFile());
				Template template = cfg.getTemplate(templateFile.filename());
				ServletSupport.writeResponse(response, template, pageModel);
			} else {
				ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
			}
		} catch (UnknownHostException e) {
			ServletSupport.writeError(response,
					ServletError.SINGLE_PARAM_ERROR,
					"You do not appear to be connected to the internet. You " +
					"must be connected to the internet to perform an internet " +
					"recipe search.");
		} catch (Exception e) {
			// Any other failure becomes a generic error page rather than reaching the servlet
			// container.
			ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
		} finally {
			// cfg is still null if loading failed or the file is missing, hence the guard before
			// clearing its cache.
			if (cfg != null) {
			   cfg.clearTemplateCache();
			}
		}
	}
	
	private Map<String, Object> buildModel(TemplateFile templateFile,
		ServletRequest request) {
		PageModelFiller pageModelFiller = null;
		// Every model starts from the base entries; templates with no registered filler get only
		// those.
		Map<String, Object> pageModel = buildBaseModel();

		if ((pageModelFiller = templateWidgets.get(templateFile)) != null) {
			pageModelFiller.populateModel(pageModel, request);
		}
		
		return pageModel;
	}
	
	/**
	 * Renders the template file that the filled model names under
	 * 'ftl_filename'.
	 */
	public final void renderFile(TemplateFile filename,
			ServletRequest request, ServletResponse response) {
		// The filler for this TemplateFile must put a File under "ftl_filename"; without one, a
		// generic error is written and nothing is rendered.
		Map<String, Object> pageModel = buildModel(filename, request);
		File f = null;
		
		if ((f = (File)pageModel.get("ftl_filename")) == null) {
			ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
			return;
		}
		
		Configuration cfg = null;
		
		try {
			if ((f != null) && f.exists()) {
				cfg = new Configuration();
				// Unlike renderTemplate, the template is found by the file's own name in its own
				// directory, not through TemplateFile.filename().
				cfg.setDirectoryForTemplateLoading(f.getParentFile());
				Template template = cfg.getTemplate(f.getName());
				ServletSupport.writeResponse(response, template, pageModel);
			} else {
				ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
			}
		} catch (UnknownHostException e) {
			ServletSupport.writeError(response, ServletError.SINGLE_PARAM_ERROR,
					"You do not appear to be connected to the internet. You " +
					"must be connected to the internet to perform an internet " +
					"recipe search.");
		} catch (Exception e) {
			ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
		} finally {
			if (cfg != null) {
			   cfg.clearTemplateCache();
			}
		}
	}
	
	/**
	 * Constructs the base model populated with data elements used by most pages.
	 */
	private static Map<String, Object> buildBaseModel() {
		// The extension bundle's version string is exposed to templates as appVersion.
		String bundleVer = Platform.getBundle("com.taldelin.dralevia.extension").
				getVersion().toString();
		Map<String, Object> model = new HashMap<String, Object>();
		// Link bases on the local server that templates extend; for example, openrecipe is
		// followed by a recipe id.
		model.put("THEME_URL", "http://localhost:5918/getFile");
		model.put("THEME_ID", "0");
		model.put("openrecipe", "http://localhost:5918/openrecipe?rid=");
		model.put("openmenu", "http://localhost:5918/openmenu?mid=");
		model.put("openmenuhome", "http://localhost:5918/openmenuhome");
		model.put("openlibrary", "http://localhost:5918/openlibrary");
		model.put("opensearch", "http://localhost:5918/opensearch");
		model.put("opensearchresults", "http://localhost:5918/opensearchresults");
		model.put("opennewsletter", "http://localhost:5918/opennewsletter");
		model.put("opensupport", "http://localhost:5918/opensupport");
		model.put("openwhatsnew", "http://localhost:5918/openwhatsnew");
		model.put("openhomeurl",StartPageTemplates.getStartPageUrl());
		model.put("openfeedpref", "http://localhost:5918/feed-pref");
		model.put("STATIC_FILE_URL", "http://localhost:5918/staticfile");
		model.put("appVersion", bundleVer);
		// Read from the workbench preference store on each build, so a changed preference shows on
		// the next page rendered.
		model.put("whats_new_alert", PlatformUI.getPreferenceStore().
				getBoolean(ApplicationWorkbenchAdvisor.whatsNewAlertKey));
		model.put("version12", Version.isVersion12());
		model.put("platform", PlatformSupport.osName());
		model.put("search_cloud_path", ServiceFactory.getInstance().
				getCloudServiceUrl("/search/find2?"));
		
		// firstname and account_id exist in the model only under version 12, so templates see them
		// nowhere else.
		if (Version.isVersion12()) {
			SyncService service = ServiceFactory.getInstance().getSyncService();
			CloudAccount account = service.findActiveCloudAccount();
			// Empty defaults give templates a string even with no active account or with null
			// account fields.
			String firstName = "";
			String accountId = "";
			
			if ((account != null) && (account.getFirstName() != null)) {
			   firstName = account.getFirstName();
			}
			
			if ((account != null) && (account.getAccountId() != null)) {
			   accountId = account.getAccountId();
			}
			
			model.put("firstname", firstName);
			model.put("account_id", accountId);
		}
		
		return model;
	}
}
