package gr.valnedor.fluentdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.TagsDao;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.Tag;

import gr.valnedor.fluentdb.sql.From;
import gr.valnedor.fluentdb.sql.Join;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the mapper's SQL rests on, run on the SDK's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlRulesTest {

    private DatabaseManager mManager;
    private TagsDao mTags;

    @Before
    public void setUp() {
        mManager = new DatabaseManager(RuntimeEnvironment.getApplication());
        mManager.onAttach(null);
        mTags = mManager.getTagsDao();
    }

    @After
    public void tearDown() {
        mManager.onDetach(null);
    }

    @Test
    public void quotingKeepsNamesAndValuesApart() {
        assertEquals("\"a\"\"b\"", SqlUtils.escapeIdentifier("a\"b"));
        assertEquals("'it''s'", SqlUtils.escapeLiteral("it's"));
        assertEquals("NULL", SqlUtils.escapeLiteral(null));
        assertEquals("\"Tags\".\"Key\" AS \"K\"", Projection.column("Tags.Key").as("K").toString());

        assertEquals(true, mTags.insert(tag("it's", "say \"hi\""), tag("plain", null)));
        assertEquals("say \"hi\"", mTags.getByKey("it's").getValue());
        assertNull(mTags.getByKey("x' OR '1'='1"));
        assertEquals(Arrays.asList("plain"), keys(where(Criterion.isNull(Projection.column("Value")))));
    }

    @Test
    public void criteriaJoinsAndLimitsSelectTheRightRows() {
        for (String key : new String[] {"a", "b", "c", "d"}) {
            mTags.insert(tag(key, key.equals("d") ? null : "v" + key));
        }
        Tag b = mTags.getByKey("b");
        b.setDeleted(true);
        mTags.update(b);

        // AND binds before OR only where the nesting says so.
        Criterion isA = Criterion.equals("Key", "a");
        Criterion isB = Criterion.equals("Key", "b");
        Criterion deleted = Criterion.equals("IsDeleted", true);
        assertEquals("\"Key\" = 'a' OR (\"Key\" = 'b' AND \"IsDeleted\" = 1)",
                Criterion.or(isA, Criterion.and(isB, deleted)).toString());
        assertEquals(Arrays.asList("a", "b"), keys(where(Criterion.or(isA, Criterion.and(isB, deleted)))));
        assertEquals(Arrays.asList("b"), keys(where(Criterion.and(Criterion.or(isA, isB), deleted))));
        assertEquals(Arrays.asList("a", "c"), keys(where(Criterion.in("Key",
                Projection.literal("a"), Projection.literal("c"), Projection.literal("z")))));
        assertEquals(Arrays.asList("b", "c"), keys(where(Criterion.between(Projection.column("Key"),
                Projection.literal("b"), Projection.literal("c")))));

        // A left join keeps the rows without a match, an inner join drops them.
        mManager.getApplicationChannelsDao().insert(new ApplicationChannel("a", "A"));
        assertEquals(4, rows(new QueryBuilder().from("Tags")
                .join(Join.leftJoin("ApplicationChannels")
                        .on(Criterion.equalColumns("ApplicationChannels.Name", "Tags.Key")))));
        assertEquals(1, rows(new QueryBuilder().from("Tags")
                .join(Join.innerJoin(From.table("ApplicationChannels"))
                        .on(Criterion.equalColumns("ApplicationChannels.Name", "Tags.Key")))));

        // LIMIT with an OFFSET, and the DAO's one-based inclusive range.
        assertEquals(Arrays.asList("b", "c"), keys(query(new QueryBuilder().from("Tags").limit(2, 1))));
        assertEquals(Arrays.asList("c", "d"), keys(mTags.getByRange(3, 7)));
    }

    @Test
    public void rollbackUndoesTheWorkOfInnerTransactions() {
        mManager.beginTransaction();
        mTags.insert(tag("a", "1"));
        mManager.beginTransaction();
        mTags.insert(tag("b", "2"));
        mManager.commitTransaction();
        mManager.rollbackTransaction();
        assertEquals(0, mTags.getCount());
    }

    private List<Tag> where(Criterion criterion) {
        return query(new QueryBuilder().from("Tags").where(criterion));
    }

    private List<Tag> query(QueryBuilder builder) {
        Cursor cursor = mManager.query(builder);
        List<Tag> tags = new ArrayList<>();
        while (cursor.moveToNext()) {
            tags.add(mTags.getByKey(cursor.getString(cursor.getColumnIndex("Key"))));
        }
        cursor.close();
        return tags;
    }

    private int rows(QueryBuilder builder) {
        Cursor cursor = mManager.query(builder);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static Tag tag(String key, String value) {
        Tag tag = new Tag();
        tag.setKey(key);
        tag.setValue(value);
        return tag;
    }

    private static List<String> keys(List<Tag> tags) {
        List<String> keys = new ArrayList<>();
        for (Tag tag : tags) {
            keys.add(tag.getKey());
        }
        return keys;
    }
}
