/*
 * Carries the board list and the board-id-to-pins map that LiveFeedEditor.init reads, plus a
 * fetchAllowed flag that init copies into the editor's prompt state.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.pinterest.api.PinterestAPIPin;
import com.taldelin.dralevia.pinterest.rss.RssBoard;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class LiveFeedEditorInput implements IEditorInput {

    /**
     * Kept by reference: changes the caller makes to this map or list later are seen by the
     * editor.
     */
    private final Map<String, List<PinterestAPIPin>> pinsByBoard;
    private final List<RssBoard> boards;
    private boolean fetchAllowed;
    
    /**
     * Defaults to false until setFetchAllowed is called. Set it before the editor is opened,
     * because init reads it only once.
     */
    public final boolean getFetchAllowed() {
        return fetchAllowed;
    }

    public final void setFetchAllowed(boolean fetchAllowed) {
        this.fetchAllowed = fetchAllowed;
    }

    public LiveFeedEditorInput(Map<String, List<PinterestAPIPin>> map, List<RssBoard> boards) {
        pinsByBoard = map;
        this.boards = boards;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return "Live Feeds Editor"; //$NON-NLS-1$
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    /**
     * @return the pinsByBoard
     */
    public final Map<String, List<PinterestAPIPin>> getPinsByBoard() {
        return pinsByBoard;
    }

    /**
     * @return the boards
     */
    public final List<RssBoard> getBoards() {
        return boards;
    }
    
    @Override
    public boolean equals(Object object) {
        // Every LiveFeedEditorInput equals every other. The workbench matches editors by input
        // equality when opening one, so it finds and reuses an open live feed editor instead of
        // opening a second.
        return (object instanceof LiveFeedEditorInput);
    }
}
