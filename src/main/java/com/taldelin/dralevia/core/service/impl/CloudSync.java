/*
 * Turns local rows into JSON records, finds the changed ones by comparing a SHA-256 of each
 * record's data with SYNC_RECORD, and writes received records back into the tables. Going up,
 * localChanges builds Change objects, and once they are sent, sent() stores their hashes so
 * unchanged content is not offered again. Going down, apply handles labels, shopping lists and
 * media first. It then deletes descriptors, writes the rest parents first, and adds ingredients
 * and categories once every descriptor of the batch exists. After a write, the hash is recomputed
 * from the re-read row, so the next localChanges sees no change. Several writes hold
 * Datastore.LOCK, and the sequence numbers only move forward through setSeq.
 */
package com.taldelin.dralevia.core.service.impl;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.sync.client.CloudSyncClient;

/**
 * The records of this computer's database that the cloud sync sends and receives, and the
 * bookkeeping of what was synced.
 * <p>
 * Records: every descriptor (cookbook, chapter, folder, recipe, information, category, menu) with
 * its DESCRIPTOR_STATE, RECIPE, COOKBOOK and INFORMATION row, its ingredients (foods, units and
 * brands by name, served recipes by uuid) and its recipe categories (by uuid), keyed by the
 * descriptor's uuid (DESCRIPTOR_STATE.UUID); the LABEL rows (kind "label", keyed by a uuid made
 * from their type and text); shopping lists sent from the shopping list editor (kind
 * "shoppinglist"; one received from another computer is kept here as APP_VALUE
 * "shoppinglist.&lt;title&gt;" until the shopping list editor takes it); and the MEDIA rows with
 * their owners (kind {@link CloudSyncClient#MEDIA}, keyed by MEDIA.UUID).
 * <p>
 * SYNC_RECORD remembers, per uuid, the local row and the SHA-256 of the record as last sent or
 * received: a record whose content hashes differently has changed here since, a remembered
 * record whose row is gone was deleted here. APP_VALUE "sync.seq.data" and "sync.seq.media" hold
 * the highest sequence number of the server seen by this computer, "sync.account" the account
 * the bookkeeping belongs to (a different account starts it afresh).
 */
final class CloudSync extends JdbcSupport {

    /**
     * These kind strings go into each record's "kind" field and into SYNC_RECORD.KIND, and apply
     * picks its handler by them.
     */
    static final String DESCRIPTOR = "descriptor";
    static final String LABEL = "label";
    static final String SHOPPING_LIST = "shoppinglist";
    static final String MEDIA = CloudSyncClient.MEDIA;

    private static final String DATA_SEQ = "sync.seq.data";
    private static final String MEDIA_SEQ = "sync.seq.media";
    private static final String SYNC_ACCOUNT = "sync.account";

    /**
     * These lists are copied verbatim between rows and records; their order sets the JSON key
     * order, and so the hash, and the order of bound parameters in values().
     */
    private static final String[] DESCRIPTOR_COLUMNS = { "TITLE", "DESCRIPTION", "DISPLAY_ORDER", "TYPE" };
    private static final String[] STATE_COLUMNS = { "EXTERNAL_ID", "SHARE_STATE", "PUBLISH_STATE", "PRODUCT_UUID",
            "DISPLAY_ORDINAL" };
    private static final String[] RECIPE_COLUMNS = { "INSTRUCTIONS", "SERVES", "YIELD", "RANK", "COOKTIME",
            "COOKTIME_STRING", "PREPTIME", "PREPTIME_STRING" };
    private static final String[] COOKBOOK_COLUMNS = { "PUBLISHER", "DATE_PUBLISHED" };
    private static final String[] INFORMATION_COLUMNS = { "INFO" };
    private static final String[] INGREDIENT_COLUMNS = { "AMOUNT_QTY", "AMOUNT_QTY_STRING", "PRE_QUALIFIER",
            "POST_QUALIFIER", "DISPLAY_ORDER" };

    /**
     * These columns are bound as Integer after parsing through BigDecimal, so "4" and "4.0" both
     * give 4 and "2.7" gives 2.
     */
    private static final Set<String> INTEGER_COLUMNS = new HashSet<String>(java.util.Arrays.asList("DISPLAY_ORDER",
            "TYPE", "SERVES", "RANK", "COOKTIME", "PREPTIME", "PARENT_TYPE"));

    private static final Gson GSON = new Gson();

    private CloudSync() {
    }

    /** One changed record found here, with the local row it came from. */
    static final class Change {
        final String uuid;
        final String kind;
        final Long localId;
        /**
         * A null hash and null localId mark a deletion, which sent() turns into forgetting the
         * uuid.
         */
        final String hash;
        final JsonObject record;

        Change(String uuid, String kind, Long localId, String hash, JsonObject record) {
            this.uuid = uuid;
            this.kind = kind;
            this.localId = localId;
            this.hash = hash;
            this.record = record;
        }
    }

    // ---- bookkeeping

    /** Starts the bookkeeping afresh when it belongs to another account. */
    static void useAccount(String accountId) {
        // A null accountId or the same account changes nothing; a new account clears SYNC_RECORD
        // and both sequence numbers, so localChanges then offers every present record again.
        synchronized (Datastore.LOCK) {
            String current = AppValues.get(SYNC_ACCOUNT);
            if (accountId != null && !accountId.equals(current)) {
                update("DELETE FROM SYNC_RECORD");
                AppValues.set(DATA_SEQ, null);
                AppValues.set(MEDIA_SEQ, null);
                AppValues.set(SYNC_ACCOUNT, accountId);
            }
        }
    }

    /** Forgets everything synced (the local data was deleted). */
    static void forget() {
        // Unlike useAccount, this keeps the stored account.
        synchronized (Datastore.LOCK) {
            update("DELETE FROM SYNC_RECORD");
            AppValues.set(DATA_SEQ, null);
            AppValues.set(MEDIA_SEQ, null);
        }
    }

    static long seq(boolean media) {
        return AppValues.getLong(media ? MEDIA_SEQ : DATA_SEQ);
    }

    static void setSeq(boolean media, long seq) {
        // Only raises the number: storing 40 when 42 is held leaves 42.
        if (seq > seq(media)) {
            AppValues.set(media ? MEDIA_SEQ : DATA_SEQ, Long.toString(seq));
        }
    }

    private static Map<String, Object> remembered(String uuid) {
        return queryOne("SELECT * FROM SYNC_RECORD WHERE UUID = ?", MAP, uuid);
    }

    static void remember(String uuid, String kind, Long localId, String hash) {
        synchronized (Datastore.LOCK) {
            // This is an upsert: UPDATE first, then INSERT when no row matched, under the lock so
            // two callers cannot both insert the same uuid.
            if (update("UPDATE SYNC_RECORD SET KIND = ?, LOCAL_ID = ?, HASH = ? WHERE UUID = ?", kind, localId, hash,
                    uuid) == 0) {
                update("INSERT INTO SYNC_RECORD (UUID, KIND, LOCAL_ID, HASH) VALUES (?, ?, ?, ?)", uuid, kind, localId,
                        hash);
            }
        }
    }

    static void forget(String uuid) {
        // Once a uuid is forgotten, a row that still exists is offered again as new.
        update("DELETE FROM SYNC_RECORD WHERE UUID = ?", uuid);
    }

    /** Marks the sent changes as synced. */
    static void sent(List<Change> changes) {
        // Deletions lose their SYNC_RECORD row, while other changes store their hash and local id
        // so the same content is not sent again.
        for (Change c : changes) {
            if (c.hash == null) {
                forget(c.uuid);
            } else {
                remember(c.uuid, c.kind, c.localId, c.hash);
            }
        }
    }

    // ---- values

    static String sha256(String text) {
        // Produces 64 lowercase hex characters, two per byte.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] b = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                // The high nibble comes first, then the low one; masking with 0xf drops the sign
                // bits, so byte 0x0a gives "0a" and byte -1 gives "ff".
                sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts a column value into the JSON form used in records and hashes.
     */
    private static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof BigDecimal) {
            // Trailing zeros are stripped and the value is written in plain form, so 2.50 and 2.5
            // hash alike and 100 stays "100" rather than "1E+2".
            return new JsonPrimitive(((BigDecimal) v).stripTrailingZeros().toPlainString());
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof byte[]) {
            // Bytes travel as Base64 text, and applyMedia decodes them.
            return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) v));
        }
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject columns(Map<String, Object> row, String[] names) {
        JsonObject o = new JsonObject();
        for (String n : names) {
            // A null row still adds every name with a JSON null, so the record keeps the same
            // keys.
            o.add(n, json(row == null ? null : row.get(n)));
        }
        return o;
    }

    /** The value of a record's column for binding, typed after the column. */
    private static Object value(String column, JsonElement e) {
        // A missing key or JSON null binds SQL null, whatever the column.
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.getAsString();
        if (INTEGER_COLUMNS.contains(column)) {
            return Integer.valueOf(new BigDecimal(s).intValue());
        } else if ("DISPLAY_ORDINAL".equals(column)) {
            return Double.valueOf(s);
        } else if ("AMOUNT_QTY".equals(column)) {
            return new BigDecimal(s);
        } else if ("DATE_PUBLISHED".equals(column)) {
            // Only the first ten characters are kept, which is the date part of a timestamp's
            // text.
            return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
        }
        return s;
    }

    /**
     * The named columns come first, in order, followed by the extra parameters; for example,
     * values(data, DESCRIPTOR_COLUMNS, parentId, id) gives six parameters for "TITLE = ?, …, TYPE
     * = ?, PARENT = ? WHERE ID = ?".
     */
    private static Object[] values(JsonObject o, String[] names, Object... more) {
        Object[] v = new Object[names.length + more.length];
        for (int i = 0; i < names.length; i++) {
            v[i] = value(names[i], o == null ? null : o.get(names[i]));
        }
        System.arraycopy(more, 0, v, names.length, more.length);
        return v;
    }

    /**
     * For names A and B this gives "A = ?, B = ?"; list() gives "A, B", and marks(3) gives "?, ?,
     * ?".
     */
    private static String assignments(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : ", ").append(n).append(" = ?");
        }
        return sb.toString();
    }

    private static String list(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : ", ").append(n);
        }
        return sb.toString();
    }

    private static String marks(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        // A missing key or JSON null gives null; any other element is read as a string.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        // A missing key or a non-array gives an empty array, so loops over it simply do nothing.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * The envelope sets "deleted" to true exactly when data is null, and a deletion carries no
     * "data" key.
     */
    static JsonObject record(String uuid, String kind, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("uuid", uuid);
        r.addProperty("kind", kind);
        r.addProperty("deleted", data == null);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    // ---- descriptors

    private static String uuidOf(Long descriptorId) {
        // Asks DescriptorStore for the state row before reading its UUID; a null id gives null.
        if (descriptorId == null) {
            return null;
        }
        DescriptorStore.ensureState(descriptorId);
        return queryOne("SELECT UUID FROM DESCRIPTOR_STATE WHERE ID = ?", STRING, descriptorId);
    }

    private static Long descriptorId(String uuid) {
        if (uuid == null) {
            return null;
        }
        Long id = queryOne("SELECT ID FROM DESCRIPTOR_STATE WHERE UUID = ?", LONG, uuid);
        // A state row whose DESCRIPTOR row is gone counts as absent, so writeDescriptor inserts a
        // new descriptor and replaces that stale state row.
        if (id != null && queryOne("SELECT ID FROM DESCRIPTOR WHERE ID = ?", LONG, id) != null) {
            return id;
        }
        return null;
    }

    private static String nameOf(String table, Object id) {
        return id == null ? null : queryOne("SELECT NAME FROM " + table + " WHERE ID = ?", STRING, id);
    }

    /** The content of descriptor {@code id} as a record's data. */
    static JsonObject descriptorData(Long id) {
        // Local ids never go into the data: the parent, served recipes and categories appear as
        // uuids, and foods, units and brands as names, so another computer can resolve them. Parts
        // that are absent are left out, and writeRow then deletes them on receipt.
        Map<String, Object> d = queryOne("SELECT * FROM DESCRIPTOR WHERE ID = ?", MAP, id);
        if (d == null) {
            return null;
        }
        JsonObject o = columns(d, DESCRIPTOR_COLUMNS);
        o.add("PARENT", json(uuidOf(toLong(d.get("PARENT")))));
        o.add("state", columns(queryOne("SELECT * FROM DESCRIPTOR_STATE WHERE ID = ?", MAP, id), STATE_COLUMNS));
        Map<String, Object> recipe = queryOne("SELECT * FROM RECIPE WHERE ID = ?", MAP, id);
        if (recipe != null) {
            o.add("recipe", columns(recipe, RECIPE_COLUMNS));
        }
        Map<String, Object> cookbook = queryOne("SELECT * FROM COOKBOOK WHERE ID = ?", MAP, id);
        if (cookbook != null) {
            o.add("cookbook", columns(cookbook, COOKBOOK_COLUMNS));
        }
        Map<String, Object> information = queryOne("SELECT * FROM INFORMATION WHERE ID = ?", MAP, id);
        if (information != null) {
            o.add("information", columns(information, INFORMATION_COLUMNS));
        }
        JsonArray ingredients = new JsonArray();
        // Ordering by DISPLAY_ORDER, then ID, keeps the JSON, and so the hash, stable between
        // calls.
        for (Map<String, Object> i : query("SELECT * FROM INGREDIENT WHERE PARENT_ID = ? ORDER BY DISPLAY_ORDER, ID", MAP,
                id)) {
            JsonObject io = columns(i, INGREDIENT_COLUMNS);
            io.add("unit", json(nameOf("UNIT", i.get("AMOUNT_UNIT"))));
            io.add("food", json(nameOf("FOOD", i.get("INGREDIENT_FOOD_ID"))));
            io.add("brand", json(nameOf("BRAND", i.get("BRAND_ID"))));
            io.add("recipe", json(uuidOf(toLong(i.get("INGREDIENT_RECIPE_ID")))));
            ingredients.add(io);
        }
        if (ingredients.size() > 0) {
            o.add("ingredients", ingredients);
        }
        JsonArray categories = new JsonArray();
        for (Long c : queryIds("SELECT CATEGORY_ID FROM RECIPE_CATEGORY WHERE RECIPE_ID = ? ORDER BY CATEGORY_ID", id)) {
            categories.add(uuidOf(c));
        }
        if (categories.size() > 0) {
            o.add("categories", categories);
        }
        return o;
    }

    /** The descriptors, labels (and, with {@code media}, only the media) changed here since they were last synced. */
    static List<Change> localChanges(boolean media) {
        List<Change> changes = new ArrayList<Change>();
        Set<String> present = new HashSet<String>();
        if (media) {
            // A media row without a uuid gets a random one written back, so it keeps the same uuid
            // from then on.
            for (Long id : queryIds("SELECT ID FROM MEDIA ORDER BY ID")) {
                String uuid = queryOne("SELECT UUID FROM MEDIA WHERE ID = ?", STRING, id);
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                    update("UPDATE MEDIA SET UUID = ? WHERE ID = ?", uuid, id);
                }
                present.add(uuid);
                addIfChanged(changes, uuid, MEDIA, id, mediaData(id));
            }
        } else {
            for (Long id : queryIds("SELECT ID FROM DESCRIPTOR ORDER BY ID")) {
                String uuid = uuidOf(id);
                present.add(uuid);
                addIfChanged(changes, uuid, DESCRIPTOR, id, descriptorData(id));
            }
            for (Map<String, Object> l : query("SELECT * FROM LABEL ORDER BY ID", MAP)) {
                String uuid = labelUuid(l.get("PARENT_TYPE"), (String) l.get("LABEL"));
                // The label's uuid comes only from its type and text, so when two rows share both,
                // only the lowest ID is offered.
                if (present.add(uuid)) {
                    addIfChanged(changes, uuid, LABEL, toLong(l.get("ID")), columns(l, new String[] { "LABEL",
                            "DISPLAY_ORDER", "PARENT_TYPE" }));
                }
            }
        }
        // Any remembered uuid on the same side (media or not) that was not seen above becomes a
        // deletion record; shopping lists are skipped because they have no local row.
        for (Map<String, Object> r : query("SELECT * FROM SYNC_RECORD", MAP)) {
            String kind = (String) r.get("KIND");
            boolean mediaKind = MEDIA.equals(kind);
            if (mediaKind == media && !SHOPPING_LIST.equals(kind) && !present.contains(r.get("UUID"))) {
                String uuid = (String) r.get("UUID");
                changes.add(new Change(uuid, kind, null, null, record(uuid, kind, null)));
            }
        }
        return changes;
    }

    private static void addIfChanged(List<Change> changes, String uuid, String kind, Long id, JsonObject data) {
        // Null data means the row vanished between listing and reading, so nothing is added.
        if (data == null) {
            return;
        }
        String hash = sha256(data.toString());
        Map<String, Object> r = remembered(uuid);
        // A change is any record never remembered, with a different hash, or remembered under a
        // different local row.
        if (r == null || !hash.equals(r.get("HASH")) || !id.equals(toLong(r.get("LOCAL_ID")))) {
            changes.add(new Change(uuid, kind, id, hash, record(uuid, kind, data)));
        }
    }

    static String labelUuid(Object parentType, String label) {
        // This is a name-based uuid, so every computer derives the same one for the same type and
        // text; parentType goes in through its text, so type 2 and text "x" hash "label:2:x".
        return UUID.nameUUIDFromBytes(("label:" + parentType + ":" + label).getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---- applying received records

    /** What a down-sync did here, for the listeners. */
    static final class Applied {
        final List<Descriptor> added = new ArrayList<Descriptor>();
        final List<Descriptor> changed = new ArrayList<Descriptor>();
        final List<Descriptor> deleted = new ArrayList<Descriptor>();
        /**
         * count covers applied records of every kind, while the lists hold only descriptors, for
         * the listeners.
         */
        int count;
    }

    /** Writes received records into this database (descriptors after their parents). */
    static Applied apply(JsonArray records) {
        // Labels, shopping lists and media are applied during this first pass, before the lock
        // below is taken; unknown kinds are ignored and not counted.
        Applied applied = new Applied();
        List<JsonObject> descriptors = new ArrayList<JsonObject>();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            String kind = string(r, "kind");
            if (DESCRIPTOR.equals(kind)) {
                descriptors.add(r);
            } else if (LABEL.equals(kind)) {
                applyLabel(r);
                applied.count++;
            } else if (SHOPPING_LIST.equals(kind)) {
                applyShoppingList(r);
                applied.count++;
            } else if (MEDIA.equals(kind)) {
                applyMedia(r);
                applied.count++;
            }
        }
        synchronized (Datastore.LOCK) {
            // deletions first, then the rows, parents before children
            Map<String, Long> written = new LinkedHashMap<String, Long>();
            Set<String> added = new HashSet<String>();
            List<JsonObject> pending = new ArrayList<JsonObject>();
            for (JsonObject r : descriptors) {
                String uuid = string(r, "uuid");
                if (r.has("deleted") && r.get("deleted").getAsBoolean()) {
                    Long id = descriptorId(uuid);
                    if (id != null) {
                        // The descriptor is read before deleting so listeners still receive it;
                        // the uuid is forgotten and counted even when it was not present here.
                        Descriptor d = Descriptors.any(id);
                        DescriptorStore.delete(id);
                        if (d != null) {
                            applied.deleted.add(d);
                        }
                    }
                    forget(uuid);
                    applied.count++;
                } else {
                    pending.add(r);
                }
            }
            // Each round writes the records whose parent exists here or is not pending, and defers
            // the others. For example, with a child C listed before its parent P, round one writes
            // P and defers C, then round two writes C under P's id. If a round defers every
            // record, as when P and Q name each other as parent, progress turns false and the next
            // round writes all of them, with their parent id unresolved.
            boolean progress = true;
            while (!pending.isEmpty()) {
                List<JsonObject> later = new ArrayList<JsonObject>();
                for (JsonObject r : pending) {
                    JsonObject data = object(r, "data");
                    String parent = string(data, "PARENT");
                    Long parentId = descriptorId(parent);
                    if (parent != null && parentId == null && progress && waitsFor(pending, parent)) {
                        later.add(r);
                        continue;
                    }
                    String uuid = string(r, "uuid");
                    // A uuid with no live descriptor before this write is reported as added;
                    // otherwise it is reported as changed.
                    if (descriptorId(uuid) == null) {
                        added.add(uuid);
                    }
                    written.put(uuid, writeDescriptor(uuid, data, parentId));
                    applied.count++;
                }
                progress = later.size() < pending.size();
                pending = later;
            }
            // references between descriptors once all exist
            for (JsonObject r : descriptors) {
                String uuid = string(r, "uuid");
                Long id = written.get(uuid);
                if (id != null) {
                    writeReferences(id, object(r, "data"));
                }
            }
            for (Map.Entry<String, Long> w : written.entrySet()) {
                JsonObject data = descriptorData(w.getValue());
                // The hash comes from re-reading the written rows, not from the received data, so
                // it matches what localChanges will compute, with names resolved and numbers
                // normalised.
                remember(w.getKey(), DESCRIPTOR, w.getValue(), sha256(data.toString()));
                Descriptor d = Descriptors.any(w.getValue());
                if (d != null) {
                    (added.contains(w.getKey()) ? applied.added : applied.changed).add(d);
                }
            }
        }
        return applied;
    }

    private static boolean waitsFor(List<JsonObject> pending, String uuid) {
        for (JsonObject r : pending) {
            if (uuid.equals(string(r, "uuid"))) {
                return true;
            }
        }
        return false;
    }

    private static Long writeDescriptor(String uuid, JsonObject data, Long parentId) {
        // A new descriptor's state row is recreated with the received uuid after dropping any
        // stale row that holds it, so uuidOf then returns that uuid.
        Long id = descriptorId(uuid);
        if (id == null) {
            id = insert("INSERT INTO DESCRIPTOR (" + list(DESCRIPTOR_COLUMNS) + ", PARENT) VALUES ("
                    + marks(DESCRIPTOR_COLUMNS.length + 1) + ")", values(data, DESCRIPTOR_COLUMNS, parentId));
            update("DELETE FROM DESCRIPTOR_STATE WHERE UUID = ?", uuid);
            update("INSERT INTO DESCRIPTOR_STATE (ID, UUID) VALUES (?, ?)", id, uuid);
        } else {
            update("UPDATE DESCRIPTOR SET " + assignments(DESCRIPTOR_COLUMNS) + ", PARENT = ? WHERE ID = ?",
                    values(data, DESCRIPTOR_COLUMNS, parentId, id));
        }
        // The state columns are always overwritten; a record with no "state" object sets them all
        // to null.
        update("UPDATE DESCRIPTOR_STATE SET " + assignments(STATE_COLUMNS) + " WHERE ID = ?",
                values(object(data, "state"), STATE_COLUMNS, id));
        writeRow("RECIPE", RECIPE_COLUMNS, object(data, "recipe"), id);
        writeRow("COOKBOOK", COOKBOOK_COLUMNS, object(data, "cookbook"), id);
        writeRow("INFORMATION", INFORMATION_COLUMNS, object(data, "information"), id);
        return id;
    }

    /**
     * A part missing from the data deletes the row, as when a descriptor is no longer a recipe;
     * otherwise the row is updated, or inserted when the UPDATE matched nothing.
     */
    private static void writeRow(String table, String[] columns, JsonObject o, Long id) {
        if (o == null) {
            update("DELETE FROM " + table + " WHERE ID = ?", id);
        } else if (update("UPDATE " + table + " SET " + assignments(columns) + " WHERE ID = ?", values(o, columns, id)) == 0) {
            update("INSERT INTO " + table + " (" + list(columns) + ", ID) VALUES (" + marks(columns.length + 1) + ")",
                    values(o, columns, id));
        }
    }

    private static Long idByName(String table, String name) {
        // When several rows share a name, the lowest id is used; a null name gives null.
        return name == null ? null : queryOne("SELECT MIN(ID) FROM " + table + " WHERE NAME = ?", LONG, name);
    }

    private static void writeReferences(Long id, JsonObject data) {
        // Ingredients are replaced wholesale: missing foods, units and brands are created by name,
        // and a served recipe whose uuid is unknown here binds null. The parameters follow
        // INGREDIENT_COLUMNS, then unit, food, brand, recipe and parent, in the order of the
        // column list.
        update("DELETE FROM INGREDIENT WHERE PARENT_ID = ?", id);
        for (JsonElement e : array(data, "ingredients")) {
            JsonObject i = e.getAsJsonObject();
            String food = string(i, "food");
            Long foodId = idByName("FOOD", food);
            if (food != null && foodId == null) {
                foodId = insert("INSERT INTO FOOD (NAME) VALUES (?)", food);
            }
            String unit = string(i, "unit");
            Long unitId = idByName("UNIT", unit);
            if (unit != null && unitId == null) {
                unitId = insert("INSERT INTO UNIT (NAME) VALUES (?)", unit);
            }
            String brand = string(i, "brand");
            Long brandId = idByName("BRAND", brand);
            if (brand != null && brandId == null) {
                brandId = insert("INSERT INTO BRAND (NAME) VALUES (?)", brand);
            }
            insert("INSERT INTO INGREDIENT (" + list(INGREDIENT_COLUMNS)
                    + ", AMOUNT_UNIT, INGREDIENT_FOOD_ID, BRAND_ID, INGREDIENT_RECIPE_ID, PARENT_ID) VALUES ("
                    + marks(INGREDIENT_COLUMNS.length + 5) + ")", values(i, INGREDIENT_COLUMNS, unitId, foodId, brandId,
                            descriptorId(string(i, "recipe")), id));
        }
        // Categories are replaced too; null or unknown uuids are skipped, and done stops a
        // repeated category from being inserted twice.
        update("DELETE FROM RECIPE_CATEGORY WHERE RECIPE_ID = ?", id);
        Set<Long> done = new HashSet<Long>();
        for (JsonElement e : array(data, "categories")) {
            Long category = e.isJsonNull() ? null : descriptorId(e.getAsString());
            if (category != null && done.add(category)) {
                update("INSERT INTO RECIPE_CATEGORY (RECIPE_ID, CATEGORY_ID) VALUES (?, ?)", id, category);
            }
        }
    }

    private static void applyLabel(JsonObject r) {
        String uuid = string(r, "uuid");
        Map<String, Object> known = remembered(uuid);
        // The local row comes from SYNC_RECORD, so a deletion removes only a label this computer
        // has synced before.
        Long id = known == null ? null : toLong(known.get("LOCAL_ID"));
        if (r.get("deleted").getAsBoolean()) {
            if (id != null) {
                update("DELETE FROM LABEL WHERE ID = ?", id);
            }
            forget(uuid);
            return;
        }
        JsonObject data = object(r, "data");
        String[] columns = { "LABEL", "DISPLAY_ORDER", "PARENT_TYPE" };
        if (id == null) {
            // When nothing is remembered, an existing label with the same text and type is reused
            // instead of being duplicated.
            id = queryOne("SELECT MIN(ID) FROM LABEL WHERE LABEL = ? AND PARENT_TYPE = ?", LONG, string(data, "LABEL"),
                    value("PARENT_TYPE", data.get("PARENT_TYPE")));
        }
        // The label is inserted when no row was found or the remembered row has gone and the
        // UPDATE matched nothing.
        if (id == null || update("UPDATE LABEL SET " + assignments(columns) + " WHERE ID = ?", values(data, columns, id)) == 0) {
            id = insert("INSERT INTO LABEL (" + list(columns) + ") VALUES (" + marks(columns.length) + ")", values(data,
                    columns));
        }
        remember(uuid, LABEL, id, sha256(columns(queryOne("SELECT * FROM LABEL WHERE ID = ?", MAP, id), columns).toString()));
    }

    // ---- shopping lists

    static JsonObject shoppingListRecord(ShoppingList list) {
        // A null title counts as "", and the uuid depends only on the title, so lists with the
        // same title share one uuid on every computer.
        String title = list.getTitle() == null ? "" : list.getTitle();
        String uuid = UUID.nameUUIDFromBytes(("shoppinglist:" + title).getBytes(StandardCharsets.UTF_8)).toString();
        JsonObject data = GSON.toJsonTree(list).getAsJsonObject();
        return record(uuid, SHOPPING_LIST, data);
    }

    private static void applyShoppingList(JsonObject r) {
        JsonObject data = object(r, "data");
        String title = data == null ? null : string(data, "title");
        // a list this computer sent is not received back
        if (title != null && !DefaultSyncService.deviceId().equals(string(r, "device"))) {
            // A deletion clears the stored value, and anything else replaces it with the latest
            // data.
            AppValues.set("shoppinglist." + title, r.get("deleted").getAsBoolean() ? null : data.toString());
        }
        // Stored with no local id and no hash; localChanges never turns shopping lists into
        // deletions.
        remember(string(r, "uuid"), SHOPPING_LIST, null, null);
    }

    /** The received shopping list of this title, removed from what was received (null if none). */
    static ShoppingList takeShoppingList(String title) {
        String json = AppValues.get("shoppinglist." + title);
        if (json == null) {
            return null;
        }
        // Reading is one-time: the value is cleared before parsing, so a second call returns null.
        AppValues.set("shoppinglist." + title, null);
        return GSON.fromJson(json, ShoppingList.class);
    }

    // ---- media

    static JsonObject mediaData(Long id) {
        Map<String, Object> m = queryOne("SELECT * FROM MEDIA WHERE ID = ?", MAP, id);
        if (m == null) {
            return null;
        }
        JsonObject o = columns(m, new String[] { "MEDIA_TYPE", "MEDIA_CONTENT_TYPE", "MEDIA_DATA" });
        JsonArray usages = new JsonArray();
        for (Map<String, Object> u : query("SELECT * FROM MEDIA_USAGE WHERE MEDIA_ID = ? ORDER BY ID", MAP, id)) {
            Long entity = toLong(u.get("ENTITY_ID"));
            // Only owners that are live descriptors are listed, each by uuid, so usages pointing
            // at deleted rows are dropped.
            if (entity != null && queryOne("SELECT ID FROM DESCRIPTOR WHERE ID = ?", LONG, entity) != null) {
                JsonObject uo = new JsonObject();
                uo.addProperty("entity", uuidOf(entity));
                uo.add("ENTITY_TYPE", json(u.get("ENTITY_TYPE")));
                usages.add(uo);
            }
        }
        o.add("usages", usages);
        return o;
    }

    private static void applyMedia(JsonObject r) {
        String uuid = string(r, "uuid");
        // If several rows carry this uuid, the lowest id is used.
        Long id = queryOne("SELECT MIN(ID) FROM MEDIA WHERE UUID = ?", LONG, uuid);
        if (r.get("deleted").getAsBoolean()) {
            if (id != null) {
                update("DELETE FROM MEDIA WHERE ID = ?", id);
            }
            forget(uuid);
            return;
        }
        JsonObject data = object(r, "data");
        String content = string(data, "MEDIA_DATA");
        byte[] bytes = content == null ? null : Base64.getDecoder().decode(content);
        Long entity = null;
        Integer entityType = null;
        List<Object[]> usages = new ArrayList<Object[]>();
        // Owners are resolved to local ids and unknown ones are dropped; the first resolved owner
        // also fills MEDIA's own ENTITY_ID and ENTITY_TYPE.
        for (JsonElement e : array(data, "usages")) {
            JsonObject u = e.getAsJsonObject();
            Long owner = descriptorId(string(u, "entity"));
            JsonElement t = u.get("ENTITY_TYPE");
            Integer type = t == null || t.isJsonNull() ? null : Integer.valueOf(t.getAsInt());
            if (owner != null) {
                usages.add(new Object[] { owner, type });
                if (entity == null) {
                    entity = owner;
                    entityType = type;
                }
            }
        }
        synchronized (Datastore.LOCK) {
            if (id == null) {
                id = insert("INSERT INTO MEDIA (MEDIA_TYPE, MEDIA_DATA, MEDIA_CONTENT_TYPE, UUID, ENTITY_ID, ENTITY_TYPE)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", string(data, "MEDIA_TYPE"), bytes, string(data, "MEDIA_CONTENT_TYPE"),
                        uuid, entity, entityType);
            } else {
                update("UPDATE MEDIA SET MEDIA_TYPE = ?, MEDIA_DATA = ?, MEDIA_CONTENT_TYPE = ?, ENTITY_ID = ?,"
                        + " ENTITY_TYPE = ? WHERE ID = ?", string(data, "MEDIA_TYPE"), bytes,
                        string(data, "MEDIA_CONTENT_TYPE"), entity, entityType, id);
            }
            // Usages are replaced wholesale by the resolved list.
            update("DELETE FROM MEDIA_USAGE WHERE MEDIA_ID = ?", id);
            for (Object[] u : usages) {
                insert("INSERT INTO MEDIA_USAGE (MEDIA_ID, ENTITY_ID, ENTITY_TYPE) VALUES (?, ?, ?)", id, u[0], u[1]);
            }
            // The hash is taken from mediaData of the written row, so localChanges(true) finds it
            // unchanged.
            remember(uuid, MEDIA, id, sha256(mediaData(id).toString()));
        }
    }
}
