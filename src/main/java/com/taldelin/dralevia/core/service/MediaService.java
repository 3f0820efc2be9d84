package com.taldelin.dralevia.core.service;

import java.util.List;
import java.util.Map;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Images, videos and sounds (MEDIA) and the entities that own them (MEDIA_USAGE: ENTITY_ID,
 * ENTITY_TYPE = the TYPE_INFO id of the owner, e.g. 1 cookbook, 2 chapter, 4 recipe).
 */
public interface MediaService {

    Long addMedia(Media media);

    Long addMedia(Media media, SyncOption syncOption);

    /** Adds a MEDIA_USAGE row from the keys MEDIA_ID, ENTITY_ID and ENTITY_TYPE. */
    void addMediaUsage(Map<String, ? extends Object> usage);

    /** Stores a media row of an archive import in the temp_media / temp_media_usage tables. */
    void createTempMedia(Media media);

    void deleteMedia(Media media, SyncOption syncOption);

    void deleteMedia(Long id);

    /**
     * Here entityId is a primitive long, while findImage and findVideo take a boxed Long.
     */
    Media findAudio(long entityId, long entityType);

    /**
     * entityType is the owner's TYPE_INFO id: findImage(recipeId, 4) asks for a recipe's image,
     * findImage(chapterId, 2) for a chapter's.
     */
    Media findImage(Long entityId, long entityType);

    Media findMedia(Long id);

    Map<String, Object> findMediaUsageByMediaId(long mediaId);

    Media findTempAudio(long entityId, long entityType);

    Media findTempImage(long entityId, long entityType);

    Media findTempVideo(long entityId, long entityType);

    Media findVideo(Long entityId, long entityType);

    /** Rows of the UPGRADE_MEDIA table an old workspace brings; fails when there is no such table. */
    List<Map<String, Object>> getAllUpgradeMedia();

    Long getMediaMaxId();

    void updateMedia(Media media, SyncOption syncOption);
}
