/*
 * Shows a modal list of theme display names, lets the user pick one and, after a yes/no
 * confirmation, deletes it through the theme service. The default Cook'n theme is filtered out of
 * the list, so it can never be chosen here. After a deletion, every open recipe, chapter or
 * cookbook editor reloads its browser. The viewer, shell and service fields are shared between
 * open() and the inner button listener.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

import sandbox.CustomFormToolKit;

public class DeleteThemeDialog extends Dialog {
	
	/**
	 * Compared case-insensitively against each theme's display name to keep the default theme out
	 * of the deletable list.
	 */
	private static final String THE_DEFAULT_COOK_N_THEME = "The Default Cook'n Theme";

	private Button btnCancel;

	private Button btnOk;

	private TableViewer themesViewer;

	private Shell shell;

	private int returnVal;

	boolean _perishable = false;

	/**
	 * Fetched once in the constructor and used both to list themes and to delete the chosen one.
	 */
	private ThemeService themeService = null;

	public DeleteThemeDialog(Shell parent) {
		super(parent);

		themeService = ServiceFactory.getInstance().getThemeService();
	}

	public int open() {

		returnVal = 0;

		Shell parent = getParentShell();

		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);

		shell.setText("Delete Theme");
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);

		shell.setLayout(new GridLayout());

		CustomFormToolKit toolkit = new CustomFormToolKit(shell.getDisplay());
		GridData gd;

		// Add some content
		Composite ownComposite = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		ownComposite.setLayout(layout);

		toolkit.createLabel(ownComposite, "Themes:");

		// SWT.SINGLE allows at most one selected row, so the OK handler only ever reads the first
		// element.
		themesViewer = new TableViewer(ownComposite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 350;
		gd.heightHint = 100;
		themesViewer.getControl().setLayoutData(gd);
		themesViewer.setLabelProvider(new ThemesLabelProvider());
		themesViewer.setContentProvider(new ThemeContentProvider());
		// The input is the list of Theme objects; ThemeContentProvider turns it into an array and
		// ThemesLabelProvider supplies each row's text.
		themesViewer.setInput(getAllThemes());

		Composite libraryComposite = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		libraryComposite.setLayout(layout);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent = 15;
		libraryComposite.setLayoutData(gd);

		btnOk = toolkit.createButton(libraryComposite, "OK", SWT.PUSH);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.horizontalIndent = 100;
		gd.widthHint = 80;
		gd.heightHint = 25;
		btnOk.setLayoutData(gd);
		// OK and Cancel share one listener class, which tells them apart by button text.
		btnOk.addSelectionListener(new ButtonSelectionListenerAdp());

		btnCancel = toolkit.createButton(libraryComposite, "Cancel", SWT.PUSH);
		gd = new GridData();
		gd.widthHint = 80;
		gd.heightHint = 25;
		btnCancel.setLayoutData(gd);
		btnCancel.addSelectionListener(new ButtonSelectionListenerAdp());

		shell.setBackground(ownComposite.getBackground());
		shell.pack();

		// Centres the packed dialog over its parent, e.g. parent x=100, width=800 and dialog width
		// 400 give x = 100 + (800 - 400) / 2 = 300.
		Rectangle shellBounds = parent.getBounds();
		Point dialogSize = shell.getSize();

		shell.setLocation(
			shellBounds.x + (shellBounds.width - dialogSize.x) / 2,
			shellBounds.y + (shellBounds.height - dialogSize.y) / 2);

		// Shell.open shows the window and returns at once; the dialog is closed later by the
		// listener disposing the shell.
		shell.open();

		return returnVal;
	}

	/**
	 * Builds one Theme per map returned by the service, reading its "DISPLAY_NAME" entry; a map
	 * without that entry would throw a NullPointerException on toString.
	 */
	private ArrayList<Theme> getAllThemes() {

		ArrayList<Theme> themes = new ArrayList<Theme>();

		List<Map> themeMaps = themeService.getAllThemeNames();


		for (Map themeMap : themeMaps) {
			String displayName = themeMap.get("DISPLAY_NAME").toString();
			
			// skip the default Cook'n theme
			if (displayName.equalsIgnoreCase(THE_DEFAULT_COOK_N_THEME)) {
				continue;
			}

			Theme theme = new Theme();
			theme.setDisplayName(displayName);

			themes.add(theme);
		}

		return themes;
	}


	/**
	 * Any button whose text is not "Cancel" is handled as OK.
	 */
	public class ButtonSelectionListenerAdp extends SelectionAdapter {

		/**
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected
		 * (org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {

			String value = ((Button) e.getSource()).getText();

			if (value.equals("Cancel")) {
				shell.dispose();
				return;
			}

			// OK button is clicked

			StructuredSelection sel =
				(StructuredSelection) themesViewer.getSelection();

			// With nothing selected, the user is told to choose a theme and the dialog stays open.
			if (sel.isEmpty()) {
				MessageBoxHelper.getInstance().displayMessageBox(
					"Delete Theme",
					"Select a theme to delete",
					PluginActivator.getDefault().getImage("app"));
				return;
			}

			Object obj = sel.getFirstElement();

			if (obj instanceof Theme) {
				// Choosing No leaves the dialog open so another theme can be picked.
				int result =
					MessageBoxHelper.getInstance().displayMessageBox(
						"Delete?",
						"Are you sure you want to delete \""
							+ ((Theme) obj).getDisplayName()
							+ "\" ?",
						SWT.YES | SWT.NO);

				if (result == SWT.YES) {
					String displayName = ((Theme) obj).getDisplayName();

					// Deletion is keyed by display name, the only data a Theme row holds.
					themeService.deleteThemeByDisplayName(displayName);

					// Run after the delete so open editors rebuild their browsers without the
					// removed theme.
					refreshAllRecipeEditors();

					shell.dispose();

				}
			}
		}
	}

	/**
	 * Walks every editor on the active workbench page and calls loadBrowser on recipe, chapter and
	 * cookbook editors.
	 */
	private void refreshAllRecipeEditors() {

		IWorkbenchPage page =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// getSortedEditors is only on the internal WorkbenchPage class, hence the cast.
		IEditorReference[] references = ((WorkbenchPage) page).getSortedEditors();
		for (IEditorReference reference : references) {
			// Passing false avoids restoring editors that are not yet instantiated; those return
			// null and match none of the type checks.
			IEditorPart editorPart = reference.getEditor(false);
			// For a multi-page cookbook editor only its currently active page is reloaded.
			if (editorPart instanceof AbstractCookBookEditor) {
				IEditorPart instance =
					((AbstractCookBookEditor) editorPart).getActiveEditor();

				if (instance instanceof RecipeEditor) {
					((RecipeEditor) instance).loadBrowser();
				} else if (instance instanceof ChapterEditor) {
					((ChapterEditor) instance).loadBrowser();
				} else if (instance instanceof CookBookEditor) {
					((CookBookEditor) instance).loadBrowser();
				}

			} else if (editorPart instanceof RecipeEditor) {
				((RecipeEditor) editorPart).loadBrowser();
			} else if (editorPart instanceof ChapterEditor) {
				((ChapterEditor) editorPart).loadBrowser();
			} else if (editorPart instanceof CookBookEditor) {
				((CookBookEditor) editorPart).loadBrowser();
			}
		}
	}

	public class ThemeContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {

			if (inputElement instanceof List) {
				// Works only because getAllThemes fills the list with Theme objects alone; any
				// other element type would make toArray fail.
				return ((List) inputElement).toArray(new Theme[0]);
			}

			// Any input other than a List yields null instead of an element array.
			return null;
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged
		 * (Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Holds only the display name, which is both the row label and the key used for deletion.
	 */
	class Theme {

		private String displayName;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

	}

	public class ThemesLabelProvider
		extends LabelProvider
		implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Every column shows the display name; non-Theme elements get an empty label.
		 */
		public String getColumnText(Object element, int columnIndex) {

			if (element instanceof Theme) {
				return ((Theme) element).getDisplayName();
			}

			return "";
		}

	}
}
