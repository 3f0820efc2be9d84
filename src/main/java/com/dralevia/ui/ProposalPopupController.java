package com.dralevia.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Popup table of proposals for the control of a ProposalTablePanel. While it is open the control's
 * keys go to ProposalKeyListener2; focus leaving the control or the control's shell moving closes
 * it (ProposalShellListener). The description of the selected proposal is shown after a short
 * delay in a ProposalPopupDialog beside the table. Applying a proposal closes the popup and puts
 * the proposal's content into the control.
 */
public class ProposalPopupController extends PopupDialog {

	/** Rows shown before the table scrolls. */
	private static final int VISIBLE_ROWS = 10;

	final ProposalTablePanel panel;

	/** Description popup of the selected proposal, while one is shown. */
	ProposalPopupDialog popup;

	/** The proposal table; it exists while the popup is open. */
	Table table;

	/** Filter typed while the popup is open, in the panel's character filter modes. */
	String typedText = "";

	/** True while a delayed description update is pending. */
	volatile boolean delaying = false;

	private final IContentProposalProvider provider;
	private IContentProposal[] proposals;
	private TableViewer tableViewer;

	private final Listener keyListener = new ProposalKeyListener2(this, (byte) 0);
	private final Listener closeListener = new ProposalShellListener(this, (byte) 0);
	private final Listener resizeListener = new ShellResizeListener(this);

	public ProposalPopupController(ProposalTablePanel panel, IContentProposalProvider provider,
			IContentProposal[] proposals) {
		// The popup does not take focus, so the control keeps receiving keys, and the key listener
		// forwards them to the table.
		super(panel.getControl().getShell(), SWT.RESIZE | SWT.ON_TOP, false, false, false, false, false, null, null);
		this.panel = panel;
		this.provider = provider;
		this.proposals = proposals == null ? new IContentProposal[0] : proposals;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new ProposalLabelProvider2(panel));
		// The panel reaches the table through panel.viewer only while the popup is open; close
		// clears it.
		panel.viewer = tableViewer;
		tableViewer.setInput(proposals);
		table.addSelectionListener(new ProposalSelectionListener(this));
		// The first row is preselected so that opening shows its description.
		if (proposals.length > 0) {
			table.setSelection(0);
		}
		return table;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Control control = panel.getControl();
		// The popup sits just below the control, left-aligned with it, in display coordinates.
		return control.getParent().toDisplay(control.getLocation().x,
				control.getLocation().y + control.getSize().y);
	}

	@Override
	protected Point getInitialSize() {
		Control control = panel.getControl();
		// Between 1 and 10 rows are shown: 3 proposals give 3 rows, 25 give 10. The height is the
		// rows times the item height plus 8, or 200 before the table exists. The width is at least
		// 300.
		int rows = Math.max(1, Math.min(VISIBLE_ROWS, proposals.length));
		int height = table == null ? 200 : rows * table.getItemHeight() + 8;
		return new Point(Math.max(300, control.getSize().x), height);
	}

	@Override
	public int open() {
		// The listeners are added only after super.open(), because the table and the popup shell
		// exist from then on.
		int result = super.open();
		Control control = panel.getControl();
		control.addListener(SWT.KeyDown, keyListener);
		control.addListener(SWT.Traverse, keyListener);
		control.addListener(SWT.FocusOut, closeListener);
		// The location is fixed at open, so moving or resizing the control's shell goes to the
		// close listener.
		control.getShell().addListener(SWT.Move, closeListener);
		control.getShell().addListener(SWT.Resize, closeListener);
		ScrollBar bar = table.getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, closeListener);
		}
		getShell().addListener(SWT.Resize, resizeListener);
		getShell().addListener(SWT.Move, resizeListener);
		panel.lastSize = getShell().getSize();
		updateFromSelection();
		return result;
	}

	@Override
	public boolean close() {
		Control control = panel.getControl();
		// A disposed control has already dropped its listeners, so they are removed only while it
		// is alive.
		if (!control.isDisposed()) {
			control.removeListener(SWT.KeyDown, keyListener);
			control.removeListener(SWT.Traverse, keyListener);
			control.removeListener(SWT.FocusOut, closeListener);
			control.getShell().removeListener(SWT.Move, closeListener);
			control.getShell().removeListener(SWT.Resize, closeListener);
		}
		if (popup != null) {
			popup.close();
			popup = null;
		}
		// The bold font is disposed on every close, and the styler is cleared with it so neither
		// is used after disposal.
		if (panel.font != null) {
			panel.font.dispose();
			panel.font = null;
			panel.styler = null;
		}
		panel.viewer = null;
		return super.close();
	}

	/**
	 * @return whether the popup is open.
	 */
	public final boolean isActive() {
		Shell shell = getShell();
		return shell != null && !shell.isDisposed();
	}

	/**
	 * @return whether the table, the popup shell or the description popup has the focus.
	 */
	public final boolean hasFocus() {
		if (!isActive()) {
			return false;
		}
		if (getShell().isFocusControl() || (table != null && !table.isDisposed() && table.isFocusControl())) {
			return true;
		}
		return popup != null && popup.hasFocus();
	}

	/**
	 * @return the proposal selected in the table, or null.
	 */
	public final IContentProposal currentProposal() {
		if (table == null || table.isDisposed()) {
			return null;
		}
		int index = table.getSelectionIndex();
		if (index < 0 || index >= proposals.length) {
			return null;
		}
		return proposals[index];
	}

	/**
	 * Closes the popup and replaces the control's contents with the selected proposal.
	 */
	public final void applyProposal() {
		// The proposal is read before close(), because closing disposes the table, after which
		// currentProposal() returns null.
		IContentProposal proposal = currentProposal();
		close();
		Control control = panel.getControl();
		if (proposal != null && !control.isDisposed()) {
			panel.getControlContentAdapter().setControlContents(control, proposal.getContent(),
					proposal.getCursorPosition());
		}
	}

	/**
	 * Shows the selected proposal's description: at once when the description popup is open,
	 * otherwise after a short delay (ProposalDelayRunnable) so quick moves through the table do
	 * not flash it.
	 */
	public final void updateFromSelection() {
		IContentProposal proposal = currentProposal();
		if (proposal == null) {
			return;
		}
		// An open description popup is updated at once; a proposal without a description closes
		// it.
		if (popup != null) {
			String description = proposal.getDescription();
			if (description == null) {
				popup.close();
			} else {
				popup.setContents(description);
			}
			return;
		}
		// Only one delay thread is started while one is pending. It is a daemon, so it never keeps
		// the JVM alive.
		if (proposal.getDescription() != null && !delaying) {
			delaying = true;
			Thread thread = new Thread(new ProposalDelayRunnable(this));
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Recomputes the proposals for the control's contents. In the character filter modes only
	 * the proposals starting with the typed filter are kept. The filter words are drawn in bold.
	 * The popup closes when nothing is left.
	 */
	static void refreshProposals(ProposalPopupController controller, String filter) {
		if (!controller.isActive()) {
			return;
		}
		ProposalTablePanel panel = controller.panel;
		Control control = panel.getControl();
		String contents = panel.getControlContentAdapter().getControlContents(control);
		int position = panel.getControlContentAdapter().getCursorPosition(control);
		IContentProposal[] all = controller.provider == null ? new IContentProposal[0]
				: controller.provider.getProposals(contents, position);
		if (all == null) {
			all = new IContentProposal[0];
		}
		String typed = filter == null ? "" : filter;
		List<IContentProposal> kept = new ArrayList<IContentProposal>();
		for (IContentProposal proposal : all) {
			// In FILTER_NONE mode, or with nothing typed, every proposal is kept. Otherwise
			// matching is a case-insensitive prefix test on the content: "ch" keeps "Cheese" and
			// "chili" but drops "Rich".
			if (panel.filterMode == ProposalTablePanel.FILTER_NONE || typed.isEmpty()
					|| proposal.getContent().toLowerCase().startsWith(typed.toLowerCase())) {
				kept.add(proposal);
			}
		}
		// When nothing is left, the popup closes and the table stays as it was.
		if (kept.isEmpty()) {
			controller.close();
			return;
		}
		controller.proposals = kept.toArray(new IContentProposal[kept.size()]);
		// The bold words come from the whole contents in FILTER_NONE mode and from the typed
		// filter otherwise.
		ProposalTablePanel.setFilter(panel, panel.filterMode == ProposalTablePanel.FILTER_NONE ? contents : typed);
		controller.tableViewer.setInput(controller.proposals);
		// Each refresh reselects the first row and shows its description.
		selectRow(controller, 0);
	}

	/**
	 * Selects the table row at index and shows its description.
	 */
	static void selectRow(ProposalPopupController controller, int index) {
		Table table = controller.table;
		// An index outside the table is ignored, and so is a disposed or missing table.
		if (table == null || table.isDisposed() || index < 0 || index >= table.getItemCount()) {
			return;
		}
		table.setSelection(index);
		table.showSelection();
		controller.updateFromSelection();
	}

	/**
	 * Takes text as the typed filter and recomputes the proposals for it.
	 */
	static void updatePopup(ProposalPopupController controller, String text) {
		// A null text becomes empty, which keeps every proposal.
		controller.typedText = text == null ? "" : text;
		refreshProposals(controller, controller.typedText);
	}
}
