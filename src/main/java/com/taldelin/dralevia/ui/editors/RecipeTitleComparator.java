/*
 * Orders recipe descriptors alphabetically by title, ignoring case.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.RecipeDescriptor;

import java.util.Comparator;

class RecipeTitleComparator implements Comparator {

    private com.taldelin.dralevia.ui.editors.PinterestEditor editor;

    RecipeTitleComparator(com.taldelin.dralevia.ui.editors.PinterestEditor pinterestEditor) {
        this.editor = pinterestEditor;
    }

    @Override
    public int compare(Object a, Object b) {
        RecipeDescriptor descriptor = (RecipeDescriptor) a;
        // Both arguments must be RecipeDescriptor with non-null titles; "Apple" and "banana"
        // compare as "apple" and "banana", so Apple sorts first.
        return descriptor.getTitle().toLowerCase().compareTo(((RecipeDescriptor) b).getTitle().toLowerCase());
    }
}
