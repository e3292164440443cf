/*
 * Stores purchase records in a local SQLite table and reads them back as lists of PurchaseDomain
 * objects. One shared instance keeps the first context it is given. openDataBase must run before
 * any other call: it builds the helper, which creates the table on first open, and closeDataBase
 * releases the connection. insertData maps each PurchaseDomain field to a text column, and the
 * deletes match by row id, by order id or remove every row. The three queries share one column
 * list and pass their cursor to convertToPurchase, and they return null both when no row matches
 * and when any exception is thrown.
 */
package com.dalrivia.sdk.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDBDao {

    private static final String DB_NAME = "purchase.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "purchase_info";

    /**
     * Column names shared by the create statement, insertData, every query projection and
     * convertToPurchase, so renaming one changes all four at once.
     */
    private static String KEY_ID = "id";
    private static String KEY_OriginalJson = "originalJson";
    private static String KEY_Signature = "signature";
    private static String KEY_DeveloperPayload = "developerPayload";
    private static String KEY_OrderId = "orderId";
    private static String KEY_PurchaseTime = "purchaseTime";
    private static String KEY_PurchaseState = "purchaseState";
    private static String KEY_PurchaseToken = "purchaseToken";
    private static String KEY_GameOrderId = "gameOrderId";
    private static String KEY_GamePrice = "gamePrice";
    private static String KEY_UserName = "userName";
    private static String KEY_Sku = "sku";

    private PurchaseDBOpenHelper mDbOpenHelper;
    /**
     * Stays null until openDataBase runs, so insertData and the deletes throw before that, while
     * the queries catch the failure and return null.
     */
    private SQLiteDatabase mDatabase;
    private static PurchaseDBDao mPurchaseDBDao;
    private Context mContext;

    private PurchaseDBDao(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is stored, and later calls return the same instance whatever
     * context they pass.
     */
    public static PurchaseDBDao getInstance(Context context) {
        if (mPurchaseDBDao == null) {
            mPurchaseDBDao = new PurchaseDBDao(context);
        }
        return mPurchaseDBDao;
    }

    public void openDataBase() {
        // A new helper is built on every call, and the schema is created on the first successful
        // open of the file.
        mDbOpenHelper = new PurchaseDBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
        try {
            mDatabase = mDbOpenHelper.getWritableDatabase();
        } catch (SQLException e) {
            // If a writable connection cannot be had, a readable one is requested instead of
            // letting the exception escape.
            mDatabase = mDbOpenHelper.getReadableDatabase();
        }
    }

    public void closeDataBase() {
        if (mDatabase != null) {
            // The field is not cleared, so after closing, calls keep using the closed connection
            // until openDataBase runs again.
            mDatabase.close();
        }
    }

    /**
     * 插入数据
     *
     */
    public long insertData(PurchaseDomain purchaseDomain) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DeveloperPayload, purchaseDomain.getDeveloperPayload());
        initialValues.put(KEY_OrderId, purchaseDomain.getOrderId());
        initialValues.put(KEY_OriginalJson, purchaseDomain.getOriginalJson());
        initialValues.put(KEY_PurchaseState, purchaseDomain.getPurchaseState());
        initialValues.put(KEY_PurchaseTime, purchaseDomain.getPurchaseTime());
        initialValues.put(KEY_PurchaseToken, purchaseDomain.getPurchaseToken());
        initialValues.put(KEY_Signature, purchaseDomain.getSignature());
        initialValues.put(KEY_Sku, purchaseDomain.getSku());
        initialValues.put(KEY_GameOrderId, purchaseDomain.getGameOrderId());
        initialValues.put(KEY_GamePrice, purchaseDomain.getGamePrice());
        initialValues.put(KEY_UserName, purchaseDomain.getUserName());
        // Every column is declared not null, so a null field makes SQLiteDatabase.insert return -1
        // instead of a row id.
        return mDatabase.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * 删除一条数据
     *
     */
    public long deleteData(long rowId) {
        // Returns the number of rows removed, 0 or 1 for a row id, and the id is a long so it is
        // concatenated directly into the clause.
        return mDatabase.delete(TABLE_NAME, KEY_ID + "=" + rowId, null);
    }

    /**
     * 删除多条数据
     *
     */
    public long deleteData(String orderId) {
        // The order id is bound as an argument rather than concatenated, and every row sharing
        // that order id is removed.
        return mDatabase.delete(TABLE_NAME, KEY_OrderId + "=?", new String[]{orderId});
    }

    /**
     * 删除全部数据
     *
     */
    public long deleteAllData() {
        // A null where clause matches every row, and the count of deleted rows is returned.
        return mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * 查询一条数据
     *
     */
    public List<PurchaseDomain> queryData(long rowId) {
        try {
            Cursor mCursor = mDatabase.query(TABLE_NAME, new String[]{
                            KEY_ID,
                            KEY_DeveloperPayload,
                            KEY_OrderId,
                            KEY_OriginalJson,
                            KEY_PurchaseState,
                            KEY_PurchaseTime,
                            KEY_PurchaseToken,
                            KEY_Sku,
                            KEY_GameOrderId,
                            KEY_GamePrice,
                            KEY_UserName,
                            KEY_Signature}, KEY_ID + "=" + rowId, null,
                    null, null, null);
            // A cursor with no rows comes back as null rather than an empty list, so callers must
            // check for null.
            return convertToPurchase(mCursor);
        } catch (Exception e) {
            return null;
        }
    }

    public List<PurchaseDomain> queryDataList() {
        try {
            Cursor mCursor = mDatabase.query(TABLE_NAME, new String[]{
                            KEY_ID,
                            KEY_DeveloperPayload,
                            KEY_OrderId,
                            KEY_OriginalJson,
                            KEY_PurchaseState,
                            KEY_PurchaseTime,
                            KEY_PurchaseToken,
                            KEY_Sku,
                            KEY_GameOrderId,
                            KEY_GamePrice,
                            KEY_UserName,
                            KEY_Signature}, null, null,
                    null, null, null);
            if (mCursor == null) {
                // Both a null cursor and any thrown exception give null, the same result as an
                // empty table.
                return null;
            }
            return convertToPurchase(mCursor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 查询一条数据
     *
     */
    public List<PurchaseDomain> queryData(String orderId) {
        try {
            Cursor mCursor = mDatabase.query(TABLE_NAME, new String[]{
                            KEY_ID,
                            KEY_DeveloperPayload,
                            KEY_OrderId,
                            KEY_OriginalJson,
                            KEY_PurchaseState,
                            KEY_PurchaseTime,
                            KEY_PurchaseToken,
                            KEY_Sku,
                            KEY_GameOrderId,
                            KEY_GamePrice,
                            KEY_UserName,
                            KEY_Signature}, KEY_OrderId + "=?", new String[]{orderId},
                    null, null, null);
            // Matches every row with this order id, so the list can hold more than one record.
            return convertToPurchase(mCursor);
        } catch (Exception e) {
            return null;
        }
    }

    private List<PurchaseDomain> convertToPurchase(Cursor cursor) {
        // Closes the cursor before it returns.
        int resultCounts = cursor.getCount();
        // Both an empty result and a failed move to the first row give null.
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<PurchaseDomain> purchaseDomains = new ArrayList<>();
        // Walks exactly getCount rows, for example two matching rows give count 2, two objects,
        // and a move after each.
        for (int i = 0; i < resultCounts; i++) {
            PurchaseDomain purchaseDomain = new PurchaseDomain();
            // Index 0 is the id because KEY_ID is first in every projection, while the other
            // fields are looked up by name so their order does not matter.
            purchaseDomain.setId(cursor.getInt(0));
            purchaseDomain.setDeveloperPayload(cursor.getString(cursor.getColumnIndex(KEY_DeveloperPayload)));
            purchaseDomain.setOrderId(cursor.getString(cursor.getColumnIndex(KEY_OrderId)));
            purchaseDomain.setOriginalJson(cursor.getString(cursor.getColumnIndex(KEY_OriginalJson)));
            purchaseDomain.setPurchaseState(cursor.getString(cursor.getColumnIndex(KEY_PurchaseState)));
            purchaseDomain.setPurchaseTime(cursor.getString(cursor.getColumnIndex(KEY_PurchaseTime)));
            purchaseDomain.setPurchaseToken(cursor.getString(cursor.getColumnIndex(KEY_PurchaseToken)));
            purchaseDomain.setSignature(cursor.getString(cursor.getColumnIndex(KEY_Signature)));
            purchaseDomain.setSku(cursor.getString(cursor.getColumnIndex(KEY_Sku)));
            purchaseDomain.setGameOrderId(cursor.getString(cursor.getColumnIndex(KEY_GameOrderId)));
            purchaseDomain.setGamePrice(cursor.getString(cursor.getColumnIndex(KEY_GamePrice)));
            purchaseDomain.setUserName(cursor.getString(cursor.getColumnIndex(KEY_UserName)));
            purchaseDomains.add(purchaseDomain);
            cursor.moveToNext();
        }
        cursor.close();
        return purchaseDomains;
    }

    private static class PurchaseDBOpenHelper extends SQLiteOpenHelper {

        public PurchaseDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns are created in a different order from the projections, which works
            // because convertToPurchase reads every field except the id by name.
            db.execSQL("create table if not exists purchase_info ("
                    + KEY_ID + " integer primary key autoincrement, "
                    + KEY_OriginalJson + " text not null, "
                    + KEY_Signature + " text not null, "
                    + KEY_DeveloperPayload + " text not null, "
                    + KEY_OrderId + " text not null, "
                    + KEY_PurchaseTime + " text not null, "
                    + KEY_PurchaseState + " text not null, "
                    + KEY_PurchaseToken + " text not null, "
                    + KEY_GameOrderId + " text not null, "
                    + KEY_GamePrice + " text not null, "
                    + KEY_UserName + " text not null, "
                    + KEY_Sku + " text not null" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DB_VERSION drops the table and recreates it empty, so stored purchases are
            // lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS purchase_info");
            onCreate(db);
        }
    }
}
