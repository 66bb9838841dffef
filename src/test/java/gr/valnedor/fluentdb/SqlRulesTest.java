/*
 * Runs the SQL that the fluentdb builders and DAO produce on a SQLite database through
 * Robolectric. Item maps to a table whose name has a space and one of whose columns is named
 * Group. Manager creates that table and registers ItemDao; each test gets a new Manager in setUp
 * and closes its database in tearDown. The helpers run a QueryBuilder, reload each row through
 * getById by its ID column and reduce the items to their names, so expectations read as lists of
 * names.
 */
package gr.valnedor.fluentdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import gr.valnedor.fluentdb.dao.BaseIdDao;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;
import gr.valnedor.fluentdb.dao.annotations.Table;
import gr.valnedor.fluentdb.sql.From;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.Join;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.TableBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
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
 * The rules the mapper's SQL rests on, on a real SQLite database. The table's name has a space
 * and one column is named by a keyword, so every statement must quote its names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlRulesTest {

    @Table(name = "Order Items")
    public static class Item {
        @Column(name = "ID", type = SqlType.INTEGER)
        @PrimaryKey(isAutoIncremented = true)
        private long mId;

        /**
         * Group is an SQL keyword, so a statement that leaves it unquoted fails to parse.
         */
        @Column(name = "Group", type = SqlType.TEXT)
        private String mGroup;

        /**
         * The only nullable column, used for the rows whose name is null.
         */
        @Column(name = "Name", type = SqlType.TEXT, allowNull = true)
        private String mName;

        @Column(name = "Price", type = SqlType.DOUBLE)
        private double mPrice;

        public Item() {
        }

        Item(String group, String name, double price) {
            mGroup = group;
            mName = name;
            mPrice = price;
        }
    }

    public static class ItemDao extends BaseIdDao<Item> {
        public ItemDao() {
            super(Item.class);
        }
    }

    static class Manager extends DatabaseManager {
        Manager() {
            // The version stays 1 throughout, so onUpgrade has nothing to do.
            super(RuntimeEnvironment.getApplication(), "rules.db", 1);
            addDao(new ItemDao());
        }

        @Override
        protected void onCreate(SQLiteDatabase database) {
            // Asserting create's result stops the test at once if the table fails to build, rather
            // than in a later query.
            assertTrue(create(database, new TableBuilder(Item.class)));
        }

        @Override
        protected void onUpgrade(SQLiteDatabase database, int fromVersion, int toVersion) {
        }
    }

    private Manager mManager;
    private ItemDao mItems;

    @Before
    public void setUp() {
        mManager = new Manager();
        mItems = mManager.getDao(ItemDao.class);
    }

    @After
    public void tearDown() {
        mManager.getDatabase().close();
    }

    @Test
    public void quotingKeepsNamesAndValuesApart() {
        // One value holds an apostrophe, another double quotes, and one name is null; a single
        // insert call takes both items.
        assertTrue(mItems.insert(new Item("it's", "say \"hi\"", 1.5), new Item("x", null, 2)));
        Item stored = mItems.getLast();
        stored.mName = "o'clock";
        assertTrue(mItems.update(stored));

        assertEquals(Arrays.asList("say \"hi\""), names(where(Criterion.equals("Group", "it's"))));
        assertEquals(Arrays.asList("o'clock"), names(where(Criterion.equals("Price", 2.0))));
        // A value shaped to break out of its quotes matches no row, because the whole text is
        // compared as one string.
        assertEquals(0, where(Criterion.equals("Group", "x' OR '1'='1")).size());
        // Still two rows: neither the update nor the unusual values added or lost any.
        assertEquals(2, mItems.getCount());
    }

    @Test
    public void criteriaJoinsAndLimitsSelectTheRightRows() {
        // The rows are a (g1, 1), b (g1, 2), c (g2, 3) and an unnamed one (g2, 4). Only the last
        // has a price above 3, and the lists below follow insertion order.
        assertTrue(mItems.insert(new Item("g1", "a", 1), new Item("g1", "b", 2),
                new Item("g2", "c", 3), new Item("g2", null, 4)));

        Criterion isA = Criterion.equals("Name", "a");
        Criterion inG2 = Criterion.equals("Group", "g2");
        Criterion dear = Criterion.greater(Projection.column("Price"), Projection.literal(3));
        // a, or g2 with a price above 3, gives a and the unnamed row. With the grouping moved,
        // only the unnamed row is both in (a or g2) and above 3.
        assertEquals(Arrays.asList("a", null), names(where(Criterion.or(isA, Criterion.and(inG2, dear)))));
        assertEquals(Arrays.asList((String) null), names(where(Criterion.and(Criterion.or(isA, inG2), dear))));
        assertEquals(Arrays.asList("a", "c"), names(where(Criterion.in("Name",
                Projection.literal("a"), Projection.literal("c"), Projection.literal("z")))));
        // Both bounds are included: prices 2 and 3 give b and c.
        assertEquals(Arrays.asList("b", "c"), names(where(Criterion.between(Projection.column("Price"),
                Projection.literal(2), Projection.literal(3)))));
        assertEquals(Arrays.asList((String) null), names(where(Criterion.isNull(Projection.column("Name")))));
        assertEquals(Arrays.asList("b"), names(where(Criterion.like(Projection.column("Name"), "b%"))));

        // A left join keeps the rows without a match, an inner join drops them.
        From dearGroups = From.subQuery(new QueryBuilder().select("Group").from("Order Items")
                .where(dear)).as("Dear");
        Criterion sameGroup = Criterion.equalColumns("Dear.Group", "Order Items.Group");
        assertEquals(4, rows(new QueryBuilder().from("Order Items")
                .join(Join.leftJoin(dearGroups).on(sameGroup))));
        assertEquals(2, rows(new QueryBuilder().from("Order Items")
                .join(Join.innerJoin(dearGroups).on(sameGroup))));

        // LIMIT with an OFFSET.
        assertEquals(Arrays.asList("b", "c"), names(query(new QueryBuilder().from("Order Items").limit(2, 1))));
    }

    @Test
    public void rollbackUndoesTheWorkOfInnerTransactions() {
        mManager.beginTransaction();
        mItems.insert(new Item("g1", "a", 1));
        mManager.beginTransaction();
        mItems.insert(new Item("g1", "b", 2));
        mManager.commitTransaction();
        // The inner commit does not persist on its own: rolling back the outer transaction removes
        // both inserts.
        mManager.rollbackTransaction();
        assertEquals(0, mItems.getCount());
    }

    @Test
    public void failuresRollBackAndAreReported() {
        // A null model ends the batch: the insert before it is rolled back and false returned.
        assertFalse(mItems.upsert(Arrays.asList(new Item("g1", "a", 1), null)));
        assertEquals(0, mItems.getCount());

        // A query that fails throws, so it is not taken for an empty table.
        mManager.getDatabase().execSQL("DROP TABLE \"Order Items\"");
        try {
            mItems.getAll();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void insertAndUpdateStatementsRunAsWritten() {
        SQLiteDatabase database = mManager.getDatabase();
        database.execSQL("CREATE TABLE \"Blobs\" (\"Data\" BLOB, \"Flag\" INTEGER)");
        database.execSQL(new InsertBuilder("Blobs").put("Data", new byte[]{1, -1}).put("Flag", true).toString());
        // Inserting the result of selecting all of Blobs copies its one row, giving two equal
        // rows.
        database.execSQL(new InsertBuilder("Blobs").subQuery(new QueryBuilder().from("Blobs")).toString());
        // The bytes 1 and -1 are written as the blob X'01FF', and true as 1.
        assertEquals(2, DatabaseUtils.longForQuery(database,
                "SELECT COUNT(*) FROM Blobs WHERE Data = X'01FF' AND Flag = 1", null));

        // There is no criterion, so the update changes both rows; false is stored as 0.
        database.execSQL(new UpdateBuilder("Blobs").put("Data", new byte[]{2}).put("Flag", false).toString());
        assertEquals(2, DatabaseUtils.longForQuery(database,
                "SELECT COUNT(*) FROM Blobs WHERE Data = X'02' AND Flag = 0", null));
    }

    private List<Item> where(Criterion criterion) {
        return query(new QueryBuilder().from("Order Items").where(criterion));
    }

    private List<Item> query(QueryBuilder builder) {
        Cursor cursor = mManager.query(builder);
        List<Item> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Each ID is loaded through the DAO, so the query must return the ID column, and the
            // results keep the cursor's order.
            items.add(mItems.getById(cursor.getLong(cursor.getColumnIndex("ID"))));
        }
        cursor.close();
        return items;
    }

    private int rows(QueryBuilder builder) {
        Cursor cursor = mManager.query(builder);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item item : items) {
            // Null names are kept, so a list such as [a, null] can be compared.
            names.add(item.mName);
        }
        return names;
    }
}
