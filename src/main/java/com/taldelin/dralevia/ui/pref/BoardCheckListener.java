/*
 * Reacts to a check box change in the Pinterest board list. Unchecking hands the board to the page
 * to stop its syncing; checking marks the item checked and re-enables a chapter that was paused
 * earlier.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * Checking a board marks it for import (a chapter unsynced earlier is synced again); unchecking
 * it stops the syncing of its chapters.
 */
class BoardCheckListener implements ICheckStateListener {
	private final PinterestPreferencePage page;

	BoardCheckListener(PinterestPreferencePage page) {
		this.page = page;
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		BoardCheckItem item = (BoardCheckItem) event.getElement();
		if (!event.getChecked()) {
			page.unsyncBoard(item);
			return;
		}
		item.checked = true;
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		// A chapter whose syncing was stopped carries the board id behind "nosync:", e.g. board 42
		// gives "nosync:42". Restoring the bare id and updating the folder with SYNC makes it sync
		// again; when no such chapter exists, nothing more is done.
		Folder folder = folderService.findChapterByExternalId(MessageFormat.format("nosync:{0}", item.board.getBoardId()));
		if (folder != null) {
			folder.setExternalId(item.board.getBoardId());
			folderService.updateFolder(folder, SyncOption.SYNC);
		}
	}
}
