package com.fenrerix.trackgw.annotations;

import com.fenrerix.neotrack.dto.TMapBeacon;

import Jama.Matrix;

import java.util.List;

public class IndoorBeacon {
	public TMapBeacon beacon;
	public int rssi;
	public int flags;
	/**
	 * rssi and flags arrive as signed bytes and are sign-extended, so rssi ranges from -128 to
	 * 127.
	 */
	public IndoorBeacon(TMapBeacon beacon, byte rssi, byte flags) {
		super();
		this.beacon=beacon;
		this.rssi=rssi;
		this.flags=flags;
	}
	
	
	public static class Triangulate {
		/**
		 * Estimates a position from at least three beacons, iterating a least squares
		 * solution on the distances derived from signal strength.
		 */		
		private double latitude;
		private double longitude;
		private double precision;
		public Triangulate() {
		}
		public boolean process(List<IndoorBeacon> values) {
			int count = values.size();
			
			if (count < 3) {
				return false;
			}
			
			// Initial guess: the centroid of the beacons (offsets relative to it)
			double x=0d; // X (Lon*111317m/deg*cos(Lat))
			double y=0d; // Y (Lat*111317m/deg)
			
			double x0=0d,y0=0d;
			for (IndoorBeacon sq: values) {
				x0 += sq.beacon.latitude;
				y0 += sq.beacon.longitude;
			}
			y0 /= count;
			x0 /= count;

			double slat = Math.cos(Math.toRadians(x0));
			// Move to X & Y coordinates
			double lat0 = x0;
			// From here on x0 holds the mean longitude and y0 the mean latitude, both in metres.
			// Longitude is shrunk by the cosine of the mean latitude.
			x0 = y0*111317d*slat; y0 = lat0*111317d;
						
			int iter;
			// The body runs at most 100 times, with iter going from 99 down to 0. iter ends at -1
			// only when no pass converged.
			for (iter=100;iter-->0;) {
				double Z[][] = new double[count][];
				double B[] = new double[count];
				
				int k=0;
				for (IndoorBeacon sq: values) {
					double xi = sq.beacon.longitude*111317d*slat - x0;
					double yi = sq.beacon.latitude*111317d - y0;
					double ri = rssiToDistance(sq.rssi);
					Z[k]= new double[] { 2*(x-xi), 2*(y-yi) };
					B[k]=-((x-xi)*(x-xi)+(y-yi)*(y-yi) - ri*ri);
					k+=1;
				}
				
				Matrix A = new Matrix(Z, count, 2);
				Matrix b = new Matrix(B, count);
				
				Matrix xv;
				try {
					// With more than two rows Jama solves in the least-squares sense. Collinear or
					// coincident beacons make A rank deficient, and then the solve throws.
					xv = A.solve(b);					
				} catch (Exception err) {
					return false;
				}
				double[] d = xv.getColumnPackedCopy();
				x=x+d[0]; y=y+d[1];
				// The estimate has converged once a step moves it less than one metre.
				if (Math.sqrt(d[0]*d[0]+d[1]*d[1])<1d) {
					this.latitude=(y+y0)/111317d;
					this.longitude=(x+x0)/(111317d*slat);
					
					// Compute precision
					Matrix fit = A.times(xv);
					fit.minusEquals(b);
					double[] diff = fit.getColumnPackedCopy();
					double est = 0d;
					for (double dd:diff) {
						est+=dd*dd;
					}
					// With exactly three beacons nothing is left over for the residual, so
					// precision is reported as 0.
					est = (count>3)?(Math.sqrt(est)/(count-3)):0; 
					this.precision = Math.sqrt(est);
					break;
				}
			}
			// No convergence within the iteration limit
			if (iter<0) {
				return false;
			}
			
			System.out.println("#"+iter+" Est Lat:"+latitude+" Lon:"+longitude+" Prec:"+precision+" Count:"+count);
			
			return true;
		}
	}	
	
	/**
	 * Clamps rssi to -100..-60 and maps 20 dB per decade: -60 gives 1 m, -80 gives 10 m, -100
	 * gives 100 m. The result is never below 1, so callers can divide by it.
	 */
	public static double rssiToDistance(int rssi) {
		// Log distance
		// rssi -60 or stronger equivalent to 1m
		// rssi -100 or weaker equivalent to 100m	
		return Math.pow(10,(0.05*(-Math.max(Math.min(rssi,-60),-100)-60)));
	}

	/**
	 * Returns null for no beacons and [lat, lon, radius] for one beacon. Otherwise it returns the
	 * three result slots, then lat, lon and distance for each beacon.
	 */
	public static double[] locate(List<IndoorBeacon> values) {
		if (values.size()==0) {
			return null;
		} else if (values.size()==1) {
			IndoorBeacon v0 = values.get(0);
			return new double[] { v0.beacon.latitude, v0.beacon.longitude, rssiToDistance(v0.rssi) };
		}
		
		double[] res;
		// Store beacon positions and distances after the three result slots
		res = new double[3+values.size()*3];
		
		for (int i=0;i<values.size();i++) {
			res[3+i*3]=values.get(i).beacon.latitude;
			res[3+i*3+1]=values.get(i).beacon.longitude;			
			res[3+i*3+2]=rssiToDistance(values.get(i).rssi);
		}
		if (values.size()==2) {
			// Interpolate between the two beacons by relative distance
			IndoorBeacon v0 = values.get(0);
			IndoorBeacon v1 = values.get(1);
			double dlat = v1.beacon.latitude-v0.beacon.latitude;
			double dlon = v1.beacon.longitude-v0.beacon.longitude;
			double d0 = rssiToDistance(v0.rssi);
			double d1 = rssiToDistance(v1.rssi);
			// Fractional d0/(d0+d1)
			double t = d0/(d0+d1);
			res[0] = v0.beacon.latitude+dlat*t;
			res[1] = v0.beacon.longitude+dlon*t;
			// Integer division truncates toward zero, so -71 and -80 average to -75.
			res[2] = rssiToDistance((v0.rssi+v1.rssi)/2);
			return res;
		}

		// Inverse distance weighted average
		double wt;
		res[0]=0d;
		res[1]=0d;
		res[2]=0d;
		for (int i=0;i<values.size();i++) {
			wt = 1d/res[3+i*3+2];
			res[0]+=wt*res[3+i*3];
			res[1]+=wt*res[3+i*3+1];
			res[2]+=wt;
		}
		res[0]/=res[2];
		res[1]/=res[2];
		// The radius is the harmonic mean of the distances: 1, 10 and 10 m give 3/1.2 = 2.5 m.
		res[2]=((double)values.size())/res[2];
		
		return res;
	}
}
