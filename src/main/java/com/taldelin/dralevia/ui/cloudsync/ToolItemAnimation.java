package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.internal.AnimationEngine;
import org.eclipse.ui.internal.ImageCycleFeedbackBase;

/**
 * Animates a single sync toolbar item using the workbench animation engine.
 */
final class ToolItemAnimation extends ImageCycleFeedbackBase {

    private final ToolItem toolItem;

    final AnimationEngine engine;

    private SyncButtonManager owner;

    public ToolItemAnimation(SyncButtonManager owner, ToolItem toolItem, Shell shell, Image[] imagesArray) {

        super(shell, imagesArray);
        this.owner = owner;
        this.toolItem = toolItem;
        // Event type 12 is SWT.Dispose, so the animation is cancelled when the item is disposed.
        this.toolItem.addListener(12, new AnimationCancelListener(this));
        // Runs with no end (-1) and a 100 ms frame delay until it is cancelled.
        engine = new AnimationEngine(this, -1, 100);
        engine.schedule();
    }

    public final void initialize(AnimationEngine animation) {

        background = toolItem.getParent().getBackground();
        display = toolItem.getParent().getDisplay();
    }

    public final void saveStoppedImage() {

        stoppedImage = toolItem.getImage();
    }

    /**
     * Skipped when the item is disposed, because setting an image on a disposed widget throws.
     */
    public final void setStoppedImage(Image image) {

        if (!toolItem.isDisposed()) {
            toolItem.setImage(image);
        }
    }

    public final void showImage(Image image) {

        if (!toolItem.isDisposed()) {
            toolItem.setImage(image);
        }
    }

    public final void stopAnimation() {

        engine.cancelAnimation();
    }
}
