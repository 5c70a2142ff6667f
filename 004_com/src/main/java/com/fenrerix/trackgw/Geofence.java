/*
 * Holds a geofence as a circle, polygon or corridor, stored as a flat vector of coordinate pairs,
 * and converts it to and from a compact Base64 string, to a closed outline for drawing, and
 * through interactive editing on a map. setShape decodes the string and fills points, width and
 * bounds. getShape encodes lazily and caches the result in gshape until setShape or stopEditing
 * clears it. Encoding and decoding share one byte buffer and cursor, so they must not interleave.
 * Between startEditing and stopEditing, handleEvent takes map clicks and drags, updates points,
 * redraws the outline and notifies the listener.
 */
package com.fenrerix.trackgw;

import com.fenrerix.trackgw.arbo.GeoIcon;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapPolygon;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public class Geofence implements NamedEventListener, Externalizable {

	private static final long serialVersionUID = 1L;
	/**
	 * Cap on clicked vertices for polygons and corridors in handleEvent; each vertex takes two
	 * entries in points.
	 */
	public static final int polyMaxPts = 32;
	public static final int GEO_TYPE_CIRCLE = 'C';
	public static final int GEO_TYPE_POLYGON = 'P';
	public static final int GEO_TYPE_CORRIDOR = 'L';
	/**
	 * Meters per degree, used to turn degree offsets into the meter scales stored in the encoded
	 * string and back.
	 */
	public static final double DEG_TO_METER = 111317.44;
	private GeoIcon icon = null;

	/**
	 * Cached encoded string; null means getShape must re-encode from points.
	 */
	protected String gshape;
	/**
	 * Header bounds from the last decode, in degrees: minimum first coordinate, minimum second,
	 * maximum first, maximum second. Null until a shape is decoded.
	 */
	protected Double bounds[];
	protected int type = 0;
	/**
	 * Flat coordinate pairs: entries 2i and 2i+1 are vertex i, matching markers.get(i) while
	 * editing. For a circle the two pairs are the center and a point on the rim.
	 */
	public Vector<Double> points;
	/**
	 * Corridor offset in degrees, applied on each side of the center line.
	 */
	protected double width;
	/**
	 * Shared byte buffer and cursor for both encoding and decoding.
	 */
	protected byte[] codestring;
	protected int codeptr;
	protected Vector<MapMarker> markers = null;
	protected MapMarker widthmarker = null;
	protected MapPolygon shape;
	/**
	 * Non-null only between startEditing and stopEditing.
	 */
	protected MapEngine map = null;
	Listener listener = null; 

	/**
	 * Receives the type, the points vector itself rather than a copy, and the width after each
	 * change.
	 */
	public interface Listener {
		void updatedShape(int type, Vector<Double> points, double width);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
 
	public int getType() {
		return type;
	}

	public Geofence() {
	      codestring = null;
	      points = new Vector<Double>();
	      width = 0;
	      type = 0;
	      bounds = null; 
	}

	public Geofence(String shape) {
		this();
		setShape(shape);
	}

	/**
	 * Starts an empty geofence of the given type, ready to be built by map clicks.
	 */
	public Geofence(int tp) {
		this();
		type = tp;
	}

	protected void encodeStart() {
		// 512 bytes fit the 28-byte header plus 121 vertices of four bytes each.
		codestring = new byte[512];
		codeptr = 0;
	}

	/**
	 * Reads four 32-bit values from the current cursor and averages them pairwise, giving the
	 * center of the bounds header, so the cursor must already sit past the type, count and short
	 * fields. Example: stored 100000, 200000, 300000, 400000 give {2.0, 3.0}.
	 */
	public Double[]getCLatLon() {
		Double[] ret = new Double[2];
		double lon1 = decodeLong() / 100000.0;
		double lat1 = decodeLong() / 100000.0;
		double lon2 = decodeLong() / 100000.0;
		double lat2 = decodeLong() / 100000.0;
		ret[0] = (lon1 + lon2) / 2;
		ret[1] = (lat1 + lat2) / 2;
		return ret;
	}
	
	protected void encodeByte(int x) {
		codestring[codeptr++] = (byte) x;
	}

	/**
	 * Clamps to ±32767 before writing two little-endian bytes, so a ratio that lands just past 1
	 * after scaling still fits.
	 */
	protected void encodeShort(int x) {
		if (x > 32767) x = 32767;
		if (x < -32767) x = -32767;
		codestring[codeptr++] = (byte) (x);
		codestring[codeptr++] = (byte) (x >> 8);
	}

	protected void encodeLong(int x) {
		codestring[codeptr++] = (byte) (x);
		codestring[codeptr++] = (byte) (x >> 8);
		codestring[codeptr++] = (byte) (x >> 16);
		codestring[codeptr++] = (byte) (x >>> 24);

	}

	/**
	 * Copies only the written prefix, releases the buffer and returns its Base64 text.
	 */
	protected String encodeEnd() {
		byte enc[] = new byte[codeptr];
		System.arraycopy(codestring, 0, enc, 0, codeptr);
		codestring = null;
		return Base64.encode(enc);
	}

	protected void decodeStart(String x) {
		codestring = Base64.decode(x);
		codeptr = 0;
	}

	protected int decodeByte() {
		// Reading past the end yields 0 instead of throwing, so truncated strings decode to zero
		// fields.
		if (codeptr == codestring.length) return 0;
		return  codestring[codeptr++]&0xFF;
	}

	protected int decodeShort() {
		// Returns 0 if fewer than two bytes remain; otherwise reassembles a little-endian value
		// and sign-extends it, e.g. bytes 0xFF 0xFF give 65535, then -1.
		if (codeptr > codestring.length-2) return 0;
		int ret;
		ret = codestring[codeptr++]&0xFF;
		ret |= (codestring[codeptr++]&0xFF) << 8;
		if (ret > 32767)
			ret -= 65536;
		return ret;
	}

	protected int decodeLong() {
		// Returns 0 if fewer than four bytes remain; otherwise rebuilds a little-endian signed
		// 32-bit value.
		if (codeptr > codestring.length-4) return 0;
		long ret;
		ret  = codestring[codeptr++]&0xFF;
		ret |= (codestring[codeptr++]&0xFF) << (8);
		ret |= (codestring[codeptr++]&0xFF) << (16);
		ret |= (codestring[codeptr++]&0xFF) << (24);
		if (ret > 2147483647l)
			ret -= 0x100000000l;
		return (int) ret;
	}

	protected void decodeEnd() {
		codestring = null;
	}

	/**
	 * Decodes only the leading type byte, on a throwaway instance so no existing geofence changes.
	 */
	public static int getType(String shape) {
		Geofence gf = new Geofence();
		gf.decodeStart(shape);
		return gf.decodeByte();
	}
	
	public void setShape(String shape) {
		// Points, width, bounds and the cached string are reset before the null check. A null
		// shape leaves an empty geofence but keeps the previous type.
		points = new Vector<Double>();
		width = 0;
		bounds = null;
		gshape = null;
		if (shape == null) return;
		decodeStart(shape);
		// An unknown type byte leaves points empty while still storing the type and caching the
		// string.
		type = decodeByte();
		switch (type) {
			case GEO_TYPE_CIRCLE: decodeCircle(); break;
			case GEO_TYPE_CORRIDOR: decodeLine(); break;
			case GEO_TYPE_POLYGON: decodePoly(); break;
		}
		// Caching the input makes getShape return exactly this string instead of re-encoding the
		// decoded points.
		gshape = shape;
		if (listener != null) {
			listener.updatedShape(type, points, width);
		}
	}

	public String getShape() {
		// Type 0 or any unknown type encodes as the empty string.
		if (gshape == null) {
			switch (type) {
			case GEO_TYPE_CIRCLE: gshape = encodeCircle(); break;
			case GEO_TYPE_CORRIDOR: gshape = encodeLine(); break;
			case GEO_TYPE_POLYGON: gshape = encodePolygon(); break;
			default: gshape = "";
			}
		}
		return gshape;
	}

	/**
	 * Returns a closed ring of alternating coordinates with the first pair repeated at the end, or
	 * an empty array for an unknown type or too few points.
	 */
	public Double[] getOutline() {
		switch (type) {
			case GEO_TYPE_CIRCLE: return getCircleOutline();
			case GEO_TYPE_CORRIDOR: return getLineOutline();
			case GEO_TYPE_POLYGON: return getPolygonOutline();
		}
		return new Double[0];
	}

	/**
	 * Needs exactly the center and rim pairs. The radius combines the first-coordinate difference
	 * with the second-coordinate difference scaled by the cosine of the center's first coordinate.
	 * The 37 vertices step by 10 degrees, so the last equals the first. Example: center (0,0) and
	 * rim (0,0.01) give r = 0.01 and vertex 0 at (0,0.01), the rim itself.
	 */
	protected Double[] getCircleOutline() {
		if (points.size() != 4) return new Double[0];
		Double ret[] = new Double[(36 + 1) * 2];
		double clon = points.get(0);
		double clat = points.get(1);
		double latfact = Math.cos(clon * Math.PI / 180);
		double dx = (points.get(3) - clat)*latfact;
		double dy = (points.get(2) - clon);
		double r = Math.sqrt(dx*dx + dy*dy);
		for (int i=0; i <= 36; i++) {
			double a = Math.PI * i / 18;
			double lon = r * Math.cos(a) / latfact;
			double lat = r * Math.sin(a);
			ret[i << 1] = clon + lat;
			ret[(i << 1) + 1] = clat + lon;
 		}
		return ret;
	}
	
	protected Double[] getPolygonOutline() {
		// Needs at least three vertices; the first pair is appended again to close the ring.
		if (points.size() < 6) return new Double[0];
		int sz = points.size();
		Double ret[] = new Double[sz+2];
		int ridx;
		for (ridx=0; ridx < sz;ridx++) {
			ret[ridx]=points.get(ridx);
		}
		ret[ridx++]=points.get(0);
		ret[ridx]=points.get(1);
		return ret;
	}
	
	/**
	 * Needs at least two vertices. Example: vertices (0,0) and (0,1) with width w give the
	 * rectangle (w,0), (w,1), (-w,1), (-w,0), closing at (w,0).
	 */
	protected Double[] getLineOutline() {
 		if (points.size() < 4) return new Double[0];
      
 		// offset every segment by width on both sides: one side fills
 		// the array from the start, the other side from the end
 		double [] tmpret=new double[((points.size()/2)-1)<<3];
 		int ridx=0;
        // default width is 200 m, in degrees
        if ((points.size() >= 4) && (width == 0))
            width=0.0017966636674361179;
        
 		// The default set above stays in the width field, so later encodes and listener calls use
 		// it.
 		for(int i=0;i<(points.size()/2)-1;i++) {
 			// need to normalize things ... XD
 			double latfact = Math.cos(points.get(i<<1) * Math.PI / 180);
 			double dx = points.get((i+1)<<1)-points.get(i<<1);
 			double dy = (points.get(((i+1)<<1)+1) - points.get((i<<1)+1)) * latfact;
 			double r = Math.sqrt((dx*dx) + (dy*dy));
 			dx/=r;
 			dy/=r;
 			// (dy, -dx) is the unit normal. The first side is written forward from index 0 and the
 			// other side backward from the end, so the buffer runs as one loop around the segment
 			// ends.
 			tmpret[ridx]=points.get(i<<1)+dy*width;
 			tmpret[ridx+1]=points.get((i<<1)+1)-dx*width/latfact;
 			tmpret[ridx+2]=points.get((i+1)<<1)+dy*width;
 			tmpret[ridx+3]=points.get(((i+1)<<1)+1)-dx*width/latfact;
 			tmpret[tmpret.length-4-ridx]=points.get((i+1)<<1)-dy*width;
 			tmpret[tmpret.length-3-ridx]=points.get(((i+1)<<1)+1)+dx*width/latfact;
 			tmpret[tmpret.length-2-ridx]=points.get(i<<1)-dy*width; 
 			tmpret[tmpret.length-1-ridx]=points.get((i<<1)+1)+dx*width/latfact;
			
 			ridx+=4;
 		}

 		if (points.size() >= 4) {
 			// top half of the corridor...

 			double rret []=new double[tmpret.length+2];
 			int rp = 0;
 			rret[rp++]=tmpret[0];
 			rret[rp++]=tmpret[1];
 			// Walks consecutive segment pairs on the first side. Each offset segment is taken as
 			// the line x = s*y + x0, with x the first coordinate; a dy of 0 is nudged to 1E-8 to
 			// avoid dividing by zero.
 			for(ridx=0;ridx<(tmpret.length/2)-4;ridx+=4) {
 				double dx,dy;
 				dx = tmpret[ridx+2]-tmpret[ridx];
 				dy = tmpret[ridx+3]-tmpret[ridx+1];
 				if (dy == 0) { dy = 1E-8; } 
 				double s1 = dx/dy;
 				double x1 = tmpret[ridx] - s1*tmpret[ridx+1];

 				dx = tmpret[ridx+6]-tmpret[ridx+4];
 				dy = tmpret[ridx+7]-tmpret[ridx+5];
 				if (dy == 0) { dy = 1E-8; } 
 				double s2 = dx/dy;
 				double x2 = tmpret[ridx+4] - s2*tmpret[ridx+5];

 				// intersection of the two consecutive offset segments
 				double den = s1-s2; if (den == 0) den = 1E-8;
 				double y = (x2 - x1)/den;
 				double t = (y - tmpret[ridx+5])/dy;

 				// t locates the intersection along the second segment. Inside (0,1) one joint
 				// vertex replaces both segment ends; otherwise both ends are kept.
 				if ((t > 0) && (t < 1)) {
 					rret[rp++] = s2*y + x2;
 					rret[rp++] = y;
 				} else {
 					rret[rp++]=tmpret[ridx+2];
 					rret[rp++]=tmpret[ridx+3];
 					rret[rp++]=tmpret[ridx+4];
 					rret[rp++]=tmpret[ridx+5];
 				}			
 			}
 			// Last vertex of the first side. The second side starts at the half-way index, which
 			// holds the far end of the last segment.
 			rret[rp++]=tmpret[tmpret.length/2-2];
 			rret[rp++]=tmpret[tmpret.length/2-1];

 			// bottom half of the corridor...

 			rret[rp++]=tmpret[tmpret.length/2];
 			rret[rp++]=tmpret[tmpret.length/2+1];
 			// Same joint rule for the second side, which runs from the last vertex back to the
 			// first.
 			for(ridx=tmpret.length/2;ridx<tmpret.length-4;ridx+=4) {
 				double dx,dy;
 				dx = tmpret[ridx+2]-tmpret[ridx];
 				dy = tmpret[ridx+3]-tmpret[ridx+1];
 				if (dy == 0) { dy = 1E-8; } 
 				double s1 = dx/dy;
 				double x1 = tmpret[ridx] - s1*tmpret[ridx+1];

 				dx = tmpret[ridx+6]-tmpret[ridx+4];
 				dy = tmpret[ridx+7]-tmpret[ridx+5];
 				if (dy == 0) { dy = 1E-8; } 
 				double s2 = dx/dy;
 				double x2 = tmpret[ridx+4] - s2*tmpret[ridx+5];

 				double den = s1-s2; if (den == 0) den = 1E-8;
 				double y = (x2 - x1)/den;
 				double t = (y - tmpret[ridx+5])/dy;

 				if ((t > 0) && (t < 1)) {
 					rret[rp++] = s2*y + x2;
 					rret[rp++] = y;
 				} else {
 					rret[rp++]=tmpret[ridx+2];
 					rret[rp++]=tmpret[ridx+3];
 					rret[rp++]=tmpret[ridx+4];
 					rret[rp++]=tmpret[ridx+5];
 				}			
 			}

 			rret[rp++]=tmpret[tmpret.length-2];
 			rret[rp++]=tmpret[tmpret.length-1];
 			// Repeats the first vertex to close the ring, then copies only the rp entries used
 			// into a boxed array.
 			rret[rp++]=rret[0];
 			rret[rp++]=rret[1];
 			Double[] ret = new Double[rp]; 
 			for(int i=0;i<rp;i++) { ret[i]=rret[i]; }
 			return ret;
 		}
 		return new Double[0];
	}

	
	/**
	 * Reads the count, skips the short, and rebuilds each vertex around the bounds center: a
	 * stored short s becomes s/32767 of a meter scale, then degrees. The first short of each pair
	 * uses the first scale and is also divided by the cosine factor. Example: scale 1000 and s
	 * 16383 give about 500 m, about 0.00449 degrees.
	 */
	protected void decodePoly() {
		int sz = decodeByte();
		points=new Vector<Double>();
		decodeShort();
		double lon1 = decodeLong() / 100000.0;
		double lat1 = decodeLong() / 100000.0;
		double lon2 = decodeLong() / 100000.0;
		double lat2 = decodeLong() / 100000.0;
		bounds = new Double[] { lon1, lat1, lon2, lat2 };
		double clon = (lon1 + lon2) / 2;
		double clat = (lat1 + lat2) / 2;
		double latfact = Math.cos(clon * Math.PI / 180); 
		double lmx = decodeLong();
		double lmy = decodeLong();
		for (int i=0; i<sz; i++) {
			// The first short is the second coordinate's offset, matching the order written by
			// encodePolygon and encodeLine.
			double py = decodeShort();
			double px = decodeShort();
			py /= 32767;
			py /= DEG_TO_METER;
			py /= latfact;
			py *= lmx;
			px /= 32767;
			px /= DEG_TO_METER;
			px *= lmy;
			points.add(clon + px);
			points.add(clat + py);
		}
	}

	/**
	 * Skips the count byte and short and ignores the trailing scales. The rim point sits at the
	 * maximum first coordinate and the center's second coordinate, so the radius comes back as
	 * half the first-coordinate extent.
	 */
	protected void decodeCircle() {
		decodeByte();
		points=new Vector<Double>();
		decodeShort();
		double lon1 = decodeLong() / 100000.0;
		double lat1 = decodeLong() / 100000.0;
		double lon2 = decodeLong() / 100000.0;
		double lat2 = decodeLong() / 100000.0;
		bounds = new Double[] { lon1, lat1, lon2, lat2 };
		double clon = (lon1 + lon2) / 2;
		double clat = (lat1 + lat2) / 2;
		points.add(clon);
		points.add(clat);
		points.add(lon2);
		points.add(clat);
	}

	/**
	 * Same layout as a polygon, except the short after the count holds the width as a fraction of
	 * the first scale.
	 */
	protected void decodeLine() {
		int sz = decodeByte();
		points=new Vector<Double>();
		int zz = decodeShort();
		double lon1 = decodeLong() / 100000.0;
		double lat1 = decodeLong() / 100000.0;
		double lon2 = decodeLong() / 100000.0;
		double lat2 = decodeLong() / 100000.0;
		bounds = new Double[] { lon1, lat1, lon2, lat2 };
		double clon = (lon1 + lon2) / 2;
		double clat = (lat1 + lat2) / 2;
		double latfact = Math.cos(clon * Math.PI / 180); 
		double lmx = decodeLong();
		double lmy = decodeLong();
		width = zz;
		width /= 32767;
		width /= DEG_TO_METER;
		width *= lmx;
		for (int i=0; i<sz; i++) {
			double py = decodeShort();
			double px = decodeShort();
			py /= 32767;
			py /= DEG_TO_METER;
			py /= latfact;
			py *= lmx;
			px /= 32767;
			px /= DEG_TO_METER;
			px *= lmy;
			points.add(clon + px);
			points.add(clat + py);
		}
	}

    public String encodePolygon() {
      // Fewer than three vertices encode as the empty string.
      if (points.size() < 6) return "";
      

      // lon1 and lat1 collect the maxima of the first and second coordinates, lon2 and lat2 the
      // minima.
      double lon1 = points.get(0);
      double lon2 = points.get(0);
      double lat1 = points.get(1);
      double lat2 = points.get(1);
      for (int i=2;i < points.size(); i+=2) {
        if (lon1 < points.get(i)) lon1 = points.get(i);
        if (lon2 > points.get(i)) lon2 = points.get(i);
        if (lat1 < points.get(i+1)) lat1 = points.get(i+1);
        if (lat2 > points.get(i+1)) lat2 = points.get(i+1);
      }

      double clon = (lon1 + lon2) / 2;
      double clat = (lat1 + lat2) / 2;
      double latfact = Math.cos(clon * Math.PI / 180);      
      encodeStart();
      encodeByte(GEO_TYPE_POLYGON);
      encodeByte(points.size()/2);
      encodeShort(0);
      // Bounds are written as minimum first, minimum second, maximum first, maximum second, in
      // units of 1e-5 degree, truncated toward zero.
      encodeLong((int) (lon2 * 100000));
      encodeLong((int) (lat2 * 100000));
      encodeLong((int) (lon1 * 100000));
      encodeLong((int) (lat1 * 100000));
      // The scales are half extents in whole meters, the second coordinate's scaled by the cosine
      // factor, so each vertex offset divides to about 1 or less. Truncation can push the ratio
      // just past 1, and encodeShort clamps it.
      int resx = (int) ((lat1 - clat) * latfact * DEG_TO_METER);
      int resy = (int) ((lon1 - clon) * DEG_TO_METER);
      
      encodeLong(resx);
      encodeLong(resy);

      // each point is stored as 16-bit fractions of the half extent (in meters) around the center
      for (int i=0; i<points.size(); i+=2) {
        double ry = (points.get(i) - clon) * DEG_TO_METER / resy;
        double rx = (points.get(i+1) - clat) * latfact * DEG_TO_METER / resx;
        encodeShort((int) (rx * 32767));
        encodeShort((int) (ry * 32767));
      }
      return encodeEnd();
    }
    
	/**
	 * Stores no vertices. The bounds are the center ± r along the first coordinate and ± r/cosine
	 * along the second, and r in meters is written twice as both scales.
	 */
	public String encodeCircle() {
		if (points.size() != 4) return "";
		double latfact = Math.cos(points.get(0) * Math.PI / 180);
		double dx = (points.get(3) - points.get(1))*latfact;
		double dy = (points.get(2) - points.get(0));
		double r = Math.sqrt(dx*dx + dy*dy);
		encodeStart();
		encodeByte(GEO_TYPE_CIRCLE);
		encodeByte(0);
		encodeShort(0);
		encodeLong((int) ((points.get(0)-r)*100000));
		encodeLong((int) ((points.get(1)-r/latfact)*100000));
		encodeLong((int) ((points.get(0)+r)*100000));
		encodeLong((int) ((points.get(1)+r/latfact)*100000));
		encodeLong((int) (r*DEG_TO_METER));
		encodeLong((int) (r*DEG_TO_METER));
		return encodeEnd();
	}
	
	/**
	 * Takes the bounds from the corridor outline rather than the vertices, so they also cover the
	 * width. Here lon1 and lat1 become the maximum and minimum first coordinates, lon2 and lat2
	 * those of the second.
	 */
	public String encodeLine() {
		if (points.size() < 4) return "";

		Double []tmpe = getLineOutline();
		double lon1 = tmpe[0];
		double lat1 = tmpe[0];
		double lon2 = tmpe[1];
		double lat2 = tmpe[1];
		for (int i=2;i < tmpe.length; i+=2) {
			if (lon1 < tmpe[i]) lon1 = tmpe[i];
			if (lat1 > tmpe[i]) lat1 = tmpe[i];
			if (lon2 < tmpe[i+1]) lon2 = tmpe[i+1];
			if (lat2 > tmpe[i+1]) lat2 = tmpe[i+1];
		}


		// These midpoints equal the center that decodeLine derives from the written bounds, so
		// offsets decode around the same point.
		double clon = (lon1 + lat1) / 2;
		double clat = (lon2 + lat2) / 2;
		double latfact = Math.cos(clon * Math.PI / 180);      
		int resx = (int) ((lon2 - clat) * latfact * DEG_TO_METER );
		int resy = (int) ((lon1 - clon) * DEG_TO_METER );

		// Both scales take the larger half extent, raised to at least the width in meters, so the
		// width ratio and every offset fit 16 bits. Example: half extents of 300 m and 800 m with
		// a 200 m width give 800 for both.
		if (resx < resy) resx = resy;
		if (resx < (width*DEG_TO_METER)) resx = (int)(width*DEG_TO_METER);
		resy=resx;

		encodeStart();
		encodeByte(GEO_TYPE_CORRIDOR);
		encodeByte(points.size()/2);
		encodeShort((int) ((width*DEG_TO_METER/resx) * 32767));
		encodeLong((int) (lat1 * 100000));
		encodeLong((int) (lat2 * 100000));
		encodeLong((int) (lon1 * 100000));
		encodeLong((int) (lon2 * 100000));
		encodeLong(resx);
		encodeLong(resy);

		for (int i=0; i<points.size(); i+=2) {
			double ry = (points.get(i) - clon) * DEG_TO_METER / resy;
			double rx = (points.get(i+1) - clat) * latfact * DEG_TO_METER / resx;
			encodeShort((int) (rx * 32767));
			encodeShort((int) (ry * 32767));
		}
		return encodeEnd();
	}

	/**
	 * Returns at once if already editing. Markers are added in points order, so a marker's index
	 * in markers gives its vertex.
	 */
	public void startEditing(MapEngine mapengine) {
		if (map != null) return;
		map = mapengine;
		map.enableZoomOnClick(false);
		map.addEventListener(this);
		markers= new  Vector<MapMarker>();
		shape = map.addPolygon(getOutline(), "#00FF00", "#FF0000", 1);
		for(int i=0;i<points.size();i+=2) {
			markers.add(map.addMarker(0, points.get(i), points.get(i+1), "", true, null));
		}
		// The width marker lands on the first corridor outline vertex: the first vertex offset by
		// width along the first segment's normal.
		if ((width != 0) && (points.size() >= 4)) {
			double latfact = Math.cos(points.get(0) * Math.PI / 180);
			double dx = (points.get(2) - points.get(0));
			double dy = (points.get(3) - points.get(1))*latfact;
			double r = Math.sqrt(dx*dx + dy*dy);
			widthmarker = map.addMarker(0, points.get(0)+dy/r*width, points.get(1)-dx/r*width/latfact, "", true, null);
		}
		if (listener != null) {
			listener.updatedShape(type, points, width);
		}
	}
	
	/**
	 * Clearing gshape makes the next getShape encode the edited points; resetting map lets
	 * startEditing run again.
	 */
	public void stopEditing() {
		if (map == null) return;
		gshape = null;
		for(int i=0;i<markers.size();i++) {
			markers.get(i).delete();
		}
		if (widthmarker != null) {
			widthmarker.delete();
		}
		widthmarker = null;
		if (shape != null) {
			shape.delete();
		}
		shape = null;
		map.removeEventListener(this);
		map=null;
	}

	/**
	 * Only decoding fills bounds, so an unset value is derived by encoding and decoding the
	 * current shape. This replaces points with their decoded values and calls the listener; an
	 * empty shape returns null.
	 */
	public Double[] getBounds() {
		if (bounds == null) {
			String s = getShape();
			if (s.length() > 0) setShape(s);
		}
		return bounds; 
	}
	

	@Override
	public void handleEvent(String event, Object[] args) {
		if (event.equals("mousemove")) return;
		if (event.equals("click")){
			// Only clicks on the empty map (null target) or on the drawn outline add or move
			// vertices.
			if ((args[0] == null) || (args[0] == shape)) {
				Double[]latlon=(Double[])args[1];
				switch(type) {
				case GEO_TYPE_CIRCLE:
					// The first two clicks give the center and the rim; later clicks move the rim
					// and its marker at index 1.
					if (points.size() < 4) {
						points.add(latlon[0]);
						points.add(latlon[1]);
						markers.add(map.addMarker(0, latlon[0], latlon[1], "", true, null));
					} else {
						points.set(2, latlon[0]);
						points.set(3, latlon[1]);
						markers.get(1).move(latlon[0],latlon[1],"");
					}
					break;
				case GEO_TYPE_CORRIDOR:
					// On a corridor's second click, while width is still 0, the default width is
					// set and its marker placed on the normal to the direction from the first
					// vertex to the click.
					if ((points.size() > 1) && (width == 0)) {
						double latfact = Math.cos(points.get(0) * Math.PI / 180);
						double dx = latlon[0] - points.get(0);
						double dy = (latlon[1] - points.get(1))*latfact;
						double r = Math.sqrt(dx*dx + dy*dy);
						dx/=r;
						dy/=r;
						width=0.0017966636674361179;
						widthmarker = map.addMarker(0, points.get(0)+dy*width, points.get(1)-dx*width/latfact, "", true, null);
					}					
					// falls through: the clicked point is also added to the corridor
				case GEO_TYPE_POLYGON:
					// Clicks beyond polyMaxPts vertices are ignored.
					if (points.size() < polyMaxPts*2) {
						points.add(latlon[0]);
						points.add(latlon[1]);
						markers.add(map.addMarker(0, latlon[0], latlon[1], "", true, null));
					}
					break;
				}
				if (shape != null) {shape.delete();}
				shape = map.addPolygon(getOutline(),  "#00FF00", "#FF0000",1);
				if (listener != null) {
					listener.updatedShape(type, points, width);
				}
			}
		}
		if (event.equals("drag")){
			MapMarker h=(MapMarker) args[0];
			Double[] latlon = (Double[]) args[1];
			// A dragged vertex marker updates its pair. When a width marker exists, any other
			// marker sets width to its distance from the first vertex. Example: dragging 0.002
			// past the first vertex along the first coordinate gives width 0.002.
			int idx1 = markers.indexOf(h);
			if (idx1 != -1) {
				points.set(idx1<<1, latlon[0]);
				points.set((idx1<<1)+1, latlon[1]);
			} else { 
				if (widthmarker != null) {
					double latfact = Math.cos(points.get(0) * Math.PI / 180);
					double dx = (latlon[1] - points.get(1))*latfact;
					double dy = latlon[0] - points.get(0);
					width = Math.sqrt(dx*dx+dy*dy);
				}
			}
			if (shape != null) {shape.delete();}
			shape = map.addPolygon(getOutline(), "#00FF00", "#FF0000",1);
			if (listener != null) {
				listener.updatedShape(type, points, width);
			}
		}
	}


	/**
	 * When icon is null, a new GeoIcon is built on every call.
	 */
	public GeoIcon getIcon() {
		if (icon == null) 
			return new GeoIcon(this);
		return icon;
	}

	/**
	 * The copy goes through the encoded string, so it gets decoded coordinates and no listener or
	 * editing state.
	 */
	public Geofence copy() {
		return new Geofence(getShape());
	}

	/**
	 * equals and hashCode both use the encoded string, so they stay consistent with each other.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Geofence)) return false;
		Geofence other = (Geofence) obj;
		return getShape().equals(other.getShape());
	}

	@Override
	public int hashCode() {
		return getShape().hashCode();
	}

	/**
	 * Only the encoded string is serialized; reading decodes it through setShape, which also calls
	 * any listener.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		setShape(in.readUTF());
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(getShape());
	}

	/**
	 * Pushes the current state to the listener without any change.
	 */
	public void invokeListener() {
		if (listener != null) {
			listener.updatedShape(type, points, width);
		}
	}
}
