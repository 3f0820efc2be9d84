/*
 * Builds and shows a modal window for choosing a theme for one descriptor: a single-selection
 * theme table on the left, a preview label on the right and a row of six buttons below. The
 * widgets, descriptor, parent id and editors sit in package-visible fields that the listener
 * classes read and change. Themes come from the theme service, minus hidden ones named in a
 * bundled exclusion file. open() fills the table, centres the shell over its parent and preselects
 * the initial theme, which fires the selection listener.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.model.ThemeInfo;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

/**
 * Theme management dialog.
 */
public class ThemeDialog extends Dialog {

	private Button cancelButton;
	Button okButton;
	TableViewer themeViewer;
	CLabel previewLabel;
	/**
	 * The object whose theme is changed; the double-click listener chooses the required template
	 * and which children to update from its runtime type (CookBook, Folder or Recipe).
	 */
	Descriptor descriptor = null;
	/**
	 * Parent id handed to the folder and recipe services when a theme is also assigned to child
	 * chapters or recipes.
	 */
	long parentId = -1;
	final IEditorPart sourceEditor;
	final IEditorPart returnEditor;
	Shell dialogShell;
	private int status;
	boolean showAllChapterRecipes = false;
	Button setDefaultButton;
	Button purchaseButton;
	Button oneClickButton;
	Button redeemButton;
	private Theme initialTheme = null;

	List<ThemeInfo> themeInfos;

	FontData[] boldFontData = null;
	Font font = null;
	Styler styler = null;

	public ThemeDialog(Shell parentShell1, Descriptor descriptor,
			long parentId, IEditorPart sourceEditor, IEditorPart returnEditor, Theme initialTheme) {
		super(parentShell1);
		this.descriptor = descriptor;
		this.parentId = parentId;
		this.sourceEditor = sourceEditor;
		this.returnEditor = returnEditor;
		this.initialTheme = initialTheme;
		
	}

	@Override
	public int open() {
		// open() returns Dialog.OK as soon as the shell is shown; it runs no event loop, so the
		// theme is applied later by the listeners, not by the caller.
		status = Dialog.OK;

		Shell parentShell = getParentShell();
		int SHELL_STYLE = (SWT.TITLE | SWT.BORDER | SWT.CLOSE
				| SWT.APPLICATION_MODAL | SWT.CENTER);

		dialogShell = new Shell(parentShell, SHELL_STYLE);
		dialogShell.setText(LabelMessages.getMessage("change.theme"));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		dialogShell.setLayout(gridLayout);

		dialogShell.setLayout(new GridLayout());

		 final ThemedFormToolkit toolkit = new ThemedFormToolkit(
				 dialogShell.getDisplay());

		Composite ePanel = toolkit.createComposite(dialogShell);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		ePanel.setLayout(layout);

		Composite ltPanel = toolkit.createComposite(ePanel);
		ltPanel.setLayout(new GridLayout());
		Label l1 = toolkit.createLabel(ltPanel, LabelMessages.getMessage("select.theme"));
		GridData data = new GridData(GridData.FILL_VERTICAL);
		ltPanel.setLayoutData(data);
		data = new GridData();
		data.horizontalSpan = 2;
		l1.setLayoutData(data);

		themeViewer = new TableViewer(ltPanel, SWT.SINGLE | SWT.BORDER);
		data = new GridData();
		data.widthHint = 150;
		data.heightHint = 480;
		themeViewer.getControl().setLayoutData(data);

		Composite rtPanel = toolkit.createComposite(ePanel);
		rtPanel.setLayout(new GridLayout());
		Label l2 = toolkit.createLabel(rtPanel, LabelMessages.getMessage("preview"));
		layout = new GridLayout();
		ltPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		ltPanel.setLayout(layout);
		data = new GridData();
		data.horizontalSpan = 2;
		l2.setLayoutData(data);
		previewLabel = new CLabel(rtPanel, SWT.BORDER | SWT.SHADOW_NONE);
		// One grey colour with an empty percent array paints a solid background;
		// ThemeSelectionListener uses the same grey when a theme has no preview file.
		previewLabel.setBackground(new Color[] { new Color(dialogShell
				.getDisplay(), 230, 230, 230) }, new int[] {});
		data = new GridData();
		data.widthHint = 500;
		data.heightHint = 500;
		previewLabel.setLayoutData(data);

		themeViewer.setLabelProvider(new ThemeLabelProvider(this));
		themeViewer.setContentProvider(new ThemeContentProvider(this));
		themeViewer.setComparator(new ThemeComparator(this));

		themeViewer.addDoubleClickListener(new ThemeDoubleClickListener(this));

		Composite btnPanel = toolkit.createComposite(dialogShell);
		GridLayout layout2 = new GridLayout();
		// Six columns put the six buttons on one row; each button gets its own
		// ThemeSelectionListener2 built on this dialog.
		layout2.numColumns = 6;
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		btnPanel.setLayout(layout2);
		data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		data.verticalIndent = 15;
		btnPanel.setLayoutData(data);

		okButton = toolkit.createButton(btnPanel,
        		ButtonMessages.getMessage("ok"), SWT.PUSH);
		data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		data.widthHint = 80;
		data.heightHint = 25;
		okButton.setLayoutData(data);
		okButton.addSelectionListener(new ThemeSelectionListener2(this));

		cancelButton = toolkit.createButton(btnPanel, ButtonMessages
				.getMessage("cancel"), SWT.PUSH);
		data = new GridData();
		data.widthHint = 80;
		data.heightHint = 25;
		cancelButton.setLayoutData(data);
		cancelButton.addSelectionListener(new ThemeSelectionListener2(this));

		setDefaultButton = toolkit.createButton(btnPanel, ButtonMessages
				.getMessage("set.as.default"), SWT.PUSH);
		data = new GridData();
		data.widthHint = 90;
		data.heightHint = 25;
		setDefaultButton.setLayoutData(data);
		setDefaultButton.addSelectionListener(new ThemeSelectionListener2(this));

		purchaseButton = toolkit.createButton(btnPanel, ButtonMessages
				.getMessage("purchase"), SWT.PUSH);
		data = new GridData();
		data.widthHint = 110;
		data.heightHint = 25;
		purchaseButton.setLayoutData(data);
		purchaseButton.addSelectionListener(new ThemeSelectionListener2(this));

		oneClickButton = toolkit.createButton(btnPanel, ButtonMessages
				.getMessage("one.click"), SWT.PUSH);
		data = new GridData();
		data.widthHint = 110;
		data.heightHint = 25;
		oneClickButton.setLayoutData(data);
		oneClickButton.addSelectionListener(new ThemeSelectionListener2(this));

		redeemButton = toolkit.createButton(btnPanel, ButtonMessages
				.getMessage("redeem"), SWT.PUSH);
		data = new GridData();
		data.widthHint = 110;
		data.heightHint = 25;
		redeemButton.setLayoutData(data);
		redeemButton.addSelectionListener(new ThemeSelectionListener2(this));

		// Registered before setInput and selectTheme, so the preselection made after open()
		// updates the preview and button states just as a click would.
		themeViewer.addSelectionChangedListener(new ThemeSelectionListener(this));		
		// Assigned before setInput, so any call to getThemeInfo made while the table fills already
		// sees the list.
		themeInfos = LibraryDialog.readThemeList();
		List<Theme> themes = loadThemes();
		themeViewer.setInput(themes);
		dialogShell.setBackground(ePanel.getBackground());

		dialogShell.pack();

		Rectangle shellBounds = parentShell.getBounds();
		Point dialogSize = dialogShell.getSize();

		// Centres the shell on the parent: with the parent at x 100, 1200 wide, and the shell 700
		// wide, x is 100 + (1200 - 700) / 2 = 350; y is worked out the same way and can fall above
		// the parent's top edge if the shell is taller.
		dialogShell.setLocation(shellBounds.x
				+ (shellBounds.width - dialogSize.x) / 2, shellBounds.y
				+ (shellBounds.height - dialogSize.y) / 2);

		dialogShell.open();
		if (initialTheme != null) {
			selectTheme(themes, initialTheme);
		}

		return Dialog.OK;
	}

    /**
     * Matches on the numeric id value rather than object identity, because the passed theme and
     * the list entries may be different objects; the first match is selected and scrolled into
     * view, and nothing happens if no id matches.
     */
    final void selectTheme(List<Theme> themes, Theme theme) {
        for (Theme t : themes) {
            if (t.getId().longValue() == theme.getId().longValue()) {
                themeViewer.setSelection(new StructuredSelection(t), true);
                return;
            }
        }
    }
	
    /**
     * Returns every theme from the theme service unless the extension bundle carries
     * resources/theme_exclusions.txt, each line of which names a theme to drop.
     * FileLocator.resolve turns the bundle entry into a URL whose path is read as a file. If
     * reading fails, the stack trace is printed and the unfiltered list is returned. The service's
     * list is changed in place, so it must support removal.
     */
    final List<Theme> loadThemes() {
        List<Theme> themeList = ServiceFactory.getInstance().getThemeService().getAllThemes();

        Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");

        URL url = bundle.getEntry("resources/theme_exclusions.txt"); //$NON-NLS-1$
        if (url == null) {
            return themeList;
        }

        try {
            java.io.File themeExclusionFile = new java.io.File(
                    FileLocator.resolve(url).getFile());
            @SuppressWarnings("unchecked")
            List<String> themeExclusionList = FileUtils.readLines(themeExclusionFile);
            for (String themeName : themeExclusionList) {
                removeExcludedTheme(themeName, themeList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return themeList;
    }

    /**
     * Compares the trimmed line to each display name exactly, case included: "  Harvest " matches
     * Harvest but "harvest" does not. At most one theme is removed per line, and the loop stops
     * right after the removal because continuing a for-each over a list it has just changed can
     * throw ConcurrentModificationException.
     */
    private static void removeExcludedTheme(String themeName, List<Theme> themes) {
        if (themes == null || themes.isEmpty()) {
            return;
        }

        for (Theme theme : themes) {
            if (theme.getDisplayName().equals(themeName.trim())) {
                // only a theme that is not visible is taken out of the list
               if(!theme.isVisible()) {
                   themes.remove(theme);
                   break;
               }
            }
        }
    }

    /**
     * Returns null when no theme infos were loaded or none matches. The first pass matches names
     * with equalsIgnoreCase; the second compares whole strings lowercased in the default locale.
     * In each pass the first match in list order wins.
     */
    final ThemeInfo getThemeInfo(Theme theme) {
        if (themeInfos == null || themeInfos.isEmpty()) {
            return null;
        }
        for (ThemeInfo info : themeInfos) {
            if (info.getThemeName().equalsIgnoreCase(theme.getDisplayName())) {
                return info;
            }
        }
        for (ThemeInfo info : themeInfos) {
            if (theme.getDisplayName().toLowerCase().equals(info.getThemeName().toLowerCase())) {
                return info;
            }
        }
        return null;
    }

    // the style argument is not used; bold is always added
    static FontData[] adjustFont(FontData[] originalData, int additionalStyle) {
        // Builds a new array of copies with the same face name and height and SWT.BOLD ORed into
        // each existing style, leaving the input untouched: a NORMAL entry becomes BOLD, and an
        // ITALIC one becomes bold italic.
        FontData[] styledData = new FontData[originalData.length];
        for (int i = 0; i < styledData.length; i++) {
            FontData base = originalData[i];
            styledData[i] = new FontData(base.getName(), base.getHeight(), base.getStyle() | SWT.BOLD);
        }
        return styledData;
    }
}
