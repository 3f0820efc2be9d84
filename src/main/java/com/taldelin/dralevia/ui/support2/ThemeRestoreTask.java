/*
 * Makes hidden themes visible again for cookbooks listed in the editor manager's cached book data,
 * then writes the "themeR" flag so that StartupController.restoreThemes skips this task on later
 * launches. Each cookbook descriptor is matched by title, ignoring case, against the cached books.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.ThemeUpdateService;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.BookInfo;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class ThemeRestoreTask implements IRunnableWithProgress
{
    private StartupController controller;

    ThemeRestoreTask(StartupController controller)
    {
        this.controller = controller;
    }

    public final void run(final IProgressMonitor monitor)
    {
        final List<BookInfo> bookInfo = EditorManager.getInstance().getCachedBooks();
        final CookBookService cbs = ServiceFactory.getInstance().getCookBookService();
        final List<CookBookDescriptor> cookbooks = cbs.findAllCookBookDescriptors();
        // The total amount of work is the number of cookbook descriptors.
        monitor.beginTask(AppMessages.getMessage("restore.theme.title"), cookbooks.size());

        final ThemeService ts = ServiceFactory.getInstance().getThemeService();
        final ThemeUpdateService tus = ServiceFactory.getInstance().getThemeUpdateService();
        for (final CookBookDescriptor cbd : cookbooks)
        {
            monitor.setTaskName(AppMessages.getMessage("restore.theme.msg", cbd.getTitle()));
            for (BookInfo bi : bookInfo)
            {
                // Only the first cached book with a matching title is used; the break stops the
                // search.
                if (cbd.getTitle().equalsIgnoreCase(bi.getBookName()))
                {
                    final String themeName = bi.getThemeName();
                    final Theme desired = ts.getThemeByName(themeName);
                    // A theme that cannot be found, or is already visible, is left untouched.
                    if (desired != null && !desired.isVisible())
                    {
                        // restore visibility
                        tus.updateTheme(themeName, null, true, null);
                        // The theme is first updated through the update service and then marked
                        // visible with SYNC.
                        ts.setVisible(desired, SyncOption.SYNC);
                    }
                    monitor.worked(1);
                    break;
                }
            }
            // One unit of progress is reported for every cookbook, whether or not it matched.
            monitor.worked(1);
        }
        monitor.done();

        // The flag is written only after the loop completes; an exception earlier leaves it unset,
        // so the restore runs again next time.
        FeatureUtil.createFlag("themeR");
    }
}
