/*
 * Part of the stand-in for the publisher's backend (see StubServer): the offline content package
 * in stubs/content, read afresh for each request. It builds the package zip, and answers online
 * search, the list of universities and the Exon look-ups from the rows of the package's own SQL
 * INSERT lines, so the app's offline data and the server's answers come from one source.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Content {
    private static final Pattern INSERT =
            Pattern.compile("INSERT (?:OR REPLACE )?INTO (\\w+) \\(([^)]*)\\) VALUES \\((.*)\\);");

    final Path dir;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    Content(Path dir) throws IOException {
        this.dir = dir;
        for (Path file : files()) {
            if (!file.toString().endsWith(".sql")) continue;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                Matcher m = INSERT.matcher(line);
                if (!m.matches()) continue;
                String[] columns = m.group(2).split(",\\s*");
                List<String> values = values(m.group(3));
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 0; c < columns.length; c++) row.put(columns[c].trim(), values.get(c));
                tables.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(row);
            }
        }
    }

    /** The SQL values of one INSERT: quoted strings ('' is a quote), numbers, NULL as null. */
    private static List<String> values(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            while (text.charAt(i) == ' ') i++;
            if (text.charAt(i) == '\'') {
                StringBuilder b = new StringBuilder();
                for (i++; ; i++) {
                    if (text.charAt(i) == '\'' && (i + 1 >= text.length() || text.charAt(i + 1) != '\'')) break;
                    if (text.charAt(i) == '\'') i++;
                    b.append(text.charAt(i));
                }
                out.add(b.toString());
                i = text.indexOf(',', i) < 0 ? text.length() : text.indexOf(',', i) + 1;
            } else {
                int end = text.indexOf(',', i) < 0 ? text.length() : text.indexOf(',', i);
                String v = text.substring(i, end).trim();
                out.add(v.equals("NULL") ? null : v);
                i = end + 1;
            }
        }
        return out;
    }

    List<Path> files() throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    List<Map<String, String>> rows(String table) {
        return tables.getOrDefault(table, List.of());
    }

    Map<String, Object> packageInfo() throws IOException {
        return Json.object(Files.readString(dir.resolve("packageInfo.json"), StandardCharsets.UTF_8));
    }

    LocalDateTime packageDate() throws IOException {
        return LocalDateTime.parse((String) packageInfo().get("offlinePackageDate"));
    }

    long dbVersion() throws IOException {
        Object v = packageInfo().get("dbVersion");
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    /** The whole package as the app unzips it: packageInfo.json, offline-packages/, update-scripts/, images/. */
    byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files()) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The universities of the package: its institution navigation files name them. */
    List<Map<String, Object>> institutions() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> u : rows("UNIVERSITIES")) out.add(map("id", u.get("id"), "name", u.get("name")));
        return out;
    }

    Map<String, String> module(String assetId) {
        return rows("MODULES").stream().filter(m -> m.get("assetId").equals(assetId)).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ search

    /** 0 when the row does not hold the term; more for a phrase in the module title, then section title, then body. */
    private static int score(String term, Map<String, String> row) {
        String phrase = term.toLowerCase(Locale.ROOT).trim();
        String title = lower(row.get("moduleTitle")), section = lower(row.get("sectionTitle")), body = lower(row.get("sectionBody"));
        String all = title + " " + section + " " + body;
        for (String token : phrase.split("\\s+")) if (!all.contains(token)) return 0;
        return 1 + (title.contains(phrase) ? 8 : 0) + (section.contains(phrase) ? 4 : 0) + (body.contains(phrase) ? 2 : 0);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static boolean inFacet(List<?> chosen, String names) {
        if (chosen == null || chosen.isEmpty()) return true;
        for (Object c : chosen) if (names != null && names.contains(";" + c + ";")) return true;
        return false;
    }

    /** POST data/app/search/learningModules: modules holding the term, within the facets, one page of them. */
    Map<String, Object> search(Map<String, Object> request) {
        String term = request.get("searchTerm") == null ? "" : (String) request.get("searchTerm");
        Map<?, ?> facets = request.get("searchFacets") instanceof Map ? (Map<?, ?>) request.get("searchFacets") : Map.of();
        List<?> area = (List<?>) facets.get("area"), subject = (List<?>) facets.get("subject"), system = (List<?>) facets.get("system");
        boolean excludeEref = Boolean.TRUE.equals(request.get("excludeErefModules"));

        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> row : rows("SEARCH_DATA"))
            if (score(term, row) > 0 && !(excludeEref && "erefModule".equals(row.get("type")))) hits.add(row);

        boolean noArea = area == null || area.isEmpty();
        List<Map<String, String>> inArea = hits.stream().filter(r -> noArea || area.contains(r.get("area"))).collect(Collectors.toList());
        Map<String, Map<String, String>> best = new LinkedHashMap<>();
        for (Map<String, String> r : inArea) {
            if (!inFacet(subject, r.get("subjectNames")) || !inFacet(system, r.get("systemNames"))) continue;
            Map<String, String> b = best.get(r.get("assetId"));
            if (b == null || score(term, r) > score(term, b)) best.put(r.get("assetId"), r);
        }
        List<Map<String, String>> ranked = new ArrayList<>(best.values());
        ranked.sort(Comparator.comparing((Map<String, String> r) -> -score(term, r)).thenComparing(r -> r.get("assetId")));

        Map<?, ?> page = request.get("pagination") instanceof Map ? (Map<?, ?>) request.get("pagination") : Map.of();
        int from = Math.max(1, number(page.get("start"), 1)), to = Math.min(ranked.size(), number(page.get("end"), 20));
        List<Object> entries = new ArrayList<>();
        for (int i = from - 1; i < to; i++) entries.add(entry(ranked.get(i), term));

        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("studyType", List.of());
        counts.put("area", facetCounts(hits.stream().filter(r -> inFacet(subject, r.get("subjectNames")) && inFacet(system, r.get("systemNames"))), "area"));
        counts.put("subject", facetCounts(inArea.stream().filter(r -> inFacet(system, r.get("systemNames"))), "subjectNames"));
        counts.put("system", facetCounts(inArea.stream().filter(r -> inFacet(subject, r.get("subjectNames"))), "systemNames"));
        return map("count", ranked.size(), "definition", definition(term), "searchFacets", counts, "entries", entries);
    }

    private static int number(Object o, int fallback) {
        return o instanceof Number ? ((Number) o).intValue() : fallback;
    }

    /** Distinct modules per facet value; list columns hold values as ";a;b;". */
    private static List<Object> facetCounts(Stream<Map<String, String>> rows, String column) {
        Map<String, Set<String>> modules = new TreeMap<>();
        rows.forEach(r -> {
            if (r.get(column) == null) return;
            for (String name : r.get(column).split(";"))
                if (!name.isEmpty()) modules.computeIfAbsent(name, k -> new java.util.HashSet<>()).add(r.get("assetId"));
        });
        List<Object> out = new ArrayList<>();
        modules.forEach((name, ids) -> out.add(map("name", name, "count", ids.size())));
        return out;
    }

    private static Map<String, Object> entry(Map<String, String> row, String term) {
        String body = row.get("sectionBody") == null ? "" : row.get("sectionBody");
        int at = Math.max(0, lower(body).indexOf(lower(term).trim()) - 60);
        String snippet = body.substring(at, Math.min(body.length(), at + 200));
        return map("assetId", row.get("assetId"), "anchorId", row.get("sectionId"), "title", row.get("moduleTitle"),
                "slug", row.get("primarySlug"), "parentNavigationEntryId", row.get("primaryNavigationEntryId"),
                "breadcrumb", row.get("breadcrumb"), "content", (at > 0 ? "..." : "") + snippet);
    }

    /** The definition whose plain title holds the whole term, else one holding any of its words (as the app does offline). */
    private Map<String, Object> definition(String term) {
        String phrase = lower(term).trim();
        if (phrase.isEmpty()) return null;
        Map<String, String> found = null;
        for (Map<String, String> d : rows("DEFINITIONS")) {
            String title = lower(d.get("plainTitle"));
            if (title.contains(phrase)) {
                found = d;
                break;
            }
            for (String token : phrase.split("\\s+")) if (found == null && title.contains(token)) found = d;
        }
        if (found == null) return null;
        Map<String, String> target = module(found.get("targetAssetId"));
        return map("assetId", found.get("targetAssetId"), "anchorId", found.get("target"), "title", found.get("title"),
                "slug", target == null ? "" : target.get("primarySlug"),
                "parentNavigationEntryId", target == null ? "" : target.get("primaryNavigationEntryId"),
                "breadcrumb", "", "content", found.get("content"));
    }

    // ------------------------------------------------------------------ Exon look-ups

    /** GET data/app/search/question-id: the modules whose page holds that question. */
    Map<String, Object> lookupQuestion(String id) {
        List<Object> entries = new ArrayList<>();
        for (Map<String, String> m : rows("MODULES"))
            if (questionIds(m.get("pageData")).contains(id)) entries.add(link(m, id));
        return map("count", entries.size(), "entries", entries);
    }

    /** GET data/app/search/keyword: the modules holding the keyword, best first. */
    Map<String, Object> lookupKeyword(String term) {
        List<Object> entries = new ArrayList<>();
        for (Object e : (List<?>) search(map("searchTerm", term, "pagination", map("start", 1, "end", 20))).get("entries")) {
            Map<?, ?> hit = (Map<?, ?>) e;
            entries.add(link(module((String) hit.get("assetId")), (String) hit.get("anchorId")));
        }
        return map("count", entries.size(), "entries", entries);
    }

    private static Map<String, Object> link(Map<String, String> module, String anchorId) {
        return map("assetId", module.get("assetId"), "anchorId", anchorId, "title", module.get("titleNoMarkup"),
                "slug", module.get("primarySlug"));
    }

    /** The ids of the question items of a module's PageData JSON. */
    static List<String> questionIds(String pageData) {
        List<String> ids = new ArrayList<>();
        if (pageData != null) collectQuestions(Json.parse(pageData), ids);
        return ids;
    }

    private static void collectQuestions(Object node, List<String> ids) {
        if (node instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) node;
            if ("question".equals(m.get("key")) && m.get("props") instanceof Map) ids.add((String) ((Map<?, ?>) m.get("props")).get("id"));
            for (Object v : m.values()) collectQuestions(v, ids);
        } else if (node instanceof List) {
            for (Object v : (List<?>) node) collectQuestions(v, ids);
        }
    }

    /**
     * The modules below the study plan entry (navigationId, assetId), or, for an entry without
     * modules (rehearsal, check), those of the whole plan; null when there is no such entry.
     */
    List<Map<String, String>> modulesUnder(String navigationId, String assetId) {
        List<Map<String, String>> nav = rows("NAVIGATIONS").stream()
                .filter(n -> navigationId.equals(n.get("navigationId"))).collect(Collectors.toList());
        Map<String, String> entry = nav.stream().filter(n -> assetId.equals(n.get("assetId"))).findFirst().orElse(null);
        if (entry == null) return null;
        Set<String> below = rows("ANCESTORS").stream()
                .filter(a -> navigationId.equals(a.get("navigationId")) && entry.get("id").equals(a.get("ancestorId")))
                .map(a -> a.get("nodeId")).collect(Collectors.toSet());
        List<Map<String, String>> modules = new ArrayList<>();
        for (Map<String, String> n : nav)
            if ("1".equals(n.get("leaf")) && (below.isEmpty() || below.contains(n.get("id"))) && module(n.get("assetId")) != null)
                modules.add(module(n.get("assetId")));
        return modules;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
