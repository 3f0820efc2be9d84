/*
 * Drives a single-recipe capture on the UI thread. It fetches the recipe through RecipeCapture and
 * opens it in a recipe editor marked as modified, so it can be saved. For an incomplete recipe it
 * also opens the home page editor beside it. Allrecipes pages that come back without a title, or
 * flagged incomplete, are handed to the cookbook capture under a progress dialog. The static flags
 * incompleteRecipe and editorReady on RecipeCapture are read and set here, and startCapture clears
 * both before each run. Their values decide which editors get opened.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.Recipe;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.HomePage;
import com.dralevia.ui.IncompleteRecipeDialog;
import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.TitledProgressDialog;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.google.gson.JsonParseException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

final class CaptureTask implements Runnable {
	private final String url;
	/**
	 * Filled from the harvestLinks argument of startCapture. When true, the home page editor and
	 * split layout are skipped.
	 */
	private final boolean inBackground;
	/**
	 * When false, the capture limit check is skipped entirely.
	 */
	private final boolean requireLogin;
	private RecipeCapture owner;

	CaptureTask(RecipeCapture owner, String url, boolean requireLogin,
			boolean inBackground) {
		this.owner = owner;
		this.url = url;
		this.requireLogin = requireLogin;
		this.inBackground = inBackground;
	}

	@Override
	public final void run() {
		try {
			// Collect usage data
			UsageTracker.trackEvent(UsageEvent.CAPTURE_A_RECIPE);

			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			final IWorkbenchPage page = window.getActivePage();

			// The switch happens before the fetch, so the perspective changes even when the
			// capture later fails.
			PerspectiveManager
					.switchPerspective(
							"com.taldelin.dralevia.ui.application.recipeBrowserPerspective",
							false);

			Recipe r;

			if (url.isEmpty() == false) {
				// If CaptureLimits refuses, the method ends with no message shown.
				if (!requireLogin
						|| CaptureLimits.allowCapture(false, false, false)) {
					AbstractCookBookEditor editor = null;

					// The HTTP call blocks the UI thread. A null return means nothing came back or
					// the request failed. fetchRecipe may also set incompleteRecipe as a side
					// effect.
					r = RecipeCapture.fetchRecipe(url);
					// For allrecipes URLs a missing title or incomplete flag switches to the
					// cookbook scrapers; a null recipe skips this check and is reported below.
					if (r != null && url.toLowerCase().contains("allrecipes.com")) {
						if (r.getTitle() == null
								|| RecipeCapture.incompleteRecipe) {
							if (url.toLowerCase().contains("pinterest")) {
								// use cookbook capture if possible to
								// leverage pinterest api
								owner.scheduleCaptureJob(url);
								return;
							} else {
								ProgressMonitorDialog progressDialog = null;

								progressDialog = new TitledProgressDialog(
										PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow()
												.getShell(), "Capturing...");
								CaptureOperation okOp = new CaptureOperation(
										owner, url, null, "");

								try {
									// Passing true, true forks the operation onto a worker thread
									// and allows cancel. CaptureOperation queues its own finisher,
									// so this method returns without opening an editor. Failures
									// are only logged, with no dialog.
									progressDialog.run(true, true, okOp);
								} catch (InvocationTargetException ite) {
									ite.printStackTrace();
									Status status = new Status( IStatus.ERROR,
											"com.taldelin.dralevia.ui", ite.getMessage(), ite );
									RecipeCapture.log.log( status );
								} catch (InterruptedException ie) {
									Status status = new Status( IStatus.ERROR,
											"com.taldelin.dralevia.ui", ie.getMessage(), ie );
									RecipeCapture.log.log( status );
									ie.printStackTrace();
								}

								return;
							}
						}
					}

					if (r == null) {
						// Show error message
						Dialogs.getInstance().showMessageBox(
								AppMessages.getMessage(
										"capture.failed.title"),
								AppMessages.getMessage("capture.failed.msg"),
								SWT.NONE);
						return;
					}

					// Default missing fields
					if (r.getPrepTime() == null) {
						r.setPrepTime(0);
					}
					if (r.getCookTime() == null) {
						r.setCookTime(0);
					}
					RecipeEditorInput ri = new RecipeEditorInput(r, false,
							null, -1L);

					// Make the recipe dirty to make the save recipe button
					// enabled
					ri.setSaved(false);

					boolean newEditor;

					IPreferenceStore prefStore;

					prefStore = PlatformUI.getPreferenceStore();
					// An incomplete recipe always takes the newEditor false path, whatever the
					// NewEditor preference says.
					if (!RecipeCapture.incompleteRecipe) {
						newEditor = prefStore.getBoolean("NewEditor");
					} else {
						newEditor = false;
					}
					// editorReady is cleared by startCapture and set only after this block. So
					// within one startCapture call, the recipe editor is opened here.
					if (!RecipeCapture.editorReady) {
						if (newEditor == false) {
							// Both branches cast the active editor page to RecipeEditor for
							// refreshImage. A ClassCastException there falls to the last catch and
							// is only logged.
							editor = EditorManager.getInstance()
									.openRecipeInNewEditor(page, r, ri, false);
							((RecipeEditor) editor.getActiveEditor())
									.refreshImage();
						} else {
							editor = EditorManager.getInstance().showRecipe(
									page, r, ri, false);
							((RecipeEditor) editor.getActiveEditor())
									.refreshImage();
						}

						// mark editor as dirty
						if (editor.getActiveEditor() instanceof RecipeEditor) {
							((RecipeEditor) editor.getActiveEditor())
									.setModified(true);
							((RecipeEditor) editor.getActiveEditor())
									.setCaptureChapter(url);

							if (RecipeEditor.sharedFlag == false) {
								((RecipeEditor) editor.getActiveEditor())
										.setReady(true);
							}
						}
						editor.navigateTo(ri);
					}

					if (RecipeCapture.incompleteRecipe == true) {
						if (prefStore
								.getBoolean("INCOMPLETE_RECIPE_ALERT") == false) {
							IncompleteRecipeDialog dialog = new IncompleteRecipeDialog(
									PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getShell());

							dialog.open();
						}

						// Skipped for harvestLinks captures. Otherwise it opens the home page
						// editor on the captured URL and starts its background load. It then
						// applies the split layout, returns focus to the recipe editor and records
						// that editor in CaptureHandler.lastRecipeEditor.
						if (inBackground == false) {
							String title = "Cook'n Home";
							ReusableFormEditorInput ai = new ReusableFormEditorInput(
									title);
							ai.lock(true);

							AbstractCookBookEditor abstractEditor;
							abstractEditor = (AbstractCookBookEditor) page
									.openEditor(ai,
											"com.taldelin.dralevia.ui.AbstractEditor");

							abstractEditor.reopenHomePage(url, false, false);

							// display home page
							HomePage homePage = (HomePage) abstractEditor
									.getActivePageInstance();

							// Start first panel load
							homePage.startBackgroundLoad();
							RecipeCapture.incompleteRecipe = true;
							RecipeCapture.editorReady = true;

							page.activate(abstractEditor);
							RecipeCapture.applySplitPreference(prefStore,
									inBackground);

							// focus the recipe editor
							editor.getRecipeEditor().setFocus();
							CaptureHandler.lastRecipeEditor = editor.getRecipeEditor();
						}
					} else {
						// For complete recipes the split comes straight from SplitVertical: splith
						// opens a horizontal split, splitv a vertical one. Unlike
						// applySplitPreference, an empty or donotsplit value opens no split here.
						if (newEditor == false) {
							String split = prefStore.getString("SplitVertical");
							if (split.equals("splith")) {
								EditorManager.getInstance().openRecipeCapture(false);
							} else if (split.equals("splitv")) {
								EditorManager.getInstance().openRecipeCapture(true);
							}
						}
					}
				}
			} else {
				// Show error message
				Dialogs.getInstance().showMessageBox(
						AppMessages.getMessage("nothing.to.capture.title"),
						AppMessages.getMessage("nothing.to.capture.msg"),
						SWT.NONE);
			}
		} catch (ImportException ie) {
			// ImportException text is shown to the user and logged. JSON parse errors get a
			// generic message. Any other exception is only logged, with nothing shown.
			Dialogs.getInstance().showInfo( AppMessages.getMessage( "error" ), //$NON-NLS-1$
					ie.getText(),
					PluginActivator.getDefault().getImage( "app" ) ); //$NON-NLS-1$
			Status status = new Status( IStatus.ERROR,
					"com.taldelin.dralevia.ui", ie.getText(), ie );
			RecipeCapture.log.log( status );
		} catch (JsonParseException jpe) {
			Dialogs.getInstance().showInfo( AppMessages.getMessage( "error" ), //$NON-NLS-1$
					AppMessages.getMessage( "parse.error.msg" ),  //$NON-NLS-1$
					PluginActivator.getDefault().getImage( "app" ) ); //$NON-NLS-1$
			Status status = new Status( IStatus.ERROR,
					"com.taldelin.dralevia.ui", "Unexpected failure during recipe capture", jpe );
			RecipeCapture.log.log( status );
		} 
		catch (Exception e) {
			Status status = new Status( IStatus.ERROR,
					"com.taldelin.dralevia.ui", "Unexpected failure during recipe capture", e );
			RecipeCapture.log.log( status );
		}
	}
}
