package com.wellevik;

import android.util.Pair;

import com.wellevik.models.Tag;

import java.util.List;

/**
 * This interface defines the operations of the tag manager.
 */
public interface TagManager extends ModuleManager {

    /**
     * Sets the {@link Tag}s assigned to this {@link DeviceManager}, by removing any tag
     * assigned to it and replacing them with the provided ones.
     * If one of the provided {@link Tag}s does not exist on this {@link DeviceManager}, it will be
     * created (added to the already existing/assigned {@link Tag}s).
     *
     * @param tagsToSet a list of tag pairs that must be KEY -> VALUE.
     * @return true if tags could be set successfully. False otherwise.
     */
    @SuppressWarnings("unchecked")
    boolean setTags(Pair<String, String>... tagsToSet);

    /**
     * Sets the {@link Tag}s assigned to this {@link DeviceManager}, by removing any tag
     * assigned to it and replacing them with the provided ones.
     * If one of the provided {@link Tag}s does not exist on this {@link DeviceManager}, it will be
     * created (added to the already existing/assigned {@link Tag}s).
     *
     * @param tagsToSet a list of tag pairs that must be KEY -> VALUE.
     * @return true if tags could be set successfully. False otherwise.
     */
    boolean setTags(List<Pair<String, String>> tagsToSet);

    /**
     * Sets the {@link Tag}s assigned to this {@link DeviceManager}, by removing any tag
     * assigned to it and replacing them with the provided ones.
     * If one of the provided {@link Tag}s does not exist on this {@link DeviceManager}, it will be
     * created (added to the already existing/assigned {@link Tag}s).
     *
     * @param tagsToSet a list of tag pairs that must be KEY -> VALUE.
     * @param callback  the callback to handle the result of this task.
     */
    @SuppressWarnings("unchecked")
    void setTags(Callback callback, Pair<String, String>... tagsToSet);

    /**
     * Sets the {@link Tag}s assigned to this {@link DeviceManager}, by removing any tag
     * assigned to it and replacing them with the provided ones.
     * If one of the provided {@link Tag}s does not exist on this {@link DeviceManager}, it will be
     * created (added to the already existing/assigned {@link Tag}s).
     *
     * @param tagsToSet a list of tag pairs that must be KEY -> VALUE.
     * @param callback  the callback to handle the result of this task.
     */
    void setTags(Callback callback, List<Pair<String, String>> tagsToSet);

    /**
     * Adds the provided {@link Tag}s to the existing {@link Tag}s assigned to this
     * {@link DeviceManager}. If one of its {@link Tag}s is already assigned, its value will be
     * replaced, thus updating it to the new given value.
     *
     * @param tagsToAdd a list of tag pairs that must be KEY -> VALUE.
     * @return true if all tags were added successfully. False otherwise.
     */
    @SuppressWarnings("unchecked")
    boolean addTags(Pair<String, String>... tagsToAdd);

    /**
     * Adds the provided {@link Tag}s to the existing {@link Tag}s assigned to this
     * {@link DeviceManager}. If one of its {@link Tag}s is already assigned, its value will be
     * replaced, thus updating it to the new given value.
     *
     * @param tagsToAdd a list of tag pairs that must be KEY -> VALUE.
     * @return true if all tags were added successfully. False otherwise.
     */
    boolean addTags(List<Pair<String, String>> tagsToAdd);

    /**
     * Adds the provided {@link Tag}s to the existing {@link Tag}s assigned to this
     * {@link DeviceManager}. If one of its {@link Tag}s is already assigned, its value will be
     * replaced, thus updating it to the new given value.
     *
     * @param tagsToAdd a list of tag pairs that must be KEY -> VALUE.
     * @param callback  the callback to handle the result of this task.
     */
    @SuppressWarnings("unchecked")
    void addTags(Callback callback, Pair<String, String>... tagsToAdd);

    /**
     * Adds the provided {@link Tag}s to the existing {@link Tag}s assigned to this
     * {@link DeviceManager}. If one of its {@link Tag}s is already assigned, its value will be
     * replaced, thus updating it to the new given value.
     *
     * @param tagsToAdd a list of tag pairs that must be KEY -> VALUE.
     * @param callback  the callback to handle the result of this task.
     */
    void addTags(Callback callback, List<Pair<String, String>> tagsToAdd);

    /**
     * Removes all the {@link Tag}s assigned to this {@link DeviceManager}, leaving it with no
     * {@link Tag}s assigned.
     *
     * @return true if tags could be removed successfully. False otherwise.
     */
    boolean removeAllTags();

    /**
     * Removes all the {@link Tag}s assigned to this {@link DeviceManager}, leaving it with no
     * {@link Tag}s assigned.
     *
     * @param callback the callback to handle the result of this task.
     */
    void removeAllTags(Callback callback);

    /**
     * Removes the {@link Tag}s with the provided keys from this {@link DeviceManager}.
     *
     * @param tagKeysToRemove the list of tag keys to remove.
     * @return true if tags could be removed successfully. False otherwise.
     */
    @SuppressWarnings("unchecked")
    boolean removeTags(String... tagKeysToRemove);

    /**
     * Removes the {@link Tag}s with the provided keys from this {@link DeviceManager}.
     *
     * @param tagKeysToRemove the list of tag keys to remove.
     * @return true if tags could be removed successfully. False otherwise.
     */
    boolean removeTags(List<String> tagKeysToRemove);

    /**
     * Removes the {@link Tag}s with the provided keys from this {@link DeviceManager}.
     *
     * @param tagKeysToRemove the list of tag keys to remove.
     * @param callback        the callback to handle the result of this task.
     */
    @SuppressWarnings("unchecked")
    void removeTags(Callback callback, String... tagKeysToRemove);

    /**
     * Removes the {@link Tag}s with the provided keys from this {@link DeviceManager}.
     *
     * @param tagKeysToRemove the list of tag keys to remove.
     * @param callback        the callback to handle the result of this task.
     */
    void removeTags(Callback callback, List<String> tagKeysToRemove);

    /**
     * Checks if the provided {@link Tag} name is already assigned to this {@link DeviceManager}.
     *
     * @param tagName the tag to check in this {@link DeviceManager}.
     * @return true if the {@link Tag} is already assigned to this {@link DeviceManager}, false
     * otherwise.
     */
    boolean hasTag(String tagName);

    /**
     * Checks if the provided {@link Tag} name is already assigned to this {@link DeviceManager}.
     *
     * @param tagName  the tag to check in this {@link DeviceManager}.
     * @param callback the callback to handle the result of this task.
     */
    void hasTag(String tagName, ResultCallback<Boolean> callback);

    /**
     * Returns a tag that was assigned to this {@link DeviceManager} by looking up its name.
     *
     * @param name the name of the tag to search for.
     * @return the {@link Tag} that was found, or null if there is no Tag assigned to this
     * {@link DeviceManager} with the provided name.
     */
    Tag getTag(String name);

    /**
     * Returns a tag that was assigned to this {@link DeviceManager} by looking up its name.
     *
     * @param name     the name of the tag to search for.
     * @param callback the callback to handle the result of this task.
     */
    void getTag(String name, ResultCallback<Tag> callback);

    /**
     * Returns the {@link List} of the available {@link Tag}s available for this {@link DeviceManager}.
     *
     * @return A list of the available {@link Tag}s assigned to this {@link DeviceManager}.
     */
    List<Tag> getTags();

    /**
     * Returns the {@link List} of the available {@link Tag}s available for this {@link DeviceManager}.
     *
     * @param callback the callback to handle the result of this task.
     */
    void getTags(ResultCallback<List<Tag>> callback);

}
