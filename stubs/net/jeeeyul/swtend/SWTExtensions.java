/*
 * Stand-in for the outside SWT helper library of the UI theme plug-in: measures SWT widgets on
 * this display.
 */
package net.jeeeyul.swtend;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SWTExtensions {

	public static final SWTExtensions INSTANCE = new SWTExtensions();

	/**
	 * The height a flat tool bar takes with one 16x16 icon item, measured on the default display.
	 */
	public int getMinimumToolBarHeight() {
		final Display display = Display.getDefault();
		final int[] height = new int[1];
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = new Shell(display);
				Image icon = new Image(display, 16, 16);
				try {
					ToolBar toolBar = new ToolBar(shell, SWT.FLAT);
					new ToolItem(toolBar, SWT.PUSH).setImage(icon);
					height[0] = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				} finally {
					shell.dispose();
					icon.dispose();
				}
			}
		});
		return height[0];
	}
}
