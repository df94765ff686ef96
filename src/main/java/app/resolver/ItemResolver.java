package app.resolver;

import cache.CacheSource;
import app.oid.DatabaseSource;
import defaults.DefaultItemSource;
import files.FileSource;
import network.NetworkSource;
import query.ItemQuery;
import server.ServerSource;

/**
 * Resolve an item
 */
public abstract class ItemResolver {

    /**
     * Resolve an item.
     *
     * @param itemId the item to look up
     * @return resolved item
     */
    public static ResolvedItem resolve(String itemId) {
        ResolvedItem item;

        item = MemorySource.resolve(itemId);

        if (item == null) {
            item = ServerSource.resolve(itemId);
        }

        if (item == null) {
            item = FileSource.resolve(itemId);
        }

        if (item == null) {
            item = CacheSource.resolve(itemId);
        }

        if (item == null) {
            item = DatabaseSource.resolve(itemId);
        }

        if (item == null) {
            item = NetworkSource.resolve(itemId);
        }

        if (item == null) {
            item = DefaultItemSource.resolve(itemId);
        }

        return item;
    }

    /**
     * Resolve an item using the given query.
     *
     * @param query the query describing the item
     * @return resolved item
     */
    public static ResolvedItem resolveQuery(ItemQuery query) {
        ResolvedItem item;

        // Same order as resolve, except that FileSource is not consulted for queries.
        item = MemorySource.resolveQuery(query);

        if (item == null) {
            item = ServerSource.resolveQuery(query);
        }

        if (item == null) {
            item = CacheSource.resolveQuery(query);
        }

        if (item == null) {
            item = DatabaseSource.resolveQuery(query);
        }

        if (item == null) {
            item = NetworkSource.resolveQuery(query);
        }

        if (item == null) {
            item = DefaultItemSource.resolveQuery(query);
        }

        return item;
    }
}
