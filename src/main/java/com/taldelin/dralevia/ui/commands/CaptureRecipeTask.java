/*
 * Captures a recipe from whatever the active cook book editor is showing. It first works out a URL
 * from one of three places: the home page browser, the internet search editor's browser (which
 * also supplies page cookies), or a source recipe's stored URL. It then routes by site. A
 * Pinterest URL is resolved to a pin target or handed to a Pinterest capture, Yummly lists and
 * some Allrecipes pages go to CaptureHandler.captureWithProgress, and anything else is parsed into
 * a Recipe and opened in a recipe editor. The static CaptureHandler flags recipeParsed and
 * capturing carry state between these steps.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Recipe;
import com.dralevia.ui.HomePage;
import com.dralevia.ui.IncompleteRecipeDialog;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.InternetSearchEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.importer2.ImportException;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.google.gson.JsonParseException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.handlers.HandlerUtil;

class CaptureRecipeTask implements Runnable {
    private CaptureHandler parent;
    private final ExecutionEvent event;

    CaptureRecipeTask(CaptureHandler parent, ExecutionEvent event) {
        this.parent = parent;
        this.event = event;
    }

    @Override
    public void run() {
        // editor is set either to the source cook book editor on the source-recipe path or to the
        // recipe editor opened further down.
        AbstractCookBookEditor editor = null;

        Browser browser = null;
        try {
            UsageTracker.record(UsageEvent.CAPTURE_A_RECIPE);
            // The page is taken before the perspective switch, and the bookshelf view is then
            // looked up on it.
            final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", false);
            BookshelfView view = (BookshelfView) page.findView("com.taldelin.dralevia.ui.views.bookshelfView");
            ISelection sel = view.getTreeViewer().getSelection();
            IStructuredSelection isel = (IStructuredSelection) sel;
            isel.getFirstElement();
            // Both start empty; url still empty at the end means the "nothing to capture" message,
            // and cookies are only filled on the internet search branch.
            String url = "";
            String cookies = "";
            IEditorPart part = page.getActiveEditor();
            // part and source are the same editor here; source is kept so triggerCapture later
            // gets the editor the capture began from.
            IEditorPart source = page.getActiveEditor();

            // Only a cook book editor can be captured from; any other editor, or none, ends the
            // task silently.
            if (!(part instanceof AbstractCookBookEditor)) {
                return;
            }
            IEditorPart activeEditor = ((AbstractCookBookEditor) part).getActiveEditor();
            // A null nested editor means the cook book editor is showing its home page form page,
            // whose browser supplies the URL.
            if (activeEditor == null) { // Home page
                IFormPage activePage = ((AbstractCookBookEditor) part).getActivePageInstance();
                if (activePage instanceof HomePage) {
                    browser = ((HomePage) activePage).getBrowser();
                    if (browser != null) {
                        url = browser.getUrl();
                    }
                }
            } else {
                if (activeEditor instanceof InternetSearchEditor) {
                    browser = ((InternetSearchEditor) activeEditor).browser;
                    url = browser.getUrl();
                    // The page cookies are read through JavaScript so the Allrecipes fallback can
                    // pass them on to captureWithProgress.
                    Object cookiesObj = ((InternetSearchEditor) activeEditor).browser.evaluate("return document.cookie;");
                    cookies = cookiesObj != null ? cookiesObj.toString() : "";
                } else if (activeEditor instanceof RecipeEditor) {
                    Recipe recipe = ((RecipeEditor) activeEditor).getRecipe();
                    // For a source recipe, the stored URL is opened in a new locked home page
                    // editor and loaded in the background. That browser is then used for the
                    // capture, while the original editor is reactivated on tab 1.
                    if (AppMaintenance.isSourceRecipe(recipe)) {
                        url = CaptureHandler.extractSourceUrl(recipe);

                        if (!url.isEmpty()) {
                            ReusableFormEditorInput workEditorInput = new ReusableFormEditorInput("Cook'n Home");
                            workEditorInput.lock(true);
                            AbstractCookBookEditor cookBookEditor = (AbstractCookBookEditor) page.openEditor(workEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
                            cookBookEditor.reopenHomePage(url, false, false);
                            HomePage home = (HomePage) cookBookEditor.getActivePageInstance();
                            browser = home.getBrowser();
                            home.startBackgroundLoad();

                            // recipeParsed set here makes newEditor false and later runs
                            // triggerCapture. capturing set here stops a new recipe editor from
                            // being opened below.
                            CaptureHandler.recipeParsed = true;
                            CaptureHandler.setCapturing(true);
                            editor = (AbstractCookBookEditor) part;
                            page.activate(part);
                            ((RecipeEditor) activeEditor).selectTab(1);
                        }
                    }
                }
            }

            if (!url.isEmpty()) {
                if (url.toLowerCase().contains(".pinterest.com") || url.toLowerCase().contains("http://pinterest.com") || url.toLowerCase().contains("https://pinterest.com")) {
                    // fetchPinUrl can set parent.boardNotFound, which ends the capture. An empty
                    // result hands the URL to startPinterestCapture; otherwise the pin's target
                    // URL replaces url from here on.
                    String pinUrl = CaptureHandler.fetchPinUrl(parent, url, browser.getText());
                    if (parent.boardNotFound) {
                        return;
                    }
                    if (pinUrl.isEmpty()) {
                        parent.startPinterestCapture(url);
                        return;
                    }
                    url = pinUrl;
                }

                // Bail out when no further capture is allowed.
                if (!CaptureLimits.allowCapture(false, false, false)) {
                    return;
                }

                // Yummly URLs containing "collections" or ending in "recipes" go to
                // captureWithProgress instead of being parsed here.
                if (url.toLowerCase().contains("yummly.com") && (url.toLowerCase().contains("collections") || url.toLowerCase().endsWith("recipes"))) {
                    CaptureHandler.captureWithProgress(parent, url, null, browser.getText());
                    return;
                }

                Recipe recipe = CaptureHandler.captureRecipe(browser, url);

                // The condition reduces to: the URL contains allrecipes.com and either the title
                // is null or recipeParsed is set. So an Allrecipes parse with no title is retried
                // through captureWithProgress with the cookies, while one with a title and
                // recipeParsed false falls through to the editor.
                if (!(!url.toLowerCase().contains("allrecipes.com") || recipe.getTitle() != null && !CaptureHandler.recipeParsed)) {
                    CaptureHandler.captureWithProgress(parent, url, cookies, null);
                    return;
                }

                if (recipe != null) {

                    // Missing prep and cook times are stored as 0 before the recipe reaches the
                    // editor.
                    if (recipe.getPrepTime() == null) {
                        recipe.setPrepTime(0);
                    }
                    if (recipe.getCookTime() == null) {
                        recipe.setCookTime(0);
                    }

                    // The input is flagged unsaved because the captured recipe has not been stored
                    // yet.
                    RecipeEditorInput input = new RecipeEditorInput(recipe, false, null, -1L);
                    input.setSaved(false);
                    IPreferenceStore store = PlatformUI.getPreferenceStore();
                    // newEditor is true only when no source-recipe capture is running and the
                    // NewEditor preference is on. False opens a new editor; true goes through
                    // showRecipe.
                    boolean newEditor = !CaptureHandler.recipeParsed && store.getBoolean("NewEditor");
                    // On the source-recipe path capturing is set, so no recipe editor is opened
                    // and editor stays the source cook book editor.
                    if (!CaptureHandler.capturing) {
                        if (!newEditor) {
                            editor = EditorManager.getInstance().openRecipeInNewEditor(
                                    page, recipe, input, false);
                            ((RecipeEditor) editor.getActiveEditor()).refreshImage();
                        } else {
                            editor = EditorManager.getInstance().showRecipe(
                                    page, recipe, input, false);
                            ((RecipeEditor) editor.getActiveEditor()).refreshImage();
                        }
                        if (editor.getActiveEditor() instanceof RecipeEditor) {
                            ((RecipeEditor) editor.getActiveEditor()).setModified(true);
                            ((RecipeEditor) editor.getActiveEditor()).setCaptureChapter(url);
                            // setReady is called only while RecipeEditor.sharedFlag is false.
                            if (!RecipeEditor.sharedFlag) {
                                ((RecipeEditor) editor.getActiveEditor()).setReady(true);
                            }
                        }
                        editor.navigateTo(input);
                    }

                    if (CaptureHandler.recipeParsed) {
                        // The incomplete-recipe dialog appears unless the INCOMPLETE_RECIPE_ALERT
                        // preference is true, and triggerCapture runs in both cases.
                        if (!store.getBoolean("INCOMPLETE_RECIPE_ALERT")) {
                            IncompleteRecipeDialog incomplete = new IncompleteRecipeDialog(
                                    HandlerUtil.getActiveWorkbenchWindow(event).getShell());
                            incomplete.open();
                        }
                        CaptureHandler.triggerCapture(browser, editor, source);
                    }

                    if (CaptureHandler.recipeParsed) {
                        CaptureHandler.applySplitSetting(store);
                        editor.getRecipeEditor().setFocus();
                    } else if (!newEditor) {
                        String splitValue = store.getString("SplitVertical");
                        if (splitValue.equals("splith")) {
                            EditorManager.getInstance().openRecipeCapture(false);
                        } else if (splitValue.equals("splitv")) {
                            EditorManager.getInstance().openRecipeCapture(true);
                        }
                    }

                } else {
                    NotificationService.getInstance();
                    NotificationService.showMessageBox(AppMessages.getMessage("capture.failed.title"), AppMessages.getMessage("capture.failed.msg"), 0);
                }

            } else {
                NotificationService.getInstance();
                NotificationService.showMessageBox(AppMessages.getMessage("nothing.to.capture.title"), AppMessages.getMessage("nothing.to.capture.msg"), 0);
                return;
            }
        } catch (ImportException e) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("error"), e.getText(), PluginActivator.getDefault().getImage("app"));
            Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getText(), e);
            CaptureHandler.log.log(status);
        } catch (JsonParseException e) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("error"), AppMessages.getMessage("parse.error.msg"), PluginActivator.getDefault().getImage("app"));
            Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", "Unexpected failure during recipe capture", e);
            CaptureHandler.log.log(status);
        } catch (Exception e) {
            Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", "Unexpected failure during recipe capture", e);
            CaptureHandler.log.log(status);
        }
    }
}
