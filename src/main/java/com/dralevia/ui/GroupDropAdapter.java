/*
 * Handles drops in the group tree so display groups can be reordered within one parent. The work
 * happens in dropAccept: performDrop just reports success, and validateDrop accepts any target.
 * dropAccept makes sure a details page exists and binds it to the viewer. It then passes the
 * dragged group, the target and the drop location to the page's dropGroup, refreshes the tree and
 * reselects the dragged group.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.DisplayGroup;
import com.taldelin.dralevia.ui.editors.GroupParent;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class GroupDropAdapter extends ViewerDropAdapter {

    private GroupMasterDetailsBlock block;

    GroupDropAdapter(GroupMasterDetailsBlock block, Viewer aViewer) {
        super(aViewer);
        this.block = block;
    }

    public boolean performDrop(Object data) {
        return true;
    }

    public boolean validateDrop(Object target, int operation,
            TransferData transferType) {
        return true;
    }

    public void dropAccept(DropTargetEvent event) {
        block.logger.debug("getCurrentLocation()" + this.getCurrentLocation());
        block.logger.debug("getCurrentTarget()" + this.getCurrentTarget());
        block.logger.debug("getSelectedObject()" + this.getSelectedObject());
        FoodGroupItem detailsPage = (FoodGroupItem) block.detailsPart.getCurrentPage();
        // No page is shown until a display group is selected, so selecting a child makes the
        // details part create one; the break leaves only the inner loop, so each parent with
        // children has its first child selected in turn and the last of these stays selected.
        if (detailsPage == null) {
            List<GroupParent> parents = (List<GroupParent>) block.groupViewer.getInput();
            for (GroupParent aParent : parents) {
                if (aParent.getChildren() != null) {
                    for (Iterator iter = aParent.getChildren().iterator(); iter.hasNext();) {
                        DisplayGroup group = (DisplayGroup) iter.next();
                        block.groupViewer.setSelection(new StructuredSelection(group), true);
                        break;
                    }
                }
            }
            detailsPage = (FoodGroupItem) block.detailsPart.getCurrentPage();

        }
        detailsPage.bindViewer(block.groupViewer);
        // Parents are never moved, and a group may only be dropped onto another display group
        // under the same parent, with the parents compared by reference.
        if (this.getSelectedObject() instanceof GroupParent) {
            return;
        }
        DisplayGroup sgroup = ((DisplayGroup) this.getSelectedObject());
        if (!(this.getCurrentTarget() instanceof DisplayGroup)) {
            return;
        }
        DisplayGroup matchGroup = (DisplayGroup) this.getCurrentTarget();
        if (sgroup.getParent() != matchGroup.getParent()) {
            return;
        }
        detailsPage.dropGroup((DisplayGroup) this.getSelectedObject(),
                (DisplayGroup) this.getCurrentTarget(), this.getCurrentLocation());
        block.groupViewer.refresh();
        block.groupViewer.setSelection(new StructuredSelection(sgroup));
    }
}
