package com.wellevik;

import com.wellevik.models.Channel;

import java.util.List;

/**
 * An interface for managing the subscribed channels.
 */
@SuppressWarnings({"UnusedDeclaration", "EmptyMethod"})
public interface ChannelManager extends ModuleManager {

    /**
     * Checks if the app is subscribed to a given channel asynchronously.
     *
     * @param channelName the channel name.
     * @param callback    the result callback.
     */
    void isSubscribedToChannel(String channelName, ResultCallback<Boolean> callback);

    /**
     * Checks if the app is subscribed to a given channel synchronously.
     *
     * @param channelName the channel name.
     * @return {@code true} if subscribed.
     */
    boolean isSubscribedToChannel(String channelName);

    /**
     * Fetches subscribed channels asynchronously.
     *
     * @param callback the result callback.
     */
    void getSubscribedChannels(ResultCallback<List<Channel>> callback);

    /**
     * Fetches subscribed channels synchronously.
     *
     * @return the subscribed channels.
     */
    List<Channel> getSubscribedChannels();

    /**
     * Fetches application channels asynchronously.
     *
     * @param callback the result callback.
     */
    void getApplicationChannels(ResultCallback<List<Channel>> callback);

    /**
     * Fetches application channels synchronously.
     *
     * @return the channels.
     */
    List<Channel> getApplicationChannels();

    /**
     * Adds subscribed channels asynchronously.
     *
     * @param callback the result callback.
     * @param channels the list of channels.
     */
    void addSubscribedChannels(Callback callback, List<String> channels);

    /**
     * Adds subscribed channels asynchronously.
     *
     * @param callback the result callback.
     * @param channels the list of channels.
     */
    void addSubscribedChannels(Callback callback, String... channels);

    /**
     * Adds subscribed channels synchronously.
     *
     * @param channels the list of channels.
     * @return {@code true} when the channels are properly added.
     */
    boolean addSubscribedChannels(List<String> channels);

    /**
     * Adds subscribed channels synchronously.
     *
     * @param channels the list of channels.
     * @return {@code true} when the channels are properly added.
     */
    boolean addSubscribedChannels(String... channels);

    /**
     * Sets subscribed channels asynchronously.
     *
     * @param callback the result callback.
     * @param channels the list of channels.
     */
    void setSubscribedChannels(Callback callback, List<String> channels);

    /**
     * Sets subscribed channels asynchronously.
     *
     * @param callback the result callback.
     * @param channels the list of channels.
     */
    void setSubscribedChannels(Callback callback, String... channels);

    /**
     * Sets subscribed channels synchronously.
     *
     * @param channels the list of channels.
     * @return {@code true} when the channels are properly set.
     */
    boolean setSubscribedChannels(List<String> channels);

    /**
     * Sets subscribed channels synchronously.
     *
     * @param channels the list of channels.
     * @return {@code true} when the channels are properly set.
     */
    boolean setSubscribedChannels(String... channels);

    /**
     * Removes a list of subscribed channels asynchronously.
     *
     * @param callback the result callback.
     * @param channels the list of channels to be removed.
     */
    void removeSubscribedChannels(Callback callback, List<String> channels);

    /**
     * Removes a list of subscribed channels asynchronously.
     *
     * @param callback the result callback.
     * @param channels the list of channels to be removed.
     */
    void removeSubscribedChannels(Callback callback, String... channels);

    /**
     * Removes a list of subscribed channels synchronously.
     *
     * @param channels the list of channels to be removed.
     */
    boolean removeSubscribedChannels(List<String> channels);

    /**
     * Removes a list of subscribed channels synchronously.
     *
     * @param channels the list of channels to be removed.
     */
    boolean removeSubscribedChannels(String... channels);

    /**
     * Removes all subscribed channels from the mobile app asynchronously.
     *
     * @param callback the result callback.
     */
    void removeAllSubscribedChannels(Callback callback);

    /**
     * Removes all subscribed channels from the mobile app synchronously.
     */
    boolean removeAllSubscribedChannels();
}
