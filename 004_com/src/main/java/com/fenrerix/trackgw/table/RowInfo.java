/*
 * Holds one row of module tracking data and fills in its location from data frames fetched through
 * TrackGW.Request.Service. resolve wraps a single row into a list and calls resolveRows.
 * resolveRows picks the rows that shouldResolve accepts for the given flags, fetches their frames
 * in one batch, and copies a GPS, GSM or LoRa position into each row's loc. getFrame separately
 * fetches and caches a single frame per row.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.Utilities;
import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.trackgw.TrackGW;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class RowInfo {
    public int id;
    public String mid;
    public String tid;
    public int as;
    public String sn;
    public Date date;
    public Date cdate;
    public double alt;
    public double dop;
    public int ttf;
    public int sv;
    public int su;
    public String area;
    public double speed;
    public double hdg;
    public int csq;
    public double vbatt;
    public double vdc;
    public int status;
    public Date ts;
    public boolean deleted;
    public String moduleId;
    public Hashtable<String, String> fullRow;
    public int dtime;
    public LocationInfo loc = new LocationInfo();
    public TDataFrame frame;
    public char locType;
    public boolean rebootError = false;
    /**
     * Set by resolveRows only when flag bit 1 is clear. Once true, it stops later non-precise
     * resolve calls.
     */
    public boolean resolved = false;

    /**
     * An already resolved row returns early unless precise is true. precise passes flag 0x80
     * (128), and maxRows 0 means no limit.
     */
    public void resolve(boolean precise) {
        if (resolved && !precise)
            return;

        Vector<RowInfo> list = new Vector<RowInfo>();
        list.add(this);
        resolveRows(list, 0, precise ? 128 : 0);
    }

    /**
     * The frame is fetched on first use and cached. A null result is not cached, so the next call
     * fetches again.
     */
    public TDataFrame getFrame() {
        if (frame != null) {
            return frame;
        }

        frame = TrackGW.Request.Service.getFrame(mid, tid);
        return frame;
    }

    /**
     * Rows are keyed by tid, so if two rows share a tid, only the later one is updated. The whole
     * batch is requested with the moduleId of the first selected row.
     */
    public static void resolveRows(Vector<RowInfo> rows, int maxRows, int flags) {
        if (maxRows == 0) maxRows = Integer.MAX_VALUE;

        Map<String, RowInfo> prresolve = new HashMap<String, RowInfo>();
        RowInfo current = null;

        for (RowInfo row : rows) {
            if (row.shouldResolve(flags)) {
                if (current == null)
                    current = row;

                prresolve.put(row.tid, row);
            }

            // The size check runs for every row, selected or not. With maxRows 2, the loop stops
            // right after the second distinct tid is selected.
            if (prresolve.size() >= maxRows) {
                break;
            }
        }

        // When no row is selected, the service is never called.
        if (current == null) {
            return;
        }

        List<String> tmp = new ArrayList<String>();
        tmp.addAll(prresolve.keySet());
        List<TDataFrame> list = TrackGW.Request.Service.getFrameList(current.moduleId, tmp, true, flags);

        for (TDataFrame frame : list) {
            // Frames are matched back to rows by comparing the frame id with the tid key.
            RowInfo row = prresolve.get(frame.id);

            row.loc.address = frame.data.get("StreetAddress");
            row.loc.lat = Utilities.parseDouble(frame.data.get("GpsLatitude"), 0);
            row.loc.lon = Utilities.parseDouble(frame.data.get("GpsLongitude"), 0);
            row.loc.precision = Utilities.parseInt(frame.data.get("GpsRadius"), 0);
            // The location type records which source supplied the position: 'P' for GPS, 'C' for
            // the GSM fallback and 'L' for LoRa.
            row.locType = 'P';

            // No GPS position: fall back to GSM, then to LoRa
            if (row.loc.lat == 0 && row.loc.lon == 0) {
                row.loc.lat = Utilities.parseDouble(frame.data.get("GsmLatitude"), 0);
                row.loc.lon = Utilities.parseDouble(frame.data.get("GsmLongitude"), 0);
                row.loc.precision = Utilities.parseInt(frame.data.get("GsmRadius"), 0);
                row.loc.sigfoxStation = Utilities.parseInt(frame.data.get("Sigfox.Station"), 16, 0);
                row.locType = 'C';
            }

            if (row.loc.lat == 0 && row.loc.lon == 0) {
                row.loc.lat = Utilities.parseDouble(frame.data.get("Lora.Latitude"), 0);
                row.loc.lon = Utilities.parseDouble(frame.data.get("Lora.Longitude"), 0);
                row.loc.precision = Utilities.parseInt(frame.data.get("Lora.Radius"), 0);
                // 'L' is set even when the LoRa fields are also 0, so a row that has no position
                // at all ends up typed 'L'.
                row.locType = 'L';
            }

            row.loc.btsId = Utilities.parseInt(frame.data.get("BtsId"), 0);
            // A negative btsId marks the cell id as a LAC.
            row.loc.isLac = (row.loc.btsId < 0);
            // With flag bit 1 set, the row stays unresolved even after it has been filled in.
            row.resolved = (flags & 1) == 0;
        }
    }

    /**
     * With 0x80 set, only the resolved flag matters. Otherwise a row is skipped if it has an
     * address, if it is already resolved, or, when bit 1 is set, if it already has non-zero
     * coordinates.
     */
    private boolean shouldResolve(int flags) {
        if ((flags & 0x80) != 0) {
            if (resolved)
                return false;

            return true;
        }

        if (loc.address != null)
            return false;

        if ((flags & 1) != 0) {
            if ((loc.lat != 0 || loc.lon != 0))
                return false;
        }

        if (resolved)
            return false;

        return true;
    }
}
