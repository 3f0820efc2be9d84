/*
 * Maps descriptor objects to and from a DESCRIPTOR row and its optional DESCRIPTOR_STATE row
 * through the JdbcSupport query and update helpers. Each ordinal is written twice: its floor into
 * DISPLAY_ORDER and the full value into DISPLAY_ORDINAL. fill, insert, update, setOrdinal and
 * maxOrdinal all use the same floor test, so a stored fraction counts only while it still matches
 * the integer order. Each method that updates DESCRIPTOR_STATE calls ensureState first, except
 * insert, which creates that row itself; BY_ORDINAL and sorted order the loaded lists.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.ShareState;

/**
 * Reads and writes DESCRIPTOR rows, the common part of cookbooks, chapters, recipes, categories and
 * menus, together with their DESCRIPTOR_STATE row. DISPLAY_ORDER holds the whole part of the
 * display ordinal; a fractional ordinal (an item dropped between two others) is kept exactly in
 * DESCRIPTOR_STATE.DISPLAY_ORDINAL as long as DISPLAY_ORDER was not changed elsewhere.
 */
final class DescriptorStore extends JdbcSupport {

    /** Selects descriptor columns (alias D) with their state columns (alias S). */
    static final String SELECT = "SELECT D.ID, D.TITLE, D.DESCRIPTION, D.PARENT, D.DISPLAY_ORDER, D.TYPE, D.THEME_ID,"
            + " S.UUID, S.EXTERNAL_ID, S.SHARE_STATE, S.PUBLISH_STATE, S.PRODUCT_UUID, S.DISPLAY_ORDINAL"
            + " FROM DESCRIPTOR D LEFT OUTER JOIN DESCRIPTOR_STATE S ON S.ID = D.ID ";

    /**
     * Holds only static members and is not instantiated.
     */
    private DescriptorStore() {
    }

    /** Orders descriptors by display ordinal, then title. */
    static final Comparator<AbstractDescriptor> BY_ORDINAL = new Comparator<AbstractDescriptor>() {
        // A null ordinal counts as 0 and a null title as "". Ties fall back to the id, so
        // descriptors "apple" id 7 and "Apple" id 3, both at 1.5, still sort id 3 first.
        public int compare(AbstractDescriptor a, AbstractDescriptor b) {
            double x = a.getDisplayOrdinal() == null ? 0 : a.getDisplayOrdinal().doubleValue();
            double y = b.getDisplayOrdinal() == null ? 0 : b.getDisplayOrdinal().doubleValue();
            int c = Double.compare(x, y);
            if (c != 0) {
                return c;
            }
            String t1 = a.getTitle() == null ? "" : a.getTitle();
            String t2 = b.getTitle() == null ? "" : b.getTitle();
            c = t1.compareToIgnoreCase(t2);
            if (c != 0) {
                return c;
            }
            long i1 = a.getId() == null ? 0 : a.getId().longValue();
            long i2 = b.getId() == null ? 0 : b.getId().longValue();
            // Explicit comparisons avoid the overflow that subtracting two long ids could cause.
            return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
        }
    };

    /**
     * Sorts in place and returns the same list, so the list passed in must be modifiable.
     */
    static <T extends AbstractDescriptor> List<T> sorted(List<T> list) {
        Collections.sort(list, BY_ORDINAL);
        return list;
    }

    /** Fills the descriptor fields of {@code d} from a row selected with {@link #SELECT}. */
    static <T extends AbstractDescriptor> T fill(T d, ResultSet rs) throws SQLException {
        d.setId(getLong(rs, "ID"));
        d.setTitle(rs.getString("TITLE"));
        d.setDescription(rs.getString("DESCRIPTION"));
        d.setParentId(getLong(rs, "PARENT"));
        // A NULL DISPLAY_ORDER becomes 0 on the object and as the base ordinal.
        Integer order = getInt(rs, "DISPLAY_ORDER");
        d.setDisplayOrder(order == null ? Integer.valueOf(0) : order);
        double ordinal = order == null ? 0 : order.intValue();
        // getDouble returns 0 for SQL NULL, so wasNull must be checked right after it. The LEFT
        // OUTER JOIN also yields NULL when no state row exists.
        double exact = rs.getDouble("DISPLAY_ORDINAL");
        // The exact value is kept only if its floor still equals DISPLAY_ORDER. With order 2 and
        // ordinal 2.5 the result is 2.5. If DISPLAY_ORDER was later set to 4, the floor 2 no
        // longer matches and 4.0 is used.
        if (!rs.wasNull() && Math.floor(exact) == ordinal) {
            ordinal = exact;
        }
        d.setDisplayOrdinal(Double.valueOf(ordinal));
        Integer type = getInt(rs, "TYPE");
        // A NULL TYPE leaves whatever type the object already had.
        if (type != null) {
            d.setType(type);
        }
        d.setThemeId(getLong(rs, "THEME_ID"));
        d.setUuid(rs.getString("UUID"));
        d.setExternalId(rs.getString("EXTERNAL_ID"));
        String share = rs.getString("SHARE_STATE");
        // A missing state row or NULL column reads as PRIVATE. A stored name that is not an enum
        // constant makes valueOf throw IllegalArgumentException.
        d.setShareState(share == null ? ShareState.PRIVATE : ShareState.valueOf(share));
        String publish = rs.getString("PUBLISH_STATE");
        d.setPublishState(publish == null ? PublishState.PRIVATE : PublishState.valueOf(publish));
        return d;
    }

    /**
     * Prefers the exact ordinal, then the integer order, then 0.
     */
    static double ordinalOf(AbstractDescriptor d) {
        if (d.getDisplayOrdinal() != null) {
            return d.getDisplayOrdinal().doubleValue();
        }
        return d.getDisplayOrder() == null ? 0 : d.getDisplayOrder().intValue();
    }

    /** Inserts the DESCRIPTOR and DESCRIPTOR_STATE rows of {@code d}, sets and returns its id. */
    static Long insert(AbstractDescriptor d, DescriptorType type, Long parentId) {
        // Math.floor, not an int cast, keeps DISPLAY_ORDER consistent with fill's floor test for
        // negatives. For -0.5 it stores -1 where a cast would give 0. For 3.75 it stores 3, and
        // 3.75 goes to DESCRIPTOR_STATE.
        double ordinal = ordinalOf(d);
        Long id = JdbcSupport.insert(
                "INSERT INTO DESCRIPTOR (TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID) VALUES (?, ?, ?, ?, ?, ?)",
                d.getTitle(), d.getDescription(), parentId, Integer.valueOf((int) Math.floor(ordinal)),
                type == null ? d.getType() : Integer.valueOf(type.value()), d.getThemeId());
        d.setId(id);
        d.setParentId(parentId);
        // When no type is passed, the object's own type was written and stays unchanged on it.
        if (type != null) {
            d.setType(Integer.valueOf(type.value()));
        }
        // Defaults are set on the object before the state insert, so the object matches the row
        // just written.
        if (d.getUuid() == null) {
            d.setUuid(UUID.randomUUID().toString());
        }
        if (d.getShareState() == null) {
            d.setShareState(ShareState.PRIVATE);
        }
        if (d.getPublishState() == null) {
            d.setPublishState(PublishState.PRIVATE);
        }
        update("INSERT INTO DESCRIPTOR_STATE (ID, UUID, EXTERNAL_ID, SHARE_STATE, PUBLISH_STATE, DISPLAY_ORDINAL)"
                + " VALUES (?, ?, ?, ?, ?, ?)", id, d.getUuid(), d.getExternalId(), d.getShareState(),
                d.getPublishState(), Double.valueOf(ordinal));
        return id;
    }

    /** Writes title, description, parent, ordinal, theme and the state columns of {@code d}. */
    static void update(AbstractDescriptor d) {
        // d must already have an id, since both statements match on it.
        double ordinal = ordinalOf(d);
        update("UPDATE DESCRIPTOR SET TITLE = ?, DESCRIPTION = ?, PARENT = ?, DISPLAY_ORDER = ?, THEME_ID = ? WHERE ID = ?",
                d.getTitle(), d.getDescription(), d.getParentId(), Integer.valueOf((int) Math.floor(ordinal)),
                d.getThemeId(), d.getId());
        // Ensures a state row exists, because the UPDATE below changes nothing for a descriptor
        // that has none.
        ensureState(d.getId());
        update("UPDATE DESCRIPTOR_STATE SET EXTERNAL_ID = ?, SHARE_STATE = ?, PUBLISH_STATE = ?, DISPLAY_ORDINAL = ? WHERE ID = ?",
                d.getExternalId(), d.getShareState(), d.getPublishState(), Double.valueOf(ordinal), d.getId());
        // A null UUID keeps the stored one, including one just generated by ensureState.
        if (d.getUuid() != null) {
            update("UPDATE DESCRIPTOR_STATE SET UUID = ? WHERE ID = ?", d.getUuid(), d.getId());
        }
    }

    /** Creates the DESCRIPTOR_STATE row of a descriptor that has none (rows written by scripts). */
    static void ensureState(Long id) {
        // A new state row gets a random UUID, and its other columns are left to the schema
        // defaults.
        if (queryLong("SELECT COUNT(*) FROM DESCRIPTOR_STATE WHERE ID = ?", id) == 0) {
            update("INSERT INTO DESCRIPTOR_STATE (ID, UUID) VALUES (?, ?)", id, UUID.randomUUID().toString());
        }
    }

    /**
     * Writes both columns, so fill reads the fraction back, for example 1.5 stored as 1 and 1.5.
     */
    static void setOrdinal(Long id, double ordinal) {
        update("UPDATE DESCRIPTOR SET DISPLAY_ORDER = ? WHERE ID = ?", Integer.valueOf((int) Math.floor(ordinal)), id);
        ensureState(id);
        update("UPDATE DESCRIPTOR_STATE SET DISPLAY_ORDINAL = ? WHERE ID = ?", Double.valueOf(ordinal), id);
    }

    /**
     * Touches only DESCRIPTOR, so no state row is needed.
     */
    static void setParent(Long id, Long parentId) {
        update("UPDATE DESCRIPTOR SET PARENT = ? WHERE ID = ?", parentId, id);
    }

    static void setShareState(Long id, ShareState state) {
        ensureState(id);
        update("UPDATE DESCRIPTOR_STATE SET SHARE_STATE = ? WHERE ID = ?", state, id);
    }

    static void setPublishState(Long id, PublishState state) {
        ensureState(id);
        update("UPDATE DESCRIPTOR_STATE SET PUBLISH_STATE = ? WHERE ID = ?", state, id);
    }

    static void setExternalId(Long id, String externalId) {
        ensureState(id);
        update("UPDATE DESCRIPTOR_STATE SET EXTERNAL_ID = ? WHERE ID = ?", externalId, id);
    }

    static void setProductUuid(Long id, String productUuid) {
        ensureState(id);
        update("UPDATE DESCRIPTOR_STATE SET PRODUCT_UUID = ? WHERE ID = ?", productUuid, id);
    }

    static String productUuid(Long id) {
        return queryOne("SELECT PRODUCT_UUID FROM DESCRIPTOR_STATE WHERE ID = ?", STRING, id);
    }

    /** Deletes a descriptor; the schema's cascades remove its subtree and the rows tied to it. */
    static void delete(Long id) {
        // Matches the descriptor, its children and its grandchildren, two levels down.
        String subtree = "SELECT ID FROM DESCRIPTOR WHERE ID = ? OR PARENT = ? OR PARENT IN (SELECT ID FROM DESCRIPTOR WHERE PARENT = ?)";
        // Media must be removed before the descriptor, because afterwards the subtree query would
        // find nothing. Six parameters are bound because the subtree appears twice with three
        // placeholders each.
        update("DELETE FROM MEDIA WHERE ID IN (SELECT MEDIA_ID FROM MEDIA_USAGE WHERE ENTITY_ID IN (" + subtree + "))"
                + " OR ENTITY_ID IN (" + subtree + ")", id, id, id, id, id, id);
        update("DELETE FROM DESCRIPTOR WHERE ID = ?", id);
    }

    /** The largest display ordinal among the descriptors of the type below the parent, -1 if none. */
    static double maxOrdinal(DescriptorType type, Long parentId) {
        // PARENT IS NULL is needed for top-level items because "= NULL" never matches in SQL. MAX
        // over no rows yields NULL, which gives the -1 result.
        String sql = "SELECT MAX(DISPLAY_ORDER) FROM DESCRIPTOR WHERE TYPE = ? AND "
                + (parentId == null ? "PARENT IS NULL" : "PARENT = ?");
        Long max = parentId == null ? queryOne(sql, LONG, Integer.valueOf(type.value()))
                : queryOne(sql, LONG, Integer.valueOf(type.value()), parentId);
        if (max == null) {
            return -1;
        }
        // Parameters bind in placeholder order: type, max, then parent.
        String exact = "SELECT MAX(S.DISPLAY_ORDINAL) FROM DESCRIPTOR D, DESCRIPTOR_STATE S WHERE S.ID = D.ID AND D.TYPE = ? AND D.DISPLAY_ORDER = ? AND "
                + (parentId == null ? "D.PARENT IS NULL" : "D.PARENT = ?");
        List<Double> e = parentId == null
                ? query(exact, DOUBLE, Integer.valueOf(type.value()), max)
                : query(exact, DOUBLE, Integer.valueOf(type.value()), max, parentId);
        double result = max.doubleValue();
        for (Double v : e) {
            // Stale fractions whose floor differs from max are ignored, as in fill. For rows at
            // order 2 where one holds 2.5, the result is 2.5.
            if (v != null && Math.floor(v.doubleValue()) == result && v.doubleValue() > result) {
                result = v.doubleValue();
            }
        }
        return result;
    }

    /**
     * Reads the first column and returns null for SQL NULL rather than 0, so maxOrdinal can skip
     * empty results.
     */
    static final RowMapper<Double> DOUBLE = new RowMapper<Double>() {
        public Double map(ResultSet rs) throws SQLException {
            double v = rs.getDouble(1);
            return rs.wasNull() ? null : Double.valueOf(v);
        }
    };
}
