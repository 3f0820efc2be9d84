package com.dralevia.ui;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Hover-style popup beside the proposal table showing the selected proposal's description; focus
 * arriving in it closes the controller.
 */
class ProposalPopupDialog extends PopupDialog
{
    ProposalPopupController adapter;
	/**
	 * Create a popup dialog to show additional info for the currently selected proposal.
	 */
	ProposalPopupDialog(ProposalPopupController controller, Shell shell)
	{
		// All five flags false: the popup takes no focus on open, persists no size or location and
		// has no dialog menu; no title or info text.
		super(shell, PopupDialog.HOVER_SHELLSTYLE, false, false, false, false, false, null, null);
		this.adapter = controller;
	}

	/**
	 * The text of the control showing info for the selected proposal.
	 */
	private String contents = ""; //$NON-NLS-1$

	/**
	 * Set the text of the popup to show the specified contents.
	 *
	 * @param contents
	 *            the information text
	 */
	final void setContents(String contents)
	{
		// Null becomes empty. Contents may be set before the text exists; createDialogArea then
		// applies the stored value.
		if (contents == null)
		{
			contents = ""; //$NON-NLS-1$
		}
		this.contents = contents;
		if (text != null && !text.isDisposed())
		{
			text.setText(this.contents);
		}
	}

	/**
	 * The control that displays the contents text.
	 */
	private Text text;

	/**
	 * Create a multi-line text for displaying the info for the selected proposal.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Read-only and NO_FOCUS; the focus listener below still closes the popup if focus
		// arrives.
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.NO_FOCUS);
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
		gd.horizontalIndent = 1;
		gd.verticalIndent = 1;
		text.setLayoutData(gd);
		text.setText(contents);
		text.addFocusListener(new PopupFocusAdapter(this));
		return text;
	}

	/**
	 * Return true if the text or its shell has focus.
	 * @return true if the text or its shell has focus; false otherwise
	 */
	final boolean hasFocus()
	{
		if (text != null && !text.isDisposed())
		{
			if (text.getShell().isFocusControl() || text.isFocusControl())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Place the popup beside the parent shell, with the size of the parent shell.
	 */
	protected void adjustBounds()
	{
		Rectangle parent = getParentShell().getBounds();
		// Example: parent at x=100, y=50, width 200 proposes x=301, y=51, width 200, one pixel
		// right of and below the parent.
		Rectangle proposedBounds = new Rectangle(parent.x + parent.width + 1, parent.y + 1, parent.width, parent.height);

		// Now constrain it within the display
		Rectangle bestBounds = getConstrainedShellBounds(proposedBounds);
		// Constraining to the display can push the popup back over the parent; then the left side
		// is tried.
		if (bestBounds.intersects(parent))
		{
			// Try to place it to the left of the parent
			Rectangle otherBounds = getConstrainedShellBounds(new Rectangle(parent.x - parent.width - 1 - 1, parent.y,
					parent.width, parent.height));
			// If the constrained position does not intersect the parent
			if (!otherBounds.intersects(parent))
			{
				// then let it appear there.
				bestBounds = otherBounds;
			}
			else
			{
				// The bounds do intersect the parent. Use the side
				// that is moved less from the parent.
				int rightDelta = bestBounds.x - parent.x;
				int leftDelta = parent.x - otherBounds.x;
				// The side moved less is kept; the left option is trimmed so its right edge stops
				// one pixel before the parent.
				if (rightDelta < leftDelta)
				{
					// Use the other bounds
					otherBounds.width = parent.x - 1 - otherBounds.x;
					bestBounds = otherBounds;
				}
				else
				{
					// Use the best bounds
					bestBounds.x = parent.x + parent.width + 1;
				}
			}
		}
		getShell().setBounds(bestBounds);
	}

	/**
	 * Use the system info foreground color for the popup text.
	 */
	protected Color getForeground()
	{
		return adapter.panel.control.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
	}

	/**
	 * Use the system info background color for the popup text.
	 */
	protected Color getBackground()
	{
		return adapter.panel.control.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
	}
}
