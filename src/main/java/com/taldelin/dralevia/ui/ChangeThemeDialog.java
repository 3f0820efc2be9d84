/*
 * Shows a modal dialog that lists the stored themes, previews the selected one and applies it to
 * the cookbook, chapter or recipe the dialog was built for, optionally passing it down to the
 * chapters and recipes beneath it. Every theme lookup goes by display name plus a type code (1 for
 * cookbook templates, 2 for chapters, 4 for recipes, as the messages around each lookup show), and
 * each match's THEME_ID is written to the target through ThemeService.updateTheme. The OK button
 * and a double-click in the list run the same assignment steps, save the ingredient-format radio
 * choice in the workbench preference store, close the shell and reload the browser of the editor
 * passed in. The Export button instead writes a theme's binary files and a manifest for each
 * template to the workspace folder, runs an HSQLDB SqlTool script that dumps the THEMES and
 * THEMES_FILES rows to two DSV files, zips all of them into a .thm file and deletes the loose
 * files.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;
import com.taldelin.dralevia.ui.support.FileSupport;
import com.taldelin.dralevia.ui.support.PlatformSupport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.hsqldb.util.SqlTool;

import sandbox.CustomFormToolKit;

/**
 * The dialog builds its own Shell in open rather than using the JFace Dialog window, so the inner
 * listener classes close it by disposing shell directly; the restriction suppression covers the
 * use of the internal WorkbenchPlugin preference store.
 */
@SuppressWarnings("restriction")
public class ChangeThemeDialog extends Dialog
{
	private Button btnCancel;
	private Button btnExport;
	private Button btnOk;
	private TableViewer themesViewer;
	private CLabel imgLabel;
	/**
	 * Object whose theme is changed; its runtime type (CookBook, Folder or Recipe) picks the
	 * template type and whether a cascade is offered, and any other type skips the assignment but
	 * still saves the format and closes.
	 */
	private Object descriptorObj   = null;
	/**
	 * Database id of that object, passed to updateTheme and used as the parent id when the
	 * chapters or recipes beneath it are fetched.
	 */
	private long descriptorId      = -1;
	/**
	 * Editor whose browser is reloaded after the dialog closes; only RecipeEditor, ChapterEditor
	 * and CookBookEditor are handled, and any other editor is left alone.
	 */
	private final IEditorPart editorPart;
	private Shell shell;
	private int returnVal;

	boolean _perishable = false;

	private Button traditionalFormat;

	private Button dvoFormat;

	/**
	 * Set by either radio button's selection listener; once true, a missing selection or missing
	 * template closes the dialog and refreshes the editor instead of showing a message, which lets
	 * a format-only change be confirmed without picking a theme.
	 */
	private boolean formatModified;

	/**
	 * Names of the DSV files the export script tells SqlTool to write in the workspace folder;
	 * both are added to the zip and then deleted with the other loose files.
	 */
	public static final String themesTableName = "temp_themes_export.dsv";
	public static final String themesFilesTableName = "temp_themes_files_export.dsv";

	/**
	 * Plugin log that receives an error status for each failed write, zip step or export run.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();

	/**
	 * Preference key holding "true" when ingredients are shown as Ingredient, Qty, Unit; it is
	 * written from the dvoFormat radio with String.valueOf and read back with getBoolean in open.
	 */
	public static final String DVO_FORMAT = "dvo.format";

	/**
	 * Only stores the target and the editor; no widgets exist until open is called.
	 */
	public ChangeThemeDialog(Shell parent, Object descriptorObj, long descriptorId, IEditorPart editorPart)
	{
		super(parent);

		this.descriptorObj = descriptorObj;
		this.descriptorId  = descriptorId;
		this.editorPart    = editorPart;
	}

	/**
	 * Builds and shows the shell, then returns without running an event loop, so the value
	 * returned is the OK set at entry; all later work happens in the listeners attached here.
	 */
	public int open()
	{
		returnVal = Dialog.OK;

		Shell parent = getParentShell();

		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(parent, SWT.CENTER | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

		shell.setText("Change Theme");

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth  = 0;
		layout.numColumns   = 1;

		shell.setLayout(layout);
		shell.setLayout(new GridLayout());

		CustomFormToolKit toolkit = new CustomFormToolKit(shell.getDisplay());

		// ownComposite has two columns: the theme list on the left and the preview on the right,
		// with the two radio buttons spanning both columns underneath.
		Composite ownComposite = toolkit.createComposite(shell);

		layout = new GridLayout();

		layout.marginHeight = 0;
		layout.marginWidth  = 0;
		layout.numColumns   = 2;

		ownComposite.setLayout(layout);

		Composite labelComposite = toolkit.createComposite(ownComposite);
		layout = new GridLayout();
		labelComposite.setLayout(layout);

		Label label = toolkit.createLabel(labelComposite, "Select a theme");
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		labelComposite.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		// Single selection, so getFirstElement in the listeners is the only chosen theme.
		themesViewer = new TableViewer(labelComposite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 150;
		gd.heightHint = 480;

		themesViewer.getControl().setLayoutData(gd);

		Composite viewComposite = toolkit.createComposite(ownComposite);
		layout = new GridLayout();
		viewComposite.setLayout(layout);

		Label previewLabel = toolkit.createLabel(viewComposite, "Preview");
		layout = new GridLayout();
		labelComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		labelComposite.setLayout(layout);
		gd = new GridData();
		gd.horizontalSpan = 2;
		previewLabel.setLayoutData(gd);

		imgLabel = new CLabel(viewComposite, SWT.SHADOW_NONE | SWT.BORDER);
		// Light grey fill shown while there is no preview; the selection listener falls back to
		// the same colour.
		imgLabel.setBackground(new Color[] { new Color(shell.getDisplay(), 230, 230, 230) }, new int[0]);
		gd = new GridData();
		gd.widthHint = 500;
		gd.heightHint = 500;

		imgLabel.setLayoutData(gd);

		themesViewer.setLabelProvider(new ThemesLabelProvider());
		themesViewer.setContentProvider(new ThemeContentProvider());

		// Refreshes the preview on each new selection from the theme's cookbook (type 1) template.
		// A name with no such template, or a template without a previewlg.jpg file, shows the grey
		// fill; a file with no binary content leaves the previous image in place.
		themesViewer.addSelectionChangedListener(new ISelectionChangedListener()  {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection)themesViewer.getSelection();

				if (sel.isEmpty()) {
					return;
				}

				Theme selectedtheme = (Theme)sel.getFirstElement();

				ThemeService themeService = ServiceFactory.getInstance().getThemeService();

				Map theme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 1);
				if (theme == null) {
					imgLabel.setBackground(new Color[] { new Color(shell.getDisplay(), 230, 230, 230) }, 
							new int[0]);
					return;
				}
				// THEME_ID comes back as a map value of unknown type, so it is converted through
				// its string form.
				int themeId = Integer.parseInt(theme.get("THEME_ID").toString());

				ThemeFile file = themeService.getThemeFile(themeId, "previewlg.jpg");

				if (file == null) {
					imgLabel.setBackground(new Color[] { new Color(shell.getDisplay(), 230, 230, 230) }, 
							new int[0]);
					
				} else {
					if (file.getBinaryContent() != null) {
						// The image bytes go to one fixed workspace file and are loaded from its
						// path, so each selection replaces the previous preview file; the old file
						// is deleted before the new one is created.
						File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + "previewlg.jpg");

						if (f.exists()) {
							f.delete();
						}

						try {
							f.createNewFile();

							FileOutputStream fos = new FileOutputStream(f);
							fos.write(file.getBinaryContent());
							fos.close();

						} catch (IOException e) {
							e.printStackTrace();
						}

						// A new Image is built from the written file each time a preview with
						// content is chosen.
						imgLabel.setBackground(new Image(shell.getDisplay(), f.getAbsolutePath()));
					}
				}
			}
		});

		// Input is the list from getAllThemes, which ThemeContentProvider turns into an array; it
		// is set once the providers and the selection listener are in place.
		themesViewer.setInput(getAllThemes());

		// Applies the selected theme in the same way as the OK button; unlike OK, the format
		// preference is written only after an assignment succeeds, at the end of this method.
		themesViewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection sel = (StructuredSelection)themesViewer.getSelection();
				if (sel.isEmpty()) {
					if ( ! formatModified) {
						MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "Select a theme to change", PluginActivator.getDefault().getImage("app"));
					} else {
						shell.dispose();
						refreshBrowsers();
					}
					return;
				}

				Theme	selectedtheme = (Theme)sel.getFirstElement();
				ThemeService themeService = ServiceFactory.getInstance().getThemeService();

				// Cookbook target: assign the type 1 template, then ask whether to give the same
				// theme name to every chapter of this cookbook and every recipe in those chapters.
				if (descriptorObj instanceof CookBook) {

					Map cookBookTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 1);
					if (cookBookTheme == null) {
						if ( ! formatModified) {
							MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "There is no cookbook template for the selected theme. Please select a different theme.", PluginActivator.getDefault().getImage("app"));
						} else {
							shell.dispose();
							refreshBrowsers();
						}
						return;
					}
					// THEME_ID is parsed as an int and widened to long for updateTheme; if the
					// cookbook template is missing, the method returns before anything is updated.
					long cookbookThemeId = Integer.parseInt(cookBookTheme.get("THEME_ID").toString());
					themeService.updateTheme(cookbookThemeId, descriptorId);
					
					// The option returned is compared with 64 below to decide whether to cascade.
					int option = MessageBoxHelper.getInstance().displayMessageBox("Assign Theme to Chapters and Recipes too?", "Would you like to assign this theme to all of the chapters and recipes inside this cookbook too?", 192);
					
					// The same display name is looked up with type 2 for chapters and type 4 for
					// recipes; a template that the theme lacks is skipped.
					if (option == 64)	{
						FolderService folderService = ServiceFactory.getInstance().getFolderService();
						
						// Only folders whose parent is this cookbook are visited, and for each one
						// only the recipes whose parent is that folder; a chapter without a type 2
						// template is not updated, but its recipes are still processed.
						for (Folder folder : folderService.findAllFoldersWithParent(descriptorId)) {
							long folderId = folder.getId();
							Map folderTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 2);
							if (folderTheme != null) {
								long folderThemeId = Integer.parseInt(folderTheme.get("THEME_ID").toString());
								themeService.updateTheme(folderThemeId, folderId);
							}
							
							RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
							Set<RecipeDescriptor> descs = recipeService.findAllRecipeDescsWithParent(folderId);
							
							for (RecipeDescriptor desc : descs) {
								long recipeId = desc.getId();
								Map recipeTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
								if (recipeTheme == null) continue;
								long recipeThemeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
								themeService.updateTheme(recipeThemeId, recipeId);
							}							
						}
					}
				} else if (descriptorObj instanceof Folder) {

					// Chapter target: the same steps with the type 2 template, and the optional
					// cascade covers only the recipes directly under this chapter.
					Map folderTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 2);
					if (folderTheme == null) {
						if ( ! formatModified) {
							MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "There is no chapter template for the selected theme. Please select a different theme.", PluginActivator.getDefault().getImage("app"));
						} else {
							shell.dispose();
							refreshBrowsers();
						}
						return;
					}

					long folderThemeId = Integer.parseInt(folderTheme.get("THEME_ID").toString());
					themeService.updateTheme(folderThemeId, descriptorId);
					
					int option = MessageBoxHelper.getInstance().displayMessageBox("Assign Theme to Recipes too?", "Would you like to assign this theme to all of the recipes inside this chapter too?", 192);
					
					if (option == 64)	{
						RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
						Set<RecipeDescriptor> descs = recipeService.findAllRecipeDescsWithParent(descriptorId);
						
						for (RecipeDescriptor desc : descs) {
							long recipeId = desc.getId();
							Map recipeTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
							if (recipeTheme == null) continue;
							long recipeThemeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
							themeService.updateTheme(recipeThemeId, recipeId);
						}							
					}
					
				} else if (descriptorObj instanceof Recipe) {

					// Recipe target: a single update with no cascade question.
					Map recipeTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
					if (recipeTheme == null) {
						if ( ! formatModified) {
							MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "There is no recipe template for the selected theme. Please select a different theme.", PluginActivator.getDefault().getImage("app"));
						} else {
							shell.dispose();
							refreshBrowsers();
						}
						return;
					}

					long recipeThemeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
					themeService.updateTheme(recipeThemeId, descriptorId);
				}

				// Reached only after an assignment or for an unhandled target type; the early
				// returns above leave the stored preference unchanged.
				IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();

				store.putValue(DVO_FORMAT, String.valueOf(dvoFormat.getSelection()));
				
				// The dialog is closed before the refresh; refreshBrowsers uses only editorPart,
				// not the disposed shell.
				shell.dispose();
				refreshBrowsers();
			}

			// Reloads the browser of the editor passed to the constructor; the button listener
			// class keeps its own copy of this logic.
			private void refreshBrowsers() {

				if (editorPart instanceof RecipeEditor) {
					RecipeEditor recipeEditor = (RecipeEditor)editorPart;

					recipeEditor.loadBrowser();

				} else if (editorPart instanceof ChapterEditor)	{
					ChapterEditor chapterEditor = (ChapterEditor)editorPart;

					chapterEditor.loadBrowser();

				} else if (editorPart instanceof CookBookEditor) {
					CookBookEditor cookBookEditor = (CookBookEditor)editorPart;

					cookBookEditor.loadBrowser();
				}
			}
		});

		// Full-width row of three columns for OK, Cancel and Export, placed 15 pixels below the
		// list and the preview.
		Composite libraryComposite = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		libraryComposite.setLayout(layout);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent = 15;

		libraryComposite.setLayoutData(gd);

		traditionalFormat = toolkit.createButton(ownComposite, "Display Ingredients in Traditional Format (Qty, Unit, Ingredient)", SWT.RADIO);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		traditionalFormat.setLayoutData(gd);

		dvoFormat = toolkit.createButton(ownComposite, "Display Ingredients in DVO Format (Ingredient, Qty, Unit)", SWT.RADIO);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		dvoFormat.setLayoutData(gd);

		// The radios start from the stored preference; a missing key reads as false, which selects
		// the traditional format.
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		boolean format = store.getBoolean(DVO_FORMAT);

		if (format) {
			dvoFormat.setSelection(true);
			traditionalFormat.setSelection(false);
		} else {
			traditionalFormat.setSelection(true);
			dvoFormat.setSelection(false);
		}

		// Both radio listeners only record that the format was touched; the choice itself is read
		// from dvoFormat when it is saved.
		traditionalFormat.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				formatModified = true;
			}
		});

		dvoFormat.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				formatModified = true;
			}
		});

		btnOk = toolkit.createButton(libraryComposite, "&OK", SWT.PUSH);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.horizontalIndent = 60;
		gd.widthHint        = 80;
		gd.heightHint       = 25;

		btnOk.setLayoutData(gd);
		// All three buttons share one listener class, which tells them apart by label text, so
		// changing a label changes which action runs.
		btnOk.addSelectionListener(new ButtonSelectionListenerAdp());

		btnCancel = toolkit.createButton(libraryComposite, "&Cancel", SWT.PUSH);

		gd = new GridData();
		gd.widthHint  = 80;
		gd.heightHint = 25;

		btnCancel.setLayoutData(gd);
		btnCancel.addSelectionListener(new ButtonSelectionListenerAdp());

		btnExport = toolkit.createButton(libraryComposite, "&Export", SWT.PUSH);

		gd = new GridData();
		gd.widthHint  = 80;
		gd.heightHint = 25;

		btnExport.setLayoutData(gd);
		btnExport.addSelectionListener(new ButtonSelectionListenerAdp());

		shell.setBackground(ownComposite.getBackground());
		shell.pack();

		// Centres the dialog on the parent: a parent at x 100 that is 800 wide, with a dialog 700
		// wide, gives x = 100 + (800 - 700) / 2 = 150, and y is worked out the same way.
		Rectangle shellBounds = parent.getBounds();
		Point dialogSize      = shell.getSize();
		shell.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x) / 2, shellBounds.y + (shellBounds.height - dialogSize.y) / 2);

		shell.open();

		return returnVal;
	}

	/**
	 * Wraps each row from getAllThemeNames in a Theme holding only its DISPLAY_NAME, in the
	 * service's order; an empty result gives an empty list, and a row with a null DISPLAY_NAME
	 * makes toString throw NullPointerException.
	 */
	private ArrayList<Theme> getAllThemes()
	{
		ArrayList<Theme> themes = new ArrayList<Theme>();

		Theme theme = null;

		ThemeService themeService = ServiceFactory.getInstance().getThemeService();

		List<Map> themeMaps = themeService.getAllThemeNames();

		for (Map themeMap : themeMaps)
		{
			theme = new Theme();
			theme.setDisplayName(themeMap.get("DISPLAY_NAME").toString());

			themes.add(theme);
		}

		return themes;
	}

	/**
	 * Dispatches on the clicked button's label: Cancel only disposes the shell, OK repeats the
	 * double-click assignment steps, and any other label runs the export.
	 */
	public class ButtonSelectionListenerAdp extends SelectionAdapter
	{
		public ButtonSelectionListenerAdp()
		{
		}

		public void widgetSelected(SelectionEvent e)
		{
			
			String value = ((Button)e.getSource()).getText();
			if (value.equals("&Cancel"))
			{
				shell.dispose();

			}else if (value.equals("&OK"))
			{
				// On OK the format preference is saved before the selection is checked, so it is
				// written even when no theme is selected.
				IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();

				store.putValue(DVO_FORMAT, String.valueOf(dvoFormat.getSelection()));

				StructuredSelection sel = (StructuredSelection)themesViewer.getSelection();
				// With nothing selected, an untouched format shows a prompt and keeps the dialog
				// open; a changed format closes it and refreshes the editor.
				if (sel.isEmpty())
				{
					if ( ! formatModified) {
						MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "Select a theme to change.", PluginActivator.getDefault().getImage("app"));
					} else {
						shell.dispose();
						refreshBrowsers();
					}
					return;
				}

				Theme selectedtheme = (Theme)sel.getFirstElement();
				ThemeService themeService = ServiceFactory.getInstance().getThemeService();

				// The same per-target branches as the double-click handler: a cookbook with an
				// optional cascade to chapters and recipes, a chapter with an optional cascade to
				// its recipes, or a recipe alone.
				if (descriptorObj instanceof CookBook)
				{

					Map cookBookTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 1);
					if (cookBookTheme == null) {
						if ( ! formatModified) {
							MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "There is no cookbook template for the selected theme.\nPlease select a different theme.", PluginActivator.getDefault().getImage("app"));
						} else {
							shell.dispose();
							refreshBrowsers();
						}
						return;
					}

					long cookbookThemeId = Integer.parseInt(cookBookTheme.get("THEME_ID").toString());
					themeService.updateTheme(cookbookThemeId, descriptorId);

					int option = MessageBoxHelper.getInstance().displayMessageBox("Assign Theme to Chapters and Recipes too?", "Would you like to assign this theme to all of the chapters and recipes inside this cookbook too?", 192);
					
					if (option == 64)	{
						FolderService folderService = ServiceFactory.getInstance().getFolderService();
						
						for (Folder folder : folderService.findAllFoldersWithParent(descriptorId)) {
							long folderId = folder.getId();
							Map folderTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 2);
							if (folderTheme != null) {
								long folderThemeId = Integer.parseInt(folderTheme.get("THEME_ID").toString());
								themeService.updateTheme(folderThemeId, folderId);
							}
							
							RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
							Set<RecipeDescriptor> descs = recipeService.findAllRecipeDescsWithParent(folderId);
							
							for (RecipeDescriptor desc : descs) {
								long recipeId = desc.getId();
								Map recipeTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
								if (recipeTheme == null) continue;
								long recipeThemeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
								themeService.updateTheme(recipeThemeId, recipeId);
							}							
						}
					}
				} else if (descriptorObj instanceof Folder)	{

					Map folderTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 2);
					if (folderTheme == null) {
						if ( ! formatModified) {
							MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "There is no chapter template for the selected theme.\nPlease select a different theme.", PluginActivator.getDefault().getImage("app"));
						} else {
							shell.dispose();
							refreshBrowsers();
						}
						return;
					}

					long folderThemeId = Integer.parseInt(folderTheme.get("THEME_ID").toString());
					themeService.updateTheme(folderThemeId, descriptorId);
					
					int option = MessageBoxHelper.getInstance().displayMessageBox("Assign Theme to Recipes too?", "Would you like to assign this theme to all of the recipes inside this chapter too?", 192);
					
					if (option == 64)	{
						RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
						Set<RecipeDescriptor> descs = recipeService.findAllRecipeDescsWithParent(descriptorId);
						
						for (RecipeDescriptor desc : descs) {
							long recipeId = desc.getId();
							Map recipeTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
							if (recipeTheme == null) continue;
							long recipeThemeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
							themeService.updateTheme(recipeThemeId, recipeId);
						}							
					}
				} else if (descriptorObj instanceof Recipe)	{

					Map recipeTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
					if (recipeTheme == null) {
						if ( ! formatModified) {
							MessageBoxHelper.getInstance().displayMessageBox("Change Theme", "There is no recipe template for the selected theme. Please select a different theme.", PluginActivator.getDefault().getImage("app"));
						} else {
							shell.dispose();
							refreshBrowsers();
						}
						return;
					}

					long recipeThemeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
					themeService.updateTheme(recipeThemeId, descriptorId);
				}
				// Reached after a successful assignment or when descriptorObj is none of the three
				// handled types.
				shell.dispose();
				refreshBrowsers();
			}
			else
			{
				// Export needs a selection but no particular target type; it packs whichever of
				// the three templates exist for the selected name.
				StructuredSelection sel = (StructuredSelection)themesViewer.getSelection();
				if (sel.isEmpty())
				{
					MessageBoxHelper.getInstance().displayMessageBox("Export Theme", "Select a theme to export.", PluginActivator.getDefault().getImage("app"));
					return;
				}
				
				String[] FILTERNAMES = { "Theme Files [*.thm]" };
				String[] FILTEREXTN  = { "*.thm" };

				FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
				fileDialog.setFilterNames(FILTERNAMES);
				fileDialog.setFilterExtensions(FILTEREXTN);
				fileDialog.setText("Export Theme...");

				// open returns null when the save dialog is cancelled, which ends the export.
				String dir = fileDialog.open();
				if (dir == null) return;

				String outputFileName;
				// On Windows the file name and folder are taken separately and joined; elsewhere
				// the returned path is used and its last segment is checked. Either way a missing
				// .thm is appended, matched case-insensitively, so "/home/u/spring" becomes
				// "/home/u/spring.thm" while "Spring.THM" is kept.
				if (PlatformSupport.isWin())
				{
					String fileName    = fileDialog.getFileName();
					if ( ! fileName.toLowerCase().endsWith(".thm"))
					{
						fileName += ".thm";
					}
					
					outputFileName = fileDialog.getFilterPath() + File.separator + fileName;
				}
				else
				{
					String fileName    = dir.substring(dir.lastIndexOf( File.separator ) + 1);
					if ( ! fileName.toLowerCase().endsWith(".thm"))
					{
						fileName += ".thm";
						dir = dir + ".thm";
					}

					outputFileName = dir;
				}
				
				Theme					selectedtheme = (Theme)sel.getFirstElement();
				ThemeService  themeService    = ServiceFactory.getInstance().getThemeService();

				// Any of the three lookups may return null; only templates that are found add an
				// id and files.
				Map cookBookTheme = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 1);
				Map folderTheme   = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 2);
				Map recipeTheme   = themeService.getThemeByDisplayNameAndType(selectedtheme.getDisplayName(), 4);
				
				// Names, relative to the workspace folder, of every file to zip and then delete;
				// getBinaryThemeFiles adds the media files and the code below adds each manifest.
				ArrayList<String> fileNames = new ArrayList<String>();
				
				ArrayList<Integer> themeIds = new ArrayList<Integer>();
				
				if (cookBookTheme != null)
				{
					int themeId = Integer.parseInt(cookBookTheme.get("THEME_ID").toString());
					
					themeIds.add(themeId);
					
					// No progress monitor is passed, so no task names are set; a theme with no
					// stored files returns an empty name and adds no manifest.
					String name = getBinaryThemeFiles (themeId, null, fileNames);
					
					if (!name.isEmpty())
						fileNames.add(name);
				}
				if (folderTheme != null)
				{
					int themeId = Integer.parseInt(folderTheme.get("THEME_ID").toString());
					
					themeIds.add(themeId);
					
					String name = getBinaryThemeFiles (themeId, null, fileNames);
					
					if (!name.isEmpty())
					fileNames.add(name);
				}
				if (recipeTheme != null)
				{
					int themeId = Integer.parseInt(recipeTheme.get("THEME_ID").toString());
					
					themeIds.add(themeId);
					
					String name = getBinaryThemeFiles (themeId, null, fileNames);
					
					if (!name.isEmpty())
						fileNames.add(name);
				}
				
//////////////// Export Data  /////////////////////////////////////////////////////////	

				String themesInCondition = "";
				
				// Builds the comma-separated id list for the SQL IN clauses: ids 3, 7 and 9 give
				// "3,7,9".
				if (!themeIds.isEmpty())
				{
					Integer [] themeIdsAsArray = themeIds.toArray(new Integer[0]);
					
					for (int i = 0; i < themeIdsAsArray.length; i++)
					{
						if (i == 0)
							themesInCondition = String.valueOf(themeIdsAsArray[i]);
						else
							themesInCondition = themesInCondition + "," + String.valueOf(themeIdsAsArray[i]);
					}
				}
				
				Image image = PluginActivator.getDefault().getImage("app");
				
				// SqlTool directives that send each following export to a DSV file in the
				// workspace folder.
				String targetFile1         = "* *DSV_TARGET_FILE = " + FileLocations.WORKSPACE_FOLDER_PATH + themesTableName;
				String targetFile2         = "* *DSV_TARGET_FILE = " + FileLocations.WORKSPACE_FOLDER_PATH + themesFilesTableName;

				String themesExport      = "select * from THEMES where THEME_ID in (" + themesInCondition + ");";
				
				// Only TEXT_CONTENT is selected from THEMES_FILES; binary content travels as the
				// separate files written by getBinaryThemeFiles.
				String themesFilesExport = "select THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT from THEMES_FILES where THEME_ID in (" + themesInCondition + ");";
								
				// \x is the SqlTool command that exports a query's rows to the current DSV target
				// file.
				String themesExportCommands      = "\\x  " + themesExport;
				String themesFilesExportCommands = "\\x  " + themesFilesExport;
				
			    File exportFile = FileSupport.getDataFile ("ExportThemes.sql");
			    try
				{
			      if (!exportFile.exists())
			        exportFile.createNewFile();

			      // The script sets the column and row delimiters and the schema, then runs two
			      // target-and-export pairs, so THEMES rows land in the first DSV file and
			      // THEMES_FILES rows in the second; FileWriter replaces any earlier script text.
			      String text = "* *DSV_COL_DELIM = ||||\n* *DSV_ROW_DELIM = !@#%^&*()\nSET SCHEMA PUBLIC;\n" +
			    		  targetFile1        + "\n" + 
			    		  themesExportCommands      + "\n" +
			    		  targetFile2        + "\n" + 
			    		  themesFilesExportCommands
			    		  ;

			      Writer output = null;
			      FileWriter fw = new FileWriter(exportFile);
			      output = new BufferedWriter(fw);

			      output.write(text);
			      output.close();
				}
			    catch (Exception e1)
				{
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
					logger.log(status);
					
					// A failure to write the script is logged and reported, and the export stops
					// before SqlTool runs or the zip is created.
					MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Data export failed.", image);
						shell.setCursor(null);

					return;
				}
			    
//////////// Run the export sql using hsqlsqltool //////////////////////////////////////////		
			    try
			    {
			      
			      // Runs the script through SqlTool.objectMain with an inline connection to the
			      // file database under the workspace data folder; shutdown=true shuts the
			      // database down when the connection closes.
			      SqlTool.objectMain (new String [] { "--inlineRc",
			    		  							  "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;shutdown=true" + ",USER=" + "sa" + ",password=",
								                      FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ExportThemes.sql" });
			      // The zip is created only after SqlTool returns, so the DSV files exist when
			      // zipContents reads them.
			      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFileName)));
			      
			      // The two DSV names are added last, after the media files and manifests, so they
			      // go both into the zip and into the deletion loop below.
			      fileNames.add(themesTableName);
			      fileNames.add(themesFilesTableName);
			      
			      out = zipContents(out, fileNames);

			      out.flush();
			      out.close();
			      
			      // Every loose file is removed after zipping, so the next export writes the media
			      // files again, because getBinaryThemeFiles skips names that already exist.
			      for (String file : fileNames)
			      {
			    	  File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + file);
			    	  f.delete();
			      }

			      MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Theme exported successfully.", image);
			    }
			    catch (SqlTool.SqlToolException e1)
			    {
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
					logger.log(status);
					
					MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Data exported failed.", image);
						shell.setCursor(null);

					e1.printStackTrace();
					return;
			    }
			    catch (FileNotFoundException e1)
				{
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
					logger.log(status);
					
					MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Data exported failed.", image);
						shell.setCursor(null);

					e1.printStackTrace();
					return;
				}
			    catch (IOException e1)
				{
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
					logger.log(status);
					
					MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Data exported failed.", image);
						e1.printStackTrace();
				
						shell.setCursor(null);
						return;
				}

				shell.setCursor(null);
			}

		}

		private void refreshBrowsers()
		{
			if (editorPart instanceof RecipeEditor)
			{
				RecipeEditor recipeEditor = (RecipeEditor)editorPart;

				recipeEditor.loadBrowser();

			} else if (editorPart instanceof ChapterEditor)	{
				ChapterEditor chapterEditor = (ChapterEditor)editorPart;

				chapterEditor.loadBrowser();

			} else if (editorPart instanceof CookBookEditor) {
				CookBookEditor cookBookEditor = (CookBookEditor)editorPart;

				cookBookEditor.loadBrowser();
			}
		}
	}
	
  /**
   * Copies each named workspace file into a zip entry of the same name in 1000-byte chunks; a
   * 2500-byte file is written as 1000, 1000 and 500 bytes before read returns -1. A file that
   * cannot be opened or read is logged and skipped, and the stream passed in is returned still
   * open for the caller to close.
   */
  private ZipOutputStream zipContents (ZipOutputStream out, ArrayList<String> fileNames)
  {
	  BufferedInputStream in = null;
	  
      byte[] data = new byte[1000];

      for (String file : fileNames)
      {
	      try
		  {
			in = new BufferedInputStream(
			  new FileInputStream
			  (FileLocations.WORKSPACE_FOLDER_PATH + file), 1000);
		  		    
		    ZipEntry zipEntry = new ZipEntry(file);
		    out.putNextEntry(zipEntry);
	
		    int count;
		    while((count = in.read(data, 0, 1000)) != -1) {
		      out.write(data, 0, count);
		    }
	
		    out.closeEntry();
		    in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
			
		} catch (IOException e) {
			e.printStackTrace();
			
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		}
      }

	  return out;
  }
	
	/**
	 * Writes each binary file of a theme (one whose text content is null) to the workspace as
	 * "<themeId>_<fileName>", so theme 7's bg.png becomes 7_bg.png, and adds each new name to
	 * mediaFiles. It then writes a manifest named Theme_<themeId> that lists those names one per
	 * line. It returns the manifest name, or an empty string when the theme has no files at all.
	 */
	private String getBinaryThemeFiles (long themeId, IProgressMonitor monitor, ArrayList<String> mediaFiles)
	{
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();

		List<ThemeFile> themeFiles = themeService.getThemeFiles (themeId);
		
		String themeFilesName = "";
		
		if (!themeFiles.isEmpty())
		{			
			for (ThemeFile themeFile: themeFiles)
			{
				if (themeFile.getTextContent() == null)
				{
					File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + String.valueOf(themeId) + "_" + themeFile.getFileName());
					
					// A file that already exists is neither rewritten nor listed in the manifest
					// or in mediaFiles.
					if (!f.exists())
					{
						try
						{
							if (monitor != null)
								monitor.setTaskName("Exporting " + themeFile.getFileName());

							f.createNewFile();

							FileOutputStream fos = new FileOutputStream(f);
							fos.write(themeFile.getBinaryContent());
							fos.close();
							
							themeFilesName += f.getName() + "\n";
							
							mediaFiles.add(f.getName());

						} catch (IOException e) {
							e.printStackTrace();
							
							IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
							logger.log(status);
						}
					}
				}
			}
			
			// The manifest is written even when every file was text or already present, and in
			// that case it holds no names.
			File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Theme_" + String.valueOf(themeId));
			
			try {

				f.createNewFile();

				FileOutputStream fos = new FileOutputStream(f);
				fos.write(themeFilesName.getBytes());
				fos.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			}
			
			return f.getName();
		} else {
			return "";
		}
	}
	

	/**
	 * Turns a List input into a Theme array for the viewer; any other input gives null.
	 */
	public class ThemeContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List)
				return ((List)inputElement).toArray(new Theme[0]);

			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Shows the display name in every column and no image.
	 */
	public class ThemesLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			if (element instanceof Theme)
				return ((Theme)element).getDisplayName();

			return "";
		}
	}

	/**
	 * Holds only a display name; the listeners find each template again by this name and a type
	 * code.
	 */
	class Theme
	{
		private String displayName;

		public String getDisplayName()
		{
			return displayName;
		}

		public void setDisplayName(String displayName)
		{
			this.displayName = displayName;
		}
	}

}
