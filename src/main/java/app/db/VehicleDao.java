/*
 * Maps rows of the vehicle table to Trip objects and back, using the db handle and context
 * inherited from BaseDao. Deleting a vehicle first removes its refills through RefillDao, then the
 * vehicle row. Dates pass through BackupUtils.formatDate and parseDate, and the flags selected and
 * firstRefillOdoUpdated are written as 1 or 0.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.util.BackupUtils;
import app.trips.Trip;

public class VehicleDao extends BaseDao {
  public VehicleDao(Context context) {
    super(context);
  }

  public void deleteVehicle(int vehicleId) {

    // Refills go first, so no refill rows are left holding the vehicleId of a removed vehicle.
    RefillDao refillDao = new RefillDao(context);
    refillDao.deleteRefillsByVehicle(vehicleId);

    String whereClause = "vehicleId = ?";
    String[] whereArgs = new String[] { String.valueOf(vehicleId) };

    super.db.delete("vehicle", whereClause, whereArgs);
  }

  /**
   * Returns every vehicle row ordered by name ascending, each as a new Trip built with this DAO's
   * context.
   */
  public ArrayList getVehicles(int vehicleId) {
    ArrayList vehicles = new ArrayList();


    String[] columns = {
        "vehicleId", "name", "selected", "desc",
        "insPolicyNo", "licPlateNo",
        "vin", "initialOdo", "createDate",
        "modifiedDate", "firstRefillOdoUpdated"
    };

    String whereClause = null;
    String orderBy =  "name ASC ";

    String[] selectionArgs = null;

    Cursor cursor = super.db.query("vehicle", columns, whereClause, selectionArgs, null, null, orderBy);

    if (cursor.moveToFirst()) {
      do {
        Trip trip = new Trip(context);

        // Columns map to Trip setters by this fixed pairing, not by matching names; for example
        // insPolicyNo goes to setRegistration. insertVehicle and updateVehicle use the same
        // pairing, so the fields round-trip.
        trip.setTripId(cursor.getInt(cursor.getColumnIndexOrThrow("vehicleId")));
        trip.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        // Only the value 1 counts as true, matching the 1 or 0 written by insertVehicle and
        // updateVehicle.
        trip.setActive(cursor.getInt(cursor.getColumnIndexOrThrow("selected")) == 1);
        trip.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
        trip.setRegistration(cursor.getString(cursor.getColumnIndexOrThrow("insPolicyNo")));
        trip.setFuelType(cursor.getString(cursor.getColumnIndexOrThrow("licPlateNo")));
        trip.setComment(cursor.getString(cursor.getColumnIndexOrThrow("vin")));
        trip.setDistance(cursor.getDouble(cursor.getColumnIndexOrThrow("initialOdo")));
        trip.setEndDate(BackupUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("modifiedDate"))));
        trip.setStartDate(BackupUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("createDate"))));
        trip.setDone(cursor.getInt(cursor.getColumnIndexOrThrow("firstRefillOdoUpdated")) == 1);

        vehicles.add(trip);
      } while (cursor.moveToNext());
    }

    cursor.close();

    return vehicles;
  }



  /**
   * Returns the id from db.insert. vehicleId is written only for a positive trip id: a trip with
   * id 0 leaves the column out so the table supplies it, while id 7 keeps 7.
   */
  public long insertVehicle(Trip trip) {
    ContentValues values = new ContentValues();

    if(trip.getTripId() > 0) {
      values.put("vehicleId", trip.getTripId());
    }

    values.put("name", trip.getName());
    values.put("selected", trip.isActive() ? 1 : 0);
    values.put("desc", trip.getLabel());
    values.put("insPolicyNo", trip.getRegistration());
    values.put("licPlateNo", trip.getFuelType());
    values.put("vin", trip.getComment());
    values.put("initialOdo", trip.getDistance());
    values.put("createDate", BackupUtils.formatDate(trip.getStartDate()));
    values.put("modifiedDate", BackupUtils.formatDate(trip.getEndDate()));
    values.put("firstRefillOdoUpdated", trip.isDone() ? 1 : 0);

    return super.db.insert("vehicle", null, values);
  }

  /**
   * Overwrites every mapped column of the row whose vehicleId equals the trip id; with no matching
   * row nothing changes, and the update count is discarded.
   */
  public void updateVehicle(Trip trip) {
    ContentValues values = new ContentValues();

    values.put("name", trip.getName());
    values.put("selected", trip.isActive() ? 1 : 0);
    values.put("desc", trip.getLabel());
    values.put("insPolicyNo", trip.getRegistration());
    values.put("licPlateNo", trip.getFuelType());
    values.put("vin", trip.getComment());
    values.put("initialOdo", trip.getDistance());
    values.put("createDate", BackupUtils.formatDate(trip.getStartDate()));
    values.put("modifiedDate", BackupUtils.formatDate(trip.getEndDate()));
    values.put("firstRefillOdoUpdated", trip.isDone() ? 1 : 0);

    String whereClause = "vehicleId = ?";

    String[] whereArgs = {String.valueOf(trip.getTripId())};

    super.db.update("vehicle", values, whereClause, whereArgs);
  }




}
