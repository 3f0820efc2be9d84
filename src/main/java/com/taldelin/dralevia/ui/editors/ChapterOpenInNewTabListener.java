package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

// Opens each selected chapter folder in the Cookbook editor by locking the editor input.
class ChapterOpenInNewTabListener extends SelectionAdapter {

	private ChapterPopUpHelper helper;
	private final TableViewer viewer;


	ChapterOpenInNewTabListener(ChapterPopUpHelper helper, TableViewer viewer) {
		this.helper = helper;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every element of the viewer's selection is cast to Folder, so the table must hold only
		// Folder objects.
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		// An empty selection returns before the workbench or the folder service is looked up.
		if (selection.isEmpty())
			return;
		// The window, page and folder service are fetched once and shared by every folder in the
		// loop.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = window.getActivePage();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		// Elements are cast one at a time in the loop. A non-Folder row fails only after the
		// folders before it have opened.
		List<Folder> selectedFolders = selection.toList();
		// Each folder gets its own input and editor call, so selecting three chapters makes three
		// calls to showChapterEditor.
		for (Folder f : selectedFolders) {
			// get the cookbook to which the current folder belongs
			CookBook cookbook = folderService.findCookBookForFolder(f.getId());
			// Create specific object to pass to the form
			ChapterEditorInput cei = new ChapterEditorInput(f, cookbook.getId());
			// Create reusable input for the container editor and lock it
			ReusableFormEditorInput input = new ReusableFormEditorInput("Cookbook");
			// The input is locked before it is handed to the editor manager.
			input.lock(true);
			try {
				EditorManager.openChapterEditor(input, cei, activePage);
			} catch (PartInitException el) {
				// A failure to open one chapter is printed and the loop goes on with the next
				// folder.
				el.printStackTrace();
			}
		}
	}
}
