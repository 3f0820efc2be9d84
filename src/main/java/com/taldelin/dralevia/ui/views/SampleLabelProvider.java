package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels sample tree nodes with their names and a shared workbench icon.
 */
class SampleLabelProvider extends LabelProvider {
    private SampleView view;

    /**
     * Constructor
     */
    SampleLabelProvider(final SampleView view) {
        this.view = view;
    }

    /**
     * Gets the text.
     *
     * @param obj the Java bean.
     *
     * @return the text.
     */
    public String getText(final Object obj) { return obj.toString(); }

    /**
     * Gets the shared workbench image: a folder image for folders,
     *  an element image for everything else.
     *
     * @param obj The input Java bean.
     *
     * @return the image.
     */
    public Image getImage(final Object obj) {
        String imageKey = ISharedImages.IMG_OBJ_ELEMENT;
        if (obj instanceof TreeFolder) {
            imageKey = ISharedImages.IMG_OBJ_FOLDER;
        }
        // Shared images belong to the workbench, so this provider must not dispose them.
        return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
    }
}
