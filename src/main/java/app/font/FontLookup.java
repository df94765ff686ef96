package app.font;

import app.font.model.LookupResult;
import app.query.ItemQuery;
import app.resolver.ItemResolver;
import app.resolver.ResolvedItem;

public abstract class FontLookup {
    /**
     * Tries four lookups in order (registry by text, registry by parsed query, resolver by text,
     * resolver by parsed query) and keeps the first non-null hit. A query that fails to parse only
     * skips its step.
     */
    public static LookupResult find(String query) {
        ResolvedItem resolved = app.font.core.FontRegistry.lookup(query);
        if (resolved == null) {
            try {
                resolved = app.font.core.FontRegistry.lookupQuery(new ItemQuery(query));
            } catch (IllegalArgumentException e) {
                // leave null
            }
            if (resolved == null) {
                resolved = ItemResolver.resolve(query);
                if (resolved == null) {
                    try {
                        resolved = ItemResolver.resolveQuery(new ItemQuery(query));
                    } catch (IllegalArgumentException e) {
                        // leave null
                    }
                }
            }
        }

        if (resolved == null) {
            // Nothing matched in any of the four lookups.
            return null;
        }
        return new LookupResult(query, resolved.getName(), resolved.getType(), resolved.getValue(), resolved.getVariant(), resolved.getDetails());
    }

}
