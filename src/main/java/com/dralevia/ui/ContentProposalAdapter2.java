/*
 * Attaches a proposal popup to an SWT control. The constructor registers one listener for key
 * down, traverse and modify events. showProposals saves the cursor and selection, asks the
 * provider for proposals for the control's full text and cursor position, and opens a
 * ProposalSource popup when there is at least one. While popup is non-null a second popup is not
 * opened; clearPopup resets it. On acceptance, proposalAccepted restores the saved cursor or
 * selection, inserts or replaces text according to acceptMode and tells each proposal listener,
 * while popup listeners get onStart on open and onFinish through notifyPopupClosed.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class ContentProposalAdapter2 {

	static ILog log = PluginActivator.getDefault().getLog();

	public TableViewer tableViewer;
	/**
	 * Kind of trigger passed by the creator; 5 makes the adapter start with auto activation
	 * suppressed.
	 */
	int triggerKind;

	FontData[] fontDatas = null;

	Font boldFont = null;

	Styler decorationStyler = null;

	static final boolean notMotif = !Util.isMotif();

	private ItemProposalProvider proposalProvider;
	final Control control;
	final IControlContentAdapter contentAdapter;
	ProposalSource popup;
	final KeyStroke triggerKeyStroke;
	/**
	 * Characters from the autoActivation array, or null when none were passed; an empty array
	 * gives an empty string, which turns auto activation off in isAutoActivationEnabled.
	 */
	String filterChars;
	/**
	 * Read by proposalAccepted; a value other than 1 or 2 changes no text but still notifies the
	 * listeners.
	 */
	int acceptMode = 1;
	boolean proposalsEnabled = true;
	int popupStyle = 1;
	private Listener controlListener;
	final ListenerList proposalListeners = new ListenerList();
	final ListenerList popupListeners = new ListenerList();
	boolean autoActivate = true;
	private int pendingDelay = 0;
	boolean filtering;

	Point anchorPoint;
	/**
	 * -1 means no position saved yet; fetchProposals then asks the adapter for the live cursor
	 * position.
	 */
	int cursorPosition = -1;
	/**
	 * An x of -1 means no selection saved; proposalAccepted then falls back to cursorPosition.
	 */
	Point selectionRange = new Point(-1, -1);
	boolean suppressAutoActivation = false;

	final TableViewer proposalViewer;

	/**
	 * Holds the control's full contents at the last fetch, not only the part before the cursor.
	 */
	public String filterText = "";

	/** Whether keys typed while the popup is open also reach the control. */
	boolean keysEnabled = true;

	/** How keys typed in the popup filter it: 1 the control's text, 2 the last key, 3 all keys typed. */
	int filterMode = 1;

	/** The viewer whose focused cell is edited again after a proposal was taken with Tab; none by default. */
	Object editableViewer;

	public ContentProposalAdapter2(final Control control, final IControlContentAdapter contentAdapter,
			final IContentProposalProvider proposalProvider, final KeyStroke keyStroke, final char[] autoActivation,
			TableViewer tableViewer, int triggerKind) {

		// Assert throws on either null before any listener is added to the control.
		Assert.isNotNull(control);
		Assert.isNotNull(contentAdapter);

		this.control = control;
		this.contentAdapter = contentAdapter;
		this.triggerKind = triggerKind;
		// The provider must be an ItemProposalProvider or null, because this cast throws
		// ClassCastException for any other type.
		this.proposalProvider = (ItemProposalProvider) proposalProvider;

		this.triggerKeyStroke = keyStroke;
		if (triggerKind == 5) {
			suppressAutoActivation = true;
		}
		if (autoActivation != null) {
			filterChars = new String(autoActivation);
		}

		// One ControlEventListener handles all three event types on the control.
		if (controlListener == null) {
			controlListener = new ControlEventListener(this, control);
			control.addListener(SWT.KeyDown, controlListener);
			control.addListener(SWT.Traverse, controlListener);
			control.addListener(SWT.Modify, controlListener);

		}

		// The viewer argument is kept in proposalViewer; the public tableViewer field is not set
		// here.
		this.proposalViewer = tableViewer;
	}

	public final Control getControl() {
		return control;
	}

	public final IContentProposalProvider getProposalProvider() {
		return proposalProvider;
	}

	public final int getAcceptMode() {
		return acceptMode;
	}

	public final void setReplaceMode(int replace) {
		acceptMode = 2;
	}

	public final IControlContentAdapter getContentAdapter() {
		return contentAdapter;
	}

	public final void addProposalListener(IContentProposalListener listener) {
		proposalListeners.add(listener);
	}

	public final void addPopupListener(FlagListener listener) {
		popupListeners.add(listener);
	}

	public final void addContentProposalListener(IContentProposalListener listener) {
		proposalListeners.add(listener);
	}

	/**
	 * The open proposal popup, or null.
	 */
	public final PopupDialog getProposalPopup() {
		return popup;
	}

	/**
	 * autoActivated only decides whether an empty result beeps; triggerProposals passes true, so a
	 * manual call with no proposals stays silent.
	 */
	private void showProposals(boolean autoActivated) {

		if (isControlAvailable() && popup == null) {
			saveCursorState();
			final IContentProposal[] proposals = fetchProposals();
			if (proposals.length > 0) {
				saveCursorState();

				popup = new ProposalSource(this, null, proposals);

				popup.open();
				// The dispose listener can only be added after open, because the popup's shell
				// exists only once it is open.
				popup.getShell().addDisposeListener(new PopupDisposeListener2(this));

				// A Combo's own drop-down is hidden so it does not show next to the popup.
				if (control instanceof Combo) {
					((Combo) control).setListVisible(false);
				}
				Object[] listeners = popupListeners.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					((FlagListener) listeners[i]).onStart();
				}

			} else if (!autoActivated) {
				control.getDisplay().beep();
			}
		}
	}

	protected final void closePopup() {
		// Does nothing when no popup is open; the popup field itself is not cleared here.
		if (popup != null)
			popup.close();
	}

	final boolean isControlAvailable() {
		return !(control == null || control.isDisposed() || contentAdapter == null);
	}

	/**
	 * Records where an accepted proposal will go; selectionRange is only refreshed when the
	 * adapter also implements IControlContentAdapter2, otherwise it keeps its previous value.
	 */
	final void saveCursorState() {
		if (isControlAvailable()) {
			final IControlContentAdapter adapter = contentAdapter;
			cursorPosition = adapter.getCursorPosition(control);
			if (adapter instanceof IControlContentAdapter2)
				selectionRange = ((IControlContentAdapter2) adapter).getSelection(control);
		}
	}

	final IContentProposal[] fetchProposals() {
		if (proposalProvider != null && isControlAvailable()) {
			final IControlContentAdapter adapter = contentAdapter;
			int position = cursorPosition;
			if (cursorPosition == -1) {
				position = adapter.getCursorPosition(control);
			}
			String contents = adapter.getControlContents(control);
			IContentProposal[] proposals = proposalProvider.getProposals(contents, position);
			filterText = contents;
			return proposals;
		}
		// Returns null, not an empty array, when there is no provider or the control is
		// unavailable.
		return null;
	}

	public final PopupDialog getPopup() {
		return popup;
	}

	public final void triggerProposals() {
		showProposals(true);
	}

	/**
	 * Shows the proposals for the control's current contents again in the open popup, keeping
	 * those that start with the filter.
	 */
	static void refreshProposals(ContentProposalAdapter2 adapter, String filter) {
		if (adapter.popup != null) {
			ProposalSource.applyFilter(adapter.popup, filter == null ? "" : filter);
		}
	}

	static void clearPopup(ContentProposalAdapter2 adapter, ProposalSource closedPopup) {
		// Forgetting the popup lets the next showProposals call open a new one.
		adapter.popup = null;
	}

	static ILabelProvider getLabelProvider(ContentProposalAdapter2 adapter) {
		return null;
	}

	static void notifyPopupClosed(ContentProposalAdapter2 adapter) {
		Object[] listeners = adapter.popupListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((FlagListener) listeners[i]).onFinish();
		}
	}

	static void proposalAccepted(ContentProposalAdapter2 adapter, IContentProposal proposal) {
		// accept mode 1 inserts the proposal, 2 replaces the whole contents
		switch (adapter.acceptMode) {
		case 1: {
			String content = proposal.getContent();
			int position = proposal.getCursorPosition();
			if (adapter.isControlAvailable()) {
				// Clearing the flag lets auto activation work again after a start with trigger
				// kind 5.
				adapter.suppressAutoActivation = false;
				// Restoring the saved selection or cursor puts the insertion where it was when the
				// popup opened, not where the caret is now.
				if (adapter.contentAdapter instanceof IControlContentAdapter2 && adapter.selectionRange.x != -1) {
					((IControlContentAdapter2) adapter.contentAdapter).setSelection(adapter.control,
							adapter.selectionRange);
				} else if (adapter.cursorPosition != -1) {
					adapter.contentAdapter.setCursorPosition(adapter.control, adapter.cursorPosition);
				}
				adapter.contentAdapter.insertControlContents(adapter.control, content, position);
			}
			break;
		}
		case 2: {
			String content = proposal.getContent();
			int position = proposal.getCursorPosition();
			if (adapter.isControlAvailable()) {
				adapter.suppressAutoActivation = false;
				adapter.contentAdapter.setControlContents(adapter.control, content, position);
			}
			break;
		}
		default:
			break;
		}
		// Listeners are told even when the control is gone or the accept mode matched no case.
		Object[] listeners = adapter.proposalListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IContentProposalListener) listeners[i]).proposalAccepted(proposal);
		}
	}

	static FontData[] getBoldFontData(FontData[] fontDatas, int style) {
		// the bold style (1) is always added, the style argument is not used
		int additionalStyle = SWT.BOLD;
		// Builds a new array of new FontData objects and leaves the input array as it is; for
		// example a normal 10-point font becomes a bold 10-point font with the same name.
		FontData[] modified = new FontData[fontDatas.length];
		for (int i = 0; i < modified.length; i++) {
			FontData data = fontDatas[i];
			modified[i] = new FontData(data.getName(), data.getHeight(), data.getStyle() | additionalStyle);
		}
		return modified;
	}

	static void openProposals(ContentProposalAdapter2 adapter, boolean autoActivated) {
		adapter.showProposals(autoActivated);
	}

	static void scheduleAutoActivation(ContentProposalAdapter2 adapter) {
		// asyncExec runs the task later on the display's UI thread, after the current event has
		// been handled.
		adapter.control.getDisplay().asyncExec(new AutoActivationTask(adapter));
	}

	static boolean isAutoActivationEnabled(ContentProposalAdapter2 adapter) {
		// Example: autoActivation and keyStroke both null give true, an empty autoActivation array
		// gives false, and any non-empty array gives true.
		return adapter.filterChars != null && adapter.filterChars.length() > 0
				|| adapter.filterChars == null && adapter.triggerKeyStroke == null;
	}

	static boolean isContentEmpty(ContentProposalAdapter2 adapter) {
		// Reads the control directly, without checking isControlAvailable first.
		return adapter.contentAdapter.getControlContents(adapter.control).length() == 0;
	}

	static boolean containsActivationChar(ContentProposalAdapter2 adapter) {
		// With no activation characters set, any contents count as a match. Example: filterChars
		// ".(" and contents "a.b" give true on the first character.
		if (adapter.filterChars != null && adapter.filterChars.length() != 0) {
			String contents = adapter.contentAdapter.getControlContents(adapter.control);
			for (int i = 0; i < adapter.filterChars.length(); i++) {
				if (contents.indexOf(adapter.filterChars.charAt(i)) >= 0) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	static int getAutoActivationDelay(ContentProposalAdapter2 adapter) {
		return 0;
	}
}
