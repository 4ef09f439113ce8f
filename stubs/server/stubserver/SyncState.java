/*
 * Part of the stand-in for the publisher's backend (see StubServer): one user's synced data, kept
 * in memory. A sync request is merged in (the newer timestamp wins, per field group of a module's
 * user data, for the active study plan and per module's interactive answers) and the merged state
 * is answered in the shape of the app's Sync.Response.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SyncState {
    private final List<Map<String, Object>> searchHistory = new ArrayList<>();
    private final Map<String, Map<String, Object>> moduleUserData = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> interactiveAnswers = new LinkedHashMap<>();
    private Map<String, Object> activeStudyPlanner = Content.map("value", null, "timestamp", null);

    /** @param initial the user's data from the users file, in the shape of a sync request, or null */
    SyncState(Map<?, ?> initial) {
        if (initial != null) merge(initial);
    }

    synchronized void merge(Map<?, ?> request) {
        for (Map<?, ?> h : list(request.get("searchHistory"))) {
            Map<String, Object> entry = Content.map("value", h.get("value"), "searchTimestamp", h.get("searchTimestamp"));
            if (!searchHistory.contains(entry)) searchHistory.add(entry);
        }
        for (Map<?, ?> in : list(request.get("moduleUserData"))) {
            Map<String, Object> stored = moduleUserData.computeIfAbsent((String) in.get("assetId"), id -> Content.map("assetId", id));
            takeNewer(in, stored, "lastUsedTimestamp", "lastUsedNavigationEntryId");
            takeNewer(in, stored, "studyProgressTimestamp", "studyProgress");
            takeNewer(in, stored, "todoTimestamp", "todo", "todoNavigationEntryId");
        }
        Map<?, ?> settings = request.get("userSettings") instanceof Map ? (Map<?, ?>) request.get("userSettings") : Map.of();
        if (settings.get("activeStudyPlanner") instanceof Map) {
            Map<?, ?> planner = (Map<?, ?>) settings.get("activeStudyPlanner");
            if (newer(planner.get("timestamp"), activeStudyPlanner.get("timestamp")))
                activeStudyPlanner = Content.map("value", planner.get("value"), "timestamp", planner.get("timestamp"));
        }
        for (Map<?, ?> in : list(request.get("interactiveModuleAnswers"))) {
            Map<String, Object> stored = interactiveAnswers.get((String) in.get("assetId"));
            if (stored == null || newer(in.get("timestamp"), stored.get("timestamp")))
                interactiveAnswers.put((String) in.get("assetId"), Content.map("assetId", in.get("assetId"),
                        "timestamp", in.get("timestamp"), "modified", false, "answers", in.get("answers") == null ? List.of() : in.get("answers")));
        }
    }

    /** The merged data; the caller adds the server's own fields (institutions, versions, exam counts). */
    synchronized Map<String, Object> response() {
        List<Map<String, Object>> history = new ArrayList<>(searchHistory);
        history.sort(Comparator.comparing((Map<String, Object> h) -> String.valueOf(h.get("searchTimestamp"))).reversed());
        return Content.map("searchHistory", history, "moduleUserData", new ArrayList<>(moduleUserData.values()),
                "userSettings", Content.map("activeStudyPlanner", activeStudyPlanner),
                "interactiveModuleAnswers", new ArrayList<>(interactiveAnswers.values()));
    }

    private static void takeNewer(Map<?, ?> in, Map<String, Object> stored, String timestamp, String... fields) {
        if (!newer(in.get(timestamp), stored.get(timestamp))) return;
        stored.put(timestamp, in.get(timestamp));
        for (String f : fields) stored.put(f, in.get(f));
    }

    /** Timestamps are "yyyy-MM-ddTHH:mm:ss", so their text order is their time order; none is oldest. */
    private static boolean newer(Object candidate, Object current) {
        return candidate != null && (current == null || candidate.toString().compareTo(current.toString()) > 0);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<?, ?>> list(Object o) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<Object>) o) if (e instanceof Map) out.add((Map<?, ?>) e);
        return out;
    }
}
