package com.taldelin.dralevia.core.service;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Chapters (folders): DESCRIPTOR rows of type CHAPTER whose PARENT is their cookbook, and the
 * recipes they hold.
 */
public interface FolderService {

    /** Copies a recipe (with ingredients, categories and media) into a chapter; returns the new id. */
    Long copyRecipe(Long recipeId, long targetFolderId, double displayOrdinal, SyncOption syncOption);

    /**
     * parentId is the cookbook, since a chapter's PARENT is its cookbook.
     */
    Long createFolder(Folder folder, Long parentId);

    Long createFolder(Folder folder, Long parentId, SyncOption syncOption);

    void deleteFolder(Folder folder, SyncOption syncOption);

    List<Folder> findAllChapters();

    Set<Folder> findAllFolders();

    /**
     * The chapters of a cookbook in display order. Callers take the result as a List or as a Set:
     * it is both.
     */
    <C extends Collection<Folder>> C findAllFoldersWithParent(Long parentId);

    List<Folder> findAllTempChapters(Long cookBookId);

    Folder findChapterByExternalId(String externalId);

    /**
     * Scoped to one cookbook: a chapter of that name in another cookbook is not found.
     */
    Folder findChapterByName(String name, Long cookBookId);

    List<Folder> findChaptersByExternalIdContainingValue(String value);

    /**
     * Takes the recipe id as a String, unlike the Long ids elsewhere.
     */
    List<Folder> findChaptersByRecipes(String recipeId);

    List<Folder> findChaptersWithExternalId();

    CookBook findCookBookForFolder(Long folderId);

    Descriptor findDescriptorById(Long id);

    Folder findFolder(Long id);

    long getDescMaxValue();

    int getMaxDisplayOrderOfChapterInCookBook(Long cookBookId);

    void moveRecipe(Long recipeId, Long folderId, double displayOrdinal, SyncOption syncOption);

    void setFolderPublishState(Folder folder, PublishState state, SyncOption syncOption);

    void setFolderShareState(Folder folder, ShareState state, SyncOption syncOption);

    /**
     * The ordinal is a double, so a chapter can sit between two others, e.g. 2.5 between 2 and 3.
     */
    void updateChapterDisplayOrder(Folder folder, double displayOrdinal, SyncOption syncOption);

    void updateFolder(Folder folder, SyncOption syncOption);
}
