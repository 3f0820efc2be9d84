/*
 * Keeps cookbooks and their chapters as descriptor rows. Titles, parents and ordinals go through
 * DescriptorStore, each cookbook's publisher sits in a COOKBOOK row with the same ID, and reads go
 * through the Descriptors helpers. The temp_* tables left by an archive import are read
 * separately: TEMP_COOKBOOK and fillTemp turn their rows into cookbooks, and clearTemporaryTables
 * drops them. The setters change the passed descriptor first and then its stored state, so both
 * agree afterwards.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CookBookService;

/** {@link CookBookService} on the DESCRIPTOR (type COOKBOOK) and COOKBOOK tables. */
public class CookBookServiceImpl extends JdbcSupport implements CookBookService {

    /** The temp_* tables the archive import scripts create with SELECT ... INTO. */
    static final String[] TEMP_TABLES = { "temp_menu_desc", "temp_cookBook_desc", "temp_cookBook", "temp_chapter",
            "temp_recipe_desc", "temp_recipe", "temp_ingredient", "temp_unit", "temp_food", "temp_food_brand",
            "temp_brand", "temp_nutrient", "temp_food_group", "temp_unit_equivalent", "temp_media_usage", "temp_media",
            "temp_theme", "temp_themes", "temp_themes_files" };

    /**
     * Drops every listed temp table; IF EXISTS lets this run after an import that created only
     * some of them, or none.
     */
    public void clearTemporaryTables() {
        for (String table : TEMP_TABLES) {
            executeScript("DROP TABLE " + table + " IF EXISTS");
        }
    }

    /**
     * Returns null when either the source chapter or the target cookbook is not found. Otherwise
     * the title, description and theme go into a new CHAPTER descriptor under the cookbook at the
     * given ordinal, and the chapter's media is then copied to the new id.
     */
    public Long copyChapter(Long chapterId, long cookBookId, double displayOrdinal, SyncOption syncOption) {
        Folder source = Descriptors.folder(chapterId);
        if (source == null || Descriptors.cookBook(Long.valueOf(cookBookId)) == null) {
            return null;
        }
        Folder copy = new Folder();
        copy.setTitle(source.getTitle());
        copy.setDescription(source.getDescription());
        copy.setThemeId(source.getThemeId());
        copy.setDisplayOrdinal(displayOrdinal);
        Long id = DescriptorStore.insert(copy, DescriptorType.CHAPTER, Long.valueOf(cookBookId));
        MediaServiceImpl.copyMedia(chapterId, id);
        return id;
    }

    /**
     * Same as the three-argument form with SyncOption.SYNC.
     */
    public long createCookBook(CookBook cookBook, boolean existing) {
        return createCookBook(cookBook, existing, SyncOption.SYNC);
    }

    /**
     * Update path: taken only when existing is true, the id is set and the descriptor is found. An
     * existing flag with an unknown id falls through and creates a new cookbook with a new id.
     */
    public long createCookBook(CookBook cookBook, boolean existing, SyncOption syncOption) {
        if (existing && cookBook.getId() != null && Descriptors.cookBookDescriptor(cookBook.getId()) != null) {
            DescriptorStore.update(cookBook);
            // A descriptor can be present without its COOKBOOK row, so the publisher is upserted
            // by counting first, then inserting or updating.
            if (queryLong("SELECT COUNT(*) FROM COOKBOOK WHERE ID = ?", cookBook.getId()) == 0) {
                update("INSERT INTO COOKBOOK (ID, PUBLISHER) VALUES (?, ?)", cookBook.getId(), cookBook.getPublisher());
            } else {
                update("UPDATE COOKBOOK SET PUBLISHER = ? WHERE ID = ?", cookBook.getPublisher(), cookBook.getId());
            }
            // In this path the product uuid is written even when null, so a null clears a stored
            // one. The create path below writes it only when set.
            DescriptorStore.setProductUuid(cookBook.getId(), cookBook.getProductUuid());
            return cookBook.getId().longValue();
        }
        // A new cookbook has no parent descriptor.
        Long id = DescriptorStore.insert(cookBook, DescriptorType.COOK_BOOK, null);
        update("INSERT INTO COOKBOOK (ID, PUBLISHER) VALUES (?, ?)", id, cookBook.getPublisher());
        if (cookBook.getProductUuid() != null) {
            DescriptorStore.setProductUuid(id, cookBook.getProductUuid());
        }
        return id.longValue();
    }

    /**
     * Copies the sorted result into a fresh ArrayList the caller can change.
     */
    public List<CookBookDescriptor> findAllCookBookDescriptors() {
        return new ArrayList<CookBookDescriptor>(
                DescriptorStore.sorted(query(DescriptorStore.SELECT + "WHERE D.TYPE = " + Descriptors.COOKBOOK,
                        Descriptors.COOKBOOK_DESCRIPTOR_ROW)));
    }

    public <C extends Collection<CookBook>> C findAllCookBooks() {
        return OrderedSet.of(Descriptors.cookBooks("WHERE D.TYPE = " + Descriptors.COOKBOOK));
    }

    /**
     * Returns an empty set when the import left no temp_cookBook_desc table. Rows come in
     * DISPLAY_ORDER, then ID order, and the LinkedHashSet keeps that order.
     */
    public Set<CookBook> findAllTempCookBooks() {
        Set<CookBook> result = new LinkedHashSet<CookBook>();
        if (!tableExists("temp_cookBook_desc")) {
            return result;
        }
        // The publisher is looked up per book, one query each, only when temp_cookBook exists;
        // otherwise it stays as mapped.
        boolean withRows = tableExists("temp_cookBook");
        List<CookBook> books = query("SELECT * FROM temp_cookBook_desc ORDER BY DISPLAY_ORDER, ID", TEMP_COOKBOOK);
        for (CookBook b : books) {
            if (withRows) {
                b.setPublisher(queryOne("SELECT PUBLISHER FROM temp_cookBook WHERE ID = ?", STRING, b.getId()));
            }
            result.add(b);
        }
        return result;
    }

    /** Maps a row of a temp descriptor table (the DESCRIPTOR columns) to a cookbook. */
    static final RowMapper<CookBook> TEMP_COOKBOOK = new RowMapper<CookBook>() {
        public CookBook map(ResultSet rs) throws SQLException {
            return fillTemp(new CookBook(), rs);
        }
    };

    /** Fills the descriptor fields from a row of a temp descriptor table. */
    static <T extends com.taldelin.dralevia.core.model.AbstractDescriptor> T fillTemp(T d, ResultSet rs)
            throws SQLException {
        // Expects the DESCRIPTOR column names, including PARENT, TYPE and THEME_ID.
        d.setId(getLong(rs, "ID"));
        d.setTitle(rs.getString("TITLE"));
        // an archive row without a description reads as an empty one, as the program stores them
        d.setDescription(rs.getString("DESCRIPTION") == null ? "" : rs.getString("DESCRIPTION"));
        d.setParentId(getLong(rs, "PARENT"));
        // JDBC getInt reads SQL NULL as 0. The whole number fills both order fields, so
        // DISPLAY_ORDER 3 gives order 3 and ordinal 3.0.
        int order = rs.getInt("DISPLAY_ORDER");
        d.setDisplayOrder(Integer.valueOf(order));
        d.setDisplayOrdinal(Double.valueOf(order));
        // TYPE is applied only when the helper returns a value; otherwise the descriptor keeps the
        // type it was created with.
        Integer type = getInt(rs, "TYPE");
        if (type != null) {
            d.setType(type);
        }
        d.setThemeId(getLong(rs, "THEME_ID"));
        return d;
    }

    /**
     * Returns null when no cookbook has this id. Otherwise it loads the CHAPTER descriptors whose
     * PARENT is the id, points each back at the book and sets them as its content.
     */
    public CookBook findCookBook(Long id) {
        CookBook book = Descriptors.cookBook(id);
        if (book != null) {
            List<Folder> chapters = Descriptors.folders("WHERE D.TYPE = " + Descriptors.CHAPTER + " AND D.PARENT = ?", id);
            for (Folder f : chapters) {
                f.setParentDescriptor(book);
            }
            book.setContent(chapters);
        }
        return book;
    }

    /**
     * The name is trimmed and matched exactly against TITLE. With several matches the first
     * returned wins; null when none match.
     */
    public CookBook findCookBookByName(String name) {
        if (name == null) {
            return null;
        }
        List<CookBook> list = Descriptors.cookBooks("WHERE D.TYPE = " + Descriptors.COOKBOOK + " AND D.TITLE = ?", name.trim());
        return list.isEmpty() ? null : list.get(0);
    }

    public Integer findCookBookCount() {
        // The COUNT(*) long is narrowed to int.
        return Integer.valueOf((int) queryLong("SELECT COUNT(*) FROM DESCRIPTOR WHERE TYPE = " + Descriptors.COOKBOOK));
    }

    public CookBookDescriptor findCookBookDescriptor(Long id) {
        return Descriptors.cookBookDescriptor(id);
    }

    /**
     * Goes from the chapter's PARENT column to that descriptor. A null chapter id returns null
     * without querying.
     */
    public CookBookDescriptor findCookBookDescriptorByChapter(Long chapterId) {
        if (chapterId == null) {
            return null;
        }
        Long parent = queryOne("SELECT PARENT FROM DESCRIPTOR WHERE ID = ?", LONG, chapterId);
        return Descriptors.cookBookDescriptor(parent);
    }

    public int findCookBookDisplayOrderMaxValue() {
        // Floors the highest cookbook ordinal and never returns below 0, so 4.7 gives 4 and -2.5
        // gives 0.
        return (int) Math.max(0, Math.floor(DescriptorStore.maxOrdinal(DescriptorType.COOK_BOOK, null)));
    }

    public Connection getConnection() {
        return Datastore.getConnection();
    }

    /**
     * Same value as findCookBookDisplayOrderMaxValue.
     */
    public int getCookBookDisplayOrdersMaxValue() {
        return findCookBookDisplayOrderMaxValue();
    }

    /**
     * Does nothing when either id is null. Otherwise the parent is set first, then the ordinal
     * within the new cookbook.
     */
    public void moveChapter(Long chapterId, Long cookBookId, double displayOrdinal, SyncOption syncOption) {
        if (chapterId == null || cookBookId == null) {
            return;
        }
        DescriptorStore.setParent(chapterId, cookBookId);
        DescriptorStore.setOrdinal(chapterId, displayOrdinal);
    }

    /**
     * A null descriptor or id is ignored; the delete goes by id alone.
     */
    public void removeCookBook(CookBookDescriptor cookBook, SyncOption syncOption) {
        if (cookBook == null || cookBook.getId() == null) {
            return;
        }
        DescriptorStore.delete(cookBook.getId());
    }

    /**
     * The passed object is updated before the stored state, so the caller's copy matches the
     * database.
     */
    public void setCookbookPublishState(CookBookDescriptor cookBook, PublishState state, SyncOption syncOption) {
        cookBook.setPublishState(state);
        DescriptorStore.setPublishState(cookBook.getId(), state);
    }

    public void setCookbookShareState(CookBookDescriptor cookBook, ShareState state, SyncOption syncOption) {
        cookBook.setShareState(state);
        DescriptorStore.setShareState(cookBook.getId(), state);
    }

    public void updateCookbookDisplayOrder(CookBookDescriptor cookBook, double displayOrdinal, SyncOption syncOption) {
        cookBook.setDisplayOrdinal(displayOrdinal);
        DescriptorStore.setOrdinal(cookBook.getId(), displayOrdinal);
    }
}
