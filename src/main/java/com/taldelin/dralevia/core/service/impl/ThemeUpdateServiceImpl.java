/*
 * Loads a theme from a folder on disk into the theme service, and writes a theme's preview image
 * to disk. updateTheme reads every regular file of the folder into ThemeFile objects, storing
 * files as UTF-8 text or as bytes according to their extension. It then adds the theme, or
 * replaces its stored files, through ThemeService. updatePreview looks up the named theme through
 * ThemeService, copies the first preview image with bytes among its files, and writes it as a jpg
 * in the preview folder. Both methods return false when nothing could be done, and true when the
 * work was done or its result was already there.
 */
package com.taldelin.dralevia.core.service.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.ThemeUpdateService;

/**
 * {@link ThemeUpdateService}: the installed source of a theme is the folder
 * {@code <workspace>/data/themes/<theme name>} (or the folder given); its files replace the stored
 * files of the theme of that name, which is created when missing. The preview is written to
 * {@code <workspace>/data/themes/preview/<theme name>.jpg}, where the theme dialogs read it.
 */
public class ThemeUpdateServiceImpl implements ThemeUpdateService {

    /**
     * Extensions, compared in lower case, whose files are stored as UTF-8 text; files with any
     * other extension are stored as bytes.
     */
    private static final List<String> TEXT_TYPES = Arrays.asList("ftl", "html", "htm", "css", "js", "txt", "xml",
            "properties", "json", "svg");

    /**
     * Tried in this order, so the large preview wins over the others when several have bytes.
     */
    private static final String[] PREVIEW_FILES = { "previewlg.jpg", "preview.jpg", "previewsm.jpg" };

    private final ThemeService themeService;

    public ThemeUpdateServiceImpl(ThemeService themeService) {
        this.themeService = themeService;
    }

    static File themesFolder() {
        // The workspace path is joined without a separator, so it must already end with one.
        return new File(Datastore.getWorkspacePath() + "data" + File.separator + "themes");
    }

    public boolean updatePreview(String themeName, boolean force) {
        if (themeName == null) {
            return false;
        }
        File preview = new File(new File(themesFolder(), "preview"), themeName + ".jpg");
        // An existing preview is kept unless force is set.
        if (preview.exists() && !force) {
            return true;
        }
        Theme theme = themeService.getThemeByName(themeName);
        if (theme == null) {
            return false;
        }
        for (String name : PREVIEW_FILES) {
            ThemeFile file = theme.getThemeFile(name);
            if (file != null && file.getBinaryContent() != null) {
                try {
                    // The preview folder is created only once an image has been found.
                    preview.getParentFile().mkdirs();
                    Files.write(preview.toPath(), file.getBinaryContent());
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean updateTheme(String themeName, String sourceFolder, boolean force, SyncOption syncOption) {
        if (themeName == null) {
            return false;
        }
        File folder = sourceFolder != null ? new File(sourceFolder) : new File(themesFolder(), themeName);
        File[] entries = folder.listFiles();
        // A missing folder, for which listFiles gives null, fails just like an empty one, before
        // the theme service is asked anything.
        if (entries == null || entries.length == 0) {
            return false;
        }
        Theme theme = themeService.getThemeByName(themeName);
        // Without force, an existing theme is left untouched but still reported as done.
        if (theme != null && !force) {
            return true;
        }
        List<ThemeFile> files = new ArrayList<ThemeFile>();
        try {
            for (File f : entries) {
                // Subfolders are skipped, not read.
                if (f.isFile()) {
                    files.add(read(f));
                }
            }
        } catch (IOException e) {
            // One unreadable file aborts the whole update, and nothing is stored.
            return false;
        }
        if (theme == null) {
            theme = new Theme();
            theme.setDisplayName(themeName);
            theme.setThemeSource(ThemeSource.USER);
            theme.setVisible(true);
            theme.setThemeFiles(files);
            themeService.addTheme(theme, syncOption);
        } else {
            // updateTheme replaces all stored files, so files missing from the folder are deleted.
            theme.setThemeFiles(files);
            themeService.updateTheme(theme, syncOption);
        }
        return true;
    }

    private static ThemeFile read(File f) throws IOException {
        ThemeFile tf = new ThemeFile();
        String name = f.getName();
        tf.setFileName(name);
        tf.setThemeSource(ThemeSource.USER);
        int dot = name.lastIndexOf('.');
        // For example, "Main.CSS" gives "css" and is stored as text, while "logo", which has no
        // dot, gives "" and is stored as bytes.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (TEXT_TYPES.contains(ext)) {
            tf.setBinary(false);
            tf.setTextContent(new String(bytes, StandardCharsets.UTF_8));
            // ftl, htm and html files are text/html, and the other text types are text/plain; for
            // example, json becomes text/plain.
            tf.setContentType(ext.equals("ftl") || ext.startsWith("htm") ? "text/html" : "text/plain");
        } else {
            tf.setBinary(true);
            tf.setBinaryContent(bytes);
            tf.setContentType(MediaType.getContentType(name));
        }
        return tf;
    }
}
