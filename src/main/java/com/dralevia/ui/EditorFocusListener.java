/*
 * Ties the workbench edit commands to one SpellCheckTextEditor while its text widget has focus,
 * and clears the editor's default text when focus arrives or leaves. focusGained registers undo,
 * cut, copy, paste and select-all handlers, each wrapping a TextOperationAction and limited to the
 * active parent shell; focusLost deactivates them. The activation handles are the state the two
 * methods share: a gain stores them, and the next loss or gain releases them.
 */
package com.dralevia.ui;

import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

class EditorFocusListener implements FocusListener{
			
	/**
	 * Null until the first focus gain; afterwards each field holds the latest activation for its
	 * command, even after focusLost has deactivated it.
	 */
	private IHandlerActivation undoActivation;
	private IHandlerActivation cutActivation;
	private IHandlerActivation copyActivation;
	private IHandlerActivation pasteActivation;
	private IHandlerActivation selectAllActivation;
	
	private SpellCheckTextEditor editor = null;
	
	/**
	 * Comes from the constructor's highlightOnClick flag, which also makes SpellCheckTextEditor
	 * paint its text gray.
	 */
	private final boolean clearOnFocus;
	
	private final TextOperationAction undoAction;
	private final TextOperationAction cutAction;
	private final TextOperationAction copyAction;
	private final TextOperationAction pasteAction;
	private final TextOperationAction selectAllAction;

	EditorFocusListener(final SpellCheckTextEditor editor, 
			final boolean highlightOnClick, 
			final TextOperationAction undoAction,
			final TextOperationAction cutAction,
			final TextOperationAction copyAction,
			final TextOperationAction pasteAction,
			final TextOperationAction selectAllAction){
		
		this.editor = editor;

		this.clearOnFocus = highlightOnClick;
		
		this.undoAction = undoAction;
		this.cutAction = cutAction;
		this.copyAction = copyAction;
		this.pasteAction = pasteAction;
		this.selectAllAction = selectAllAction;
	}
			
	@Override
	public void focusGained(FocusEvent e){
			
		// Clears the default text at most once per cycle, and only while it still shows unchanged
		// and placeholderShown is false. Setting the flag stops later focus gains from clearing
		// again until clearPlaceholder resets it.
		if(clearOnFocus && !editor.placeholderShown && editor.getTextWidget().getText().equals(editor.getText())){
			
			editor.getTextWidget().setText("");
			editor.placeholderShown = true;
						
		}
		
		// Only undo, cut and copy are refreshed before their handlers are registered;
		// SelectionUpdateListener refreshes the same three on selection changes.
		undoAction.update();
		cutAction.update();
		copyAction.update();

		// activate the edit command handlers while the editor has focus
		final IHandlerService handlerService =
				PlatformUI.getWorkbench().getService(IHandlerService.class);
		// A focus gain that no focus loss ended (e.g. around the context menu) left its handlers
		// active: release them first, so no command gets a second handler from this editor.
		for (IHandlerActivation activation : new IHandlerActivation[] { undoActivation, cutActivation, copyActivation, pasteActivation, selectAllActivation }) {
			if (activation != null) {
				handlerService.deactivateHandler(activation);
			}
		}
		// ActiveShellExpression limits each handler to the times when the editor's shell is
		// active, so edit commands from another window are not routed to this widget.
		undoActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_UNDO,
				new ActionHandler(undoAction),
				new ActiveShellExpression(editor.parent.getShell()));
		cutActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_CUT,
				new ActionHandler(cutAction),
				new ActiveShellExpression(editor.parent.getShell()));
		copyActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_COPY,
				new ActionHandler(copyAction),
				new ActiveShellExpression(editor.parent.getShell()));
		pasteActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_PASTE,
				new ActionHandler(pasteAction),
				new ActiveShellExpression(editor.parent.getShell()));
		selectAllActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_SELECT_ALL,
				new ActionHandler(selectAllAction),
				new ActiveShellExpression(editor.parent.getShell()));
		
		((StyledText) e.getSource()).forceFocus();
	}
			
	@Override
	public void focusLost(FocusEvent e) {
		
		final IHandlerService handlerService =
				PlatformUI.getWorkbench().getService(IHandlerService.class);
		
		// Clears the text only while the foreground has nonzero red, green and blue and the widget
		// still shows the editor's default text. The gray color set for highlightOnClick passes
		// the color test; black does not. Typed text stays.
		if(editor.textWidget.getForeground().getRed() != 0 && editor.textWidget.getForeground().getBlue() != 0 && editor.textWidget.getForeground().getGreen() != 0 && editor.textWidget.getText() != null && editor.textWidget.getText().equals(editor.text))
			editor.textWidget.setText("");
		
		// Collapse any remaining selection
 		if(editor.textWidget.getSelectionText() != null && !editor.textWidget.getSelectionText().isEmpty())
 			editor.textWidget.setSelection(editor.textWidget.getSelectionText().length());

 		// cleanup when the text box loses focus
		if (undoActivation != null) {
			// Each non-null activation is released, so this editor stops handling the edit
			// commands once focus leaves.
			handlerService.deactivateHandler(undoActivation);
		}
		if (cutActivation != null) {
			handlerService.deactivateHandler(cutActivation);
		}
		if (copyActivation != null) {
			handlerService.deactivateHandler(copyActivation);
		}
		if (pasteActivation != null) {
			handlerService.deactivateHandler(pasteActivation);
		}
		if (selectAllActivation != null) {
			handlerService.deactivateHandler(selectAllActivation);
		}
	}	
}
