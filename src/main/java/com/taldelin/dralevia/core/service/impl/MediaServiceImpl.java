/*
 * Stores media rows and their owner links through the JdbcSupport helpers. Ownership is written in
 * two places: a MEDIA_USAGE row and the ENTITY_ID/ENTITY_TYPE columns of MEDIA. The owned lookups
 * accept a match from either place, taking the highest id first. A second group of methods works
 * on temp_media and temp_media_usage, creating them when absent and adapting to whether temp_media
 * has owner columns. copyMedia duplicates another descriptor's media through addMedia, so each
 * copy gets a new id, a new UUID and, for a non-null target, a usage row.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MediaService;

/**
 * {@link MediaService}: the media content is in MEDIA (MEDIA_TYPE is IMAGE, VIDEO or AUDIO), the
 * owner in MEDIA_USAGE (ENTITY_ID, ENTITY_TYPE) and, for the scripts that read it there, in the
 * ENTITY_ID and ENTITY_TYPE columns of MEDIA.
 */
public class MediaServiceImpl extends JdbcSupport implements MediaService {

    /**
     * Parameters in order: media type name, then entity id and type for the MEDIA_USAGE subquery,
     * then the same pair again for the MEDIA columns; ORDER BY ID DESC makes queryOne return the
     * highest matching id.
     */
    private static final String OWNED = "SELECT * FROM MEDIA WHERE MEDIA_TYPE = ? AND (ID IN (SELECT MEDIA_ID FROM MEDIA_USAGE"
            + " WHERE ENTITY_ID = ? AND ENTITY_TYPE = ?) OR (ENTITY_ID = ? AND ENTITY_TYPE = ?)) ORDER BY ID DESC";

    /**
     * Maps a full MEDIA row including the data bytes; an unknown MEDIA_TYPE becomes null through
     * mediaType, and NULL owner columns stay null through getLong and getInt.
     */
    static final RowMapper<Media> MEDIA = new RowMapper<Media>() {
        public Media map(ResultSet rs) throws SQLException {
            Media m = new Media();
            m.setId(getLong(rs, "ID"));
            String type = rs.getString("MEDIA_TYPE");
            m.setMediaType(mediaType(type));
            m.setMediaData(rs.getBytes("MEDIA_DATA"));
            m.setMediaContentType(rs.getString("MEDIA_CONTENT_TYPE"));
            m.setUuid(rs.getString("UUID"));
            m.setEntityId(getLong(rs, "ENTITY_ID"));
            m.setEntityType(getInt(rs, "ENTITY_TYPE"));
            return m;
        }
    };

    /**
     * Trims and upper-cases before the enum lookup, so " image " gives IMAGE; null or an unknown
     * name gives null instead of throwing.
     */
    static MediaType mediaType(String type) {
        if (type == null) {
            return null;
        }
        try {
            return MediaType.valueOf(type.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Long addMedia(Media media) {
        // Uses SyncOption.SYNC as the default option.
        return addMedia(media, SyncOption.SYNC);
    }

    public Long addMedia(Media media, SyncOption syncOption) {
        // A UUID is assigned before the INSERT so the stored row and the object carry the same
        // value; an existing UUID is kept.
        if (media.getUuid() == null) {
            media.setUuid(UUID.randomUUID().toString());
        }
        // bind stores the media type by enum name; the id from CALL IDENTITY() is then written
        // back onto the object.
        Long id = insert("INSERT INTO MEDIA (MEDIA_TYPE, MEDIA_DATA, MEDIA_CONTENT_TYPE, UUID, ENTITY_ID, ENTITY_TYPE)"
                + " VALUES (?, ?, ?, ?, ?, ?)", media.getMediaType(), media.getMediaData(), media.getMediaContentType(),
                media.getUuid(), media.getEntityId(), media.getEntityType());
        media.setId(id);
        // A usage row is written only when the owner id is known; ENTITY_TYPE may still be null.
        if (media.getEntityId() != null) {
            insert("INSERT INTO MEDIA_USAGE (MEDIA_ID, ENTITY_ID, ENTITY_TYPE) VALUES (?, ?, ?)", id, media.getEntityId(),
                    media.getEntityType());
        }
        return id;
    }

    /**
     * Looks up the exact upper-case keys; toLong accepts numbers or numeric strings, and a missing
     * key binds NULL. The MEDIA owner columns are overwritten as well, so the latest usage added
     * is what they show.
     */
    public void addMediaUsage(Map<String, ? extends Object> usage) {
        Long mediaId = toLong(usage.get("MEDIA_ID"));
        Long entityId = toLong(usage.get("ENTITY_ID"));
        Long entityType = toLong(usage.get("ENTITY_TYPE"));
        insert("INSERT INTO MEDIA_USAGE (MEDIA_ID, ENTITY_ID, ENTITY_TYPE) VALUES (?, ?, ?)", mediaId, entityId, entityType);
        update("UPDATE MEDIA SET ENTITY_ID = ?, ENTITY_TYPE = ? WHERE ID = ?", entityId, entityType, mediaId);
    }

    /**
     * Table existence is checked on every call; the CREATE statements run only when a table is
     * absent.
     */
    public void createTempMedia(Media media) {
        if (!tableExists("temp_media")) {
            executeScript("CREATE TABLE temp_media (ID INTEGER, ENTITY_ID INTEGER, ENTITY_TYPE INTEGER,"
                    + " MEDIA_TYPE VARCHAR(10), MEDIA_CONTENT_TYPE VARCHAR(50))");
        }
        if (!tableExists("temp_media_usage")) {
            executeScript("CREATE TABLE temp_media_usage (ID INTEGER, MEDIA_ID INTEGER, ENTITY_ID INTEGER, ENTITY_TYPE INTEGER)");
        }
        // A temp_media created above always has ENTITY_ID; the other branch covers an existing
        // temp_media without owner columns.
        if (tempMediaHasOwner()) {
            update("INSERT INTO temp_media (ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE) VALUES (?, ?, ?, ?, ?)",
                    media.getId(), media.getEntityId(), media.getEntityType(), media.getMediaType(),
                    media.getMediaContentType());
        } else {
            update("INSERT INTO temp_media (ID, MEDIA_TYPE, MEDIA_CONTENT_TYPE) VALUES (?, ?, ?)", media.getId(),
                    media.getMediaType(), media.getMediaContentType());
        }
        // The media id fills both ID and MEDIA_ID of the temp usage row.
        update("INSERT INTO temp_media_usage (ID, MEDIA_ID, ENTITY_ID, ENTITY_TYPE) VALUES (?, ?, ?, ?)", media.getId(),
                media.getId(), media.getEntityId(), media.getEntityType());
    }

    private static boolean tempMediaHasOwner() {
        return hasColumn("temp_media", "ENTITY_ID");
    }

    /**
     * Names are upper-cased for the INFORMATION_SCHEMA lookup, so hasColumn("temp_media",
     * "entity_id") searches TEMP_MEDIA and ENTITY_ID; any returned row means the column exists.
     */
    private static boolean hasColumn(String table, String column) {
        return !query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ?",
                STRING, table.toUpperCase(), column.toUpperCase()).isEmpty();
    }

    /**
     * A null media or a media without an id does nothing.
     */
    public void deleteMedia(Media media, SyncOption syncOption) {
        if (media != null && media.getId() != null) {
            deleteMedia(media.getId());
        }
    }

    /**
     * Only the MEDIA row is deleted here; no statement in this method touches MEDIA_USAGE.
     */
    public void deleteMedia(Long id) {
        update("DELETE FROM MEDIA WHERE ID = ?", id);
    }

    /**
     * A null entity id returns null without a query; the entity type is boxed once and bound
     * twice, once for each ownership source in OWNED.
     */
    private static Media owned(MediaType type, Long entityId, long entityType) {
        if (entityId == null) {
            return null;
        }
        Long t = Long.valueOf(entityType);
        return queryOne(OWNED, MEDIA, type.name(), entityId, t, entityId, t);
    }

    /**
     * Takes a primitive id, so this lookup always reaches the query.
     */
    public Media findAudio(long entityId, long entityType) {
        return owned(MediaType.AUDIO, Long.valueOf(entityId), entityType);
    }

    public Media findImage(Long entityId, long entityType) {
        return owned(MediaType.IMAGE, entityId, entityType);
    }

    public Media findVideo(Long entityId, long entityType) {
        return owned(MediaType.VIDEO, entityId, entityType);
    }

    /**
     * A null id returns null without a query.
     */
    public Media findMedia(Long id) {
        if (id == null) {
            return null;
        }
        return queryOne("SELECT * FROM MEDIA WHERE ID = ?", MEDIA, id);
    }

    /**
     * ORDER BY ID returns the earliest usage row for the media as an upper-case keyed map, or null
     * if it has none.
     */
    public Map<String, Object> findMediaUsageByMediaId(long mediaId) {
        return queryOne("SELECT * FROM MEDIA_USAGE WHERE MEDIA_ID = ? ORDER BY ID", MAP, Long.valueOf(mediaId));
    }

    /**
     * Reads only ID, MEDIA_TYPE and MEDIA_CONTENT_TYPE, so the result carries no data bytes. The
     * owner fields are set from the arguments, and entityType is cast to int, so for example 5
     * becomes Integer 5.
     */
    private static Media temp(MediaType type, long entityId, long entityType) {
        if (!tableExists("temp_media")) {
            return null;
        }
        Long id = Long.valueOf(entityId);
        Long t = Long.valueOf(entityType);
        String sql;
        Object[] params;
        // Owner columns on temp_media are used when present; otherwise the lookup goes through
        // temp_media_usage, and with neither the result is null.
        if (hasColumn("temp_media", "ENTITY_ID")) {
            sql = "SELECT ID, MEDIA_TYPE, MEDIA_CONTENT_TYPE FROM temp_media WHERE MEDIA_TYPE = ? AND ENTITY_ID = ? AND ENTITY_TYPE = ?";
            params = new Object[] { type.name(), id, t };
        } else if (tableExists("temp_media_usage")) {
            sql = "SELECT ID, MEDIA_TYPE, MEDIA_CONTENT_TYPE FROM temp_media WHERE MEDIA_TYPE = ? AND ID IN"
                    + " (SELECT MEDIA_ID FROM temp_media_usage WHERE ENTITY_ID = ? AND ENTITY_TYPE = ?)";
            params = new Object[] { type.name(), id, t };
        } else {
            return null;
        }
        List<Media> list = query(sql, new RowMapper<Media>() {
            public Media map(ResultSet rs) throws SQLException {
                Media m = new Media();
                m.setId(getLong(rs, "ID"));
                m.setMediaType(mediaType(rs.getString("MEDIA_TYPE")));
                m.setMediaContentType(rs.getString("MEDIA_CONTENT_TYPE"));
                return m;
            }
        }, params);
        // The SQL has no ORDER BY, so when several rows match, the database decides which one
        // comes first.
        if (list.isEmpty()) {
            return null;
        }
        Media m = list.get(0);
        m.setEntityId(id);
        m.setEntityType(Integer.valueOf((int) entityType));
        return m;
    }

    public Media findTempAudio(long entityId, long entityType) {
        return temp(MediaType.AUDIO, entityId, entityType);
    }

    public Media findTempImage(long entityId, long entityType) {
        return temp(MediaType.IMAGE, entityId, entityType);
    }

    public Media findTempVideo(long entityId, long entityType) {
        return temp(MediaType.VIDEO, entityId, entityType);
    }

    public List<Map<String, Object>> getAllUpgradeMedia() {
        // Returns every UPGRADE_MEDIA row as an upper-case keyed map, in no stated order.
        return query("SELECT * FROM UPGRADE_MEDIA", MAP);
    }

    public Long getMediaMaxId() {
        // queryLong turns an empty MEDIA table into 0, so this never returns null.
        return Long.valueOf(queryLong("SELECT MAX(ID) FROM MEDIA"));
    }

    public void updateMedia(Media media, SyncOption syncOption) {
        // A media without an id is inserted instead, which gives it an id and a UUID.
        if (media.getId() == null) {
            addMedia(media, syncOption);
            return;
        }
        update("UPDATE MEDIA SET MEDIA_TYPE = ?, MEDIA_DATA = ?, MEDIA_CONTENT_TYPE = ? WHERE ID = ?", media.getMediaType(),
                media.getMediaData(), media.getMediaContentType(), media.getId());
        // A null owner leaves the stored owner columns and usage rows as they are.
        if (media.getEntityId() != null) {
            update("UPDATE MEDIA SET ENTITY_ID = ?, ENTITY_TYPE = ? WHERE ID = ?", media.getEntityId(),
                    media.getEntityType(), media.getId());
            // Zero usage rows means one is inserted; otherwise every usage row of this media is
            // moved to the new owner.
            if (queryLong("SELECT COUNT(*) FROM MEDIA_USAGE WHERE MEDIA_ID = ?", media.getId()) == 0) {
                insert("INSERT INTO MEDIA_USAGE (MEDIA_ID, ENTITY_ID, ENTITY_TYPE) VALUES (?, ?, ?)", media.getId(),
                        media.getEntityId(), media.getEntityType());
            } else {
                update("UPDATE MEDIA_USAGE SET ENTITY_ID = ?, ENTITY_TYPE = ? WHERE MEDIA_ID = ?", media.getEntityId(),
                        media.getEntityType(), media.getId());
            }
        }
    }

    /** Copies the media of one descriptor (with its entity type) to another descriptor. */
    static void copyMedia(Long fromEntityId, Long toEntityId) {
        // Matches usage rows by ENTITY_ID only, so media of every entity type is copied, and each
        // copy keeps the type from its own usage row; for example, two usage rows give two copies.
        List<Map<String, Object>> usages = query("SELECT MEDIA_ID, ENTITY_TYPE FROM MEDIA_USAGE WHERE ENTITY_ID = ?", MAP,
                fromEntityId);
        for (Map<String, Object> u : usages) {
            Media m = queryOne("SELECT * FROM MEDIA WHERE ID = ?", MEDIA, toLong(u.get("MEDIA_ID")));
            // A usage row whose media row no longer exists is skipped.
            if (m == null) {
                continue;
            }
            Media copy = new Media();
            copy.setMediaType(m.getMediaType());
            copy.setMediaData(m.getMediaData());
            copy.setMediaContentType(m.getMediaContentType());
            copy.setEntityId(toEntityId);
            Long type = toLong(u.get("ENTITY_TYPE"));
            copy.setEntityType(type == null ? null : Integer.valueOf(type.intValue()));
            // A new instance is enough because addMedia keeps no instance state; NO_SYNC is passed
            // as the option for the copies.
            new MediaServiceImpl().addMedia(copy, SyncOption.NO_SYNC);
        }
    }
}
