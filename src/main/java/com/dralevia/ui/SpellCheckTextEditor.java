/*
 * Builds a text box with Eclipse spell checking: a SourceViewer whose StyledText gets annotation
 * decorations, a context menu with edit and spelling actions, a quick assist submenu, and
 * workbench edit command handlers. The constructor does all the wiring and passes itself to the
 * helper listeners and actions, which read its package-visible fields. The document and
 * SpellingViewerConfiguration are attached after the listeners exist. Afterwards, setText2 and
 * clearPlaceholder steer the default-text clearing in EditorFocusListener.
 */
package com.dralevia.ui;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.spelling.SpellingService;

public class SpellCheckTextEditor {
	
	//The custom StyledText widget that is embedded in a SourceViewer
	final StyledText textWidget;

	//The parent composite container
	Composite parent;

	//A text operation responsible for undo support
	private TextOperationAction undoAction = null;
	
	//A SourceViewer configured to utilize Eclipse text editor plugins
	SourceViewer sourceViewer = null;
	
	//The default text
	String text = "";
	
	//Derived widget text color values
	private final Color blackColor;
	/**
	 * Foreground while the default text shows under highlightOnClick; all three channels are
	 * nonzero, which is what EditorFocusListener.focusLost tests to recognise it.
	 */
	private final Color grayColor;

	/**
	 * False at start. EditorFocusListener sets it after clearing the default text on focus, and
	 * clearPlaceholder sets it back to false.
	 */
	protected boolean placeholderShown;
	
	//A custom Eclipse text editor plugin manager 
	SpellingViewerConfiguration configuration = null;
	
	//The basic document
	Document document = null;
		
	/**
	 * Creates a spell checking text editor in the given parent.
	 * 
	 * @param parent
	 */
	public SpellCheckTextEditor(Composite parent, String text, int styles, boolean highlightOnClick){
		
		this.parent = parent;
	
		final AnnotationModel annotationModel = new AnnotationModel();
		
		final IAnnotationAccess annotationAccess = new DefaultMarkerAnnotationAccess();
	
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
	    
		// Create a source viewer and its decoration support
		final SourceViewer sourceViewer = new SourceViewer(parent, null, null, true, styles);
			
		// The viewer was created without rulers, so spelling problems show only as decorations in
		// the text. textWidget is final and set only here.
		textWidget = sourceViewer.getTextWidget();
		textWidget.setIndent(2);
		this.sourceViewer = sourceViewer;
		
		blackColor = new Color(textWidget.getDisplay(), 0, 0, 0);
		grayColor = new Color(textWidget.getDisplay(), 0x77, 0x88, 0x99);
		
		// With highlightOnClick the initial text is painted gray, which marks it as default text
		// that EditorFocusListener may clear.
		if(highlightOnClick) {
			textWidget.setForeground(grayColor);
		}
		
		sourceViewer.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The decoration support draws the model's annotations in the text. It receives every
		// marker annotation preference, so the spelling annotation type has a style, and install
		// reads colors and on/off settings from the editors store.
		final SourceViewerDecorationSupport support = new SourceViewerDecorationSupport(sourceViewer, null, annotationAccess, EditorsUI.getSharedTextColors());
			    
	    final Iterator iter = new MarkerAnnotationPreferences().getAnnotationPreferences().iterator();

	    while (iter.hasNext()) {
	         support.setAnnotationPreference((AnnotationPreference) iter.next());
	    }
	    
	    support.install(EditorsUI.getPreferenceStore());
	    
	    final IHandlerService handlerService =
	            PlatformUI.getWorkbench().getService(IHandlerService.class);
	    final IAction correctionAction = new QuickFixAction(this, sourceViewer);
	    final String quickFixDefinitionId = "org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals";
	    correctionAction.setActionDefinitionId(quickFixDefinitionId);
	    // The handler is active only while the text widget's shell is active;
	    // DisposeCleanupListener deactivates it when the widget is disposed.
	    final IHandlerActivation quickFixHandlerActivation =
	            handlerService.activateHandler(quickFixDefinitionId,
	                    new ActionHandler(correctionAction),
	                    new ActiveShellExpression(sourceViewer.getTextWidget().getShell()));
       
	    final TextOperationAction undoActionLocal = new TextOperationAction(sourceViewer, ITextOperationTarget.UNDO);
	    undoActionLocal.setText("Undo");
	    undoActionLocal.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
	    // Kept in a field so updateUndo can refresh it later. The same object goes to the menu,
	    // the focus, selection and undo-key listeners.
	    undoAction = undoActionLocal;
	    
	    final TextOperationAction cutAction = new TextOperationAction(sourceViewer, ITextOperationTarget.CUT);
	    cutAction.setText("Cut");
	    cutAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_CUT);
	    final TextOperationAction copyAction = new TextOperationAction(sourceViewer, ITextOperationTarget.COPY);
	    copyAction.setText("Copy");
	    copyAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
	    final TextOperationAction pasteAction = new TextOperationAction(sourceViewer, ITextOperationTarget.PASTE);
	    pasteAction.setText("Paste");
	    pasteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
	    final TextOperationAction selectAllAction = new TextOperationAction(sourceViewer, ITextOperationTarget.SELECT_ALL);
	    selectAllAction.setText("Select All");
	    selectAllAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_SELECT_ALL);
	    
	    final IPreferenceStore preferenceStore = EditorsUI.getPreferenceStore();    
	    final boolean spellingEnabled = preferenceStore.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED);
	    
	    final EnableSpellCheckAction enableAction = new EnableSpellCheckAction(this);
	    enableAction.setText("Enable SpellCheck");
	    
	    final DisableSpellCheckAction disableAction = new DisableSpellCheckAction(this);
	    disableAction.setText("Disable SpellCheck");
	    
	    // create the top level menu
	    final MenuManager menuManager = new MenuManager();
	    
	    menuManager.add(undoAction);
	    menuManager.add(new Separator());
	    menuManager.add(cutAction);
	    menuManager.add(copyAction);
	    menuManager.add(pasteAction);
	    menuManager.add(new Separator());
	    menuManager.add(selectAllAction);
	    menuManager.add(new Separator());
	    menuManager.add(enableAction);
	    menuManager.add(disableAction);

	    // SpellMenuListener flips the enabled state of the two spelling items whenever the menu is
	    // about to show.
	    menuManager.addMenuListener(new SpellMenuListener(this, enableAction, disableAction));
		
	    // a sub menu containing all the quick fixes    
		final SubMenuManager quickFixMenu = new SubMenuManager(menuManager);
	    // Entries added to quickFixMenu appear in the context menu after the fixed items;
	    // QuickFixMenuListener refills them on each showing.
	    quickFixMenu.setVisible(true);
	    quickFixMenu.addMenuListener(new QuickFixMenuListener(this, quickFixMenu, sourceViewer));
	    
	    textWidget.addFocusListener(				
				new EditorFocusListener(this, 
						highlightOnClick, 
						undoAction, 
						cutAction, 
						copyAction, 
						pasteAction, 
						selectAllAction));
	    
		sourceViewer.addSelectionChangedListener(new SelectionUpdateListener(this, 
				undoAction, 
				cutAction, 
				copyAction));
		
		sourceViewer.getTextWidget().addDisposeListener(new DisposeCleanupListener(this, 
				support, 
				handlerService, 
				quickFixHandlerActivation));
		
		// UndoKeyListener runs undo directly on Ctrl+Z or Command+Z, whether or not the workbench
		// handlers from EditorFocusListener are active.
		sourceViewer.getTextWidget().addKeyListener(new UndoKeyListener(this, undoActionLocal));
		
		//Create the document and configure the viewer with the editors preference store
		Document document = new Document(text);
		// The constructor's text argument seeds only this document; the text field keeps its
		// initial value until setText2 is called.
		this.document = document;
		configuration = new SpellingViewerConfiguration(EditorsUI.getPreferenceStore());
		// configure runs before setDocument, so the spelling reconciler is in place when the
		// document arrives with annotationModel. The decoration support and QuickFixMenuListener
		// read their annotations from that model.
		sourceViewer.configure(configuration);
		sourceViewer.setDocument(document, annotationModel);
	  
	    textWidget.addKeyListener(new SelectAllKeyListener2(this));
	    
	    // create the menu
	    final Menu contextMenu = menuManager.createContextMenu(textWidget);
	    textWidget.setMenu(contextMenu);
	    // Selecting all at creation means the first keystroke replaces the initial text.
	    textWidget.selectAll();
	}
	
	/**
	 * Accessors/Modifiers
	 */
	
	public final String getText(){
		
		return text;
	}
	
	/**
	 * Local helper methods
	 */
	
	protected static boolean isOffsetInPosition(final Position position, final int currentCursorOffset) {
	       // A position at offset 10 with length 5 includes 10 to 14; the second test also accepts
	       // 15, so a caret just after a word still counts as inside it.
	       return position.includes(currentCursorOffset) || position.offset + position.length == currentCursorOffset;
	}
	
	public final void focusEditor() {
        textWidget.setFocus();
    }

    public final StyledText getTextWidget() {
        return textWidget;
    }
    
    public final void updateUndo() {
        // Refreshes only the undo action; cut and copy follow selection changes through
        // SelectionUpdateListener.
        undoAction.update();
    }

    public final void resetSpellingPlugins() {
        sourceViewer.resetPlugins();
    }
	
	/**
	 * Sets the default text that EditorFocusListener compares with the widget content when
	 * deciding whether to clear it. The widget itself is left unchanged.
	 */
	public final void setText2(String text){
		
		this.text = text;
	}
	
	public final void clearPlaceholder(boolean clear){
		// The argument is ignored; each call re-arms the one-time clearing in
		// EditorFocusListener.focusGained.
		placeholderShown = false;
	}
}
