/*
 * Supplies the workbench's action bars with flat cool bar and tool bar managers, while the rest of
 * the standard workbench presentation stays unchanged. Each factory method returns a new instance
 * on every call and keeps no state. The view toolbar manager differs from the others only in its
 * extra layout styles. Contribution items wrap a manager supplied by the caller.
 */
package com.taldelin.dralevia.ui;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.internal.provisional.action.CoolBarManager2;
import org.eclipse.jface.internal.provisional.action.ICoolBarManager2;
import org.eclipse.jface.internal.provisional.action.IToolBarContributionItem;
import org.eclipse.jface.internal.provisional.action.IToolBarManager2;
import org.eclipse.jface.internal.provisional.action.ToolBarContributionItem2;
import org.eclipse.jface.internal.provisional.action.ToolBarManager2;
import org.eclipse.swt.SWT;
import org.eclipse.ui.internal.provisional.presentations.IActionBarPresentationFactory;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;

public class MyDefaultPresentationFactory extends WorkbenchPresentationFactory
        implements IActionBarPresentationFactory {

	/**
	 * Equals the fully qualified name of this class.
	 */
	public static final String ID = "com.taldelin.dralevia.ui.MyDefaultPresentationFactory";
	
	/**
     * Create a new flat <code>CoolBarManager2</code>.
     */
    public ICoolBarManager2 createCoolBarManager() {
        // SWT.FLAT draws cool bar items without raised borders.
        return new CoolBarManager2(SWT.FLAT);
    }
        
    /**
     * Create a new flat <code>ToolBarManager2</code>.
     */
    public IToolBarManager2 createToolBarManager() {
        return new ToolBarManager2(SWT.FLAT);
    }

    /**
     * Create a new <code>ToolBarManager2</code> for view toolbars.
     */
    public IToolBarManager2 createViewToolBarManager() {
        // SWT.RIGHT puts item text to the right of its image. SWT.WRAP lets items flow onto
        // further rows when the view is narrow.
        return new ToolBarManager2(SWT.FLAT | SWT.RIGHT | SWT.WRAP);
    }
    
    /**
     * Create a new <code>IToolBarContributionItem</code>.
     * 
     * @param toolBarManager
     * @param id
     * @return the new contribution item
     */
    public IToolBarContributionItem createToolBarContributionItem(IToolBarManager toolBarManager, String id) {
        // The given manager and id are passed to the item unchanged.
        return new ToolBarContributionItem2(toolBarManager, id);
    }
}
