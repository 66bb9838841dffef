/*
 * Stores key/value tags through the tags DAO and keeps them in step with a server. Each public
 * call builds a private ModuleTask subclass and runs it either synchronously, through execute()
 * returning the result, or with a callback. Writes and sync are given the shared ReentrantLock
 * through withLock; reads are not. Deletion is soft: removals set the deleted and unsynced flags,
 * adds clear them, and any change asks the controller's sync manager to sync tags. syncTags here
 * uploads the active tags and then cleans local and deleted rows.
 */
package com.wellevik;

import android.text.TextUtils;
import android.util.Pair;

import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.TagsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.TagImpl;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.NetworkTask;
import com.wellevik.tasks.sync.UploadTagsTask;
import com.wellevik.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class TagManagerImpl extends AbstractModuleManager implements TagManager {

    private static final Tag TAG = Tag.TAGS;
    /**
     * Cap on active tags. AddTagsTask checks a running count and SetTagsTask checks the list size.
     * Example: with 19 active tags and two new keys, the first becomes the 20th and the second
     * throws, so the whole batch is rolled back.
     */
    private static final int TAGS_UPPER_LIMIT = 20;

    /**
     * Lock held around writes and sync. notifyTagsToResync takes it directly; the other callers
     * pass it to their task through withLock.
     */
    private ReentrantLock mLock;

    TagManagerImpl(ReentrantLock lock) {
        super();
        // Fair so that we have sync/FIFO; the controller's, shared with the managers this one calls into
        mLock = lock;
    }

    /**
     * Runs SyncTagsTask synchronously under the lock. A null result maps to false, so true means
     * either an upload followed by cleanup, or nothing was unsynced.
     */
    public boolean syncTags() {
        SyncTagsTask task = new SyncTagsTask(this);
        task.withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    /**
     * Every row is flagged unsynced under the lock before a sync is requested. If the DAO reports
     * failure, no sync is requested and the failure is only logged.
     */
    void notifyTagsToResync() {
        mLock.lock();

        try {
            if (getTagsDao().markAsUnsynced()) {
                Logger.i(TAG, "Marked all tags as unsynced.");
                getController().getSyncManager().syncTags();
            }
            else
                Logger.e(TAG, "Could not mark all tags as unsynced.");
        }
        finally {
            mLock.unlock();
        }
    }

    /**
     * Reads without the lock and returns null when the key has no row or its row is soft-deleted.
     */
    @Override
    public com.wellevik.models.Tag getTag(String key) {
        GetTagTask task = new GetTagTask(this, key);
        return task.execute();
    }

    /**
     * Arguments are checked before the task is created, so bad input throws from this call rather
     * than reaching the callback.
     */
    @Override
    public void getTag(String key, ResultCallback<com.wellevik.models.Tag> callback) {
        if (TextUtils.isEmpty(key))
            throw new NullPointerException("Argument [tag] cannot be NULL or empty.");

        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        new GetTagTask(this, key).execute(callback);
    }

    /**
     * Reads without the lock and returns only active rows, converted to TagImpl objects.
     */
    @Override
    public List<com.wellevik.models.Tag> getTags() {
        GetTagsTask task = new GetTagsTask(this);
        return task.execute();
    }

    @Override
    public void getTags(ResultCallback<List<com.wellevik.models.Tag>> callback) {
        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        new GetTagsTask(this).execute(callback);
    }

    /**
     * True only when a row exists for the key and is not soft-deleted; a null or empty key throws
     * before any lookup.
     */
    @Override
    public boolean hasTag(String tag) {
        if (TextUtils.isEmpty(tag))
            throw new NullPointerException("Argument [tag] cannot be NULL or empty.");

        HasTagTask task = new HasTagTask(this, tag);
        return task.execute();
    }

    @Override
    public void hasTag(String tag, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(tag))
            throw new NullPointerException("Argument [tag] cannot be NULL or empty.");

        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        new HasTagTask(this, tag).execute(callback);
    }

    @Override
    public boolean addTags(Pair<String, String>... tags) {
        return addTags(CollectionUtils.arrayToList(tags));
    }

    @Override
    public void addTags(Callback callback, Pair<String, String>... tags) {
        addTags(callback, CollectionUtils.arrayToList(tags));
    }

    /**
     * validateTags throws before any task exists. The method returns true only when the task set
     * TRUE; a failed task, such as one that hit the limit, yields false.
     */
    @Override
    public boolean addTags(List<Pair<String, String>> tags) {
        // Checking tags
        validateTags(tags);

        // Making task
        AddTagsTask task = new AddTagsTask(this, tags);
        task.withLock(mLock);
        return Boolean.TRUE.equals(task.execute());
    }

    /**
     * Both checks run on the calling thread before the task is queued; a failing tag list throws
     * here instead of being passed to the callback.
     */
    @Override
    public void addTags(Callback callback, List<Pair<String, String>> tags) {
        // Checking callback
        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        // Checking tags
        validateTags(tags);

        // Executing task
        AddTagsTask task = new AddTagsTask(this, tags);
        task.withLock(mLock);
        task.execute(callback);
    }

    /**
     * Every pair is checked before anything is written, so one bad pair rejects the whole call.
     * Example: Pair(null, "x") has its key replaced by "" and fails, because the pattern needs at
     * least one character. A 51-character key fails, a 256-character value fails, and a null value
     * passes.
     */
    private void validateTags(List<Pair<String, String>> tags)
            throws NullPointerException, IllegalStateException {
        if (tags == null || tags.isEmpty())
            throw new NullPointerException("Argument [tags] cannot be NULL or empty.");

        // The pattern is compiled on each call; the exception text repeats it, so the two must be
        // changed together.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9-_]{1,50}$");

        for (Pair<String, String> pair : tags)
        {
            String key = pair.first != null ? pair.first : "";

            boolean isValid = pattern.matcher(key).matches();
            if (!isValid)
                throw new IllegalStateException("Tag [Key=" + pair.first + "] " +
                        "does not match pattern [^[A-Za-z0-9-_]{1,50}$]."
                );

            // Only the value length is limited; a null value is stored as given.
            if (pair.second != null && pair.second.length() > 255)
                throw new IllegalStateException("Tag value cannot be more than 255 character long..");
        }
    }

    @Override
    public boolean removeTags(String... tags) {
        return removeTags(CollectionUtils.arrayToList(tags));
    }

    @Override
    public void removeTags(Callback callback, String... tags) {
        removeTags(callback, CollectionUtils.arrayToList(tags));
    }

    /**
     * An empty list is accepted; the task then changes nothing, requests no sync and returns true.
     */
    @Override
    public boolean removeTags(List<String> tags) {
        // Checking tags
        if (tags == null)
            throw new NullPointerException("Argument [tags] cannot be NULL.");

        // Making task
        RemoveTagsTask task = new RemoveTagsTask(this, tags);
        task.withLock(mLock);
        return task.execute();
    }

    @Override
    public void removeTags(Callback callback, List<String> tags) {
        // Checking callback
        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        // Checking tags
        if (tags == null)
            throw new NullPointerException("Argument [tags] cannot be NULL.");

        // Executing task
        RemoveTagsTask task = new RemoveTagsTask(this, tags);
        task.withLock(mLock);
        task.execute(callback);
    }

    /**
     * Marks every active tag deleted and unsynced, then requests a sync if any update succeeded.
     */
    @Override
    public boolean removeAllTags() {
        RemoveAllTagsTask task = new RemoveAllTagsTask(this);
        task.withLock(mLock);
        return task.execute();
    }

    @Override
    public void removeAllTags(Callback callback) {
        // Checking callback
        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        // Executing task
        RemoveAllTagsTask task = new RemoveAllTagsTask(this);
        task.withLock(mLock);
        task.execute(callback);
    }

    @Override
    public boolean setTags(Pair<String, String>... tags) {
        return setTags(CollectionUtils.arrayToList(tags));
    }

    @Override
    public void setTags(Callback callback, Pair<String, String>... tags) {
        setTags(callback, CollectionUtils.arrayToList(tags));
    }

    /**
     * Unlike addTags, the pairs are not run through validateTags here; only a null list is
     * rejected. SetTagsTask enforces the size limit and AddTagsTask skips null keys.
     */
    @Override
    public boolean setTags(List<Pair<String, String>> tags) {
        // Checking tags
        if (tags == null)
            throw new NullPointerException("Argument [tags] cannot be NULL.");

        // Making task
        SetTagsTask task = new SetTagsTask(this, tags);
        task.withLock(mLock);
        return Boolean.TRUE.equals(task.execute());
    }

    @Override
    public void setTags(Callback callback, List<Pair<String, String>> tags) {
        // Checking callback
        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        // Checking tags
        if (tags == null)
            throw new NullPointerException("Argument [tags] cannot be NULL.");

        // Executing task
        SetTagsTask task = new SetTagsTask(this, tags);
        task.withLock(mLock);
        task.execute(callback);
    }

    private DatabaseManager getDatabaseManager()
    {
        return getController().getDatabaseManager();
    }

    /**
     * The DAO is fetched from the controller on every call, so nothing is cached in this manager.
     */
    private TagsDao getTagsDao()
    {
        return getController().getDatabaseManager().getTagsDao();
    }

    /**
     * Sync pipeline: check for unsynced rows, upload the active tags, reconcile local rows with
     * the server reply, then purge deleted rows. The first failing step stops the task with result
     * false.
     */
    private class SyncTagsTask extends ModuleTask<Boolean> {

        public SyncTagsTask(ModuleManager module) {
            super(module);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            // Abort if there is no tags to sync
            if(!getTagsDao().hasUnsyncedData()) {
                // Nothing to upload still counts as success, so the task is cancelled but the
                // result is true.
                cancelTask("No tags to sync.");
                setResult(true);
                return;
            }

            // Active tags
            List<com.wellevik.models.database.Tag> tags = getTagsDao().getActive();
            // Upload tags
            UploadTagsTask uploadTagsTask = new UploadTagsTask(getController(), tags);
            // The map returned by the upload is handed to cleanLocalTags to reconcile the local
            // rows.
            Map<String, String> map = uploadTagsTask.execute();
            if(uploadTagsTask.getStatus() == NetworkTask.Status.FAILED)
            {
                // A deleted-device failure is also reported to the device manager before this task
                // fails with the same reason.
                if (uploadTagsTask.getFailureReason() instanceof PmaDeviceDeletedError)
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();

                failTask(uploadTagsTask.getFailureReason());
                setResult(false);
                return;
            }

            // Cleaning local tags
            if (!getTagsDao().cleanLocalTags(map, tags))
            {
                failTask("Cleaning tags after sync failed.");
                setResult(false);
                return;
            }

            // Cleaning deleted tags
            if(!getTagsDao().cleanDeletedTags())
            {
                failTask("Cleaning deleted tags failed.");
                setResult(false);
                return;
            }
            setResult(true);
        }
    }

    /**
     * getByKey can return soft-deleted rows, so the deleted flag is checked before a TagImpl is
     * built.
     */
    private class GetTagTask extends ModuleTask<com.wellevik.models.Tag>
    {
        private String mTag;

        public GetTagTask(ModuleManager module, String tag) {
            super(module);
            mTag = tag;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            com.wellevik.models.database.Tag tag = getTagsDao().getByKey(mTag);
            if (tag != null && !tag.isDeleted())
                setResult(new TagImpl(tag.getKey(), tag.getValue()));
            else
                setResult(null);
        }
    }

    /**
     * Returns active tags as TagImpl objects; at full debug level it also logs each key=value pair
     * on its own line.
     */
    private class GetTagsTask extends ModuleTask<List<com.wellevik.models.Tag>>
    {
        public GetTagsTask(ModuleManager module) {
            super(module);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            List<com.wellevik.models.database.Tag> tags = getTagsDao().getActive();

            List<com.wellevik.models.Tag> output = new ArrayList<>();
            for(com.wellevik.models.database.Tag tag : tags)
                output.add(new TagImpl(tag.getKey(), tag.getValue()));

            if(Logger.isDebugFullAllowed())
            {
                StringBuilder builder = new StringBuilder();
                for(com.wellevik.models.Tag tag : output)
                {
                    builder.append("\n");
                    builder.append(tag.getKey());
                    builder.append("=");
                    builder.append(tag.getValue());
                }

                String message = builder.toString();
                // With no tags the builder is empty, so "[empty]" is logged instead of a blank
                // message.
                message = TextUtils.isEmpty(message) ? "[empty]" : message;
                Logger.i(TAG, "Tags fetched: " + message);
            }

            setResult(output);
        }
    }

    private class HasTagTask extends ModuleTask<Boolean>
    {
        private String mTag;

        public HasTagTask(ModuleManager module, String tag) {
            super(module);
            mTag = tag;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            com.wellevik.models.database.Tag tag = getTagsDao().getByKey(mTag);
            setResult(tag != null && !tag.isDeleted());
        }
    }

    /**
     * Inserts new keys and updates existing rows inside one transaction. The count starts at the
     * active total and grows only for inserts and for revived deleted rows; updates of active rows
     * leave it unchanged.
     */
    private class AddTagsTask extends ModuleTask<Boolean> {

        private List<Pair<String, String>> mTags;

        public AddTagsTask(ModuleManager module, List<Pair<String, String>> tags) {
            super(module);
            mTags = tags;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            int count = getTagsDao().getActiveCount();
            boolean hasChange = false;

            // Only IllegalStateException, the limit breach, rolls back. Failed single inserts or
            // updates are logged and skipped, and the task still succeeds.
            getDatabaseManager().beginTransaction();
            try {
                for (Pair<String, String> pair : mTags) {
                    // The limit is checked before the key lookup. At 20 active tags, any remaining
                    // pair aborts the batch, even one whose key already exists.
                    if (count >= TAGS_UPPER_LIMIT) {
                        // Can't add more tags as we are at the limit.
                        throw new IllegalStateException(
                                "Cannot add more tags as you have exceeded the tag limit [" +
                                        TAGS_UPPER_LIMIT + "]."
                        );
                    }

                    String key = pair.first;
                    String value = pair.second;
                    // Null keys are rejected earlier for addTags, but pairs from setTags arrive
                    // unvalidated and are skipped here.
                    if (key == null)
                        continue;

                    // Try to fetch the tag
                    com.wellevik.models.database.Tag tag = getTagsDao().getByKey(key);

                    // If tag does not exists, creating it
                    if (tag == null) {
                        tag = new com.wellevik.models.database.Tag();
                        tag.setKey(key);
                        tag.setValue(value);

                        boolean inserted = getTagsDao().insert(tag);
                        // A failed insert does not count toward the limit and does not mark a
                        // change.
                        if (!inserted) {
                            String error = "Could not add tag [Key=" + key + ", Value=" + value + "].";
                            Logger.e(TAG, error);
                            continue;
                        }

                        hasChange = true;
                        count++;
                        Logger.i(TAG, "Added tag [Key=" + key + ", Value=" + value + "].");
                        continue;
                    }

                    // Update existing tag
                    boolean wasDeleted = false;
                    // A soft-deleted row is revived instead of inserted again; it counts toward
                    // the limit once its update succeeds.
                    if (tag.isDeleted()) {
                        tag.setDeleted(false);
                        Logger.i(TAG, "Re-adding tag [Key=" + key + "].");
                        wasDeleted = true;
                    }

                    // Clearing the synced flag makes the next sync upload the new value.
                    tag.setSynced(false);
                    tag.setValue(value);

                    boolean updated = getTagsDao().update(tag);
                    if (!updated) {
                        String error = "Could not update tag [Key=" + key + ", Value=" + value + "].";
                        Logger.e(TAG, error);
                        continue;
                    }

                    hasChange = true;
                    if (wasDeleted)
                        count++;

                    Logger.i(TAG, "Updated tag [Key=" + key + ", Value=" + value + "].");
                }
                getDatabaseManager().commitTransaction();
            }
            catch (IllegalStateException exception)
            {
                getDatabaseManager().rollbackTransaction();
                failTask(exception);
                return;
            }

            // Syncing tags if there is any change
            if (hasChange)
                getController().getSyncManager().syncTags();

            setResult(true);
        }
    }

    /**
     * Soft-deletes each listed key. Unknown keys are warned about and skipped. A row that is
     * already deleted is marked and updated again, which counts as a change and triggers a sync.
     */
    private class RemoveTagsTask extends ModuleTask<Boolean> {

        private List<String> mTags;

        public RemoveTagsTask(ModuleManager module, List<String> tags) {
            super(module);
            mTags = tags;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            boolean hasChange = false;

            for (String key : mTags) {
                if (key == null)
                    continue;

                com.wellevik.models.database.Tag tag = getTagsDao().getByKey(key);
                if (tag == null) {
                    String error = "No tag to remove [Key=" + key + "].";
                    Logger.w(TAG, error);
                    continue;
                }

                tag.setDeleted(true);
                tag.setSynced(false);

                boolean updated = getTagsDao().update(tag);
                if (!updated) {
                    String error = "Could not delete tag [Key=" + key + "].";
                    Logger.e(TAG, error);
                    continue;
                }

                hasChange = true;
                Logger.i(TAG, "Deleted tag [Key=" + key + "].");
            }

            // Syncing tags if there is any change
            if (hasChange)
                getController().getSyncManager().syncTags();

            setResult(true);
        }
    }


    /**
     * Soft-deletes all active rows without opening its own transaction. The result is true even
     * when some updates fail; those rows are only logged.
     */
    private class RemoveAllTagsTask extends ModuleTask<Boolean> {

        public RemoveAllTagsTask(ModuleManager module) {
            super(module);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            boolean hasChange = false;

            List<com.wellevik.models.database.Tag> tags = getTagsDao().getActive();
            for (com.wellevik.models.database.Tag tag : tags) {
                tag.setDeleted(true);
                tag.setSynced(false);

                boolean updated = getTagsDao().update(tag);
                if (!updated) {
                    String error = "Could not delete tag [Key=" + tag + "].";
                    Logger.e(TAG, error);
                    continue;
                }

                hasChange = true;
                Logger.i(TAG, "Deleted tag [Key=" + tag + "].");
            }

            // Syncing tags if there is any change
            if (hasChange)
                getController().getSyncManager().syncTags();

            setResult(true);
        }
    }

    /**
     * Replaces the whole tag set: removes all active tags, then adds the given pairs in one outer
     * transaction, so a failed add rolls back the removal too.
     */
    private class SetTagsTask extends ModuleTask<Boolean> {

        private List<Pair<String, String>> mTags;

        public SetTagsTask(ModuleManager module, List<Pair<String, String>> tags) {
            super(module);
            mTags = tags;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            // The raw list size is checked, including null keys and repeated keys. Example: 21
            // pairs fail here before the database is touched.
            if (mTags.size() > TAGS_UPPER_LIMIT) {
                failTask(
                        "Cannot set tags as they exceeded " +
                        "the limit [" + TAGS_UPPER_LIMIT + "]."
                );
                return;
            }

            getDatabaseManager().beginTransaction();

            try {
                // Remove all tags
                RemoveAllTagsTask removeTagsTask = new RemoveAllTagsTask(TagManagerImpl.this);
                removeTagsTask.execute();
                // The subtask is run synchronously and its success flag is checked, so a failure
                // becomes an exception that reaches the rollback below.
                if (!removeTagsTask.isSuccessful())
                    throw new IllegalStateException("Could not delete tags before adding new ones.");

                // Adding new tags
                AddTagsTask addTagsTask = new AddTagsTask(TagManagerImpl.this, mTags);
                addTagsTask.execute();
                // The add task's failure reason is chained as the cause, so the callback sees why
                // adding failed, for example the limit.
                if (!addTagsTask.isSuccessful())
                    throw new IllegalStateException("Could not set tags.", addTagsTask.getFailureReason());

                getDatabaseManager().commitTransaction();
            }
            catch (IllegalStateException exception)
            {
                getDatabaseManager().rollbackTransaction();
                failTask(exception);
                return;
            }

            // Syncing tags
            getController().getSyncManager().syncTags();

            setResult(true);
        }
    }

    private class RemoveAllTagsCallback implements Callback
    {
        private Callback mCallback;
        private List<Pair<String, String>> mTags;

        RemoveAllTagsCallback(Callback callback, List<Pair<String, String>> tags)
        {
            mCallback = callback;
            mTags = tags;
        }

        @Override
        public void onSuccess() {
            if(mTags == null || mTags.isEmpty())
                mCallback.onSuccess();
            else
                addTags(mCallback, mTags);
        }

        @Override
        public void onFailure(WelleVikError error) {
            mCallback.onFailure(error);
        }
    }
}
