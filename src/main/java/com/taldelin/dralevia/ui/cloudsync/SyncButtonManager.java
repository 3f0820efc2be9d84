package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The sync button of the main toolbar (command syncSettingsCommand): it blinks while a sync runs.
 * {@link #startAnimation()} and {@link #stopAnimation()} may be called from any thread; they are
 * counted, so the button blinks until the last running sync has ended.
 */
public final class SyncButtonManager {

    static final String SYNC_COMMAND_ID = "com.taldelin.dralevia.ui.commands.syncSettingsCommand";

    static final String SYNC_ICON = "resources/images/icons/icon_sync_32_11.png";

    private static SyncButtonManager instance;

    /**
     * Number of syncs now running, guarded by this object.
     */
    private int running;

    private ToolItemAnimation animation;

    private Image[] frames;

    private SyncButtonManager() {
    }

    /**
     * Synchronized so that all threads share one instance.
     */
    public static synchronized SyncButtonManager getInstance() {
        if (instance == null) {
            instance = new SyncButtonManager();
        }
        return instance;
    }

    /**
     * Null once the workbench is not running or its display is gone. Start and stop then only
     * update the count.
     */
    private static Display display() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        Display display = PlatformUI.getWorkbench().getDisplay();
        return display == null || display.isDisposed() ? null : display;
    }

    /** A sync started: the button starts blinking (on the UI thread). */
    public void startAnimation() {
        boolean first;
        synchronized (this) {
            // Only the step from 0 to 1 schedules the blinking; later starts only count.
            first = running++ == 0;
        }
        Display display = display();
        if (first && display != null) {
            display.asyncExec(new DisplayTask(this, display));
        }
    }

    /** A sync ended: when none is left, the button stops blinking and shows its icon again. */
    public void stopAnimation() {
        boolean last;
        synchronized (this) {
            // A stop without a matching start is ignored, so the count never goes below zero.
            if (running == 0) {
                return;
            }
            last = --running == 0;
        }
        Display display = display();
        // Only the step from 1 to 0 schedules the icon reset.
        if (last && display != null) {
            display.asyncExec(new ShowTask(this));
        }
    }

    /** Starts the blinking of the sync button of the active window; UI thread only. */
    void startSyncAnimation(Display display) {
        synchronized (this) {
            // Checked again on the UI thread because the last sync may have ended before this ran,
            // or the blinking may already be on.
            if (running == 0 || animation != null) {
                return;
            }
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active window, the first open window is used.
        if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        }
        if (window == null) {
            return;
        }
        Shell shell = window.getShell();
        ToolItem item = findSyncItem(shell);
        if (item == null) {
            return;
        }
        animation = new ToolItemAnimation(this, item, shell, frames(display, item));
    }

    /** Stops the blinking and puts the icon back; UI thread only. */
    void resetSyncButton() {
        ToolItemAnimation a = animation;
        animation = null;
        if (a != null) {
            a.stopAnimation();
        }
    }

    /**
     * The frames are made once and reused: the icon and a gray copy of it. The icon is loaded from
     * the plugin when the tool item has none.
     */
    private Image[] frames(Display display, ToolItem item) {
        if (frames == null) {
            Image icon = item.getImage();
            if (icon == null || icon.isDisposed()) {
                icon = PluginActivator.getImageDescriptor(SYNC_ICON).createImage(display);
            }
            frames = new Image[] { icon, new Image(display, icon, SWT.IMAGE_GRAY) };
        }
        return frames;
    }

    /**
     * Searches the widget tree depth-first for the tool item whose contribution item has the sync
     * command id. Returns null when there is none.
     */
    private static ToolItem findSyncItem(Control control) {
        if (control instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) control).getItems()) {
                Object data = item.getData();
                if (data instanceof IContributionItem && SYNC_COMMAND_ID.equals(((IContributionItem) data).getId())) {
                    return item;
                }
            }
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                ToolItem item = findSyncItem(child);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
}
