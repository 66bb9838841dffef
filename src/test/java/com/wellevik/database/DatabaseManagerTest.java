/*
 * Exercises DatabaseManager on Robolectric's SQLite without the app's start: a new manager is
 * attached before each test and detached after it. The tests cover creating the schema and
 * rebuilding it by version number, and writing and reading models through the DAOs and their
 * converters. They also show that dates written by several threads at once come back unchanged,
 * and check the query builder's joins, order and one-based ranges. Finally they check how nested
 * transactions commit or undo only the failed write. The helpers at the end read sqlite_master and
 * counts straight through the manager's query method.
 */
package com.wellevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevik.database.dao.ApplicationChannelsDao;
import com.wellevik.database.dao.DataVersionDao;
import com.wellevik.database.dao.PushNotificationsDao;
import com.wellevik.database.dao.SubscribedChannelsDao;
import com.wellevik.database.dao.TagsDao;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.PushNotification;
import com.wellevik.models.database.SdkLog;
import com.wellevik.models.database.SdkLogType;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.models.database.Tag;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's database (jobs F1 to F4) on a real SQLite database: its manager, its DAOs and the
 * mapper under them. A plain Application keeps the app's start out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    private DatabaseManager mManager;

    @Before
    public void setUp() {
        mManager = new DatabaseManager(RuntimeEnvironment.getApplication());
        // onAttach opens the database, creating or upgrading it as needed. These tests show a null
        // argument is enough.
        mManager.onAttach(null);
    }

    @After
    public void tearDown() {
        mManager.onDetach(null);
    }

    // F1
    @Test
    public void createsEveryTableAndRebuildsThem() {
        Set<String> tables = tableNames();
        assertTrue(tables.containsAll(Arrays.asList("DeviceInfo", "LocationState",
                "ApplicationChannels", "SubscribedChannels", "SdkLogType", "SdkLogs",
                "PushNotificationStatus", "PushNotifications", "PushNotificationReports",
                "NotificationResourceType", "NotificationResources", "DataVersion", "Pois", "Tags")));
        // A new database is seeded with three SdkLogType rows.
        assertEquals(3, count("SdkLogType"));

        // An unknown version drops every table and creates it again, empty and seeded.
        assertTrue(mManager.getTagsDao().insert(tag("a", "1")));
        // Called with an old version of 3 and a new version of 2, which the manager does not treat
        // as a step-by-step upgrade. It drops every table and rebuilds the same set, so the tag
        // inserted above is gone and the seed rows are back.
        mManager.onUpgrade(mManager.getDatabase(), 3, 2);
        assertEquals(tables, tableNames());
        assertEquals(0, mManager.getTagsDao().getCount());
        assertEquals(3, count("SdkLogType"));

        // A version 1 database gets the Tags table when it is opened again.
        SQLiteDatabase database = mManager.getDatabase();
        database.execSQL("DROP TABLE Tags");
        database.setVersion(1);
        mManager.onDetach(null);
        mManager = new DatabaseManager(RuntimeEnvironment.getApplication());
        mManager.onAttach(null);
        assertTrue(tableNames().contains("Tags"));
        assertEquals(2, mManager.getDatabase().getVersion());
    }

    // F2
    @Test
    public void daosWriteAndReadModels() {
        TagsDao tags = mManager.getTagsDao();
        Tag a = tag("a", "1");
        Tag b = tag("b", null);
        Tag c = tag("c", "3");
        // A multi-row insert writes each new row id back into its model, and the ids are
        // consecutive.
        assertTrue(tags.insert(a, b, c));
        assertTrue(a.getId() > 0 && b.getId() == a.getId() + 1);
        assertEquals(3, tags.getCount());
        assertEquals(Arrays.asList("a", "b", "c"), keys(tags.getAll()));
        // Ranges are one-based and inclusive: 2 to 3 gives the second and third rows. A start of 0
        // returns the same rows as a start of 1.
        assertEquals(Arrays.asList("b", "c"), keys(tags.getByRange(2, 3)));
        assertEquals(Arrays.asList("a", "b"), keys(tags.getByRange(0, 2)));
        Tag storedB = tags.getById(b.getId());
        // A null value is stored and read back as null, and synced is false unless it was set.
        assertNull(storedB.getValue());
        assertFalse(storedB.isSynced());
        assertEquals("c", tags.getLast().getKey());

        a.setValue("one");
        a.setSynced(true);
        assertTrue(tags.update(a));
        Tag storedA = tags.getById(a.getId());
        assertEquals("one", storedA.getValue());
        assertTrue(storedA.isSynced());

        c.setValue("three");
        Tag d = tag("d", "4");
        // upsert matches rows by key: c is updated in place and d is inserted with its id written
        // back. The count is therefore 4, not 5.
        assertTrue(tags.upsert(c, d));
        assertEquals(4, tags.getCount());
        assertEquals("three", tags.getByKey("c").getValue());
        assertEquals(d.getId(), tags.getByKey("d").getId());

        assertTrue(tags.delete(b));
        assertNull(tags.getById(b.getId()));
        // Updating a deleted row returns false, because no row matched.
        assertFalse(tags.update(b));
        assertEquals(3, tags.getCount());
        assertTrue(tags.deleteAll());
        assertEquals(0, tags.getCount());
        // getLast returns null on an empty table.
        assertNull(tags.getLast());

        // Dates and flags go through their converters.
        PushNotificationsDao notifications = mManager.getPushNotificationsDao();
        PushNotification opened = new PushNotification("{\"a\":1}");
        opened.setOpened(true);
        assertTrue(notifications.insert(opened, new PushNotification("{}")));
        PushNotification stored = notifications.getById(opened.getId());
        // The creation date and the opened flag must come back through their column converters
        // unchanged.
        assertEquals(opened.getCreatedDatetime(), stored.getCreatedDatetime());
        assertEquals("{\"a\":1}", stored.getContent());
        assertTrue(stored.isOpened());
        assertEquals(1, notifications.getOpenedCount());
        assertEquals(1, notifications.getUnopenedCount());
    }

    // F2: the SDK's pool threads write and read dated rows at the same time.
    @Test
    public void datesWrittenByThreadsAtOnceReadBackAsWritten() throws Exception {
        // mCreatedDatetime is written by reflection so that each row gets a date chosen by the
        // test.
        Field created = SdkLog.class.getDeclaredField("mCreatedDatetime");
        created.setAccessible(true);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            final int thread = t;
            threads.add(pool.submit(() -> {
                for (int i = 0; i < 100; i++) {
                    SdkLog log = new SdkLog(SdkLogType.TYPE_CORE_SDK_LOGS, thread + "/" + i);
                    // Each thread/i pair gets its own date, spaced by a fixed step with a
                    // non-round millisecond part. For example, thread 2 at i 5 gives 1000000000000
                    // + 205 × 86400123 = 1017712025215 ms. Any change to the day or millisecond
                    // part on the way through the database fails the check.
                    Date date = new Date(1000000000000L + (thread * 100 + i) * 86400123L);
                    created.set(log, date);
                    assertTrue(mManager.getSdkLogsDao().insert(log));
                    // Each row is read back right after it is written, while the other threads
                    // keep writing. The message names the thread/i pair that failed.
                    assertEquals(log.getLogMessage(), date,
                            mManager.getSdkLogsDao().getById(log.getId()).getCreatedDatetime());
                }
                return null;
            }));
        }
        for (Future<?> thread : threads) {
            thread.get(60, TimeUnit.SECONDS);
        }
        pool.shutdown();
        // Four threads write 100 rows each, and no insert may be lost.
        assertEquals(400, mManager.getSdkLogsDao().getCount());
    }

    // F3
    @Test
    public void queriesSelectJoinOrderAndLimit() {
        ApplicationChannelsDao applicationChannels = mManager.getApplicationChannelsDao();
        assertTrue(applicationChannels.insert(new ApplicationChannel("news", "News"),
                new ApplicationChannel("sport", "Sport")));
        SubscribedChannelsDao subscribed = mManager.getSubscribedChannelsDao();
        SubscribedChannel gone = channel("gone");
        SubscribedChannel sport = channel("sport");
        SubscribedChannel news = channel("news");
        assertTrue(subscribed.insert(gone, sport, news));

        // The left join keeps "gone", and the aliased ID is the subscribed channel's own.
        List<SubscribedChannel> rows = subscribed.getSubscribed();
        assertEquals(3, rows.size());
        assertEquals("gone", rows.get(0).getName());
        assertEquals(gone.getId(), rows.get(0).getId());
        assertTrue(subscribed.hasUnsyncedData());
        assertTrue(subscribed.markAsSynced(rows));
        assertFalse(subscribed.hasUnsyncedData());
        // Only rows with no matching application channel are removed: "gone" goes, while sport
        // keeps its id.
        assertTrue(subscribed.cleanInvalidChannels());
        assertNull(subscribed.getByName("gone"));
        assertEquals(sport.getId(), subscribed.getByName("sport").getId());

        // Newest first, one based and inclusive.
        PushNotificationsDao notifications = mManager.getPushNotificationsDao();
        List<PushNotification> pushes = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            pushes.add(new PushNotification("n" + i));
        }
        assertTrue(notifications.insert(pushes));
        // Rows come newest first, so n4, n3, n2, n1; positions 2 to 3 give n3 and n2.
        List<PushNotification> page = notifications.getByRange(2, 3);
        assertEquals(Arrays.asList("n3", "n2"),
                Arrays.asList(page.get(0).getContent(), page.get(1).getContent()));
    }

    // F4
    @Test
    public void transactionsNestAsTheSdkUsesThem() throws InterruptedException {
        SubscribedChannelsDao subscribed = mManager.getSubscribedChannelsDao();
        DataVersionDao versions = mManager.getDataVersionDao();
        SubscribedChannel news = channel("news");
        assertTrue(subscribed.insert(news));
        // Inserting a subscribed channel sets a version string, and the checks below compare
        // against it.
        String version = versions.getSubscribedChannelsVersion();
        assertNotNull(version);

        // One channel that was never stored fails the batch: nothing of it stays.
        assertFalse(subscribed.markAsSynced(Arrays.asList(news, channel("never"))));
        assertFalse(subscribed.getByName("news").isSynced());
        assertEquals(version, versions.getSubscribedChannelsVersion());

        assertTrue(subscribed.delete(news));
        // A delete that succeeds changes the version.
        assertNotEquals(version, versions.getSubscribedChannelsVersion());

        // A write that fails inside a larger transaction is undone alone; the rest commits.
        TagsDao tags = mManager.getTagsDao();
        mManager.beginTransaction();
        assertTrue(tags.insert(tag("a", "1")));
        // A second tag with key "a" fails. Only that insert is undone inside the outer
        // transaction, so a keeps "1" and b commits.
        assertFalse(tags.insert(tag("a", "2")));
        assertTrue(tags.insert(tag("b", "2")));
        mManager.commitTransaction();
        assertEquals(2, tags.getCount());
        assertEquals("1", tags.getByKey("a").getValue());

        // Every transaction was ended, so another thread can write.
        final boolean[] inserted = new boolean[1];
        // The worker writes from another thread. An unended transaction would hold the database,
        // and the insert would not finish within the ten-second join.
        Thread worker = new Thread(() -> inserted[0] = mManager.getTagsDao().insert(tag("c", "3")));
        worker.start();
        worker.join(10000);
        assertTrue(inserted[0]);
        assertEquals(3, tags.getCount());
    }

    private Set<String> tableNames() {
        // sqlite_master lists SQLite's and Android's own tables as well, which is why the test
        // uses containsAll and compares sets taken before and after the rebuild.
        Cursor cursor = mManager.query(new QueryBuilder()
                .select("name")
                .from("sqlite_master")
                .where(Criterion.equals("type", "table")));
        Set<String> names = new HashSet<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private int count(String table) {
        // Column 0 holds the COUNT aliased as Total, and the aggregate always returns exactly one
        // row.
        Cursor cursor = mManager.query(new QueryBuilder()
                .select(Projection.count().as("Total"))
                .from(table));
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Builds an unsaved tag with no id. Insert and upsert fill in the id.
     */
    static Tag tag(String key, String value) {
        Tag tag = new Tag();
        tag.setKey(key);
        tag.setValue(value);
        return tag;
    }

    static SubscribedChannel channel(String name) {
        SubscribedChannel channel = new SubscribedChannel();
        channel.setName(name);
        return channel;
    }

    static List<String> keys(List<Tag> tags) {
        List<String> keys = new ArrayList<>();
        for (Tag tag : tags) {
            keys.add(tag.getKey());
        }
        return keys;
    }
}
