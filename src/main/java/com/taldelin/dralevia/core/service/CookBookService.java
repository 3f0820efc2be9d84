package com.taldelin.dralevia.core.service;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Cookbooks: DESCRIPTOR rows of type COOKBOOK with their COOKBOOK row, and the chapters below them.
 * {@link #getConnection()} hands out the one JDBC connection to the workspace database.
 */
public interface CookBookService {

    /** Drops the temp_* tables an archive import loads through SqlTool. */
    void clearTemporaryTables();

    /** Copies a chapter with its recipes into the cookbook; returns the new chapter id or null. */
    Long copyChapter(Long chapterId, long cookBookId, double displayOrdinal, SyncOption syncOption);

    /** Updates the cookbook when {@code existing} and it is stored, else stores it; returns its id. */
    long createCookBook(CookBook cookBook, boolean existing);

    /** Updates the cookbook when {@code existing} and it is stored, else stores it; returns its id. */
    long createCookBook(CookBook cookBook, boolean existing, SyncOption syncOption);

    List<CookBookDescriptor> findAllCookBookDescriptors();

    /**
     * All cookbooks in display order. Callers take the result as a List or as a Set: it is both.
     */
    <C extends Collection<CookBook>> C findAllCookBooks();

    Set<CookBook> findAllTempCookBooks();

    CookBook findCookBook(Long id);

    CookBook findCookBookByName(String name);

    Integer findCookBookCount();

    CookBookDescriptor findCookBookDescriptor(Long id);

    /**
     * The cookbook found here is the chapter's PARENT descriptor.
     */
    CookBookDescriptor findCookBookDescriptorByChapter(Long chapterId);

    int findCookBookDisplayOrderMaxValue();

    /**
     * Every service works through this one connection (see ServiceFactory), so a caller borrows it
     * and leaves it open; closing it cuts off all services at once.
     */
    Connection getConnection();

    int getCookBookDisplayOrdersMaxValue();

    void moveChapter(Long chapterId, Long cookBookId, double displayOrdinal, SyncOption syncOption);

    /**
     * Takes the descriptor, as do the state and display-order setters, rather than the full
     * CookBook.
     */
    void removeCookBook(CookBookDescriptor cookBook, SyncOption syncOption);

    void setCookbookPublishState(CookBookDescriptor cookBook, PublishState state, SyncOption syncOption);

    void setCookbookShareState(CookBookDescriptor cookBook, ShareState state, SyncOption syncOption);

    /**
     * The ordinal is a double, so a cookbook can sit between two others, e.g. 1.5 between 1 and 2.
     */
    void updateCookbookDisplayOrder(CookBookDescriptor cookBook, double displayOrdinal, SyncOption syncOption);
}
