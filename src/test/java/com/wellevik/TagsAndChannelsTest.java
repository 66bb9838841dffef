/*
 * Tests TagManager and ChannelManager against the replacement server's record of the device. After
 * each change made through the SDK, the test waits until the server's tags map or channel list
 * matches, then checks the SDK's local view. Further tests cover the rules for tag keys, values
 * and count, and show that an application-channel fetch answered with 304 for an unchanged ETag
 * keeps local data. Two concurrency cases are checked: tag reads made while a set is running, and
 * channel removals or sets issued while a subscribed-channels upload is held at the server.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import androidx.work.WorkInfo;

import com.wellevik.database.DatabaseManager;
import com.wellevik.models.Channel;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import stubserver.PushApi;

/** S7 and S8: tags and channels, synced to the push server, with their rules. */
public class TagsAndChannelsTest extends SdkTestBase {

    /**
     * Keeps the order of the list, so comparisons with expected lists also check order.
     */
    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels)
            names.add(channel.getName());
        return names;
    }

    @Test
    public void tagsAreAddedRemovedAndSetOnTheServer() {
        PushApi.Device device = initialize();
        TagManager tags = WelleVik.getTagManager();
        // addTags returns true once the tags are accepted locally. They reach the server in the
        // background, hence the wait.
        assertTrue(tags.addTags(Pair.create("team", "blue"), Pair.create("city", "Athens")));
        await("tags on the server", () -> "blue".equals(device.tags.get("team")) && "Athens".equals(device.tags.get("city")));
        assertTrue(tags.hasTag("team"));
        assertEquals("Athens", tags.getTag("city").getValue());

        assertTrue(tags.removeTags("team"));
        await("the tag removed", () -> !device.tags.containsKey("team"));
        assertFalse(tags.hasTag("team"));

        // setTags replaces the whole set, so the server must end up with exactly lang=el and
        // nothing from before.
        assertTrue(tags.setTags(Pair.create("lang", "el")));
        await("the tags set", () -> device.tags.equals(Collections.singletonMap("lang", "el")));

        assertTrue(tags.removeAllTags());
        await("no tags", () -> device.tags.isEmpty());
        assertTrue(tags.getTags().isEmpty());
    }

    @Test
    public void tagsAreReadWhileASetRuns() throws Exception {
        initialize();
        TagManager tags = WelleVik.getTagManager();
        Outcome<Void> set = new Outcome<>();
        tags.setTags(set, Pair.create("lang", "el"), Pair.create("city", "Athens"));
        // The app reads while the set's transaction is open: neither waits for the other.
        Future<?> reads = Executors.newSingleThreadExecutor().submit(() -> {
            while (!set.done)
                tags.hasTag("lang");
        });
        set.get();
        reads.get(60, TimeUnit.SECONDS);
        assertEquals(2, tags.getTags().size());
    }

    @Test
    public void tagRulesAreChecked() {
        initialize();
        TagManager tags = WelleVik.getTagManager();
        try {
            // Invalid keys are rejected by throwing, not by returning false. The message names the
            // pattern the key failed.
            tags.addTags(Pair.create("bad key", "x"));
            fail("a key with a space was accepted");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("does not match pattern"));
        }
        // A 256-character value is one more than the 255 that the error message mentions.
        char[] longValue = new char[256];
        Arrays.fill(longValue, 'v');
        try {
            tags.addTags(Pair.create("long", new String(longValue)));
            fail("a 256-character value was accepted");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("255"));
        }

        List<Pair<String, String>> twenty = new ArrayList<>();
        for (int i = 0; i < 20; i++)
            twenty.add(Pair.create("tag-" + i, String.valueOf(i)));
        // Twenty tags are accepted. A twenty-first is refused by returning false, without a throw,
        // and the stored count stays at 20.
        assertTrue(tags.addTags(twenty));
        assertFalse(tags.addTags(Pair.create("one-more", "x")));
        assertEquals(20, tags.getTags().size());

        // setTags checks no key: the server's answer cleans the local tags it did not keep.
        assertTrue(tags.setTags(Pair.create("ok", "1"), Pair.create("not ok", "2")));
        // Only "ok" is left once the server's answer has been applied, so the wait is on the count
        // dropping to 1.
        await("the local tags cleaned", () -> tags.getTags().size() == 1);
        assertEquals("ok", tags.getTags().get(0).getKey());
    }

    @Test
    public void channelsAreSubscribedSetAndRemovedOnTheServer() {
        PushApi.Device device = initialize();
        // The application channels must be fetched first, because subscriptions are checked
        // against them.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        ChannelManager channels = WelleVik.getChannelManager();

        // "unknown" is not an application channel, yet the call still returns true. Only news and
        // sports reach the server.
        assertTrue(channels.addSubscribedChannels("news", "sports", "unknown"));
        await("subscriptions on the server", () -> device.channels.equals(Arrays.asList("news", "sports")));
        assertTrue(channels.isSubscribedToChannel("news"));

        // Setting replaces every subscription, so news and sports are dropped from the server.
        assertTrue(channels.setSubscribedChannels("offers"));
        await("the subscriptions set", () -> device.channels.equals(Collections.singletonList("offers")));
        assertEquals(Collections.singletonList("offers"), names(channels.getSubscribedChannels()));

        assertTrue(channels.removeSubscribedChannels("offers"));
        await("no subscriptions", () -> device.channels.isEmpty());
        assertFalse(channels.isSubscribedToChannel("offers"));
    }

    @Test
    public void unchangedChannelsAnswer304AndAreKept() {
        initialize();
        // The first fetch stores the server's ETag, and the next request sends it back.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        DatabaseManager database = WelleVikController.getInstance().getDatabaseManager();
        String etag = database.getDataVersionDao().getApplicationChannelsETag();
        assertNotNull(etag);

        // With the same ETag the server answers 304, and what the device holds stays.
        database.getApplicationChannelsDao().replace(Collections.singletonList("kept"));
        WelleVik.getSyncManager().fetchApplicationChannels();
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        assertEquals(Collections.singletonList("kept"), names(WelleVik.getChannelManager().getApplicationChannels()));

        // Changed channels come with a new ETag, under the lower-case name an HTTP/2 server gives it.
        server.push().etagHeader = "etag";
        server.push().apps().values().iterator().next().channels.add("weather");
        WelleVik.getSyncManager().fetchApplicationChannels();
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        // The expected list follows the order of the server's application channels, with the added
        // channel last.
        assertEquals(Arrays.asList("news", "sports", "offers", "weather"), names(WelleVik.getChannelManager().getApplicationChannels()));
        assertNotNull(database.getDataVersionDao().getApplicationChannelsETag());
        assertNotEquals(etag, database.getDataVersionDao().getApplicationChannelsETag());
        // The server is shared by all tests, so the added channel and the header name are put
        // back.
        server.push().apps().values().iterator().next().channels.remove("weather");
        server.push().etagHeader = "ETag";
    }

    /**
     * An asynchronous removal made while a subscribed channels' upload is on its way: it waits for
     * the sync, and its own sync then takes the channel off the server.
     */
    private void removeWhileASyncRuns(Consumer<Outcome<Void>> removal) throws Exception {
        PushApi.Device device = initialize();
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        ChannelManager channels = WelleVik.getChannelManager();
        assertTrue(channels.addSubscribedChannels("news"));
        await("news on the server", () -> device.channels.equals(Collections.singletonList("news")));
        // Waits until the token sync of the app's start is done and the controller's mModulesLock
        // is free. The next time the lock is held, it is held by the sports upload.
        await("the app's start done", () -> device.token != null && device.token.equals(WelleVik.getGcmToken()));
        Field field = WelleVikController.class.getDeclaredField("mModulesLock");
        field.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) field.get(WelleVikController.getInstance());
        await("the managers idle", () -> !lock.isLocked());

        Outcome<Void> removed = new Outcome<>();
        // The server holds the upload of news and sports while the removal is made.
        synchronized (server.push()) {
            assertTrue(channels.addSubscribedChannels("sports"));
            await("the upload on its way", () -> lock.isLocked() && !lock.isHeldByCurrentThread());
            removal.accept(removed);
            Thread.sleep(1000);
        }
        // The callback completes only after the removal's own sync, so the server must then hold
        // sports alone.
        removed.get();
        await("news off the server", () -> device.channels.equals(Collections.singletonList("sports")));
        assertFalse(channels.isSubscribedToChannel("news"));
    }

    @Test
    public void aRemovalMadeDuringASyncIsKept() throws Exception {
        // Removing news alone leaves the sports added during the sync.
        removeWhileASyncRuns(removed -> WelleVik.getChannelManager().removeSubscribedChannels(removed, "news"));
    }

    @Test
    public void aSetMadeDuringASyncIsKept() throws Exception {
        // Setting the subscriptions to sports reaches the same end state through a replacement
        // instead of a removal.
        removeWhileASyncRuns(removed -> WelleVik.getChannelManager().setSubscribedChannels(removed, "sports"));
    }
}
