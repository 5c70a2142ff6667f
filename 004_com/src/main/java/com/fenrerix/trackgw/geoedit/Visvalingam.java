/*
 * Simplifies a polyline stored as a flat lat,lon Vector in place by the Visvalingam method: each
 * interior vertex gets the area of the triangle it forms with its current neighbours, and the
 * smallest is removed until the target count remains. Segment tracks one vertex with its current
 * neighbours, and Progress receives a count after each removal.
 */
package com.fenrerix.trackgw.geoedit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Visvalingam {
	
	/**
	 * The first and last points are always kept, and at most finalCount points remain. totale is
	 * the expected number of removals: 10 points (20 values) with finalCount 4 give (20-4)/2-(4-2)
	 * = 6.
	 */
	public static void reducePoly(Vector<Double> vertices, int finalCount, Progress progress){

		List<Segment> vertexlist, s2;
		vertexlist = new ArrayList<Segment>();
		s2 = new ArrayList<Segment>();
		double a = 0;
		int p = 0;
		int totale = (vertices.size()-4)/2-(finalCount-2);

		// First pass: vertices in a straight line with their neighbours are dropped at once, and
		// the previous kept vertex is re-linked past them.
		for(int i=2;i<vertices.size()-2;i+=2) //start from the second
		{
			Segment segment = new Segment(i);
			// A run of straight-line vertices shares the left neighbour of the first vertex in the
			// run.
			if(!s2.isEmpty() && s2.get(s2.size()-1).pidx == i-2){
				segment.bidx = s2.get(s2.size()-1).bidx;
			}
			segment.compueArea(vertices);
			if(segment.area==0){ // remove areas on a straight line
				s2.add(segment);
				if(!vertexlist.isEmpty()){
					Segment prev = vertexlist.get(vertexlist.size()-1);
					prev.aidx = segment.aidx;
					prev.compueArea(vertices);
				}
				p++;
				progress.progress(p, totale);
			}else{
				vertexlist.add(segment);
			}
		}
		// Second pass: remove the kept vertex with the smallest area until finalCount-2 interior
		// vertices remain.
		while(vertexlist.size()> finalCount-2){
			int min=0;
			Segment segmento=vertexlist.get(0);
			for(int i=1;i<vertexlist.size();i++){
				if(vertexlist.get(i).area < segmento.area){
					segmento= vertexlist.get(i);
					min=i;
				}
			}
			// Keeps recorded areas from decreasing: a vertex whose area shrank after a neighbour
			// left is recorded with the largest area seen so far.
			if(a > segmento.area){
				segmento.area=a;
			}else{
				a=segmento.area;
			}
			s2.add(segmento);
			p++;
			progress.progress(p, totale);
			// Re-link the neighbours around the removed vertex and recompute their areas.
			if(min > 0){
				Segment a1;
				a1=vertexlist.get(min-1);
				a1.aidx = segmento.aidx;
				a1.compueArea(vertices);
			}
			if(min < vertexlist.size()-1){
				Segment a2=vertexlist.get(min+1);
				a2.bidx = segmento.bidx;
				a2.compueArea(vertices);
			}
			vertexlist.remove(min);
		}

		Vector<Double> finalList = new Vector<Double>();

		finalList.add(vertices.get(0)); // first
		finalList.add(vertices.get(1));
		for(Segment s:vertexlist){
			finalList.add(vertices.get(s.pidx));
			finalList.add(vertices.get(s.pidx+1));
		}
		finalList.add(vertices.get(vertices.size()-2)); // last
		finalList.add(vertices.get(vertices.size()-1));
		vertices.clear();
		vertices.addAll(finalList);
	}

	public interface Progress {
		public void progress(int count,int total);
	}

	/**
	 * Indices are even offsets into the flat vector: pidx is the vertex, and bidx and aidx its
	 * current left and right neighbours, which move outward as vertices are removed.
	 */
	static class Segment{
		public int pidx; //index
		public int bidx; //previous index
		public int aidx; //next index
		public double area;
		private static double distance(double lati1, double loni1, double lati2, double loni2) {
		
		       double x = lati1-lati2;
		       double y = (loni1-loni2)*Math.cos((lati1+lati2)*Math.PI/360); // longitude scaled at the mean latitude
		       return Math.sqrt(x*x+y*y);
		}

		public Segment(int index){
			this.pidx=index;
			this.bidx=index-2;
			this.aidx=index+2;
		}
		
		/**
		 * Triangle area from the three side lengths; Math.max stops rounding from giving a
		 * negative value, so points in a straight line give area 0.
		 */
		public void compueArea(Vector<Double> vertices){
			//coordinate are in LatLng, so lets compute the real distance
			double A, B, C, s, area;
			//side A the side facing vertex A
			A = distance(
					vertices.elementAt(bidx), vertices.elementAt(bidx+1),
					vertices.elementAt(pidx), vertices.elementAt(pidx+1));
			B = distance(
					vertices.elementAt(pidx), vertices.elementAt(pidx+1),
					vertices.elementAt(aidx), vertices.elementAt(aidx+1));
			C = distance(
					vertices.elementAt(bidx), vertices.elementAt(bidx+1),
					vertices.elementAt(aidx), vertices.elementAt(aidx+1));
			s=(A+B+C)/2;
			double Area=s*(s-A)*(s-B)*(s-C);
			// Heron's formula
			Area=Math.sqrt(Math.max(0, Area));
			area=Area;
			this.area = area;
		}
	}
}
