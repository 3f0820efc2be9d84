/*
 * Preference page that binds field editors to the platform preference store and reacts to edits
 * before and after they are saved. The workbench calls init first, which points the page at that
 * store and registers defaults. The JFace page then builds the editors in createFieldEditors and
 * calls initialize, which loads stored values, sets which editors are enabled and records the
 * stored chapter-list mode. While the dialog is open, propertyChange handles edits: it toggles
 * dependent editors, restores an invalid backup path, runs recipe unit conversion and deletes
 * plugin files in the workspace. performOk and performApply store the values, then refresh fonts
 * in open editors and views, refresh store views after a feed-mode edit, and resync editors when
 * the chapter-list mode changed.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditor;
import com.taldelin.dralevia.ui.editors.MenuHomeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.dralevia.ui.UnitConverter;
import com.dralevia.ui.UnitSystem;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import java.io.File;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;

// *******************************************************************************************************************
/**
 * The following class extends FieldEditorPreferencePage 
 * and implements IWorkbenchPreferencePage to allow the 
 * user to define and customise their preferences. Field
 * editors capture all user input; an invalid backup 
 * directory shows the appropriate error message.
 */
public class DVOPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Kept so propertyChange and initialize can enable it, disable it and reset its text;
	 * setEnabled and getTextControl also need backupParent, the composite it was built on.
	 */
	private DirectoryFieldEditor backupLocationEditor = null;
	private RadioGroupFieldEditor splitVerticalEditor = null;
	private RadioGroupFieldEditor deliveryServiceEditor = null;
	private RadioGroupFieldEditor printOptionEditor = null;	
	private Composite backupParent = null;
	private Composite splitParent = null;
	/**
	 * Set by any event from the OpenFeedsExternal group and never cleared in this class, so every
	 * later OK or Apply on the same page refreshes the store views.
	 */
	private boolean externalFeedsChanged = false;
	/**
	 * The chapter-list mode in the store, which is what editors last synced to; it is updated only
	 * in applyChapterListMode.
	 */
	private boolean chapterListModeSaved = false;
	/**
	 * The checkbox's current state; applyChapterListMode compares it with chapterListModeSaved to
	 * decide whether editors must resync.
	 */
	private boolean chapterListModePending = false;

	// ***********************************************************************************************************************
	/** 
	 * Creates the actual content in the content area (field editors, etc...)
	 */
	protected void createFieldEditors() {				
		/**
		 * Large Font Preference
		 */
		String PREF_LARGE_FONT = "LargeFonts";
		// With the page's default style each getFieldEditorParent() call creates a new composite,
		// so each field editor gets its own parent and layout changes on one row leave the others
		// alone.
		addField(new BooleanFieldEditor(PREF_LARGE_FONT, "Use large font", getFieldEditorParent()));

		/**
		 * Abbreviated Units
		 */
		String PREF_USE_ABBUNITS = "AbbreviatedUnits";
		addField(new BooleanFieldEditor(PREF_USE_ABBUNITS, "Use Abbreviated Units", getFieldEditorParent()));

		/**
		 * Print Option
		 */
		if (Version.isVersion13()) {
			Composite printParent = getFieldEditorParent(); 
			String printStart = "When Printing Recipes";
			printOptionEditor = new RadioGroupFieldEditor("print_option", printStart, 1, 
					new String[][] { 
							{"Always print from Cook'n", "print_from_dralevia"},
							{"Always print from View tab", "print_from_browser"},
							{"Ask me every time I print a recipe", "print_alert"}
							 }, printParent);
			addField(printOptionEditor);
		} 
		
		/**
		 * Unit System Preference
		 */
		boolean pluginExists = false;
		// The Imperial/Metric choice appears only if the file plugin.imperial-metric exists in the
		// workspace; the stored values are the UnitSystem enum names.
		File metricPlugin = FileSupport.getWorkspaceFile("plugin.imperial-metric");
		if (metricPlugin.exists()) {
			pluginExists = true;
		}
		if (pluginExists) {
			String PREF_UNITV2_ID = "imperial_metric";
			Composite unitParent = getFieldEditorParent();
			String unitStart = "Unit Preference:";
			addField(new RadioGroupFieldEditor(PREF_UNITV2_ID, unitStart, 1, 
					new String[][] {{"Imperial", UnitSystem.IMPERIAL.name()},
									{"Metric", UnitSystem.METRIC.name()}
					}, unitParent));
		}
		
		String formattingPrefId = "dvo.format";
		Composite ingredientParent = getFieldEditorParent(); 
		String start = "Theme Format";
		// The stored value is the string "true" or "false", not a boolean.
		addField(new RadioGroupFieldEditor(formattingPrefId, start, 1, 
				new String[][] {{"Display Ingredients in Traditional Format (Qty, Unit, Ingredient)", "false"},
								{"Display Ingredients in DVO Format (Ingredient, Qty, Unit)", "true"}
		}, ingredientParent));

		/**
		 * Automatically use Memorized Data when importing
		 */
		String PREF_MEMORIZE_DATA = "MemorizeData";
		addField(new BooleanFieldEditor(PREF_MEMORIZE_DATA, "Always use memorized and add new units and new ingredients automatically when importing recipes", getFieldEditorParent()));
		
		/**
		 * Automatic/Continuous Backup Preference
		 */
		String PREF_CONTINUOUS_BACKUP = "AutomaticBackup";
		addField(new BooleanFieldEditor(PREF_CONTINUOUS_BACKUP, "Automatically Backup Recipe Data", getFieldEditorParent()));
		
		/**
		 * Backup Location Preference
		 */
		String PREF_BACKUP_LOCATION = "BackupLocation";
		backupParent = getFieldEditorParent(); 
		backupLocationEditor = new DirectoryFieldEditor(PREF_BACKUP_LOCATION, "Save Automatic Backups in", backupParent);
		// The path cannot be typed, so it changes only through the editor's browse button.
		backupLocationEditor.getTextControl(backupParent).setEditable(false);
		backupLocationEditor.getTextControl(backupParent).setEnabled(false);
		addField(backupLocationEditor);
		
		String PREF_EXTERNAL_FEEDS = "OpenFeedsExternal";
		Composite externalParent1 = getFieldEditorParent(); 
		String externalStart1 = "When Browsing Internet Recipes";
		// Stored values are "plugin", "true" or "false"; propertyChange treats "plugin" and "true"
		// alike when it decides whether to fix permissions on macOS.
		addField(new RadioGroupFieldEditor(PREF_EXTERNAL_FEEDS, externalStart1, 1, 
				new String[][] {{ "Display web pages in external web browser with Capture Plugin", "plugin"},
								{ "Display web pages in external web browser with Capture button", "true"},
								{ "Display web pages in Cook'n embedded web browser", "false"} 
				}, externalParent1));

		//Capture plugin info link
		Composite captureLinkParent = getFieldEditorParent(); 
		// The link row gets its own one-column grid with no margins; the GridData below indents
		// the link by 10 pixels.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.numColumns = 1;
		layout.marginHeight = 0;
		captureLinkParent.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 10;
		Hyperlink captureLink = new Hyperlink(captureLinkParent, SWT.NONE);
		captureLink.setText("Capture Plugin Info");
		captureLink.setForeground(new Color(getShell().getDisplay(), 66, 133, 244));
		captureLink.addHyperlinkListener(new DVOLinkListener(this));
		captureLink.setLayoutData(gridData);

		String PREF_NEW_EDITOR = "NewEditor";
		Composite NewParent = getFieldEditorParent(); 
		String start2 = "When Capturing Internet Recipes";
		// When "true" (same tab) is stored, the split editor below starts disabled, since
		// splitting only matters when a new tab opens.
		addField(new RadioGroupFieldEditor(PREF_NEW_EDITOR, start2, 1, 
				new String[][] {{"Display New Recipe in Same Tab", "true"},
								{"Display New Recipe in New Tab", "false"} 
				}, NewParent));
		
		splitParent = getFieldEditorParent(); 
		String label  = "When Capturing Internet Recipes, Split";
		splitVerticalEditor = new RadioGroupFieldEditor("SplitVertical", label, 1, 
				new String[][] {{"Do Not Split", "donotsplit"},
								{"Split Horizontally", "splith"}, 
								{"Split Vertically", "splitv"} 
								}, splitParent);
		// The radio box is indented 24 pixels so it reads as a sub-option of the group above; it
		// is changed only if the layout data is a GridData.
		Object data = splitVerticalEditor.getRadioBoxControl(splitParent).getLayoutData();
		if (data instanceof GridData) {
			GridData grid = (GridData) data;
			grid.horizontalIndent = 24;
			splitVerticalEditor.getRadioBoxControl(splitParent).setLayoutData(grid);
		}
		addField(splitVerticalEditor);
		// Reads the saved NewEditor value, not the radio button on screen, so the starting enabled
		// state matches the store; initialize applies the same rule again after values load.
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		boolean newEditor = store.getBoolean("NewEditor");
		if (newEditor) {
			splitVerticalEditor.setEnabled(false, splitParent);
		}
		// The caption label is removed so only the indented radio buttons show; every setEnabled
		// call on this editor is followed by disposeSplitLabel so the caption stays removed.
		disposeSplitLabel();
		
		/**
		 * Confirm Exit Preference
		 */
		String PREF_CONFIRM_EXIT = "ConfirmExit";
		addField(new BooleanFieldEditor(PREF_CONFIRM_EXIT, "Show confirmation dialog when exiting Cook'n", getFieldEditorParent()));
		
		if (Version.isVersion14()) {
			String PREF_CHAPTERLIST_DISPLAY_MODE = "display_chapters_books_as_list";
			addField(new BooleanFieldEditor(PREF_CHAPTERLIST_DISPLAY_MODE, "Display Cookbook and Chapter Views in List Mode", getFieldEditorParent()));
		}

		Composite deliveryServiceParent = getFieldEditorParent(); 
		String start3 = "Grocery Delivery Services";
		// Stored values are "disable", "activate_gpdb" and "activate_mygofer"; propertyChange
		// deletes plugin files when the selection moves between them.
		deliveryServiceEditor = new RadioGroupFieldEditor("delivery_service", start3, 1, 
				new String[][] {	{ "Disable ", "disable" },
									{ "Activate Green Polka Dot Box Grocery Shopping Plugin", "activate_gpdb"}, 
									{ "Activate MyGofer Grocery Shopping Plugin", "activate_mygofer"} 
				}, deliveryServiceParent);
		addField(deliveryServiceEditor);		
		GridLayout layout3 = new GridLayout();
		layout3.numColumns = 1;
		Composite myGoferParent = getFieldEditorParent();

		StringFieldEditor stringFieldEditor1 = new StringFieldEditor("mygofer_zip", "My Zip Code", myGoferParent);
		addField(stringFieldEditor1);
		// The indent goes on the label's parent composite, so the zip label and its text field
		// shift right together, under the delivery choices.
		Object data2 = stringFieldEditor1.getLabelControl(myGoferParent).getParent().getLayoutData();
		if (data2 instanceof GridData) {
			GridData grid = (GridData) data2;
			grid.horizontalIndent = 24;
			stringFieldEditor1.getLabelControl(myGoferParent).getParent().setLayoutData(grid);
		}		

	}

	// ***********************************************************************************************************************
	private void disposeSplitLabel() {
		// The null check means the label is disposed only when one is returned.
		if (splitVerticalEditor.getLabelControl(splitParent) != null) {
			splitVerticalEditor.getLabelControl(splitParent).dispose();		
		}
	}

	// ***********************************************************************************************************************
	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Every field editor loads and saves through this store, so init must run before the
		// editors are built.
		setPreferenceStore(PlatformUI.getPreferenceStore());
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String dirName = FileLocations.BACKUP_FOLDER_PATH;
		// Defaults are used only for keys with no stored value and by Restore Defaults;
		// propertyChange also reads this default back to reset an invalid backup path.
		store.setDefault("BackupLocation", dirName);
		store.setDefault("NewEditor", false);
		store.setDefault("ConfirmExit", false);
		store.setDefault("SplitVertical", "");
		store.setDefault("display_chapters_books_as_list", false);
	}

	// ***********************************************************************************************************************
	/**
	 * Initializes the field levels on the main preference pane
	 */	
	@Override
	protected void initialize() {
		// super.initialize() loads each editor's value from the store first, so the enabled states
		// set below match the values shown.
		super.initialize();
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		boolean continuousBackup = store.getBoolean("AutomaticBackup");
		if (!continuousBackup) {
			backupLocationEditor.setEnabled(false, backupParent);
		} else {
			backupLocationEditor.setEnabled(true, backupParent);
		}
		boolean newEditor = store.getBoolean("NewEditor");
		if (newEditor) {
			splitVerticalEditor.setEnabled(false, splitParent);	
			disposeSplitLabel();
		} else {
			splitVerticalEditor.setEnabled(true, splitParent);	
			disposeSplitLabel();
		}
		// Both fields start from the same stored value, so applyChapterListMode does nothing
		// unless the checkbox is changed afterwards.
		chapterListModeSaved = store.getBoolean("display_chapters_books_as_list");
		chapterListModePending = store.getBoolean("display_chapters_books_as_list");
	}

	// ***********************************************************************************************************************
	/**
	 * Overriding this to allow initialization of the enabled/disables
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The superclass updates the page's valid state from the editors' validity events before
		// the handling below.
		super.propertyChange(event);
		if (event.getSource() instanceof BooleanFieldEditor) {
			if (((BooleanFieldEditor) event.getSource()).getPreferenceName().equals("AutomaticBackup")) {

				// Parsing toString() accepts either a Boolean or the string "true". For example,
				// unchecking gives false, which disables the location editor; if its path is
				// invalid, the default path is put back and the page is marked valid, so a
				// disabled field cannot block OK.
				Boolean keepOnChecked = Boolean.parseBoolean(event.getNewValue().toString());
				if (keepOnChecked) {
					backupLocationEditor.setEnabled(true, backupParent);	
				} else {
					backupLocationEditor.setEnabled(false, backupParent);	
					boolean result = backupLocationEditor.isValid();
					if (!result) {
						IPreferenceStore store = PlatformUI.getPreferenceStore();
						String dirName = store.getDefaultString("BackupLocation");
						backupLocationEditor.getTextControl(backupParent).setText(dirName);
						setValid(true);
					}
				}	
			} else if (((BooleanFieldEditor) event.getSource()).getPreferenceName().equals("activate_gpdb")) { 
				String filename = "gpdb.plugin";
				// clearPluginFile deletes gpdb.plugin only when the new value parses to false,
				// that is, when the box is unchecked.
				clearPluginFile (event, filename);
			} else if (((BooleanFieldEditor) event.getSource()).getPreferenceName().equals("display_chapters_books_as_list")) { 
				// Only recorded here; editors are resynced after OK or Apply stores the value.
				chapterListModePending = Boolean.parseBoolean(event.getNewValue().toString());
			}	
		} else if (event.getSource() instanceof DirectoryFieldEditor) {
			DirectoryFieldEditor comp = (DirectoryFieldEditor) event.getSource();
			// Any invalid directory editor moves focus to the backup location editor and shows
			// that editor's error message on the page.
			boolean result = comp.isValid();
			if (!result) {
				backupLocationEditor.setFocus();	
				setErrorMessage(backupLocationEditor.getErrorMessage());
			}
		} else if (event.getSource() instanceof RadioGroupFieldEditor) {
			if (((RadioGroupFieldEditor) event.getSource()).getPreferenceName().equals("NewEditor")) {
				// The radio values "true" and "false" parse directly. Same tab ("true") disables
				// the split choice and new tab enables it.
				Boolean keepOnChecked = Boolean.parseBoolean(event.getNewValue().toString());
				if (keepOnChecked) {
					splitVerticalEditor.setEnabled(false, splitParent);	
					disposeSplitLabel();
				} else {
					splitVerticalEditor.setEnabled(true, splitParent);
					disposeSplitLabel();
				}	
			} else if (((RadioGroupFieldEditor) event.getSource()).getPreferenceName().equals("imperial_metric")) {
				// Reselecting the current system returns early, so no prompt appears and no
				// conversion runs.
				if (event.getNewValue().equals(event.getOldValue())) {
					return;
				}
				String newUnitPref = event.getNewValue().toString();

				Dialogs.getInstance();
				// The answer only sets the flag passed to convertRecipes; conversion is started
				// either way, and it happens when the selection changes, before OK or Apply.
				int result = Dialogs.showMessageBox(AppMessages.getMessage("convert.recipes.title"),
						AppMessages.getMessage("convert.recipes.msg"),
						SWT.YES | SWT.NO);
				UnitSystem system = UnitSystem.IMPERIAL;
				// Any value other than the Imperial string selects METRIC.
				if (newUnitPref.equals(UnitSystem.IMPERIAL.toString())) {
					system = UnitSystem.IMPERIAL;
				} else {
					system = UnitSystem.METRIC;					
				}
				UnitConverter.getInstance().convertRecipes(system, (result == SWT.YES));
			} else if (((RadioGroupFieldEditor) event.getSource()).getPreferenceName().equals("delivery_service")) {
				String value = event.getNewValue().toString();
				// Leaving MyGofer removes mygofer.plugin, and entering MyGofer removes
				// gpdb.plugin. clearPluginFile only deletes when the new value does not parse as
				// "true"; these values never do. For example, going from "activate_mygofer" to
				// "disable" gives parseBoolean("disable") = false, so mygofer.plugin is deleted if
				// it exists.
				if (!value.equals("activate_mygofer") && "activate_mygofer".equals(event.getOldValue())) {
					String filename = "mygofer.plugin";
					clearPluginFile (event, filename);
				} else if (value.equals("activate_mygofer") && !value.equals(event.getOldValue())) {
					String filename = "gpdb.plugin";
					clearPluginFile (event, filename);
				} 
			} else if (((RadioGroupFieldEditor) event.getSource()).getPreferenceName().equals("OpenFeedsExternal")) {
				// Set even when the value did not change, which makes the next OK or Apply refresh
				// the store views.
				externalFeedsChanged = true;
				if (!event.getNewValue().toString().equals(event.getOldValue().toString())) {
					String newValue = event.getNewValue().toString();

					// Only on macOS, and only when moving to one of the external-browser modes
					// ("true" or "plugin"), does the page call
					// AppMaintenance.fixJspawnhelperPermissions.
					if (newValue != null && PlatformSupport.isMac() && (newValue.equals("true") || newValue.equals("plugin"))) {
						AppMaintenance.fixJspawnhelperPermissions();
					}
				}
			}
		}
	}

	// ***********************************************************************************************************************
	private static void clearPluginFile(PropertyChangeEvent event, String filename) {
		// Boolean.parseBoolean is true only for "true" in any case, so any other value, such as a
		// delivery option name, leads to the file check.
		Boolean selected = Boolean.parseBoolean(event.getNewValue().toString());
		if (selected) return;
		File file = FileSupport.getWorkspaceFile(filename);
		if (file.exists()) {
			// The file is deleted from the workspace folder when it exists.
			file.delete();
		}
	}

	// ***********************************************************************************************************************
	@Override
	public boolean performOk() {
		// super.performOk() stores the values first, so the refreshes below read the new settings.
		boolean result = super.performOk();
		refreshEditors();
		if (externalFeedsChanged) {
			EditorManager.getInstance();
			EditorManager.refreshStoreViews();
		}
		applyChapterListMode();
		return result;
	}		

	// ***********************************************************************************************************************
	@Override 
	protected void performApply() {	
		// Runs the same steps as performOk, without closing the dialog.
		super.performApply();
		refreshEditors();
		if (externalFeedsChanged) {
			EditorManager.getInstance();
			EditorManager.refreshStoreViews();
		}
		applyChapterListMode();
	}

	// ***********************************************************************************************************************
	private void applyChapterListMode() {
		// The chapter-list checkbox exists only in version 14, so there is nothing to sync
		// otherwise.
		if (!Version.isVersion14()) {
			return;
		}
		if (chapterListModeSaved != chapterListModePending) {
			// Updating the saved value first means a second Apply with no new change does not
			// resync again.
			chapterListModeSaved = chapterListModePending;
			EditorManager.getInstance();
			EditorManager.syncActiveEditors();
		}
	}

	// ***********************************************************************************************************************
	private static void refreshEditors() {
		// Uses the active page of the active workbench window.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference ref : page.getEditorReferences()) {
			// getEditor(false) does not restore editors that were never opened; it returns null
			// for them, which fails the instanceof test and is skipped.
			IEditorPart editor = ref.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				// Only the active sub-editor of each cookbook editor is refreshed; each type has
				// its own font method.
				IEditorPart subEditor = ((AbstractCookBookEditor) editor).getActiveEditor();

				if (subEditor instanceof RecipeEditor) {
					((RecipeEditor) subEditor).applyFontSize();
				} else if ( subEditor instanceof CookBookLibraryEditor) {
					((CookBookLibraryEditor) subEditor).applyFonts();
				} else if (subEditor instanceof CookBookEditor) {
					((CookBookEditor) subEditor).updateFonts();
				} else if (subEditor instanceof ChapterEditor) {
					((ChapterEditor) subEditor).applyFontSettings();
				} else if (subEditor instanceof CategoryHomeEditor) {
					((CategoryHomeEditor) subEditor).applyFontSize();
				} else if (subEditor instanceof CategoryEditor) {
					((CategoryEditor) subEditor).applyFonts();
				} else if (subEditor instanceof MenuHomeEditor) {
					((MenuHomeEditor) subEditor).applyFonts();
				}
			}
		}

		// Views follow the same pattern: only an instantiated MenuPlanningView has its fonts
		// updated.
		for (IViewReference ref : page.getViewReferences()) {
			IViewPart view = ref.getView(false);
			if (view instanceof MenuPlanningView) {
				((MenuPlanningView) view).updateFonts();
			}
		}

	}
}
