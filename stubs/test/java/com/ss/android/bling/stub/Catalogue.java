/*
 * Reads the test server's catalogue from a class-path JSON resource with the given Gson and
 * rejects it unless it has a config, at least one template, unique non-null ids, types on every
 * template and a response type of either JSON (then with pipelines) or JPEG; absent push channels
 * become an empty list. load then builds the sections once: a read-only map from each type, in
 * order of first appearance, to its template ids sorted newest first by updatedAt. find scans the
 * templates in order, and defaultSection falls back to the first section.
 */
package com.ss.android.bling.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the test server stand-in (see StubServer): its catalogue, read from
 * stubserver/catalogue.json on the class path. The file is in the wire format (lower_snake_case,
 * read through Jsons.provideGson()); paths that start with "/" point at the stand-in's own static
 * files and are made absolute when answered.
 */
final class Catalogue {
    static final String RESPONSE_JSON = "application/json";
    static final String RESPONSE_MEDIA = "image/jpeg";

    Config config;
    List<Template> templates;

    /** Server settings: share text, the latest release and its APK, sections and push channels. */
    static final class Config {
        String shareText;
        String latestVersion;
        String updateTitle;
        String updateNotes;
        int updateForce;
        String apk;
        String defaultSection;
        List<String> pushChannels;
    }

    static final class Template {
        String id;
        String name;
        String preview;
        List<String> types;
        String responseType;
        long updatedAt;
        boolean need_1080p;
        boolean isNew;
        /** The spec for application/json templates; none for templates rendered by the server. */
        List<Pipeline> pipelines;
    }

    static final class Pipeline {
        Beautify beautify;
        Prettify prettify;
        List<Sticker> sticker;
        JsonObject filter;
    }

    static final class Beautify {
        float intensity;
    }

    static final class Prettify {
        String id;
        float bi;
        float fi;
    }

    static final class Sticker {
        String url;
        double angle;
        double x;
        double y;
        double w;
        double h;
        long id;
        int type;
        int mode;
    }

    /** Section name to template ids: sections in order of first use, each newest first. */
    private transient Map<String, List<String>> sections;

    static Catalogue load(Gson gson, String resource) {
        InputStream in = Catalogue.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("catalogue not on the class path: " + resource);
        }
        Catalogue catalogue;
        try {
            catalogue = gson.fromJson(new String(readAll(in), StandardCharsets.UTF_8), Catalogue.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        catalogue.check(resource);
        catalogue.sections = catalogue.groupByTypes();
        return catalogue;
    }

    Template find(String id) {
        for (Template template : templates) {
            if (template.id.equals(id)) {
                return template;
            }
        }
        return null;
    }

    Map<String, List<String>> sections() {
        return sections;
    }

    /** The configured default section when it is one of the sections, else the first section. */
    String defaultSection() {
        if (config.defaultSection != null && sections.containsKey(config.defaultSection)) {
            return config.defaultSection;
        }
        return sections.isEmpty() ? null : sections.keySet().iterator().next();
    }

    private Map<String, List<String>> groupByTypes() {
        List<Template> newestFirst = new ArrayList<>(templates);
        // A stable sort, so templates of the same age keep their catalogue order.
        Collections.sort(newestFirst, (a, b) -> Long.compare(b.updatedAt, a.updatedAt));
        Map<String, List<String>> grouped = new LinkedHashMap<>();
        for (Template template : templates) {
            for (String type : template.types) {
                grouped.put(type, new ArrayList<String>());
            }
        }
        for (Template template : newestFirst) {
            for (String type : template.types) {
                grouped.get(type).add(template.id);
            }
        }
        Map<String, List<String>> frozen = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : grouped.entrySet()) {
            frozen.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        }
        return Collections.unmodifiableMap(frozen);
    }

    private void check(String resource) {
        if (config == null || templates == null || templates.isEmpty()) {
            throw new IllegalStateException(resource + ": needs a config and at least one template");
        }
        if (config.pushChannels == null) {
            config.pushChannels = Collections.emptyList();
        }
        Set<String> ids = new HashSet<>();
        for (Template t : templates) {
            if (t.id == null || !ids.add(t.id)) {
                throw new IllegalStateException(resource + ": missing or repeated template id " + t.id);
            }
            if (t.types == null || t.types.isEmpty()) {
                throw new IllegalStateException(resource + ": template " + t.id + " has no types");
            }
            if (RESPONSE_JSON.equals(t.responseType)) {
                if (t.pipelines == null || t.pipelines.isEmpty()) {
                    throw new IllegalStateException(resource + ": json template " + t.id + " has no pipelines");
                }
            } else if (!RESPONSE_MEDIA.equals(t.responseType)) {
                throw new IllegalStateException(resource + ": template " + t.id + " has response_type " + t.responseType);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
