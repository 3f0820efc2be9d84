/*
 * Progress-dialog job that asks the theme loader to load themes. It passes the monitor, the
 * workspace path of themesversion.properties (the file whose version startup compares with the
 * extension bundle), whether the product is version 11, and the caller's forceUpdate choice.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.IThemeLoader;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class ThemeLoadRunnable implements IRunnableWithProgress
{
    private ThemeUpdateTask owner;
    private final IThemeLoader loader;
    private final boolean forceUpdate;

    ThemeLoadRunnable(ThemeUpdateTask owner, IThemeLoader loader, final boolean forceUpdate)
    {
        this.owner = owner;
        this.loader = loader;
        this.forceUpdate = forceUpdate;
    }

    public final void run(final IProgressMonitor monitor)
    {
        loader.loadThemes(monitor, FileSupport.getWorkspaceFileName("themesversion.properties"),
                Version.isVersion11(), forceUpdate);
    }
}
