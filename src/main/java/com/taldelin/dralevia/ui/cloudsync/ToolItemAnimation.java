package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Animates a single sync toolbar item by cycling its images on a display timer.
 */
final class ToolItemAnimation {

    private final ToolItem toolItem;

    private final Image[] images;

    private int imageIndex;

    private volatile boolean stopped;

    private Display display;

    private Image stoppedImage;

    private final Runnable frame = new Runnable() {
        public void run() {
            if (stopped || toolItem.isDisposed()) {
                return;
            }
            showImage(images[imageIndex]);
            imageIndex = (imageIndex + 1) % images.length;
            display.timerExec(100, this);
        }
    };

    private SyncButtonManager owner;

    public ToolItemAnimation(SyncButtonManager owner, ToolItem toolItem, Shell shell, Image[] imagesArray) {

        this.images = imagesArray;
        this.owner = owner;
        this.toolItem = toolItem;
        // The animation is cancelled when the item is disposed.
        this.toolItem.addListener(SWT.Dispose, new AnimationCancelListener(this));
        // Runs with no end and a 100 ms frame delay until it is cancelled.
        initialize();
        saveStoppedImage();
        frame.run();
    }

    public final void initialize() {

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

    /**
     * May be called from any thread; the stopped image is put back on the UI thread.
     */
    public final void stopAnimation() {

        stopped = true;
        if (!display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    setStoppedImage(stoppedImage);
                }
            });
        }
    }
}
