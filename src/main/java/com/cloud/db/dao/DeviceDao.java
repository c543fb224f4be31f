/*
 * Stores each user's cloud device rows in a SQLite file named from that user, devices_ plus the
 * name plus .db. Every call opens the database and closes it again with try-with-resources. Rows
 * are written through values and read back in the projection order of getDeviceById. The
 * auto-increment id that addDevice puts on the entity is the only link a caller keeps to its row.
 */
package com.cloud.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloud.db.entity.DeviceEntity;

/**
 * The cloud devices of one user, in that user's own SQLite database.
 */
public class DeviceDao extends SQLiteOpenHelper {
    private static final String TABLE = "device";

    private DeviceDao(Context context, String userName) {
        // Schema version 1 with an empty onUpgrade, so raising this number leaves the existing
        // table as it stands.
        super(context, "devices_" + userName + ".db", null, 1);
    }

    public static DeviceDao getInstance(Context context, String userName) {
        // Builds a new helper on each call; helpers for the same user name all open the same file.
        return new DeviceDao(context, userName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the key that addDevice hands back to the entity; port is kept as text, like the
        // entity's own field.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sn TEXT, user_name TEXT, password TEXT, port TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Leaves id out, so insert lets SQLite choose the key and update never rewrites it.
     */
    private static ContentValues values(DeviceEntity entity) {
        ContentValues values = new ContentValues();
        values.put("sn", entity.getSN());
        values.put("user_name", entity.getUserName());
        values.put("password", entity.getPassWord());
        values.put("port", entity.getPort());
        return values;
    }

    /** Adds the device and gives it its row id. */
    public void addDevice(DeviceEntity entity) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // insert returns the new row id, or -1 when it fails, and that value is cast to int
            // and stored on the entity.
            entity.setId((int) db.insert(TABLE, null, values(entity)));
        }
    }

    public DeviceEntity getDeviceById(int id) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE, new String[]{"sn", "user_name", "password", "port"},
                     "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // No row with this id gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Indexes 0 to 3 follow the projection above: sn, user_name, password, port.
            return new DeviceEntity(id, cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3));
        }
    }

    public void updateDevice(DeviceEntity entity) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Rewrites the row whose id equals the entity's; when no row has that id, nothing
            // changes.
            db.update(TABLE, values(entity), "id = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
    }
}
