/*
 * Keeps named string values in the APP_VALUE table, one row per name, with int and long readers
 * that fall back to 0 when a value is absent or not a number. Services record change times as
 * "modified." plus a name and compare them with a caller's time. Writes hold Datastore.LOCK, so
 * add's read and write happen as one step with respect to other holders of that lock.
 */
package com.taldelin.dralevia.core.service.impl;

/** Named values kept in the APP_VALUE table: counters and settings of the services. */
final class AppValues extends JdbcSupport {

    private AppValues() {
    }

    static String get(String name) {
        return queryOne("SELECT VAL FROM APP_VALUE WHERE NAME = ?", STRING, name);
    }

    /**
     * A null value deletes the row. Otherwise the row is updated and is inserted only when no row
     * changed, so a name keeps a single row. The lock stops two callers from both seeing 0 updated
     * rows and both inserting.
     */
    static void set(String name, String value) {
        synchronized (Datastore.LOCK) {
            if (value == null) {
                update("DELETE FROM APP_VALUE WHERE NAME = ?", name);
            } else if (update("UPDATE APP_VALUE SET VAL = ? WHERE NAME = ?", value, name) == 0) {
                update("INSERT INTO APP_VALUE (NAME, VAL) VALUES (?, ?)", name, value);
            }
        }
    }

    /**
     * Surrounding spaces are trimmed. For example, " 7 " reads 7, while "abc" or an absent name
     * reads 0.
     */
    static int getInt(String name) {
        String v = get(name);
        if (v == null) {
            return 0;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void setInt(String name, int value) {
        set(name, Integer.toString(value));
    }

    /**
     * The lock is held from the read to the write so that concurrent adds do not lose a step. For
     * example, a stored "3" with a delta of 2 is stored as "5" and 5 is returned. Java monitors
     * are reentrant, so the nested lock in set does not block.
     */
    static int add(String name, int delta) {
        synchronized (Datastore.LOCK) {
            int v = getInt(name) + delta;
            setInt(name, v);
            return v;
        }
    }

    static long getLong(String name) {
        String v = get(name);
        if (v == null) {
            return 0L;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Notes that the data named by {@code name} changed now (for wasModifiedSince checks). */
    static void touch(String name) {
        set("modified." + name, Long.toString(System.currentTimeMillis()));
    }

    /**
     * The comparison is strict. A change stamped at exactly time does not count, and a name never
     * touched reads 0, which is false for any time of 0 or more.
     */
    static boolean modifiedSince(String name, long time) {
        return getLong("modified." + name) > time;
    }
}
