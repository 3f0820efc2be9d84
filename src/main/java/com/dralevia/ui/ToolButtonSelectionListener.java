/*
 * Dispatches clicks on the group tool buttons by comparing each button's data, case-insensitively,
 * with localized command texts for new, delete, edit, move up and move down. Each branch works
 * through the details part's current FoodGroupItem. When no page is shown yet, selectGroup is
 * called first so the details part creates one, and the page is bound to the tree before use. The
 * move branches act on the first selected display group and refresh the tree afterwards.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.DisplayGroup;
import com.taldelin.dralevia.ui.editors.GroupParent;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToolButtonSelectionListener extends SelectionAdapter {
	private GroupMasterDetailsBlock block;

	ToolButtonSelectionListener(GroupMasterDetailsBlock block) {
		super();
		this.block = block;
	}

	public void widgetSelected(SelectionEvent event) {
		Button button = (Button) event.getSource();

		if (button.getData().toString().equalsIgnoreCase(
				ButtonMessages.getMessage("new"))) {			
			FoodGroupItem page = (FoodGroupItem) block.detailsPart.getCurrentPage();

			// A dirty page is committed and the click ends there, so a second click is needed to
			// add a group.
			if (page != null) {
				if (page.isDirty()) {
					page.commit();
					return;
					
				}
			}
			
			// addGroup selects the new group, which makes the details part show the page;
			// beginNewGroup(false) then prepares that page for the new entry.
			block.addGroup();	
			page = (FoodGroupItem)block.detailsPart.getCurrentPage();
			if(page == null){
				block.selectGroup(null);				
				page = (FoodGroupItem)block.detailsPart.getCurrentPage();				
			}			
			page.bindViewer(block.groupViewer);
			page.beginNewGroup(false);
		} else if (button.getData().toString().equalsIgnoreCase(
				ButtonMessages.getMessage("delete.m"))) {
			FoodGroupItem page = (FoodGroupItem) block.detailsPart.getCurrentPage();
			if(page == null){
				block.selectGroup(null);				
				page = (FoodGroupItem)block.detailsPart.getCurrentPage();				
			}
			// The page must be bound to the tree before deleteGroups hands it each selected group.
			page.bindViewer(block.groupViewer);
			block.deleteGroups(page);
			
		} else if (button.getData().toString().equalsIgnoreCase(
				ButtonMessages.getMessage("edit"))) {
			IStructuredSelection sel = (IStructuredSelection) block.groupViewer.getSelection();
			// Editing needs a selected node; otherwise an information dialog is shown instead.
			if (sel.isEmpty()) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("edit.group.title"),
						AppMessages.getMessage("edit.group.msg"),
						PluginActivator.getDefault().getImage("unit"));
			} else {
				FoodGroupItem page = (FoodGroupItem) block.detailsPart.getCurrentPage();
				if(page == null){
					block.selectGroup(null);				
					page = (FoodGroupItem)block.detailsPart.getCurrentPage();				
				}
				page.bindViewer(block.groupViewer);
				page.editGroup();
			}
		} else if (button.getData().toString().equalsIgnoreCase(
				ButtonMessages.getMessage("up.m"))) {
			IStructuredSelection sel = (IStructuredSelection) block.groupViewer.getSelection();
			
			// Nothing selected, or a parent selected, ends the move with no change; only the first
			// selected group moves, and only within its own parent.
			if(sel.isEmpty()){
				return;
			}
			Object selObj = sel.getFirstElement();
			if (selObj instanceof GroupParent) {
				return;				
			}
			DisplayGroup selGroup = (DisplayGroup) selObj;
			
			FoodGroupItem page = (FoodGroupItem) block.detailsPart.getCurrentPage();
			if(page == null){
				block.selectGroup(null);				
				page = (FoodGroupItem)block.detailsPart.getCurrentPage();				
			}
			page.bindViewer(block.groupViewer);
			page.moveUp(selGroup, selGroup.getParent());
			// The refresh re-sorts the parent's children by order through the content provider, so
			// order changes made by moveUp show in the tree.
			block.groupViewer.refresh();
			
		} else if (button.getData().toString().equalsIgnoreCase(
				ButtonMessages.getMessage("down.m"))) {
			IStructuredSelection sel = (IStructuredSelection) block.groupViewer.getSelection();
			
			if(sel.isEmpty()){
				return;
			}
			Object selObj = sel.getFirstElement();
			if (selObj instanceof GroupParent) {
				return;				
			}
			DisplayGroup selGroup = (DisplayGroup) selObj;
			
			FoodGroupItem page = (FoodGroupItem) block.detailsPart.getCurrentPage();
			if(page == null){
				block.selectGroup(null);				
				page = (FoodGroupItem)block.detailsPart.getCurrentPage();				
			}
			page.bindViewer(block.groupViewer);
			page.moveDown(selGroup, selGroup.getParent());	
			// As with moving up, the refresh re-sorts the children by order so the new position
			// shows.
			block.groupViewer.refresh();
						
		} 
	}
}
