/*
 * Mouse listener that holds a shell listener reference but leaves all three callbacks empty, so
 * attaching it changes no behaviour.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class ProposalMouseAdapter implements MouseListener
{
	private ProposalShellListener listener;

	ProposalMouseAdapter(ProposalShellListener shellListener)
	{
		this.listener = shellListener;
	}

	public void mouseUp(MouseEvent e)
	{
	}

	public void mouseDown(MouseEvent e)
	{
	}

	public void mouseDoubleClick(MouseEvent e)
	{
	}
}
