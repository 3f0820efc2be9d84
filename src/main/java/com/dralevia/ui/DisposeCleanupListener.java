/*
 * Releases what SpellCheckTextEditor registered outside its own widget once the text widget is
 * disposed: the annotation decoration support and the quick assist command handler.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

class DisposeCleanupListener implements DisposeListener{
	
	private SpellCheckTextEditor editor = null;
	
	private final SourceViewerDecorationSupport decorationSupport;
    private final IHandlerService handlerService;
    private final IHandlerActivation activation;
	
	DisposeCleanupListener(final SpellCheckTextEditor editor, SourceViewerDecorationSupport decorationSupport, IHandlerService handlerService, IHandlerActivation activation){
		
		this.editor = editor;
		
		this.decorationSupport = decorationSupport;
		this.handlerService = handlerService;
		this.activation = activation;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		
		// Both objects come from the editor constructor; until the activation is deactivated, the
		// handler service keeps an action that points at the disposed viewer.
		decorationSupport.uninstall();
		handlerService.deactivateHandler(activation);
		
	}
}
