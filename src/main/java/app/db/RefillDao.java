/*
 * Reads and writes rows of the refill table through the db handle inherited from BaseDao,
 * converting between columns and FuelEntry objects. Dates are stored as text made by
 * BackupUtils.formatDate and read back with BackupUtils.parseDate. Boolean flags are read as
 * integers where non-zero means true. getRefills limits rows to a window of months ending at the
 * vehicle's latest refill, while getFirstRefillDate gives the earliest refill date.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.BackupUtils;
import app.trips.FuelEntry;
import app.trips.FuelUnits;

public class RefillDao extends BaseDao {
  public RefillDao(Context context) {
    super(context);
  }

  /**
   * Deletes every row whose refillId matches; no match deletes nothing and raises no error.
   */
  public void deleteRefill(int refillId) {
    String whereClause = "refillId = ?";
    String[] whereArgs = new String[] { String.valueOf(refillId) };

    super.db.delete("refill", whereClause, whereArgs);
  }

  public void deleteRefillsByVehicle(int vehicleId) {
    String whereClause = "vehicleId = ?";
    String[] whereArgs = new String[] { String.valueOf(vehicleId) };

    super.db.delete("refill", whereClause, whereArgs);
  }

  /**
   * months selects the window: -1 returns all of the vehicle's refills, 0 leaves the start at the
   * current time, and other values count back that many months from the latest refill. Results
   * come newest first.
   */
  public ArrayList getRefills(int vehicleId, int months) {
    ArrayList refills = new ArrayList();

    Date startDate = new Date();

    if (months != 0) {

      Calendar calendarObj = Calendar.getInstance();

      // This shift from the current time is kept only if the max query returns no row; otherwise
      // setTime below replaces it.
      calendarObj.add(Calendar.MONTH, months * -1);

      // The window is anchored at the vehicle's most recent refillDate, not at today, so older
      // data still fills a whole window.
      String maxDateSql = "select max(refillDate) as maxDate from refill where vehicleId = ?";
      String[] selectionArgs = new String[] { String.valueOf(vehicleId) };

      Cursor cursor = super.db.rawQuery(maxDateSql, selectionArgs);

      if (cursor.moveToFirst()) {
        calendarObj.setTime(BackupUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("maxDate"))));
        calendarObj.add(Calendar.MONTH, months * -1);
        startDate = calendarObj.getTime();
      }

      cursor.close();

    }

    String[] columns = {
        "refillId", "vehicleId", "endOdo", "fuelGradeId", "gasPrice", "notes",
        "partialRefill", "missedPreviousRefill", "paymentMethodId",
        "petrolNameId", "quantity", "refillDate", "startOdo",
        "fuelUnit", "hideOdo"
    };

    String whereClause = "vehicleId = ?";
    String orderBy = "datetime(refillDate) DESC ";

    // -1 means all refills, without a date limit
    if (months != -1) {
      // The comparison is strict: with months 3, only refills after the day three months before
      // the latest one are kept, and a refill dated exactly on that day is left out.
      whereClause += " AND date(refillDate) > date('" + BackupUtils.formatDate(startDate) + "')";
    }

    String[] selectionArgs = {String.valueOf(vehicleId)};

    Cursor cursor = super.db.query("refill", columns, whereClause, selectionArgs, null, null, orderBy);

    if (cursor.moveToFirst()) {
      do {
        // FuelUnits.Category.valueOf needs the stored fuelUnit text to match a constant name
        // exactly, and throws IllegalArgumentException otherwise.
        FuelEntry entry = new FuelEntry(
            cursor.getInt(cursor.getColumnIndexOrThrow("refillId")),
            cursor.getInt(cursor.getColumnIndexOrThrow("vehicleId")),
            false,
            cursor.getDouble(cursor.getColumnIndexOrThrow("startOdo")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("endOdo")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("gasPrice")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("quantity")),
            FuelUnits.Category.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("fuelUnit"))),
            cursor.getInt(cursor.getColumnIndexOrThrow("partialRefill")) != 0,
            cursor.getInt(cursor.getColumnIndexOrThrow("missedPreviousRefill")) != 0,
            BackupUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("refillDate"))),
            cursor.getString(cursor.getColumnIndexOrThrow("notes")),
            cursor.getInt(cursor.getColumnIndexOrThrow("paymentMethodId")),
            cursor.getInt(cursor.getColumnIndexOrThrow("petrolNameId")),
            cursor.getInt(cursor.getColumnIndexOrThrow("fuelGradeId")),
            cursor.getInt(cursor.getColumnIndexOrThrow("hideOdo")) != 0
        );
        refills.add(entry);
      } while (cursor.moveToNext());
    }

    cursor.close();

    return refills;
  }

  /**
   * The current time is the default, replaced by the parsed minimum whenever the query returns a
   * row.
   */
  public Date getFirstRefillDate(int vehicleId) {

    Date minDate = new Date();

    String minDateSql = "select min(refillDate) as minDate from refill where vehicleId = ?";
    String[] selectionArgs = new String[] { String.valueOf(vehicleId) };

    Cursor cursor = super.db.rawQuery(minDateSql, selectionArgs);

    if (cursor.moveToFirst()) {
      minDate = BackupUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("minDate")));
    }

    cursor.close();

    return minDate;
  }


  /**
   * Returns the id given by db.insert; refillId is not among the values written.
   */
  public long insertRefill(FuelEntry refill) {
    ContentValues values = new ContentValues();
    values.put("startOdo", refill.getStartOdo());
    values.put("endOdo", refill.getEndOdo());
    values.put("gasPrice", refill.getGasPrice());
    values.put("fuelGradeId", refill.getFuelGradeId());
    values.put("notes", refill.getNotes());
    values.put("partialRefill", refill.isPartialRefill());
    values.put("missedPreviousRefill", refill.isMissedPreviousRefill());
    values.put("refillDate", BackupUtils.formatDate(refill.getRefillDate()));
    values.put("paymentMethodId", refill.getPaymentMethodId());
    values.put("quantity", refill.getQuantity());
    values.put("petrolNameId", refill.getPetrolNameId());
    values.put("vehicleId", refill.getVehicleId());
    values.put("fuelUnit", refill.getFuelUnit().toString());
    values.put("hideOdo", refill.isHideOdo());

    return super.db.insert("refill", null, values);
  }

  /**
   * Writes the row matching both refillId and vehicleId and returns the count from db.update, so a
   * refill whose vehicleId differs from the stored one changes nothing and gives 0. vehicleId,
   * fuelUnit and hideOdo are not in the values and keep their stored contents.
   */
  public int updateRefill(FuelEntry refill) {
    ContentValues values = new ContentValues();
    values.put("startOdo", refill.getStartOdo());
    values.put("endOdo", refill.getEndOdo());
    values.put("gasPrice", refill.getGasPrice());
    values.put("fuelGradeId", refill.getFuelGradeId());
    values.put("notes", refill.getNotes());
    values.put("partialRefill", refill.isPartialRefill());
    values.put("missedPreviousRefill", refill.isMissedPreviousRefill());
    values.put("refillDate", BackupUtils.formatDate(refill.getRefillDate()));
    values.put("paymentMethodId", refill.getPaymentMethodId());
    values.put("quantity", refill.getQuantity());
    values.put("petrolNameId", refill.getPetrolNameId());

    String whereClause = "refillId = ?" + " AND vehicleId = ?";
    String[] whereArgs = {
        String.valueOf(refill.getRefillId()),
        String.valueOf(refill.getVehicleId())
    };

    return super.db.update("refill", values, whereClause, whereArgs);
  }


}
