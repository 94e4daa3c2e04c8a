/*
 * Serialises the backup into UTF-8 XML byte arrays. Each public method passes a Body lambda to
 * write, which opens the document and root tag, lets the body add root attributes and child
 * elements, and then closes everything. The root attributes must be written before any child start
 * tag, so each body writes them first. attribute drops nulls and time turns dates into millisecond
 * counts, which is what XmlReader expects.
 */
package data;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import app.trips.FuelEntry;
import app.trips.FuelUnits;
import app.trips.Trip;
import app.trips.TripManager;
import ui.SelectionItem;
import ui.TripSelection;

/**
 * Writes the backup files (UTF-8 XML) that XmlReader reads: vehicle.xml, mpgN.xml and the three
 * selection lists. Dates are written as milliseconds since 1970.
 */
public class XmlWriter {

    /**
     * The callback lets write own the document framing, while each caller supplies only the root's
     * contents.
     */
    private interface Body {
        void write(XmlSerializer serializer) throws IOException;
    }

    private XmlWriter() {
    }

    /**
     * The vehicles, the settings the app's FuelUnits holds, the backup time (mpgData.stats) and
     * the auto-backup flag.
     */
    public static byte[] writeVehicle(ArrayList<Trip> trips, MpgData mpgData, Context context) {
        // The settings come from the app's live FuelUnits, while the backup date comes from
        // mpgData.stats, which uploadVehicle stamps.
        FuelUnits units = TripManager.getInstance(context).getStats();
        return write("MpgData", serializer -> {
            attribute(serializer, "lastUpdated", time(mpgData.stats.lastUpdated));
            // Written from the preference, and read back into MpgData.autoBackup.
            attribute(serializer, "autoBackup", mpgData.isAutoBackupEnabled());
            serializer.startTag(null, "Settings");
            writeSettings(serializer, units);
            serializer.endTag(null, "Settings");
            for (Trip trip : trips) {
                serializer.startTag(null, "Vehicle");
                attribute(serializer, "id", trip.getTripId());
                attribute(serializer, "name", trip.getName());
                attribute(serializer, "active", trip.isActive());
                attribute(serializer, "label", trip.getLabel());
                attribute(serializer, "fuelType", trip.getFuelType());
                attribute(serializer, "comment", trip.getComment());
                attribute(serializer, "registration", trip.getRegistration());
                // The double is written with String.valueOf, for example 1234.5 as "1234.5", which
                // Double.parseDouble reads back.
                attribute(serializer, "distance", trip.getDistance());
                attribute(serializer, "startDate", time(trip.getStartDate()));
                attribute(serializer, "endDate", time(trip.getEndDate()));
                attribute(serializer, "done", trip.isDone());
                serializer.endTag(null, "Vehicle");
            }
        });
    }

    private static void writeSettings(XmlSerializer serializer, FuelUnits units) throws IOException {
        attribute(serializer, "fuelMode", units.fuelMode);
        attribute(serializer, "consumptionUnit", units.consumptionUnit);
        attribute(serializer, "unit", units.unit);
    }

    /**
     * One vehicle's refills, in the list's order.
     */
    public static byte[] writeEntries(ArrayList<FuelEntry> entries) {
        return write("Refills", serializer -> {
            // A null list writes an empty Refills root.
            if (entries != null) {
                for (FuelEntry entry : entries) {
                    serializer.startTag(null, "Refill");
                    attribute(serializer, "id", entry.getRefillId());
                    // Written to the file, but XmlReader takes the vehicle id from its caller
                    // instead.
                    attribute(serializer, "vehicleId", entry.getVehicleId());
                    attribute(serializer, "startOdo", entry.getStartOdo());
                    attribute(serializer, "endOdo", entry.getEndOdo());
                    attribute(serializer, "gasPrice", entry.getGasPrice());
                    attribute(serializer, "quantity", entry.getQuantity());
                    attribute(serializer, "fuelUnit", entry.getFuelUnit());
                    attribute(serializer, "partial", entry.isPartialRefill());
                    attribute(serializer, "missed", entry.isMissedPreviousRefill());
                    attribute(serializer, "date", time(entry.getRefillDate()));
                    attribute(serializer, "notes", entry.getNotes());
                    attribute(serializer, "paymentMethodId", entry.getPaymentMethodId());
                    attribute(serializer, "petrolNameId", entry.getPetrolNameId());
                    attribute(serializer, "fuelGradeId", entry.getFuelGradeId());
                    attribute(serializer, "hideOdo", entry.isHideOdo());
                    serializer.endTag(null, "Refill");
                }
            }
        });
    }

    /**
     * A selection list (items with id and name, and the selected position) under rootName.
     */
    public static byte[] writeSelection(TripSelection selection, String rootName) {
        return write(rootName, serializer -> {
            // The selected position is written before the items because it belongs to the
            // still-open root tag.
            attribute(serializer, "selected", selection.getSelectedPosition());
            for (Object item : selection.getItems()) {
                serializer.startTag(null, "Item");
                // Each item is cast to SelectionItem, and any other element type would throw
                // ClassCastException.
                attribute(serializer, "id", ((SelectionItem) item).getId());
                attribute(serializer, "name", ((SelectionItem) item).getName());
                serializer.endTag(null, "Item");
            }
        });
    }

    private static byte[] write(String rootName, Body body) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // The XML declaration is marked standalone.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, rootName);
            body.write(serializer);
            serializer.endTag(null, rootName);
            serializer.endDocument();
            // The root tag and the document are closed before the bytes are taken, so the array
            // holds the complete document.
            return out.toByteArray();
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value leaves the attribute out, so it reads back as null.
     */
    private static void attribute(XmlSerializer serializer, String name, Object value) throws IOException {
        if (value != null) {
            // String.valueOf writes booleans as "true" or "false" and enums through their
            // toString.
            serializer.attribute(null, name, String.valueOf(value));
        }
    }

    private static Long time(Date date) {
        // For example, a Date 1000 ms after the epoch is written as 1000, and a null Date gives
        // null, so the attribute is left out.
        return date != null ? date.getTime() : null;
    }
}
