/*
 * Imports a folder of theme files as a user theme. The user picks a directory and `ThemeSupport`
 * validates it; each of three failure results ends the command with an info message. The folder
 * name then finds an existing theme by name or starts a new one. A visible theme of that name is
 * replaced only after a yes/no confirmation, and a hidden one is reused and made visible again.
 * `collectThemeFiles` loads the folder's files, and the theme is added or updated with sync
 * depending on whether it already has an id.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.ThemeFileSupport;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.themes.ThemeFileTypes;
import com.taldelin.dralevia.themes.ThemeSupport;
import com.taldelin.dralevia.themes.ThemeTemplates;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command to capture a theme from a directory of theme files
 *
 */
public class CaptureThemesCommandHandler extends AbstractHandler {
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		final DirectoryDialog dialog = new DirectoryDialog(window.getShell());
		dialog.setText("Select a themes directory and click OK");

		// `open` returns null when the dialog is cancelled, which skips everything and returns
		// null.
		final String sourceFolder = dialog.open();
		if (sourceFolder != null) {
			final File themeDir = new File(sourceFolder);
			final ThemeSupport.ThemeFolderValidations validation = ThemeSupport
					.validateThemeFolder(themeDir, Version.isVersion11());
			if (validation == ThemeSupport.ThemeFolderValidations.INVALID_FILES) {
				NotificationService.getInstance().showInfo(
						AppMessages.getMessage("invalid.theme.title"),
						AppMessages.getMessage(
								"valid.extension.msg",
								StringUtil.COMMA_JOINER.join(ThemeFileTypes
										.getValidThemeFileExtensions())),
						PluginActivator.getDefault().getImage("app"));
				return null;
			}
			if (validation == ThemeSupport.ThemeFolderValidations.NO_TEMPLATE_FILES) {
				NotificationService.getInstance().showInfo(
						AppMessages.getMessage("invalid.theme.title"),
						AppMessages.getMessage(
								"valid.template.msg",
								StringUtil.COMMA_JOINER.join(ThemeTemplates.allFileNames())),
						PluginActivator.getDefault().getImage("app"));
				return null;
			}
			if (validation == ThemeSupport.ThemeFolderValidations.MISSING_REQUIRED_FILES) {
				// `missedFiles` is static state filled in by `validateThemeFolder`, so it must be
				// read right after that call, before another validation runs.
				NotificationService.getInstance().showInfo(
						AppMessages.getMessage("invalid.theme.title"),
						AppMessages.getMessage("files.missing.msg",
								ThemeSupport.missedFiles),
						PluginActivator.getDefault().getImage("app"));
				return null;
			}

			// The folder name serves as both display name and lookup key; a folder named "Autumn"
			// matches or creates the theme "Autumn".
			final String displayName = themeDir.getName();

			final ThemeService themeService = ServiceFactory.getInstance()
					.getThemeService();
			Theme theme = themeService.getThemeByName(displayName);

			if (theme != null && theme.isVisible()) {
				// theme present and not deleted, simply ask user to confirm
				// repalcing with
				// another restored theme
				final int duplicatedResult = NotificationService.getInstance()
						.showMessageBox(
								AppMessages.getMessage("duplicate.theme.title"),
								AppMessages.getMessage("duplicate.theme.msg",
										displayName), SWT.YES
										| SWT.NO);
				// Declining the replacement returns before anything is changed or saved.
				if (duplicatedResult == SWT.NO) {
					return false;
				}

			} else if (theme != null) {
				// theme exists but is deleted - restore
			} else {
				// new theme
				theme = new Theme();
			}

			// Applied to reused and new themes alike, so a restored theme always ends up a
			// visible, non-default user theme.
			theme.setThemeSource(ThemeSource.USER);
			theme.setDisplayName(displayName);
			theme.setDefaultTheme(false);
			theme.setVisible(true);

			// Must come after the source and display name are set, because `collectThemeFiles`
			// copies both into each file.
			theme.setThemeFiles(collectThemeFiles(theme, themeDir));

			// A null id means the theme was never stored, so it is added; otherwise the existing
			// record is updated.
			if (theme.getId() == null) {
				themeService.addTheme(theme, SyncOption.SYNC);
			} else {
				themeService.updateTheme(theme, SyncOption.SYNC);
			}

			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("theme.capture.success.title"),
					AppMessages.getMessage("theme.capture.success.msg",
							displayName),
					PluginActivator.getDefault().getImage("app"));

		}
		return null;
	}

	/**
	 * Skips subdirectories and hidden files, and decides binary versus text content from the file
	 * name alone. A file that fails to read is still added, carrying its name and type but no
	 * content.
	 */
	private static List<ThemeFile> collectThemeFiles(Theme theme, File dir) {
		List<ThemeFile> themeFiles = new ArrayList<>();
		for (File file : dir.listFiles()) {
			if (!file.isFile() || file.isHidden()) {
				continue;
			}

			ThemeFile themeFile = new ThemeFile();
			themeFile.setFileName(file.getName());
			themeFile.setBinary(ThemeFileSupport.isBinary(file.getName()));
			themeFile.setContentType(ThemeFileSupport.getContentType(file
					.getName()));
			themeFile.setThemeName(theme.getDisplayName());
			themeFile.setThemeSource(theme.getThemeSource());

			try {
				if (themeFile.isBinary()) {
					themeFile.setBinaryContent(FileUtils
							.readFileToByteArray(file));
				} else {
					themeFile.setTextContent(FileUtils.readFileToString(file));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			themeFiles.add(themeFile);
		}

		return themeFiles;
	}
}
