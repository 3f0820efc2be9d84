/*
 * Holds the content and options for a print preview and responds to the preview's RefreshListener
 * callbacks. refreshPrint prints any shopping list first. It then sends a Menu descriptor to the
 * menu planner unless recipe printing was requested, and otherwise runs PrintRecipesRunnable,
 * which is given this object, inside a cancelable progress dialog. The other methods show a URL,
 * open a cookbook's photo editor, choose the print background and start the payment flow for a
 * professional print.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.fop.ApacheFopPDFConverter;
import com.taldelin.dralevia.payment.StripeCode;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.ProgressDialog;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.commands.PrintMenuPlanner;
import com.taldelin.dralevia.ui.commands.PrintShoppingList;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;

import de.vonloesch.pdf4eclipse.editors.RefreshListener;
import de.vonloesch.pdf4eclipse.oneflow.billing.PrintBillingListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class Refresher implements RefreshListener {
	/**
	 * These fields have package visibility, unlike the private ones.
	 */
	Descriptor descriptor;
	boolean cover;
	boolean bookFormat;
	boolean printNutrition;
	List<RecipeDescriptor> recipes;
	private boolean printShopping;
	private ShoppingList shoppingList;
	private boolean printHeaders;
	boolean printPhotos;
	/**
	 * While false, a Menu descriptor goes to the menu planner. setPrintRecipes(true) routes it
	 * through the recipe print instead.
	 */
	private boolean printRecipes=false;
	/**
	 * The constructor does not set this or addBleed; both stay false until their setters are
	 * called.
	 */
	boolean professionalPrint=false;
	private String printedFileName=null;
	boolean addBleed=false;
	boolean recipeMode=false;
	
	public Refresher(Descriptor descriptor, 
			boolean cover, 
			boolean bookFormat, 
			boolean printNutrition,
			List<RecipeDescriptor> recipes,
			boolean printShopping,
			ShoppingList shoppingList, 
			boolean printHeaders,
			boolean printPhotos,
			boolean recipeMode) {
		this.descriptor = descriptor;
		this.cover=cover;
		this.bookFormat=bookFormat;
		this.printShopping=printShopping;
		this.printNutrition=printNutrition;
		this.recipes=recipes;
		this.shoppingList=shoppingList;
		this.printHeaders=printHeaders;
		this.printPhotos=printPhotos;
		this.recipeMode=recipeMode;
	}

	public void refreshPrint() {
		// The shopping list is printed independently of everything below. Its failures only go to
		// the stack trace, and the method continues either way.
		if (shoppingList!=null) {
			try {
				PrintShoppingList.print(shoppingList, printNutrition, printHeaders);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// For example, a Refresher built with only a shopping list prints that list and stops
		// here.
		if (descriptor==null && recipes==null) return;

		// Both the success and failure paths of the menu-planner print return here, so the recipe
		// print never runs for such a menu.
		if (descriptor instanceof Menu && !printRecipes) {
			try {
				PrintMenuPlanner.print(descriptor);
			} catch (Exception ex) {
				ex.printStackTrace();
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Print", "The menu planner could not be printed.");
				return;
			}
			return;
		}
		
        // The dialog title depends on professionalPrint, which must be set before this call.
        ProgressMonitorDialog dialog = new ProgressDialog(
       		 PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),professionalPrint?"Preparing Inside Pages ..":"Preparing Print Preview ..");                 
        PrintRecipesRunnable trunnable=new PrintRecipesRunnable(this);
		try {
			// The runnable runs forked off the UI thread and can be cancelled. Its failures arrive
			// wrapped in InvocationTargetException and are only printed.
			dialog.run(true, true, trunnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void displayUrl(String url) {
		EditorManager.getInstance().findOrOpenBrowserPage(url);
	}

	public CookBookDescriptor getCookBookDescriptor() {
		// Returns null for null and for every descriptor that is not a CookBookDescriptor.
		if (descriptor instanceof CookBookDescriptor) {
			return (CookBookDescriptor)descriptor;
		}
		return null;
	}


	public void setBookFormat(boolean bookFormat) {
		this.bookFormat=bookFormat;		
	}
	
	@Override
	public boolean isProfessionalPrint() {
		return professionalPrint;
	}

	public void setProfessionalPrint(boolean professionalPrint) {
		this.professionalPrint = professionalPrint;
	}

	@Override
	public void setPrintedFileName(String fileName) {
		this.printedFileName=fileName;
	}

	public String getPrintedFileName() {
		return printedFileName;
	}

	public void addCookBookPhoto(CookBookDescriptor cbd) {
		// Returns silently if no descriptor is given or if no cookbook matches its id.
		if (cbd==null) return;
		CookBookService cbs=ServiceFactory.getInstance().getCookBookService();
		CookBook cb=cbs.findCookBook(cbd.getId());
		if (cb==null) return;
		CookBookEditorInput nei=new CookBookEditorInput(cb);
		ReusableFormEditorInput rl=new ReusableFormEditorInput("Cookbook");
	    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
	    try {
			AbstractCookBookEditor part=EditorManager.getInstance().showCookBook(activePage, nei, false);
			part.navigateTo(nei);
			IEditorPart ae=part.getActiveEditor();
			// Stops unless the active page of the opened cookbook editor is a CookBookEditor.
			if (ae==null || !(ae instanceof CookBookEditor)) return;			
			final CookBookEditor cbe=(CookBookEditor)ae;
			cbe.focusEditTab();
			// The click is queued to run later on the UI thread, after focusEditTab's tab switch
			// has been handled in the current event.
			Display.getDefault().asyncExec(new Runnable() {
								 
								public void run() {
									cbe.clickPhotoEditButton();	
								}
								
							});
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAddBleed() {
		return addBleed;
	}

	public void setAddBleed(boolean addBleed) {
		this.addBleed = addBleed;
	}
	
	@Override
	public void setPrintRecipes(boolean printRecipes) {
		this.printRecipes=printRecipes;		
	}

	public boolean isRecipe() {
		return this.recipeMode;
	}
	
	public String getBackgroundImage(CookBookDescriptor descriptor) {
		// An empty string means no background. It is returned for a null descriptor or when the
		// "printtheme" preference is off; otherwise the converter's static file name is returned.
		if (descriptor==null) return "";
		IPreferenceStore ps=PlatformUI.getPreferenceStore();
		boolean prt=ps.getBoolean("printtheme");
		if (!prt) return "";
		return ApacheFopPDFConverter.backgroundImageFileName;
	}

	public void proceedtoPurchase(final PrintBillingListener pbl) {
		// The current time in milliseconds serves as the purchase code. It goes into the URL and
		// is also the key under which the listener is stored.
		long nonce=System.currentTimeMillis();
		// Stays empty when there is no active cloud account.
		String aid="";
		CloudAccount ca=ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		if (ca!=null) {
			aid=ca.getAccountId();
		}
		
		StringBuilder cb=new StringBuilder("https://www.store.example/dralevia-cloud/desktop-payments.php?");
		try {
			cb.append("aid=").append(URLEncoder.encode(aid, "UTF-8"));
			cb.append("&product=").append(URLEncoder.encode(StripeCode.COOKBOOK_PRINT.value(), "UTF-8"));
			cb.append("&name=Cookbook Professional Print");
			cb.append("&code=").append(nonce);
			cb.append("&price=").append(pbl.getCost());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// The listener is registered before the browser opens, keyed by the decimal text of the
		// nonce; a nonce of 123456 gives the key "123456".
		ApplicationWorkbenchAdvisor.printBillingListeners.put(new StringBuilder("" + nonce).toString(), pbl);
		System.out.println("Purchase URL: " + cb.toString());
		AppMaintenance.openInSystemBrowser(cb.toString());
	}
		
}
