/*
 * Every DAO constructor gets the writable database from one static helper, so all DAOs created
 * under one Application share one SQLiteOpenHelper and one connection. The helper is tied to the
 * application Context. A DAO built under a different Application closes the old helper and opens a
 * new one. On a database file with no version, onCreate builds the vehicle and refill tables on
 * first use. Subclasses query through the protected db and context fields.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database, which holds the tables vehicle and refill. Every DAO of one
 * application shares the same open database.
 */
public class BaseDao {

    static final String DATABASE_NAME = "mpgtracker.db";
    static final int DATABASE_VERSION = 1;

    /**
     * Dates are stored as "yyyy-MM-dd HH:mm:ss" text (BackupUtils.formatDate), which SQLite's
     * date() and datetime() read.
     */
    static final String CREATE_VEHICLE = "CREATE TABLE vehicle ("
            + "vehicleId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "selected INTEGER, "
            + "\"desc\" TEXT, "
            + "insPolicyNo TEXT, "
            + "licPlateNo TEXT, "
            + "vin TEXT, "
            + "initialOdo REAL, "
            + "createDate TEXT, "
            + "modifiedDate TEXT, "
            + "firstRefillOdoUpdated INTEGER)";

    static final String CREATE_REFILL = "CREATE TABLE refill ("
            + "refillId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "vehicleId INTEGER, "
            + "startOdo REAL, "
            + "endOdo REAL, "
            + "gasPrice REAL, "
            + "quantity REAL, "
            + "fuelUnit TEXT, "
            + "partialRefill INTEGER, "
            + "missedPreviousRefill INTEGER, "
            + "refillDate TEXT, "
            + "notes TEXT, "
            + "paymentMethodId INTEGER, "
            + "petrolNameId INTEGER, "
            + "fuelGradeId INTEGER, "
            + "hideOdo INTEGER)";

    /**
     * The helper of the current application. A new Application (as each Robolectric test gets)
     * opens its own database, and the one of the previous application is closed.
     */
    private static DatabaseHelper helper;

    protected final Context context;
    protected final SQLiteDatabase db;

    public BaseDao(Context context) {
        this.context = context;
        // The application context is used so that every screen of the same app maps to the same
        // helper; passing activity contexts here would reopen the database for each screen.
        this.db = helperFor(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * Synchronized so that two threads building DAOs at once cannot both create a helper and leave
     * one of them open with no reference.
     */
    private static synchronized DatabaseHelper helperFor(Context appContext) {
        // The check compares references, so any other Context object counts as a new application.
        if (helper == null || helper.appContext != appContext) {
            if (helper != null) {
                helper.close();
            }
            helper = new DatabaseHelper(appContext);
        }
        return helper;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        final Context appContext;

        DatabaseHelper(Context appContext) {
            super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database has no version yet. The vehicle table is created before
            // refill, but no foreign key links the two.
            db.execSQL(CREATE_VEHICLE);
            db.execSQL(CREATE_REFILL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }
}
