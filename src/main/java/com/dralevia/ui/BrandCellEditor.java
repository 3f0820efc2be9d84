/*
 * Provides a text cell editor for brand names that stays open while its content-proposal popup is
 * showing. attachProposalAdapter registers a listener that sets proposalPopupOpen as the popup
 * opens and closes, and focusLost reads that flag. On Mac, a second listener also writes accepted
 * proposals through the editing support.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BrandCellEditor extends TextCellEditor {

	private CellProposalAdapter proposalAdapter;

	boolean proposalPopupOpen = false;

	TableViewer tableViewer;

	private Button button;

	BrandEditingSupport editingSupport;

	public BrandCellEditor(Composite parent, TableViewer viewer,
			BrandEditingSupport bes) {
		super(parent);
		this.tableViewer = viewer;
		this.button = button;
		this.editingSupport = bes;
	}

	public final void attachProposalAdapter(CellProposalAdapter proposalAdapter) {
		this.proposalAdapter = (proposalAdapter);

		if (this.proposalAdapter != null) {
			this.proposalAdapter
					.addContentProposalListener(new ProposalPopupStateListener(
							this));

			// On Mac accepted proposals are also written to the selected row.
			if (PlatformSupport.isMac())
			{
				this.proposalAdapter
						.addContentProposalListener(new ProposalAcceptListener(
								this));
			}
		}

	}

	/**
	 * Skipping super.focusLost while the popup is up stops focus moving into the popup from ending
	 * the edit.
	 */
	protected void focusLost() {
		if (!proposalPopupOpen) {
			super.focusLost();
		}
	}

	
	protected boolean dependsOnExternalFocusListener() {
		return false;
	}

}
