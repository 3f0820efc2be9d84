/*
 * Wraps a JFace SourceViewer so a single text field gets the workbench's spelling annotations
 * drawn in the text, a context menu with undo, cut, copy, paste and select-all, a quick-fix
 * submenu filled from proposals at the caret, and an item that turns spelling on. The constructor
 * does all the wiring: it creates the viewer, installs decoration support and a quick-assist
 * handler, and builds the TextViewerAction instances. It then attaches menu, focus, selection,
 * dispose and key listeners, and only after that configures the viewer and sets the document. Edit
 * command handlers are activated when the field gains focus and deactivated when it loses focus.
 * Accepted "Change to" fixes notify the widget's first Modify listener when it is a recipe-name
 * listener or a recipe editor.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor.RecipeNameModifyListener;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/**
 * A spell check textbox: A text box with spell check built in.
 *
 */
@SuppressWarnings("restriction")
public class SpellCheckTextBox {

	/**
	 * The StyledText owned by the source viewer; every public accessor and setter works through
	 * it.
	 */
	private final StyledText fTextField;

	/**
	 * Parent composite from the constructor; its shell scopes each edit handler activation.
	 */
	private Composite fComposite ;

	private String fText;

	private Composite cc;


	/**
	 * @param composite
	 *            The parent composite for the textbox.
	 * @param text
	 *            Initial value for the text.
	 * @param style
	 *            SWT style bits for the source viewer.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SpellCheckTextBox(Composite composite, String text, int style) {

		fComposite = composite;
		AnnotationModel annotationModel = new AnnotationModel();
		IAnnotationAccess annotationAccess = new DefaultMarkerAnnotationAccess();
		
		GridLayout gLayout = new GridLayout();
		gLayout.numColumns = 1;

		// No vertical or overview ruler is given, so annotations appear only as decorations inside
		// the text.
		final SourceViewer sourceViewer = new SourceViewer(composite, null, null, true, style);
		fTextField = sourceViewer.getTextWidget();
		fTextField.setIndent(2);
		// Kept so clearUndoAction can reset this viewer's plugins later.
		sourceViewerForUpdate = sourceViewer;

		// The GridData grab and fill flags only take effect when the parent lays out its children
		// with GridLayout.
		sourceViewer.getTextWidget().setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		
		final SourceViewerDecorationSupport support= new SourceViewerDecorationSupport(sourceViewer, null,
				annotationAccess, EditorsUI.getSharedTextColors());
		
		// Registers every marker annotation preference so that spelling annotation types have a
		// text decoration to draw; install then reads their colours and on/off settings from the
		// editors preference store.
		Iterator e = new MarkerAnnotationPreferences().getAnnotationPreferences().iterator();
		while (e.hasNext())
			support.setAnnotationPreference((AnnotationPreference)e.next());
		
		support.install(EditorsUI.getPreferenceStore());
		
	    final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		
		// The activation is kept so the dispose listener can deactivate this same handler.
		final IHandlerActivation handlerActivation = installQuickFixActionHandler(handlerService, sourceViewer);

		final TextViewerAction undoAction= new TextViewerAction(sourceViewer, ITextOperationTarget.UNDO);
		undoAction.setText("Undo");
		undoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
		// Kept so updateUndoAction can re-evaluate Undo enablement from outside.
		undoActionForUpdate = undoAction;

		final TextViewerAction cutAction= new TextViewerAction(sourceViewer, ITextOperationTarget.CUT) ;
		cutAction.setText("Cut");
		cutAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_CUT);
		
		final TextViewerAction copyAction= new TextViewerAction(sourceViewer, ITextOperationTarget.COPY) ;
		copyAction.setText("Copy");
		copyAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		
		final TextViewerAction pasteAction= new TextViewerAction(sourceViewer, ITextOperationTarget.PASTE) ;
		pasteAction.setText("Paste");
		pasteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
		
		final TextViewerAction selectAllAction= new TextViewerAction(sourceViewer, ITextOperationTarget.SELECT_ALL) ;
		selectAllAction.setText("Select All");
		selectAllAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_SELECT_ALL);
		
		final IPreferenceStore store = EditorsUI.getPreferenceStore();
		// Read once at construction: the enable item is added to the menu only if spelling was off
		// at this moment, and later preference changes never add or remove it.
		final boolean spellingEnabled = store.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED);
		final SpellCheckEnableAction spellCheckEnableAction = new SpellCheckEnableAction();
		spellCheckEnableAction.setText("Enable SpellCheck");
		
		final MenuManager contextMenu= new MenuManager();
		contextMenu.add(undoAction);
		contextMenu.add(new Separator());
		contextMenu.add(cutAction);
		contextMenu.add(copyAction);
		contextMenu.add(pasteAction);
		contextMenu.add(new Separator());
		contextMenu.add(selectAllAction);
		contextMenu.add(new Separator());
		if (!spellingEnabled) {
			contextMenu.add(spellCheckEnableAction);
		}
		
		// Re-reads the preference each time the menu opens, so the enable item greys out once
		// spelling has been switched on.
		contextMenu.addMenuListener(new IMenuListener() {
			
			public void menuAboutToShow(IMenuManager manager) {
				final IPreferenceStore store = EditorsUI.getPreferenceStore();
				final boolean spellingEnabled = store.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED);
				if (spellingEnabled) {
					spellCheckEnableAction.setEnabled(false);
				}
				else {
					spellCheckEnableAction.setEnabled(true);
				}
			}
			
		});
		
		// The sub-manager contributes into the context menu itself, so proposals are appended
		// after the fixed entries; setVisible(true) lets those contributions show.
		final SubMenuManager quickFixMenu = new SubMenuManager(contextMenu);	
		quickFixMenu.setVisible(true);
		quickFixMenu.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				// Clears the previous opening's proposals so they do not pile up across openings.
				quickFixMenu.removeAll();
				final IAnnotationModel annotationModel= sourceViewer.getAnnotationModel();
				for (final Iterator e= annotationModel.getAnnotationIterator(); e.hasNext();) {
					final Object current= e.next();
					if (!((Annotation)current).isMarkedDeleted()) {
						// An annotation qualifies when it covers the caret (end inclusive, see
						// includes) and quick assist can fix it. Proposals are computed from the
						// caret's invocation context, not from the annotation itself, so each
						// qualifying annotation appends the full proposal list.
						if (includes(annotationModel.getPosition((Annotation)current), sourceViewer.getTextWidget().getCaretOffset()) && sourceViewer.getQuickAssistAssistant().canFix((Annotation)current)) {
							ICompletionProposal[] proposals= sourceViewer.getQuickAssistAssistant().getQuickAssistProcessor().computeQuickAssistProposals(sourceViewer.getQuickAssistInvocationContext());
							for (int i = 0; i < proposals.length; i++) {
								final ICompletionProposal proposal= proposals[i];
								Action proposalAction = new Action(proposal.getDisplayString()) {
									@Override
									public void run() {
										// Applying the proposal edits the document directly; only
										// proposals whose label contains "Change to " go on to
										// notify a listener.
										proposal.apply(sourceViewer.getDocument());
										if (proposal.getDisplayString().contains("Change to ")) {
											// Figure out what is listening for this text and notify it
											final Listener[] listeners = getTextWidget().getListeners(SWT.Modify);
											
											// Takes the first Modify listener on the widget and
											// calls modifyText only when it is one of the two
											// recipe listener types; any other type is left alone.
											final TypedListener mListener = (TypedListener) listeners[0];
											
											if (mListener.getEventListener() instanceof RecipeNameModifyListener) {
												RecipeNameModifyListener listener = (RecipeNameModifyListener) mListener.getEventListener();
												listener.modifyText();
											}
											else if (mListener.getEventListener() instanceof RecipeEditor) {
												RecipeEditor listener = (RecipeEditor) mListener.getEventListener();
												listener.modifyText();
											}
										}
									} 
									// Shows the proposal's own image beside its menu item when it
									// has one, otherwise no image.
									public ImageDescriptor getImageDescriptor() {
										if (proposal.getImage() != null)
											return ImageDescriptor.createFromImage(proposal.getImage());
										else
											return null;
									}
								};
								quickFixMenu.add(proposalAction);
							}
						}
					}
				}
			}
					
		});
		
		fTextField.addFocusListener(new FocusListener() {

			// Activations are remembered so that focusLost deactivates exactly the handlers that
			// focusGained activated.
			IHandlerActivation undoHandlerActivation;
			IHandlerActivation cutHandlerActivation;
			IHandlerActivation copyHandlerActivation;
			IHandlerActivation pasteHandlerActivation;
			IHandlerActivation selectAllHandlerActivation;
			
			public void focusGained(FocusEvent e) {
				// Refreshes enablement before the handlers are bound; paste and select-all are not
				// re-evaluated here.
				undoAction.update();
				cutAction.update();
				copyAction.update();
		        
				final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
				// Each handler is limited to times when the parent's shell is active, so workbench
				// Undo, Cut, Copy, Paste and Select All route to this field while it has focus.
				undoHandlerActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_UNDO, new ActionHandler(undoAction), new ActiveShellExpression(fComposite.getShell()));
				cutHandlerActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_CUT, new ActionHandler(cutAction), new ActiveShellExpression(fComposite.getShell()));
				copyHandlerActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_COPY, new ActionHandler(copyAction), new ActiveShellExpression(fComposite.getShell()));
				pasteHandlerActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_PASTE, new ActionHandler(pasteAction), new ActiveShellExpression(fComposite.getShell()));
				selectAllHandlerActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_SELECT_ALL, new ActionHandler(selectAllAction), new ActiveShellExpression(fComposite.getShell()));
			}
			

			public void focusLost(FocusEvent e) {
				final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
				if (undoHandlerActivation != null) {
					handlerService.deactivateHandler(undoHandlerActivation);
				}
				if (cutHandlerActivation != null) {
					handlerService.deactivateHandler(cutHandlerActivation);
				}
				if (copyHandlerActivation != null) {
					handlerService.deactivateHandler(copyHandlerActivation);
				}
				if (pasteHandlerActivation != null) {
					handlerService.deactivateHandler(pasteHandlerActivation);
				}
				if (selectAllHandlerActivation != null) {
					handlerService.deactivateHandler(selectAllHandlerActivation);
				}
				
				// Collapses any selection and puts the caret at offset 0 when focus leaves.
				fTextField.setSelection(0);
			}
			
		});
		
		sourceViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// Keeps Undo, Cut and Copy enablement in step with selection changes.
			public void selectionChanged(SelectionChangedEvent event) {
				undoAction.update();
				cutAction.update();
				copyAction.update();
			}
			
		});

		sourceViewer.getTextWidget().addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				// Disposal removes the decorations and the quick-assist handler; the edit handlers
				// are released only through focusLost.
				support.uninstall();
				handlerService.deactivateHandler(handlerActivation);
			}
			
		});
		sourceViewer.getTextWidget().addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Matches Ctrl alone with the 'z' key code; Ctrl+Shift+Z does not match. The undo
				// action falls back to redo when there is nothing to undo.
				if ((e.stateMask == SWT.CTRL) && (e.keyCode == 'z')) {
					undoAction.run();
				}				
			}
			
		});
		final Document document = new Document(text);
		// TextSourceViewerConfiguration supplies the quick assist assistant that the quick-fix
		// submenu and the quick-assist handler call.
		sourceViewer.configure(new TextSourceViewerConfiguration(EditorsUI.getPreferenceStore()));
		
		// Spelling annotations land in this model, which the quick-fix menu listener later reads
		// back through getAnnotationModel.
		sourceViewer.setDocument(document, annotationModel);
		fTextField.setMenu(contextMenu.createContextMenu(fTextField));
		
		// Starts with the initial text selected, so typing replaces it.
		fTextField.selectAll();
	}
	
	/**
	 * Position.includes treats the end as exclusive; the extra test makes it inclusive. For offset
	 * 10 and length 5, the covered range is 10 to 14, and a caret at 15 (just after the word)
	 * still counts.
	 */
	protected boolean includes(Position position, int caretOffset) {
		if (position.includes(caretOffset) || position.offset + position.length == caretOffset){
			return true; 
		}
		return false;
	}

	/**
	 * The activation is limited to times when the viewer's shell is active, and it is returned so
	 * disposal can deactivate it.
	 */
	private IHandlerActivation installQuickFixActionHandler(IHandlerService handlerService, SourceViewer sourceViewer) {
		return handlerService.activateHandler(ITextEditorActionDefinitionIds.QUICK_ASSIST, createQuickFixActionHandler(sourceViewer), 
				new ActiveShellExpression(sourceViewer.getTextWidget().getShell()));
	}
	
	
	private ActionHandler createQuickFixActionHandler(final ITextOperationTarget textOperationTarget) {
		final Action quickFixAction = new Action() {
			@Override
			public void run() {
				// Asks the viewer to run quick assist, which offers proposals at the caret.
				textOperationTarget.doOperation(ISourceViewer.QUICK_ASSIST);
			}
		};
		quickFixAction.setActionDefinitionId(ITextEditorActionDefinitionIds.QUICK_ASSIST);
		return new ActionHandler(quickFixAction);
	}


	/**
	 * Set the enablement state of the text widget.
	 * 
	 * @param state
	 *            <code>true</code> sets the text widget into the enabled mode;<code>false</code>
	 *            into the disabled mode.
	 */
	public void setEnabled(boolean state) {
		fTextField.setEnabled(state);
	}

	/**
	 * @return Returns the fText.
	 */
	public String getText() {
		// This returns the widget's current text.
		return fTextField.getText();
	}


	/**
	 * Set the focus to the text field
	 */
	public void setFocus() {
		fTextField.setFocus();
	}

	/**
	 * Get the main text widget (StyledText)
	 */
	public StyledText getTextWidget() {
		return fTextField;
	}

	/**
	 * Get the containing composite
	 */
	public Composite getParent() {
		// This returns the parent composite passed to the constructor.
		return fComposite;
	}

	/**
	 * The null initializer runs before the constructor body, so the constructor's assignment is
	 * the value that remains.
	 */
	private TextViewerAction undoActionForUpdate=null;
	
	public void updateUndoAction() {
		// Re-evaluates whether Undo, or its redo fallback, is currently available.
		undoActionForUpdate.update();
	}
	
	private SourceViewer sourceViewerForUpdate=null;
	public void clearUndoAction() {
		// resetPlugins resets the viewer's undo history along with its other plugins, so Undo has
		// nothing to act on until new edits are made.
		sourceViewerForUpdate.resetPlugins();
	}

	/**
	 * Turns on the spelling preference in the editors preference store, which is shared across the
	 * workbench; its enablement is set by the context menu listener, so update does nothing.
	 */
	class SpellCheckEnableAction extends Action implements IUpdate {

		public void run() {
			EditorsUI.getPreferenceStore().setValue(SpellingService.PREFERENCE_SPELLING_ENABLED, true);
		}

		public void update() {
			// nothing
		}
		
	}
}
