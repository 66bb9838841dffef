package gr.melmeria.melmeriaApp.handlers

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Helper Class to manage Database Activities
 */
class DataBaseHandler(private val myContext: Context) : SQLiteOpenHelper(myContext, DB_NAME, null, 1) {

    /**
     * All access goes through this field, opened directly with SQLiteDatabase.openDatabase, so the
     * helper's onCreate and onUpgrade are never reached by the methods here.
     */
    private var db: SQLiteDatabase? = null

    /**
     * Delete the existing Database.
     */
    private fun deleteDatabase() {
        myContext.deleteDatabase(DB_NAME)
    }

    /**
     * Copies the bundled database into the system folder when it is missing or
     * invalid, then opens it.
     */
    @Throws(IOException::class)
    public fun createDataBase() {
        // Three cases: a missing file is copied from assets, and a present file that fails the
        // Categories check is deleted and copied again. The database is opened in every case.
        if (!isDatabaseCreated()) {
            copyDataBase()
        } else if (!isDatabaseValid()) {
            // The old file is removed first so the asset copy starts from an empty path.
            deleteDatabase()
            copyDataBase()
        }
        // Needed even after a successful check, because isDatabaseValid closes the database in its
        // finally block.
        openDataBase()
    }

    /**
     * Check if database already exist to avoid re-copying the File each time you open the Application.
     *
     * @return true if it exists, false if it doesn't
     */
    private fun isDatabaseCreated(): Boolean {
        val dbFile = File(myContext.getDatabasePath(DB_NAME).toString())
        return dbFile.exists()
    }

    /**
     * Valid only when a query on Categories yields a cursor. getATable returns null when the query
     * throws, for example when the table is absent.
     */
    private fun isDatabaseValid(): Boolean {
        var c: Cursor?
        var valid = false
        try {
            if (this.db == null)
                openDataBase()
            c = getATable("SELECT * FROM 'Categories'")
            if (c != null) valid = true
            c?.close()
        } catch (e: Exception) {
        } finally {
            // This leaves db non-null but closed. Later calls reopen it because they check isOpen.
            close()
        }
        return valid
    }

    /**
     * Backup the existing Database to sdcard.
     */
    @Throws(IOException::class)
    public fun backupDatabase() {
        // Any failure is printed and swallowed, so callers get no exception despite the @Throws
        // declaration.
        try {
            val file = File(this.myContext.getDatabasePath(DB_NAME).toString())
            val myInput = FileInputStream(file)

            // Path of the backup file
            val outFileName = Environment.getExternalStorageDirectory().toString() + "/devstudio/backUp_" + DB_NAME

            val fbackup = File(outFileName)
            // Parent directories must exist before createNewFile can succeed.
            if (!fbackup.exists()) {
                val dir = fbackup.parent
                if (dir != null) {
                    File(dir).mkdirs()
                }
                fbackup.createNewFile()
            }
            val myBackup = FileOutputStream(fbackup)
            val buffer = ByteArray(1024)
            var length = myInput.read(buffer)
            while (length > 0) {
                myBackup.write(buffer, 0, length)
                length = myInput.read(buffer)
            }
            // Close the streams
            myBackup.flush()
            myBackup.close()
            myInput.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies your database from your local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    @Throws(IOException::class)
    private fun copyDataBase() {
        // Throws IOException before any output is created if the assets do not hold a file named
        // DB_NAME.
        val externalDbStream = myContext.assets.open(DB_NAME)
        val outFileName = myContext.getDatabasePath(DB_NAME)
        // Older Android versions do not make the databases folder in getDatabasePath.
        outFileName.parentFile?.mkdirs()
        // Path to the just created empty db
        val dbOut = try { FileOutputStream(outFileName) } catch (e: IOException) { externalDbStream.close(); throw e }

        try {
            val buffer = ByteArray(1024)
            var length: Int = externalDbStream.read(buffer)
            while (length > 0) {
                dbOut.write(buffer, 0, length)
                length = externalDbStream.read(buffer)
            }
        } catch (e: IOException) {
            e.message
        }

        // Close the streams
        dbOut.flush()
        dbOut.close()
        externalDbStream.close()
    }

    /**
     * Opens the database.
     */
    public fun openDataBase() {
        // Read-write, because OPEN_READONLY is not passed. Localized collator setup is skipped.
        db = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).toString(), null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS)
    }

    @Synchronized
    override fun close() {
        // Closes the handler's own connection, then lets SQLiteOpenHelper close any database it
        // opened itself.
        if (db != null) db!!.close()
        super.close()
    }

    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Insert to Favorites
     *
     * @param id
     * Article
     * @return the inserted row id, or null when no database is available
     */
    public fun insertArticleToFav(id: String, date: String?): Long? {

        val v = ContentValues()
        // Newlines are stripped, so "123\n" is stored as "123". Lookups in isArticleInTable must
        // pass the stripped id to match.
        v.put("article_id", id.replace("\n", ""))
        v.put("date", date)

        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        // Lazily opens the database when it was never opened or was closed by close().
        if (db == null || db != null && !db!!.isOpen) {
            db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written. Null is returned only
        // when db is unset.
        return if (db != null) db!!.insert("Favorites", null, v) else null
    }

    /**
     * Insert to recent
     *
     * @param id
     * Article
     * @return the inserted row id, or null when no database is available
     */
    public fun insertArticleToRec(id: String, date: String?): Long? {

        val v = ContentValues()
        v.put("article_id", id.replace("\n", ""))
        v.put("date", date)

        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        if (db == null || db != null && !db!!.isOpen) {
            db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        }
        return if (db != null) db!!.insert("Recent", null, v) else null
    }

    /**
     * Insert to Categories
     *
     * @param catID
     * CategoryID
     * @param catName
     * CategoryName
     * @return the inserted row id, or null when no database is available
     */
    public fun insertCateg(catID: String, catName: String?): Long? {

        val v = ContentValues()
        // Spaces and newlines are removed, so " 12\n" is stored as "12".
        v.put("catID", catID.replace("\n", "").replace(" ", ""))
        v.put("catName", catName)

        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        if (db == null || db != null && !db!!.isOpen)
            db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        return if (db != null) db!!.insert("Categories", null, v) else null
    }

    /**
     * @param myTable
     * table's name
     * @param whereClause
     * where e.g column_name = ?
     * @return number of affecter rows
     */
    public fun deleteToTable(myTable: String?, whereClause: String?): Int? {

        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        if (db == null || db != null && !db!!.isOpen)
            db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        // No arguments are bound, so any values must be literal in whereClause. A null whereClause
        // deletes every row.
        return if (db != null) db!!.delete(myTable, whereClause, null) else null
    }

    fun getRowsCount(tableName: String): Int {
        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        if (db != null) {
            if (!db!!.isOpen)
                db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        } else {
            db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        }

        var c: Cursor? = null
        // tableName is placed into the SQL text as given. count(*) yields exactly one row, and 0
        // is returned when no cursor exists.
        if (db != null) c = db!!.rawQuery("select count(*) from $tableName", null)
        if (c != null) c.moveToFirst()
        var count = 0
        if (c != null) count = c.getInt(0)
        if (c != null) c.close()
        return count

    }

    /**
     * Returns null when opening or the query throws. The caller must close a returned cursor.
     */
    fun getATable(sqlStatement: String?): Cursor? {
        var c: Cursor? = null
        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        try {
            if (db == null || db != null && !db!!.isOpen) {
                db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
            }
            if (db != null) {
                c = db!!.rawQuery(sqlStatement, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return c
    }

    fun getATable(table: String?, columns: Array<String>?, where: String?, selectionArgs: Array<String>?,
                  groupBy: String?, having: String?, orderBy: String?): Cursor? {

        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        if (db == null || db != null && !db!!.isOpen) {
            db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
        }
        // The caller must close the returned cursor.
        return if (db != null) db!!.query(table, columns, where, selectionArgs, groupBy, having, orderBy) else null
    }

    /**
     * Method that controls whether or not in fav or in rec article exists
     *
     * @param table
     * @param id
     * : article id
     */
    fun isArticleInTable(table: String, id: String): Boolean {

        val dbFilePath = myContext.getDatabasePath(DB_NAME)
        try {
            if (db == null || db != null && !db!!.isOpen) {
                db = SQLiteDatabase.openDatabase(dbFilePath.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
            }

            val selectionArgs = arrayOf(id)
            var cursor: Cursor? = null
            // The id is bound as an argument. The table name is placed into the SQL text as given.
            if (db != null) cursor = db!!.rawQuery("SELECT article_id FROM $table WHERE article_id = ?",
                    selectionArgs)
            // True when at least one row matches. Any exception leads to false.
            if (cursor != null && cursor.moveToNext()) {
                cursor.close()
                return true
            }
            if (cursor != null) cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    companion object {

        private val DB_NAME = "melmeria.sqlite"

        /**
         * Creates a new handler bound to the application context.
         *
         * @param context
         * any context of the application
         * @return helper an instance of the class for further method calls.
         */
        @Synchronized
        fun getInstance(context: Context): DataBaseHandler {
            // Each call builds a new handler. Only the application context is kept, so no Activity
            // is retained.
            return DataBaseHandler(context.applicationContext)
        }
    }


}
