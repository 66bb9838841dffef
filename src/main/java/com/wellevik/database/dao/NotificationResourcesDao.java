package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.NotificationResource;
import com.wellevik.models.database.NotificationResourceType;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches notification icon and sound resources by alias.
 */
final public class NotificationResourcesDao extends BaseDao<NotificationResource> {

    private static final Tag TAG = Tag.GENERAL;
    /**
     * Null until onAttach and again after onDetach, so every cache-backed method must run only
     * while this dao is attached.
     */
    private ConcurrentHashMap<String, NotificationResource> mCache;

    public NotificationResourcesDao() {
        super(NotificationResource.class);
    }

    @Override
    public void onAttach(DatabaseManager databaseManager) {
        super.onAttach(databaseManager);
        // Each attach starts with an empty cache, so nothing cached in an earlier attach is kept.
        mCache = new ConcurrentHashMap<>(20);
    }

    @Override
    public void onDetach(DatabaseManager databaseManager) {
        super.onDetach(databaseManager);
        mCache.clear();
        mCache = null;
    }

    /**
     * Gets the <code>NotificationResource</code> model by <code>resourceAlias</code>.
     * Hits the database only if <code>resourceAlias</code> is not already cached.
     *
     * @param resourceAlias eg. drawable.smallIcon1
     * @return <code>NotificationResource</code> or NULL
     */
    private NotificationResource getByAlias(String resourceAlias) {
        // Only a lookup that finds exactly one row is cached. Misses and duplicate aliases go back
        // to the database on every call.
        if (!mCache.containsKey(resourceAlias)) {
            QueryBuilder builder = new QueryBuilder()
                    .from(getTableName())
                    .where(Criterion.equals(NotificationResource.COLUMN_RESOURCE_ALIAS, resourceAlias));
            List<NotificationResource> resources = query(builder);
            // Duplicate rows for one alias are treated like a missing alias, so callers see null
            // and 0.
            if (resources.size() > 1) {
                Logger.e(TAG, "getByAlias() returned multiple records [" + resources.size() + "].");
                return null;
            } else if (resources.size() == 1) {
                mCache.put(resourceAlias, resources.get(0));
                return resources.get(0);
            } else {
                return null;
            }
        } else {
            return mCache.get(resourceAlias);
        }
    }

    /**
     * Upserts an alias along with it's resource ID. Does not update ResourceTypeId so data in
     * database do not get corrupted.
     *
     * @param typeId     1 for icons, 2 for sounds
     * @param alias      drawable.small_icon
     * @param resourceId Android resource identifier
     */
    private void setByAliasAndType(long typeId, String alias, int resourceId) {
        // A cached model is changed in place here, so the cache entry reflects the change before
        // anything is saved.
        NotificationResource existing = getByAlias(alias);
        if (existing == null) {
            existing = getModel();
            existing.setResourceTypeId(typeId);
            existing.setResourceAlias(alias);
        } else if (existing.getResourceTypeId() != typeId) {
            String error = "Updating resource [" +
                    "TypeId=" + existing.getResourceTypeId() +
                    ", Alias=" + alias +
                    "] with new Type [" +
                    "TypeId=" + typeId + "] is prohibited. Update is aborted.";
            Logger.e(TAG, error);
            return;
        }
        // This changes memory only. The database sees it when upsert() is called.
        existing.setResourceId(resourceId);
        mCache.put(alias, existing);
    }

    // region Icons

    /**
     * Gets the Android resource identifier associated to <code>iconAlias</code>.
     *
     * @param iconAlias eg. drawable.bullet_list_24dp
     * @return Android resource identifier or 0
     */
    public int getIconResource(String iconAlias) {
        NotificationResource existing = getByAlias(iconAlias);
        // An alias stored as a sound (type 2) returns 0 here, the same as an unknown alias.
        boolean isTypeCorrect = existing != null && existing.getResourceTypeId() == NotificationResourceType.TYPE_ICON;
        return isTypeCorrect ? existing.getResourceId() : 0;
    }

    /**
     * Upserts an icon to memory. Must be later consolidated to database.
     *
     * @param resourceAlias drawable.notification_icon
     * @param resourceId    Android resource identifier
     */
    public void putIconResource(String resourceAlias, int resourceId) {
        setByAliasAndType(NotificationResourceType.TYPE_ICON, resourceAlias, resourceId);
    }

    /**
     * Resets a single icon's resource identifier in memory.
     *
     * @param resourceAlias eg. drawable.bullet_list_24dp
     */
    public void removeIconResource(String resourceAlias) {
        NotificationResource existing = getByAlias(resourceAlias);
        // The alias row is kept with resource id 0, so getIconResource returns 0 afterwards. An
        // unknown alias creates nothing.
        if (existing != null)
            setByAliasAndType(NotificationResourceType.TYPE_ICON, resourceAlias, 0);
    }

    /**
     * Clears the cache and deletes all icons from the database.
     */
    public void removeAllIconResources() {
        // This clears sound entries as well as icons, and any puts not yet pushed by upsert() are
        // lost.
        mCache.clear();
        DeleteBuilder builder = new DeleteBuilder(getTableName())
                .where(Criterion.equals(NotificationResource.COLUMN_RESOURCE_TYPE_ID, NotificationResourceType.TYPE_ICON));
        getWelleVikDatabaseManager()
                .delete(builder);
    }

    // endregion

    // region Sounds

    /**
     * Gets the Android resource identifier associated to <code>soundAlias</code>.
     *
     * @param soundAlias eg. raw.new_product
     * @return Android resource identifier or 0
     */
    public int getSoundResource(String soundAlias) {
        NotificationResource existing = getByAlias(soundAlias);
        boolean isTypeCorrect = existing != null && existing.getResourceTypeId() == NotificationResourceType.TYPE_SOUND;
        return isTypeCorrect ? existing.getResourceId() : 0;
    }

    /**
     * Upserts a sound to memory. Must be later consolidated to database.
     *
     * @param resourceAlias raw.greeting
     * @param resourceId    Android resource identifier
     */
    public void putSoundResource(String resourceAlias, int resourceId) {
        setByAliasAndType(NotificationResourceType.TYPE_SOUND, resourceAlias, resourceId);
    }

    /**
     * Resets a single sound's resource identifier in memory.
     *
     * @param resourceAlias raw.greeting
     */
    public void removeSoundResource(String resourceAlias) {
        // The alias row is kept with resource id 0, so getSoundResource returns 0 afterwards. An
        // unknown alias creates nothing.
        NotificationResource existing = getByAlias(resourceAlias);
        if (existing != null)
            setByAliasAndType(NotificationResourceType.TYPE_SOUND, resourceAlias, 0);
    }

    /**
     * Clears the cache and deletes all sounds from the database.
     */
    public void removeAllSoundResources() {
        // This clears icon entries as well as sounds, and any puts not yet pushed by upsert() are
        // lost.
        mCache.clear();
        DeleteBuilder builder = new DeleteBuilder(getTableName())
                .where(Criterion.equals(NotificationResource.COLUMN_RESOURCE_TYPE_ID, NotificationResourceType.TYPE_SOUND));
        getWelleVikDatabaseManager()
                .delete(builder);
    }

    // endregion

    /**
     * Pushes cache to database.
     */
    public boolean upsert() {
        // Writes every cached entry, including ones only loaded by reads, from a list copied from
        // the cache at this moment.
        return upsert(new ArrayList<>(mCache.values()));
    }
}
