/*
 * Part of the backend stand-in (see StubServer): the data, in memory, seeded from one JSON file
 * of named tables (arrays of records), plus the login sessions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    /** The day that the seed's dates are written for (see moveDates). */
    static final String SEED_DAY = "2026-12-12";
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final JsonObject tables;
    private final Map<String, String> sessions = new HashMap<>();

    private Store(JsonObject tables) {
        this.tables = tables;
    }

    static Store load(String file) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            JsonObject tables = JsonParser.parseString(text).getAsJsonObject();
            moveDates(tables);
            return new Store(tables);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /**
     * The seed's dates are written for the week of SEED_DAY. At load every yyyy-MM-dd in it moves
     * on by the whole weeks since then (weekdays stay right), so the data stays as near to today
     * as when it was written.
     */
    private static void moveDates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                    entry.setValue(new JsonPrimitive(seedDate(entry.getValue().getAsString())));
                } else {
                    moveDates(entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).isJsonPrimitive() && array.get(i).getAsJsonPrimitive().isString()) {
                    array.set(i, new JsonPrimitive(seedDate(array.get(i).getAsString())));
                } else {
                    moveDates(array.get(i));
                }
            }
        }
    }

    /** A text of the seed with its dates moved on as the store moves them at load. */
    public static String seedDate(String text) {
        Matcher m = DATE.matcher(text);
        if (!m.find()) {
            return text;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        StringBuffer moved = new StringBuffer();
        try {
            long seedDay = format.parse(SEED_DAY).getTime();
            long today = format.parse(format.format(new Date())).getTime();
            long weeks = Math.max(0, (today - seedDay) / (7L * 24 * 3600 * 1000));
            do {
                Calendar day = Calendar.getInstance(Locale.CHINA);
                day.setTime(format.parse(m.group()));
                day.add(Calendar.DAY_OF_MONTH, (int) (weeks * 7));
                m.appendReplacement(moved, format.format(day.getTime()));
            } while (m.find());
        } catch (ParseException e) {
            return text;
        }
        m.appendTail(moved);
        return moved.toString();
    }

    /** A table's records (an empty table is made on first use). */
    public JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The records of a table whose fields equal the given values (pairs of name, value). */
    public List<JsonObject> where(String table, String... fieldValues) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i + 1 < fieldValues.length; i += 2) {
                if (!fieldValues[i + 1].equals(str(row, fieldValues[i]))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first match, or null. */
    public JsonObject first(String table, String... fieldValues) {
        List<JsonObject> found = where(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record with that key_id, or a not-found error. */
    public JsonObject byKey(String table, String keyId) throws StubServer.ApiError {
        JsonObject row = keyId == null ? null : first(table, "key_id", keyId);
        if (row == null) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "记录不存在");
        }
        return row;
    }

    /** A new key_id for the table: one more than the largest numeric key_id in it. */
    public String nextKey(String table) {
        long max = 0;
        for (JsonElement e : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "key_id")));
            } catch (NumberFormatException ignored) {
                // keys that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** `{list, total}` of one page (page from 1). */
    public static JsonObject page(List<JsonObject> rows, int page, int pageSize) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) {
            list.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", rows.size());
        return result;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row);
        }
        return list;
    }

    /** A field as text ("" when absent or null). */
    public static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Starts a session for the user and returns its token. */
    public String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(user, "user_id"));
        return token;
    }

    JsonObject userByToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : first("users", "user_id", userId);
    }
}
