/*
 * Serves chapters, and categories on creation, from the DESCRIPTOR rows, mostly through the
 * Descriptors and DescriptorStore helpers. Finders append conditions to the CHAPTERS prefix so
 * only chapter rows come back, in DescriptorStore.sorted order. copyRecipe loads a complete
 * recipe, builds an unsaved copy and stores it with Descriptors.insertRecipe before copying its
 * media to the new id. State changes set the in-memory folder and the stored row together.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.FolderService;

/** {@link FolderService} on the DESCRIPTOR rows of type CHAPTER. */
public class FolderServiceImpl extends JdbcSupport implements FolderService {

    /**
     * Trailing space lets finders append "AND ..." conditions directly.
     */
    private static final String CHAPTERS = "WHERE D.TYPE = " + Descriptors.CHAPTER + " ";

    public Long copyRecipe(Long recipeId, long targetFolderId, double displayOrdinal, SyncOption syncOption) {
        // Loads ingredients and categories too, since the copy must carry them.
        Recipe source = Descriptors.recipe(recipeId);
        if (source == null) {
            return null;
        }
        // A menu is copied as a Menu so insertRecipe stores it with the MENU type.
        Recipe copy = source instanceof Menu ? new Menu() : new Recipe();
        copy.setTitle(source.getTitle());
        copy.setDescription(source.getDescription());
        copy.setThemeId(source.getThemeId());
        // The copy takes the given ordinal, not the source's; the source's parent is not copied,
        // the target folder becomes the parent.
        copy.setDisplayOrdinal(displayOrdinal);
        copy.setInstructions(source.getInstructions());
        copy.setServes(source.getServes());
        copy.setYield(source.getYield());
        copy.setRank(source.getRank());
        copy.setCookTime(source.getCookTime());
        copy.setCookTimeString(source.getCookTimeString());
        copy.setPrepTime(source.getPrepTime());
        copy.setPrepTimeString(source.getPrepTimeString());
        List<Ingredient> ingredients = new ArrayList<Ingredient>();
        if (source.getIngredients() != null) {
            for (Ingredient i : source.getIngredients()) {
                // Fresh ingredients without ids, so storeIngredients inserts them all rather than
                // updating the source rows; amount, food and brand objects are shared with the
                // source.
                Ingredient c = new Ingredient();
                c.setAmount(i.getAmount());
                c.setPreQualifier(i.getPreQualifier());
                c.setPostQualifier(i.getPostQualifier());
                c.setFood(i.getFood());
                c.setBrand(i.getBrand());
                c.setRecipeDescriptor(i.getRecipeDescriptor());
                ingredients.add(c);
            }
        }
        copy.setIngredients(ingredients);
        // The same categories are linked again for the new recipe through storeCategories.
        copy.setCategories(source.getCategories());
        Long id = Descriptors.insertRecipe(copy, Long.valueOf(targetFolderId));
        // Runs after the insert because it needs the new recipe id.
        MediaServiceImpl.copyMedia(recipeId, id);
        return id;
    }

    public Long createFolder(Folder folder, Long parentId) {
        return createFolder(folder, parentId, SyncOption.SYNC);
    }

    public Long createFolder(Folder folder, Long parentId, SyncOption syncOption) {
        // A Category instance is stored as a CATEGORY descriptor, any other Folder as a CHAPTER.
        DescriptorType type = folder instanceof Category ? DescriptorType.CATEGORY : DescriptorType.CHAPTER;
        return DescriptorStore.insert(folder, type, parentId);
    }

    public void deleteFolder(Folder folder, SyncOption syncOption) {
        if (folder != null && folder.getId() != null) {
            DescriptorStore.delete(folder.getId());
        }
    }

    public List<Folder> findAllChapters() {
        return Descriptors.folders(CHAPTERS);
    }

    public Set<Folder> findAllFolders() {
        return new LinkedHashSet<Folder>(Descriptors.folders(CHAPTERS));
    }

    /**
     * A null parent gives an empty collection without querying.
     */
    public <C extends Collection<Folder>> C findAllFoldersWithParent(Long parentId) {
        if (parentId == null) {
            return OrderedSet.of(new ArrayList<Folder>());
        }
        return OrderedSet.of(Descriptors.folders(CHAPTERS + "AND D.PARENT = ?", parentId));
    }

    public List<Folder> findAllTempChapters(Long cookBookId) {
        // temp_chapter may be absent; then there are no temporary chapters to return.
        if (!tableExists("temp_chapter")) {
            return new ArrayList<Folder>();
        }
        return query("SELECT * FROM temp_chapter WHERE PARENT = ? ORDER BY DISPLAY_ORDER, ID", new RowMapper<Folder>() {
            public Folder map(ResultSet rs) throws SQLException {
                return CookBookServiceImpl.fillTemp(new Folder(), rs);
            }
        }, cookBookId);
    }

    public Folder findChapterByExternalId(String externalId) {
        if (externalId == null) {
            return null;
        }
        List<Folder> list = Descriptors.folders(CHAPTERS + "AND S.EXTERNAL_ID = ?", externalId);
        return list.isEmpty() ? null : list.get(0);
    }

    public Folder findChapterByName(String name, Long cookBookId) {
        if (name == null || cookBookId == null) {
            return null;
        }
        // The trimmed name must match the title exactly, and only chapters of the given cookbook
        // are searched.
        List<Folder> list = Descriptors.folders(CHAPTERS + "AND D.PARENT = ? AND D.TITLE = ?", cookBookId, name.trim());
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Folder> findChaptersByExternalIdContainingValue(String value) {
        if (value == null) {
            return new ArrayList<Folder>();
        }
        // The value is wrapped in % for a substring match; any % or _ inside it also act as SQL
        // wildcards.
        return Descriptors.folders(CHAPTERS + "AND S.EXTERNAL_ID LIKE ?", "%" + value + "%");
    }

    public List<Folder> findChaptersByRecipes(String recipeId) {
        // A recipe id that toLong cannot turn into a number gives an empty list; otherwise the
        // subquery yields the recipe's parent, kept only if it is a chapter.
        Long id = toLong(recipeId);
        if (id == null) {
            return new ArrayList<Folder>();
        }
        return Descriptors.folders(CHAPTERS + "AND D.ID IN (SELECT PARENT FROM DESCRIPTOR WHERE ID = ?)", id);
    }

    public List<Folder> findChaptersWithExternalId() {
        return Descriptors.folders(CHAPTERS + "AND S.EXTERNAL_ID IS NOT NULL");
    }

    public CookBook findCookBookForFolder(Long folderId) {
        if (folderId == null) {
            return null;
        }
        Long parent = queryOne("SELECT PARENT FROM DESCRIPTOR WHERE ID = ?", LONG, folderId);
        // A null parent or a parent that is not a cookbook gives null through
        // Descriptors.cookBook.
        return Descriptors.cookBook(parent);
    }

    public Descriptor findDescriptorById(Long id) {
        return Descriptors.any(id);
    }

    public Folder findFolder(Long id) {
        Folder folder = Descriptors.folder(id);
        if (folder != null) {
            // Content lists only RECIPE rows under the chapter, without ingredients; menus are not
            // included.
            folder.setContent(Descriptors.recipes("WHERE D.TYPE = " + Descriptors.RECIPE + " AND D.PARENT = ?", id));
            CookBook book = Descriptors.cookBook(folder.getParentId());
            if (book != null) {
                folder.setParentDescriptor(book);
            }
        }
        return folder;
    }

    public long getDescMaxValue() {
        return queryLong("SELECT MAX(ID) FROM DESCRIPTOR");
    }

    public int getMaxDisplayOrderOfChapterInCookBook(Long cookBookId) {
        if (cookBookId == null) {
            return 0;
        }
        // The highest chapter ordinal, rounded down and never below 0: 3.7 gives 3, a negative
        // maximum gives 0.
        return (int) Math.max(0, Math.floor(DescriptorStore.maxOrdinal(DescriptorType.CHAPTER, cookBookId)));
    }

    public void moveRecipe(Long recipeId, Long folderId, double displayOrdinal, SyncOption syncOption) {
        if (recipeId == null || folderId == null) {
            return;
        }
        // Parent and ordinal are written as two separate updates.
        DescriptorStore.setParent(recipeId, folderId);
        DescriptorStore.setOrdinal(recipeId, displayOrdinal);
    }

    public void setFolderPublishState(Folder folder, PublishState state, SyncOption syncOption) {
        folder.setPublishState(state);
        DescriptorStore.setPublishState(folder.getId(), state);
    }

    public void setFolderShareState(Folder folder, ShareState state, SyncOption syncOption) {
        folder.setShareState(state);
        DescriptorStore.setShareState(folder.getId(), state);
    }

    public void updateChapterDisplayOrder(Folder folder, double displayOrdinal, SyncOption syncOption) {
        folder.setDisplayOrdinal(displayOrdinal);
        DescriptorStore.setOrdinal(folder.getId(), displayOrdinal);
    }

    public void updateFolder(Folder folder, SyncOption syncOption) {
        // A folder with no id is created under its own parent id instead.
        if (folder.getId() == null) {
            createFolder(folder, folder.getParentId(), syncOption);
        } else {
            DescriptorStore.update(folder);
        }
    }
}
