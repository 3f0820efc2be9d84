/*
 * Shows an embedded SWT browser as a page of a forms editor. Each page-title change renames the
 * part. A request for a new window opens a fresh abstract editor and hands that editor's browser
 * to SWT. Finished navigations go into the owning editor's history, but only while that editor is
 * active and only for locations outside a fixed skip list. The browser field is set only in
 * createFormContent, so loadBrowser, refreshBrowser and getBrowser rely on form content having
 * been created first.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Form page hosting an embedded browser; its title drives the part name and its visited
 * locations feed the owning editor's history.
 */
public class WelcomePage extends FormPage {
	
	/**
	 * Null until createFormContent runs; loadBrowser or refreshBrowser called earlier throws
	 * NullPointerException.
	 */
	private Browser browser;
	public static String ID = "welcome";
	/**
	 * Initial location: null means no initial load, and an empty string loads the home page.
	 */
	private String url = "";
	/**
	 * Kept so the location listener can tell whether the active editor is the one that owns this
	 * page.
	 */
	private FormEditor editor = null;
	
	public WelcomePage(FormEditor editor,String url){
		
		super(editor, ID, "");
		this.url = url;
		this.editor = editor; 
	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Assumes the parent is a CTabFolder whose first tab belongs to this page; any other
		// parent type fails with ClassCastException.
		CTabItem item = ((CTabFolder)parent).getItem(0);
		item.setText("Cook'n Home");
	}
	
	@Override
	protected void setPartName(String partName) {
		// Delegates unchanged; the title listener calls it with every new document title.
		super.setPartName(partName);
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

		Composite body = managedForm.getForm().getBody();
		GridLayout gLayout = new GridLayout();
		gLayout.numColumns = 1;
		GridData gd = new GridData(GridData.FILL_BOTH);
		body.setLayout(gLayout);
		body.setLayoutData(gd);

		// A second GridData is built because each SWT control needs its own layout data object;
		// the first one stays with the body.
		gd = new GridData(GridData.FILL_BOTH);
		browser = new Browser(body, SWT.NONE);
		
		browser.addTitleListener(new TitleListener() {
			
			public void changed(TitleEvent event) {
				setPartName(event.title);
			}
		});
		
		browser.addOpenWindowListener(new OpenWindowListener() {
			
			public void open(WindowEvent event) {
				
				// Opens a new abstract editor, adds a welcome page to it and assigns that editor's
				// browser to event.browser, so the requested page loads there. If opening fails,
				// the trace is printed and event.browser stays unset.
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				
				AbstractCookBookEditorInput input = new AbstractCookBookEditorInput(
						"Cook'n Home");
				
				input.setNew(true);
				input.setAddNewPage(false);
				
				try {
					AbstractCookBookEditor ed= (AbstractCookBookEditor)page
							.openEditor(input,
									"com.taldelin.dralevia.ui.AbstractEditor");
					ed.addWelcomePage(null);
					event.browser = ed.getBrowser();
										
					event.browser.getUrl();
					
				} catch (PartInitException e) {
					e.printStackTrace();
				}
								
			}
		});
		
		this.browser.addLocationListener(new LocationListener() {
			
			public void changing(LocationEvent event){
				
				// Every pending navigation is first passed to EditorHelper.openMail along with its
				// event.
				EditorHelper.getInstance().openMail(event);
			}
			
			public void changed(LocationEvent event) {
				
				   // Navigations are recorded only when the active editor is this page's own
				   // editor, so a page loading in a background editor leaves other editors'
				   // history alone.
				   IWorkbenchPage page = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
				   
					IEditorPart part = page.getActiveEditor();
					
					if(part instanceof AbstractCookBookEditor && part == WelcomePage.this.editor)
					{
						String location = event.location;
						
						// The nested checks form one rule: record the location unless it is one of
						// the four fixed local navigation URLs or about:blank. For example, a
						// recipe page is recorded, but the library URL is not.
						if(!location.equals("http://localhost:5918/opencategoryhome"))
							if(!location.equals("http://localhost:5918/openmenuhome"))
								if(!location.equals("http://localhost:5918/openlibrary"))
									if(!location.equals("http://localhost:5918/opensearch"))
										if(!location.equals("about:blank"))
										{
											((AbstractCookBookEditor)part).addToHistory(location);
										}
						
					}
					
			}
		});
				
		this.browser.setLayoutData(gd);
		
		// A null url skips the initial load; an empty one still goes to loadBrowser, which then
		// picks the home page.
		if(url != null)
				loadBrowser(url);
		
	}
	
	public void loadBrowser(String url) 
	{
		// Does nothing once the browser is disposed; stops any load in progress before setting the
		// new URL. An empty url maps to the home-editor page, and a null url throws
		// NullPointerException at isEmpty.
		if(!browser.isDisposed())
		{
			browser.stop();
			
			if(url.isEmpty())
			{	
			    browser.setUrl("http://localhost:5918/home-editor");
			}
			else
			{	
				browser.setUrl(url);
			}
		}
	}
	
   public Browser getBrowser()
   {
	  return this.browser;
   }
	
	public void refreshBrowser() 
	{
		
		if(!browser.isDisposed())
		{
	            // The refresh is queued on the UI thread with asyncExec, so callers on any thread
	            // may use it. When it runs, it refreshes only if the workbench is running, an
	            // internet connection is reported and the browser is not on about:blank.
	            Display.getDefault().asyncExec(new Runnable() {
			
						public void run() {
								if (PlatformUI.isWorkbenchRunning()) {
									
									if(EditorHelper.getInstance().isConnectedToInternet())
									{	
										if(!browser.getUrl().equals("about:blank"))	
										{	
										   	browser.refresh();
										}
									}
								}
						}
				    });	
		}
	}

}
