/*
 * Parses the backup XML with pull parsers. Each read method walks the start tags to the end of the
 * document and picks elements and attributes by name. readMpgData fills an MpgData from
 * vehicle.xml, readEntries turns a refill file into FuelEntry objects, and readSelection builds a
 * TripSelection. A missing date reads as null and a missing boolean as false, but a missing number
 * or enum name throws a runtime exception that reaches the caller.
 */
package data;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import app.trips.FuelEntry;
import app.trips.FuelUnits;
import app.trips.Trip;
import ui.SelectionItem;
import ui.TripSelection;

/**
 * Reads what XmlWriter writes. Backups in the app folder are UTF-8; the old-format files are the
 * same XML in UTF-16LE.
 */
public class XmlReader {

    private XmlReader() {
    }

    public static XmlPullParser createParser(InputStream inputStream, Charset charset) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The charset is given by name, so the parser does not detect the encoding itself.
            parser.setInput(inputStream, charset.name());
        } catch (XmlPullParserException e) {
            // Rethrown unchecked, so the method declares no checked exception; restoreBackup's
            // catch of Exception still receives it.
            throw new IllegalArgumentException(e);
        }
        return parser;
    }

    /**
     * Replaces mpgData's trips, settings (with the backup time) and read auto-backup flag with
     * those of a vehicle file.
     */
    public static void readMpgData(XmlPullParser parser, MpgData mpgData, Context context)
            throws XmlPullParserException, IOException {
        ArrayList<Trip> trips = new ArrayList<>();
        FuelUnits units = new FuelUnits(context);
        boolean autoBackup = false;
        // Tags not named in the switch are skipped, so extra elements do not stop parsing.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "MpgData":
                    // An absent attribute gives null, and getLastBackupDate then falls back to the
                    // default date.
                    units.lastUpdated = date(parser, "lastUpdated");
                    // parseBoolean returns false when the attribute is absent or holds anything
                    // other than "true", in any letter case.
                    autoBackup = Boolean.parseBoolean(parser.getAttributeValue(null, "autoBackup"));
                    break;
                case "Settings":
                    readSettings(parser, units);
                    break;
                case "Vehicle":
                    // Each Vehicle tag adds a trip in document order. Its refills are not read
                    // here.
                    Trip trip = new Trip(context);
                    trip.setTripId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                    trip.setName(parser.getAttributeValue(null, "name"));
                    trip.setActive(Boolean.parseBoolean(parser.getAttributeValue(null, "active")));
                    trip.setLabel(parser.getAttributeValue(null, "label"));
                    trip.setFuelType(parser.getAttributeValue(null, "fuelType"));
                    trip.setComment(parser.getAttributeValue(null, "comment"));
                    trip.setRegistration(parser.getAttributeValue(null, "registration"));
                    // A missing distance throws, because parseDouble rejects null.
                    trip.setDistance(Double.parseDouble(parser.getAttributeValue(null, "distance")));
                    trip.setStartDate(date(parser, "startDate"));
                    trip.setEndDate(date(parser, "endDate"));
                    trip.setDone(Boolean.parseBoolean(parser.getAttributeValue(null, "done")));
                    trips.add(trip);
                    break;
            }
        }
        // The fields are replaced only after the whole document has parsed, so an exception
        // earlier leaves mpgData unchanged.
        mpgData.trips = trips;
        mpgData.stats = units;
        mpgData.autoBackup = autoBackup;
    }

    private static void readSettings(XmlPullParser parser, FuelUnits units) {
        units.fuelMode = Integer.parseInt(parser.getAttributeValue(null, "fuelMode"));
        // valueOf needs the exact constant name; an unknown or absent name throws.
        units.consumptionUnit = FuelUnits.ConsumptionUnit.valueOf(parser.getAttributeValue(null, "consumptionUnit"));
        units.unit = FuelUnits.Category.valueOf(parser.getAttributeValue(null, "unit"));
    }

    /**
     * The refills of one vehicle file, given to the trip tripId. The XML is the same for remote
     * (app folder) and local (old-format) files.
     */
    public static ArrayList<FuelEntry> readEntries(XmlPullParser parser, int tripId, boolean remote)
            throws XmlPullParserException, IOException {
        ArrayList<FuelEntry> entries = new ArrayList<>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("Refill")) {
                // The vehicle id comes from the tripId parameter, not from the file's vehicleId
                // attribute, and the third argument is always false.
                entries.add(new FuelEntry(
                        Integer.parseInt(parser.getAttributeValue(null, "id")),
                        tripId,
                        false,
                        Double.parseDouble(parser.getAttributeValue(null, "startOdo")),
                        Double.parseDouble(parser.getAttributeValue(null, "endOdo")),
                        Double.parseDouble(parser.getAttributeValue(null, "gasPrice")),
                        Double.parseDouble(parser.getAttributeValue(null, "quantity")),
                        FuelUnits.Category.valueOf(parser.getAttributeValue(null, "fuelUnit")),
                        Boolean.parseBoolean(parser.getAttributeValue(null, "partial")),
                        Boolean.parseBoolean(parser.getAttributeValue(null, "missed")),
                        date(parser, "date"),
                        parser.getAttributeValue(null, "notes"),
                        Integer.parseInt(parser.getAttributeValue(null, "paymentMethodId")),
                        Integer.parseInt(parser.getAttributeValue(null, "petrolNameId")),
                        Integer.parseInt(parser.getAttributeValue(null, "fuelGradeId")),
                        Boolean.parseBoolean(parser.getAttributeValue(null, "hideOdo"))));
            }
        }
        // Returns an empty list when the file has no Refill tags.
        return entries;
    }

    public static TripSelection readSelection(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<SelectionItem> items = new ArrayList<>();
        int selected = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("Item")) {
                items.add(new SelectionItem(Integer.parseInt(parser.getAttributeValue(null, "id")),
                        parser.getAttributeValue(null, "name")));
            } else if (parser.getDepth() == 1) {
                selected = Integer.parseInt(parser.getAttributeValue(null, "selected"));
            }
        }
        return new TripSelection(items, selected);
    }

    private static Date date(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // The value is milliseconds since 1970, as XmlWriter.time writes it.
        return value != null ? new Date(Long.parseLong(value)) : null;
    }
}
