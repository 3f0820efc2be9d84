package com.dralevia.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/**
 * A text source configuration for the text editor context. Will include spell
 * checking in the editor.
 */
public class SpellingViewerConfiguration extends TextSourceViewerConfiguration
{

  /**
   * Creates a new spelling viewer configuration.
   * 
   * @param preferenceStore
   *          the preference store
   */
  public SpellingViewerConfiguration(final IPreferenceStore preferenceStore)
  {
    super(preferenceStore);
  }

  @Override
  public IReconciler getReconciler(final ISourceViewer  sourceViewer)
  {
	
    final SpellingService spellingService = EditorsUI.getSpellingService();
    // With no active spelling engine there is no reconciler, so no spelling checks run.
    if (spellingService.getActiveSpellingEngineDescriptor(fPreferenceStore) == null)
    {
      return null;
    }
    final IReconcilingStrategy strategy = new SpellingReconcileStrategy(sourceViewer, spellingService);
    // The false argument sets the reconciler to work on whole documents instead of one region at a
    // time.
    final MonoReconciler rec = new MonoReconciler(strategy, false);
    // Waits 500 ms after the last edit before checking, so typing is not rechecked on every
    // keystroke.
    rec.setDelay(500);
    return rec;
  }

}
