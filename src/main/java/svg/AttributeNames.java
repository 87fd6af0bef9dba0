/*
 * Maps SVG attribute names to enum constants: a static table, built once from the constants' own
 * names, turns a parsed attribute name into its constant, and any name missing from the table
 * comes back as UNSUPPORTED.
 */
package svg;

import java.util.HashMap;
import java.util.Map;

/**
 * SVG attribute names, looked up by their local name (render/Lookups.ordinal).
 */
public final class AttributeNames {
    /**
     * Constant names are the attribute names with hyphens written as underscores, since Java
     * identifiers cannot hold hyphens; lookups are exact and case-sensitive, so "clippathunits"
     * finds nothing.
     */
    public enum Attribute {
        CLASS, clip, clip_path, clipPathUnits, clip_rule, color, cx, cy, direction, dx, dy, fx, fy, d,
        display, fill, fill_rule, fill_opacity, font, font_family, font_size, font_weight, font_style,
        gradientTransform, gradientUnits, height, href, id, marker, marker_start, marker_mid,
        marker_end, markerHeight, markerUnits, markerWidth, mask, maskContentUnits, maskUnits, media,
        offset, opacity, orient, overflow, pathLength, patternContentUnits, patternTransform,
        patternUnits, points, preserveAspectRatio, r, refX, refY, requiredFeatures,
        requiredExtensions, requiredFormats, requiredFonts, rx, ry, solid_color, solid_opacity,
        spreadMethod, startOffset, stop_color, stop_opacity, stroke, stroke_dasharray,
        stroke_dashoffset, stroke_linecap, stroke_linejoin, stroke_miterlimit, stroke_opacity,
        stroke_width, style, systemLanguage, text_anchor, text_decoration, transform, type,
        vector_effect, version, viewBox, width, x, y, x1, y1, x2, y2, viewport_fill,
        viewport_fill_opacity, visibility, UNSUPPORTED;

        private static final Map<String, Attribute> BY_NAME = new HashMap<>();

        static {
            for (Attribute attribute : values()) {
                // class is a Java keyword, so only this constant is spelled CLASS and gets its
                // lowercase key by hand.
                if (attribute == CLASS) {
                    BY_NAME.put("class", attribute);
                } else if (attribute != UNSUPPORTED) {
                    // For example stroke_width is stored under "stroke-width"; UNSUPPORTED gets no
                    // key, so no input name selects it.
                    BY_NAME.put(attribute.name().replace('_', '-'), attribute);
                }
            }
        }

        // Unknown names give UNSUPPORTED.
        public static Attribute fromName(String name) {
            // A null name also misses the HashMap and yields UNSUPPORTED.
            Attribute attribute = BY_NAME.get(name);
            return attribute != null ? attribute : UNSUPPORTED;
        }
    }
}
