/*
 * Builds a geofence from a stored area's geometry using two jobs that share one progress
 * indicator. SelectArea searches for areas around the centre of a bounding box and shows them in a
 * choice dialog. If the user picks one, it queues BuildGeofence on the same indicator.
 * BuildGeofence fetches that area's WKT-style geometry, splits it into polygons, keeps the outer
 * ring with the greatest len and thins it with Visvalingam reduction into a geofence definition.
 * Its done step saves the item, refreshes the parent group in the tree and selects the new node.
 */
package com.fenrerix.trackgw.geoedit;

import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.ProgressIndicator;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

class AutoBuildGeofence {

    /**
     * SelectArea.done reaches this through its owner to queue the second job, so build must set it
     * before the first job runs.
     */
    ProgressIndicator indicator;

    /**
     * The centre is taken from the pairs at indexes 0/2 and 1/3, but only the 0–2 span sets the
     * search radius.
     */
    public void build(Double[] bbox) {
        indicator = new ProgressIndicator((Frame) null);
        indicator.job(new SelectArea(this, bbox));
    }

    static class SelectArea implements ProgressIndicator.Job<GeoEdit.GeoArea[]> {

        private Double[] bbox;
        private AutoBuildGeofence owner;

        SelectArea(AutoBuildGeofence owner, Double[] bbox) {
            this.owner = owner;
            this.bbox = bbox;
        }

        @Override
        public GeoEdit.GeoArea[] work(ProgressIndicator.Worker<GeoEdit.GeoArea[]> worker) {
            worker.progress(-1);
            worker.progress("Searching...");
            // The centre is the midpoint of each axis and the radius is half the 0–2 span; for
            // example, bbox {2,40,6,44} searches around (4,42) with radius 2.
            String[][] table = TrackGW.Request.Service.getAreas(null, new double[]{(bbox[0] + bbox[2]) / 2.0, (bbox[1] + bbox[3]) / 2.0}, (bbox[2] - bbox[0]) / 2.0, -1, 0L, true, 50);
            GeoEdit.GeoArea[] list = new GeoEdit.GeoArea[table.length];
            for (int i = 0; i < table.length; i++) {
                list[i] = new GeoEdit.GeoArea(table[i]);
            }
            return list;
        }

        @Override
        public void done(GeoEdit.GeoArea[] list) {
            // An empty list gives the dialog no default. Cancelling returns null and ends the flow
            // without a second job.
            GeoEdit.GeoArea ret = (GeoEdit.GeoArea) JOptionPane.showInputDialog(null, "Select an area", "Auto geofence", JOptionPane.QUESTION_MESSAGE, null, list, list.length > 0 ? list[0] : null);
            if (ret == null) {
                return;
            }
            owner.indicator.job(new BuildGeofence(ret.id));
        }
    }

    static class BuildGeofence implements ProgressIndicator.Job<TGeofence> {

        private long areaId;
        private Vector<GeoEdit.Border> borders = new Vector<>();
        private ProgressIndicator.Worker<TGeofence> worker;

        BuildGeofence(long areaId) {
            this.areaId = areaId;
        }

        /**
         * Returns the net count of '(' minus ')', so "((1 2" gives 2 and "3 4)))" gives -3.
         */
        public static int countParenthesis(String line) {
            int ret = 0;
            char ch;
            for (int i = 0; i < line.length(); i++) {
                ch = line.charAt(i);
                if (ch == '(') {
                    ret++;
                }
                if (ch == ')') {
                    ret--;
                }
            }
            return ret;
        }

        /**
         * Cuts away everything up to the first '(' and rejoins comma tokens until brackets
         * balance, giving the top-level members. A token that closes past zero carries the
         * collection's own ')', and the substring drops those surplus characters. For
         * "MULTIPOLYGON(((1 2,3 4)),((5 6)))" the members are "((1 2,3 4))" and "((5 6))". Members
         * are not trimmed, so any space after a comma stays.
         */
        List<String> splitGeometry(String src) {
            List<String> ret = new ArrayList<>();
            int i = src.indexOf('(');
            src = src.substring(i + 1);
            String[] tok = src.split(",");
            StringBuffer buf = new StringBuffer();
            int level = 0;
            for (String x : tok) {
                buf.append(x);
                int n = countParenthesis(x);
                level += n;
                if (level > 0) {
                    buf.append(',');
                } else {
                    String g = buf.toString();
                    buf.setLength(0);
                    ret.add(g.substring(0, g.length() + level));
                }
            }
            return ret;
        }

        /**
         * Dispatches on the type prefix: collections recurse, while null and any other geometry
         * type add nothing.
         */
        void processGeometry(String src) {
            if (src == null) {
                return;
            }
            if (src.startsWith("GEOMETRYCOLLECTION(")) {
                for (String geom : splitGeometry(src)) {
                    processGeometry(geom);
                }
                return;
            }
            if (src.startsWith("MULTIPOLYGON(")) {
                for (String geom : splitGeometry(src)) {
                    processPolygon(geom);
                }
                return;
            }
            if (src.startsWith("POLYGON(")) {
                // Cutting the 7-letter keyword leaves the "((" that processPolygon uses to spot an
                // outer ring.
                processPolygon(src.substring(7));
            }
        }

        /**
         * A token starting "((" opens a new outer ring. A token starting with a single "(" begins
         * an inner ring, so border becomes null and hole points are skipped until the next outer
         * ring.
         */
        private void processPolygon(String src) {
            String[] tok = src.split(",");
            GeoEdit.Border border = null;
            int n = 0;
            int tot = tok.length;
            for (String x : tok) {
                n++;
                // Progress starts again near zero for each polygon of a multipolygon.
                worker.progress(n * 100 / tot);
                x = x.trim();
                if (x.startsWith("((")) {
                    x = x.substring(2);
                    border = new GeoEdit.Border();
                    borders.add(border);
                }
                if (x.startsWith("(")) {
                    x = x.substring(1);
                    border = null;
                }
                if (x.endsWith("))")) {
                    x = x.substring(0, x.length() - 2);
                }
                if (x.endsWith(")")) {
                    x = x.substring(0, x.length() - 1);
                }
                if (border != null) {
                    // Points must be "lng lat" separated by one space. Anything else is logged and
                    // skipped, and unparsable numbers become 0.
                    String[] p = x.split(" ");
                    double lat, lng;
                    if (p.length != 2) {
                        System.out.println("Invalid point:" + x);
                        continue;
                    }
                    lng = Utilities.parseDouble(p[0], 0);
                    lat = Utilities.parseDouble(p[1], 0);
                    border.addPoint(lat, lng);
                }
            }
        }

        @Override
        public TGeofence work(ProgressIndicator.Worker<TGeofence> worker) {
            this.worker = worker;
            worker.progress(-1);
            worker.progress("Fetching...");
            // Requires at least one row: column 3 of row 0 is the geometry text and column 1 is
            // the name.
            String[][] table = TrackGW.Request.Service.getAreas(null, null, 0, -1, areaId, false, 1);
            String src = table[0][3];
            worker.progress(0);
            worker.progress("Analyzing...");
            processGeometry(src);
            if (borders.size() > 0) {
                // Keeps the border with the greatest len; on ties the earliest wins because the
                // comparison is strict.
                GeoEdit.Border maximum = borders.firstElement();
                for (GeoEdit.Border border : borders) {
                    if (border.len > maximum.len) {
                        maximum = border;
                    }
                }
                worker.progress(0);
                worker.progress("Reducing...");
                Visvalingam.reducePoly(maximum.points, 32, new Visvalingam.Progress() {
                    @Override
                    public void progress(int value, int count) {
                        worker.progress(value * 100 / count);
                    }
                });
                maximum.points.remove(maximum.points.size() - 1);
                maximum.points.remove(maximum.points.size() - 1);
                Geofence fence = new Geofence(80);
                // The fence shares the reduced list itself rather than a copy.
                fence.points = maximum.points;
                String shape = fence.getShape();
                TGeofence ret = new TGeofence();
                ret.name = table[0][1];
                ret.parentId = TrackGW.Request.Root.id;
                ret.definition = shape;
                return ret;
            }
            // Yields null when no outer ring was found, for example when the geometry is not a
            // polygon type.
            return null;
        }

        @Override
        public void done(TGeofence ret) {
            try {
                ret = (TGeofence) TrackGW.Request.Service.newDefaultItem(ret);
                if (ret == null) {
                    return;
                }
                Arbo arbo = Arbo.getArbo();
                // Only a parent group that is not a stub gets refreshed; a stub node is left
                // alone.
                ArboNode node = arbo.getRoot().lookupById(0, ret.parentId);
                if (node != null) {
                    if (!node.stub) {
                        arbo.getTree().updateGroup(arbo.model, node, false, null);
                    }
                }
                // Expanding the tree to the new id and then selecting it brings the created fence
                // into view.
                node = arbo.expandToItem(ret.id);
                arbo.selectNode(node);
            } catch (TrackServiceException e) {
                // Service failures while saving are shown in an error dialog instead of
                // propagating.
                JOptionPane.showMessageDialog(null, e.getMessage(), "Auto geofence", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
