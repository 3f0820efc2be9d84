/*
 * Imports a scanned recipe image or PDF that the user picks, and shows the result beside a recipe
 * editor. execute asks for a file and checks its extension. A PDF goes to ScanPdfTask under a
 * progress dialog. Any other image goes through importScannedFile, which copies it to a temp file
 * and runs ScanImageTask. Both paths then build a display address from the static lastScanFile and
 * open it through openScanEditor. The display is paired with either a new placeholder recipe or
 * the editor that was active before. All scanning is gated on Version.isVersion11().
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.HomePage;
import com.dralevia.ui.ImportProgressDialog;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.WorkbenchPage;

public class ScannedRecipeHandler extends AbstractHandler {
    /**
     * The single filter name and the single extension pattern line up by index, as FileDialog
     * expects; the semicolon-separated pattern lets one filter entry cover all seven types.
     */
    private static final String[] imageFilterNames = new String[]{"Image Files (*.jpg, *.jpeg, *.bmp, *.gif, *.png, *.tiff, *.pdf)"};
    private static final String[] imageFilterExtensions = new String[]{"*.jpg;*.jpeg;*.bmp;*.gif;*.png;*.tiff;*.pdf"};
    /**
     * Package-visible static state: showScanInEditor returns without opening anything while it is
     * null, and only its file name goes into the display address.
     */
    static File lastScanFile = null;

    /**
     * Runs for the command and returns null in every case; cancel and failures are reported only
     * through notifications.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        UsageTracker.trackEvent(UsageEvent.SCAN_A_RECIPE);
        Image image = PluginActivator.getDefault().getImage("app");
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        Shell shell = window.getShell();
        final FileDialog dialog = new FileDialog(shell,
                SWT.OPEN);

        dialog.setFilterNames(imageFilterNames);
        dialog.setFilterExtensions(imageFilterExtensions);
        dialog.setText("Import Scanned Recipe...");
        // open() returns null when the user cancels, so nothing follows but the usage event
        // already tracked.
        final String selected = dialog.open();
        if (selected == null) {
            return null;
        }
        final String filename = dialog.getFileName();

        // A typed file name can bypass the dialog filter, so the name is checked again after
        // lowering its case; "Card.JPG" passes as ".jpg", while "card.txt" shows the
        // select-a-scan-file notice and stops.
        if (!(filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".jpeg") ||
                filename.toLowerCase().endsWith(".bmp") || filename.toLowerCase().endsWith(".gif") ||
                filename.toLowerCase().endsWith(".png") || filename.toLowerCase().endsWith(".tiff") ||
                filename.toLowerCase().endsWith(".pdf"))) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"),
                    AppMessages.getMessage("select.scan.file"), image);
            return null;
        }
        // The path is rebuilt from the dialog's filter directory and file name rather than taken
        // from the open() result.
        String scannedFilePath = dialog.getFilterPath() + File.separator + dialog.getFileName();

        if (scannedFilePath.toLowerCase().endsWith(".pdf")) {
            // When the version check is false, a PDF selection does nothing and execute just
            // returns null.
            boolean v11 = Version.isVersion11();
            if (v11) {
                String paginatedImagePath = null;
                ImportProgressDialog dialog1 = new ImportProgressDialog(shell);
                try {
                    ScanPdfTask task = new ScanPdfTask(scannedFilePath);
                    // fork is true so the task runs off the UI thread, and cancelable is false;
                    // run blocks until the task ends, so the image path can be read right after.
                    dialog1.run(true, false, task);
                    paginatedImagePath = task.getScannedImagePath();
                } catch (InvocationTargetException e) {
                    // Failures inside the task arrive wrapped in InvocationTargetException; both
                    // caught types print the trace, show the same scan-failed notice and return
                    // before any editor opens.
                    e.printStackTrace();
                    image = PluginActivator.getDefault().getImage("app");
                    NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"),
                            AppMessages.getMessage("scan.fail.msg"), image);
                    return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    image = PluginActivator.getDefault().getImage("app");
                    NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"),
                            AppMessages.getMessage("scan.fail.msg"), image);
                    return null;
                }
                // The page image path becomes the media path of a newly created recipe, since
                // createRecipe is true here.
                showScanInEditor(paginatedImagePath, true);
            }
        } else {
            // Non-PDF images from this command always create a new recipe and never append to an
            // existing one.
            importScannedFile(scannedFilePath, shell, true, false);
        }

        return null;
    }

    /**
     * Shared entry for scanning an image file; appendImage wins over createRecipe when both are
     * true, and nothing happens unless the version check passes.
     */
    public static void importScannedFile (String scannedFilePath, Shell shell, boolean createRecipe, boolean appendImage) {
        boolean v11 = Version.isVersion11();
        if (!v11) return;

        // The random temp name keeps the source extension, so a ".png" source yields a temp ".png"
        // name; only its name part is then resolved through FileSupport.getTempFile.
        String fileName = FileSupport.randomTempFileName((FilenameUtils.getExtension(scannedFilePath)));
        File tempPdfFile = new File(fileName);
        tempPdfFile = FileSupport.getTempFile(tempPdfFile.getName());
        try {
            // work on a temporary copy of the selected file
            AppFileUtils.copyFile(scannedFilePath, tempPdfFile.getAbsolutePath());
            // The path is switched to the copy only after the copy succeeds; if copying throws,
            // the trace is printed and the original file is scanned instead.
            scannedFilePath = tempPdfFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ProgressMonitorDialog dialog1 = new ImportProgressDialog(shell);
        try {
            // Same forked, blocking, non-cancelable run as the PDF path.
            dialog1.run(true, false, new ScanImageTask(scannedFilePath));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Image image = PluginActivator.getDefault().getImage("app");
            NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"),
                    AppMessages.getMessage("scan.fail.msg"), image);
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Image image = PluginActivator.getDefault().getImage("app");
            NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"),
                    AppMessages.getMessage("scan.fail.msg"), image);
            return;
        }

        // Appending opens the scan display, then points the home page's current recipe editor at
        // the scanned file as an image and marks it modified; with no home page or no recipe
        // editor nothing is attached.
        if (appendImage) {
            String lastFileDisplayUrl = "/temp/" + lastScanFile.getName();
            String url =  "http://localhost:5918/staticfile" + lastFileDisplayUrl + "?src=ws";
            HomePage homepage = openScanEditor(url);
            if (homepage != null && homepage.getRecipeEditor() != null) {
                homepage.getRecipeEditor().setMediaPath(scannedFilePath, MediaType.IMAGE);
                homepage.getRecipeEditor().setModified(true);
            }
        } else if (createRecipe){
                // createRecipe decides whether showScanInEditor builds a new placeholder recipe or
                // goes back to the editor that was active.
                showScanInEditor(scannedFilePath, createRecipe);
        } else {
            showScanInEditor(scannedFilePath, false);
        }
    }

    /**
     * Opens the scan display, links it to a recipe editor, then opens the capture layout named in
     * preferences.
     */
    private static void showScanInEditor(String scannedFilePath, boolean createRecipe) {
        if (lastScanFile == null) {
            System.out.println("OCR: scanned htmi file is null");
            return;
        }

        // Any occurrence of four slashes in the built address is collapsed to two afterwards.
        String lastFileDisplayUrl = "/temp/" + lastScanFile.getName();
        String fileToDisplay =  "http://localhost:5918/staticfile" + lastFileDisplayUrl + "?src=ws";
        System.out.println("OCR: file url " + fileToDisplay);
        if (fileToDisplay.contains("////")) {
            fileToDisplay = fileToDisplay.replace("////", "//");
        }
        System.out.println("OCR: file url after replacements " + fileToDisplay);

        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The active editor is captured before openScanEditor runs, because opening or activating
        // the scan editor changes which editor is active.
        IEditorPart previousEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        HomePage homepage = openScanEditor(fileToDisplay);

        // In create mode the new recipe editor is linked to the home page; if creating it failed,
        // null is linked.
        if (createRecipe) {
            RecipeEditor thisRecipeEditor = createRecipeFromScan(scannedFilePath);
            if (homepage != null) {
                homepage.setRecipeEditor(thisRecipeEditor);
            }
        } else if (previousEditor != null) {
            // Otherwise the earlier editor is brought back; when it is a cookbook editor, its
            // recipe editor switches to tab index 1 and is linked to the home page.
            activePage.activate(previousEditor);
            if (previousEditor instanceof AbstractCookBookEditor) {
                final AbstractCookBookEditor cookbookEditor = (AbstractCookBookEditor)previousEditor;
                final RecipeEditor editor = cookbookEditor.getRecipeEditor();
                editor.selectTab(1);
                if (homepage != null) {
                    homepage.setRecipeEditor(editor);
                }
            }
        }

        final IPreferenceStore pref = PlatformUI.getPreferenceStore();
        String orientation = pref.getString("SplitVertical");
        // An empty preference and "donotsplit" both fall back to "splitv", so the capture opens
        // with true; "splith" opens it with false, and any other stored value opens nothing.
        if (orientation.equals("")) {
            orientation = "splitv";
        } else if (orientation.equals("donotsplit")) {
            orientation = "splitv";
        }

        if (orientation.equals("splitv")) {
            EditorManager.getInstance().openRecipeCapture(true);
        } else if (orientation.equals("splith")) {
            EditorManager.getInstance().openRecipeCapture(false);
        }
    }

    /**
     * Reuses the first editor in the page's sorted order whose active page is a HomePage: it is
     * refreshed, navigated to the address, renamed and activated. Only when none matches is a new
     * editor opened, and a PartInitException yields null.
     */
    private static HomePage openScanEditor(String url) {

        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // getSortedEditors exists only on the internal WorkbenchPage class, so the cast assumes
        // the active page is that implementation.
        WorkbenchPage page =  (WorkbenchPage) activePage;
        IEditorReference[] editors = page.getSortedEditors();
        for (IEditorReference editorRef : editors) {
            // getEditor(false) does not restore editors that are not loaded yet; those come back
            // null and fail the instanceof test.
            IEditorPart eidtor = editorRef.getEditor(false);
            if (eidtor instanceof AbstractCookBookEditor) {
                AbstractCookBookEditor cookbookEditor = (AbstractCookBookEditor)eidtor;
                if (cookbookEditor.getActivePageInstance() != null &&
                        cookbookEditor.getActivePageInstance() instanceof HomePage) {
                    ((HomePage)cookbookEditor.getActivePageInstance()).refreshWith(url, true, true);
                    cookbookEditor.navigateTo(url);
                    cookbookEditor.setPartName("Scan-It");
                    activePage.activate(cookbookEditor);
                    return (HomePage) cookbookEditor.getActivePageInstance();
                }
            }
        }

        ReusableFormEditorInput noePage = new ReusableFormEditorInput("Cook'n Home");
        // The input is locked before the editor opens; the new editor's home page is then loaded
        // with the address and renamed like a reused one.
        noePage.lock(true);
        try {
            AbstractCookBookEditor editor =  (AbstractCookBookEditor) activePage.openEditor(
                    noePage, "com.taldelin.dralevia.ui.AbstractEditor");
            editor.reopenHomePage(url, true, true);
            editor.setPartName("Scan-It");
            editor.navigateTo(url);
            return (HomePage) editor.getActivePageInstance();
        } catch (PartInitException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Switches to the recipe browser perspective, opens a blank recipe in a new editor and
     * attaches the scan to it as an image; any exception is printed and returns null, which
     * callers handle as having no recipe editor.
     */
    private static RecipeEditor createRecipeFromScan(String scannedFilePath) {
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
            Recipe createdRecipe = null;
            // Placeholder values: zero prep and cook time, empty yield, an empty ingredient list
            // and one serving.
            createdRecipe = new Recipe();
            createdRecipe.setTitle("[New Recipe]");
            createdRecipe.setPrepTime(0);
            createdRecipe.setCookTime(0);
            createdRecipe.setYield("");
            createdRecipe.setIngredients(new ArrayList<>());
            createdRecipe.setServes(1);

            // The input is marked closed and unsaved before the editor opens it.
            RecipeEditorInput recipeInput = new RecipeEditorInput(createdRecipe, false, null, -1L);
            recipeInput.markClosed(true);
            recipeInput.setSaved(false);
            AbstractCookBookEditor editor = EditorManager.getInstance().openRecipeInNewEditor(page, createdRecipe, recipeInput, false);
            editor.setEditorInput(recipeInput);
            // The new recipe editor is also stored in CaptureHandler's static lastRecipeEditor
            // before the scan path is attached to it.
            CaptureHandler.lastRecipeEditor = (RecipeEditor) editor.getActiveEditor();
            (CaptureHandler.lastRecipeEditor).setMediaPath(scannedFilePath, MediaType.IMAGE);
            return (RecipeEditor) editor.getActiveEditor();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
