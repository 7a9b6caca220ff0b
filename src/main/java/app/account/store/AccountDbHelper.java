/*
 * Keeps saved login accounts in one SQLite table behind a single shared AccountDbHelper.
 * AccountRecord is the row object: fromCursor reads the cursor's current row into one, and
 * toContentValues turns one back into column values. insertAccount, updateAccount and
 * isAccountPresent key rows on open_id, and getAllAccounts lists them with the newest login first.
 * The constructor opens the writable database at once, so the table exists before any method runs,
 * and all methods share that one handle.
 */
package app.account.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sdk.util.Logger;

import java.util.ArrayList;

public class AccountDbHelper extends SQLiteOpenHelper {

    /**
     * Changing one of these strings does not alter an existing table, since neither onCreate nor
     * onUpgrade rewrites a table that is already there.
     */
    private final static String ACCOUNT_TABLE = "hitalksdk_gl_Account";

    private final static String OPEN_ID = "open_id";

    private final static String LOGIN_TOKEN = "account_token";

    private final static String REFRESH_TOKEN = "account_refresh_token";

    private final static String ACCOUNT_NAME = "account_name";

    private final static String ACCOUNT_PWD = "account_pwd";

    private final static String ACCOUNT_TYPE = "account_type";

    private final static String IS_BINDPHONE = "account_isbindphone";

    private final static String ACCOUNT_AGE = "account_age";

    private final static String ACCOUNT_TIMESTAMP = "account_timestamp";

    private final static String ACCOUNT_SIGN = "account_sign";

    private final static String LAST_LOGIN_TIME = "last_login_time";


    public static AccountDbHelper instance;
    public android.database.sqlite.SQLiteDatabase database;

    public AccountDbHelper(Context context) {
        // Version 1: SQLiteOpenHelper calls onCreate for a new file, and calls onUpgrade only when
        // this number is raised above the version stored in an existing file.
        super(context, "hitalksdk_gl_sdk_db", null, 1);
        database = this.getWritableDatabase();
    }

    /**
     * synchronized so that concurrent first calls create only one helper; the Context from that
     * first call is kept, and later arguments are ignored.
     */
    public static synchronized AccountDbHelper getInstance(Context context) {

        if (null == instance) {
            instance = new AccountDbHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String strSql = "create table if not exists " + ACCOUNT_TABLE + " ( _id integer primary key autoincrement ," +
                " " + OPEN_ID + " varchar(100)," +
                "" + LOGIN_TOKEN + " varchar(1000)," +
                "" + REFRESH_TOKEN + " varchar(1000)," +
                "" + ACCOUNT_NAME + " varchar(100)," +
                "" + ACCOUNT_PWD + " varchar(100)," +
                "" + ACCOUNT_TYPE + " integer," +
                "" + IS_BINDPHONE + " integer," +
                "" + ACCOUNT_AGE + " integer," +
                "" + ACCOUNT_TIMESTAMP + " integer," +
                "" + ACCOUNT_SIGN + " varchar(100)," +
                "" + LAST_LOGIN_TIME + " integer);";
        db.execSQL(strSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Same statement as onCreate; with "if not exists" an existing table is left untouched, so
        // an upgrade neither adds columns nor drops rows.
        String strSql = "create table if not exists " + ACCOUNT_TABLE + " ( _id integer primary key autoincrement ," +
                " " + OPEN_ID + " varchar(100)," +
                "" + LOGIN_TOKEN + " varchar(1000)," +
                "" + REFRESH_TOKEN + " varchar(1000)," +
                "" + ACCOUNT_NAME + " varchar(100)," +
                "" + ACCOUNT_PWD + " varchar(100)," +
                "" + ACCOUNT_TYPE + " integer," +
                "" + IS_BINDPHONE + " integer," +
                "" + ACCOUNT_AGE + " integer," +
                "" + ACCOUNT_TIMESTAMP + " integer," +
                "" + ACCOUNT_SIGN + " varchar(100)," +
                "" + LAST_LOGIN_TIME + " integer);";
        db.execSQL(strSql);
    }


    public static class AccountRecord {
        public String openId = "";
        public String token = "";
        public String refreshToken = "";
        public String accountName = "";
        public String password = "";
        public int accountType;
        public int age = -1;
        public int timestamp;
        public String sign;
        public int isBindPhone;
        public long lastLoginTime = 0;

        /**
         * Reads the row the cursor is already on without moving it, and returns null once the
         * cursor is past the last row; columns are found by name, so the query must select all of
         * them.
         */
        public static AccountRecord fromCursor(Cursor cursor) {
            AccountRecord record = null;
            if (!cursor.isAfterLast()) {
                record = new AccountRecord();
                record.openId = cursor.getString(cursor.getColumnIndex(OPEN_ID));
                record.token = cursor.getString(cursor.getColumnIndex(LOGIN_TOKEN));
                record.refreshToken = cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN));
                record.accountName = cursor.getString(cursor.getColumnIndex(ACCOUNT_NAME));
                record.password = cursor.getString(cursor.getColumnIndex(ACCOUNT_PWD));
                record.accountType = cursor.getInt(cursor.getColumnIndex(ACCOUNT_TYPE));
                record.lastLoginTime = cursor.getLong(cursor.getColumnIndex(LAST_LOGIN_TIME));
                record.age = cursor.getInt(cursor.getColumnIndex(ACCOUNT_AGE));
                record.timestamp = cursor.getInt(cursor.getColumnIndex(ACCOUNT_TIMESTAMP));
                record.sign = cursor.getString(cursor.getColumnIndex(ACCOUNT_SIGN));
                record.isBindPhone = cursor.getInt(cursor.getColumnIndex(IS_BINDPHONE));

            }
            return record;
        }

        /**
         * Only "" counts as empty; a null accountName gives false, so the guards in insertAccount,
         * isAccountPresent and updateAccount let it through.
         */
        public boolean isNameEmpty() {
            return "".equals(accountName);
        }

        /**
         * Every column is written, so an update through these values replaces the whole row, not
         * only the fields that changed.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(OPEN_ID, this.openId);
            values.put(LOGIN_TOKEN, this.token);
            values.put(REFRESH_TOKEN, this.refreshToken);
            values.put(ACCOUNT_NAME, this.accountName);
            values.put(ACCOUNT_PWD, this.password);
            values.put(ACCOUNT_TYPE, this.accountType);
            values.put(ACCOUNT_AGE, this.age);
            values.put(ACCOUNT_SIGN, this.sign);
            values.put(ACCOUNT_TIMESTAMP, this.timestamp);
            values.put(IS_BINDPHONE, this.isBindPhone);
            // Example: a new record with lastLoginTime 0 is saved with System.currentTimeMillis(),
            // while a record read by fromCursor keeps its stored time unless the caller resets the
            // field; this time sets the order in getAllAccounts.
            values.put(LAST_LOGIN_TIME, this.lastLoginTime == 0 ? System.currentTimeMillis() : this.lastLoginTime);
            return values;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("open_id=").append(this.openId)
                    .append(" token=").append(this.token)
                    .append("  refresh_token=").append(this.refreshToken)
                    .append(" account_name=").append(this.accountName)
                    .append(" account_password=").append(this.password)
                    .append(" account_type=").append(this.accountType)
                    .append(" is_bindphone=").append(this.isBindPhone)
                    .append(" age=").append(this.age)
                    .append(" timestamp=").append(this.timestamp)
                    .append(" sign=").append(this.sign)
                    .append(" last_login_time=").append(this.lastLoginTime)
                    .append("\n");
            return sb.toString();
        }
    }


    /**
     * 插入一个新的账号到账号表中
     *
     * @param record 账号名必须非空
     * @return 新记录的行ID，失败返回-1
     */
    public long insertAccount(AccountRecord record) {
        // open_id is not checked here, so inserting an account that already has a row adds a
        // second one; isAccountPresent tells a caller whether insert or update applies.
        if (!record.isNameEmpty()) {
            try {
                // insert itself returns -1 on a database error, so -1 covers both a rejected name
                // and a failed write; only a positive row id is logged.
                long rowId = database.insert(ACCOUNT_TABLE, null, record.toContentValues());
                if (rowId > 0) {
                    Logger.info("DBHelper.insertNewAccount()");
                }
                return rowId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /***
     * 账号表中是否有这个账号记录（按open_id查询）
     * @param record 账号
     * @return 存在返回true
     */
    public boolean isAccountPresent(AccountRecord record) {
        // The guard tests accountName but the query matches open_id, so a record with an empty
        // name reports false even if its open_id is stored.
        if (!record.isNameEmpty()) {
            Cursor cursor = database.query(ACCOUNT_TABLE,
                    null,
                    OPEN_ID + "=?",
                    new String[]{record.openId},
                    null,
                    null, null);
            int cursorCount = cursor.getCount();
            cursor.close();
            if (cursorCount < 1) {
                Logger.info("isAccountPresent(...) - false");
                return false;
            }
            Logger.info("isAccountPresent(...) - true");
            return true;
        }
        return false;
    }

    /**
     * 更新
     */
    public int updateAccount(AccountRecord record) {
        // Returns the number of rows with this open_id that were rewritten, 0 when none matched,
        // or -1 for an empty name or an exception.
        if (!record.isNameEmpty()) {
            try {
                Logger.info("DBHelper.updateAccount() - open_id=" + record.openId);
                int rows = database.update(ACCOUNT_TABLE, record.toContentValues(), OPEN_ID + "=?", new String[]{record.openId});
                if (rows > 0) {
                    Logger.info("DBHelper.updateAccount(...)+update a record");
                }
                return rows;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 按最后登录时间倒序获取全部账号
     *
     * @return 账号列表
     */
    public ArrayList<AccountRecord> getAllAccounts() {
        ArrayList<AccountRecord> result = new ArrayList<AccountRecord>();
        // Ordering by last_login_time desc puts the most recent first; for example, stored times
        // 300, 100 and 200 come back as 300, 200, 100.
        Cursor cursor = database.query(ACCOUNT_TABLE,
                null,
                null,
                null,
                null,
                null,
                LAST_LOGIN_TIME + " desc");
        // moveToFirst is false on an empty table, which yields an empty list, never null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The loop's isAfterLast check means fromCursor always sees a row here, so it
                // never returns null inside this loop.
                AccountRecord record = AccountRecord.fromCursor(cursor);
                if (record != null) {
                    Logger.info("DBHelper.getAllAccounts() - ");
                    result.add(record);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;
    }

}
