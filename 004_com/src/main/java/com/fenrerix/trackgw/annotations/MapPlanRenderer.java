/*
 * Draws a floor-plan image, decoded from base64, onto the map, rotated and scaled to fit its
 * geographic placement. A cache keeps one PlanData per plan descriptor, holding the image and its
 * pixel size. Every lookup recomputes that plan's rotated bounding box in Mercator pixels at the
 * plan's scale and turns it into lat/lon corners. getTopLeft, getBottomRight and render all read
 * those corners and ratios. setOrigin and setExtent move or stretch a plan by rewriting its
 * position, rotation and scale, and save/restore keep one snapshot of those four fields.
 */
package com.fenrerix.trackgw.annotations;

import com.fenrerix.common.Base64;
import com.fenrerix.common.CacheSet;
import com.fenrerix.common.LongPoint;
import com.fenrerix.map.tilerenderer.OsmMercator;
import com.fenrerix.neotrack.dto.TMapPlan;
import com.fenrerix.trackgw.map.MapSquare;
import com.fenrerix.trackgw.map.MapSquareRenderer;

import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class MapPlanRenderer implements MapSquareRenderer {
	/*
	 * | A    B |
	 *  _\      |
	 * |  \  H  | \ rotation
	 * | C    D |
	 * 
	 *               B
	 *    A   D    Rot     C
	 *    C          +   D
	 *            A H   
	 */	
	static class PlanData {
		public TMapPlan plan;
		/**
		 * Snapshot of only latitude, longitude, rotation and scale; the image field is never
		 * saved.
		 */
		private TMapPlan saved = new TMapPlan();
		public ImageIcon image;
		public int imw;
		public int imh;
		public double[] tl=new double[2];
		public double[] rb=new double[2];
		// ratios[0..1] relative coordinates of plan origin in the bounding box
		// ratios[2..3] inverse width and height of the bounding box		
		public double[] ratios=new double[4];
		// Extent (other origin) in lat/lon
		public double extLat;
		public double extLon;
		public PlanData(TMapPlan plan) {
			super();
			this.plan = plan;
			this.image = new ImageIcon(Base64.decode(plan.image));
			this.imw = image.getIconWidth();
			this.imh = image.getIconHeight();
		}
		public void save() {
			saved.latitude = plan.latitude;
			saved.longitude = plan.longitude;
			saved.rotation = plan.rotation;
			saved.scale = plan.scale;
		}
		public void restore() {
			plan.latitude = saved.latitude;
			plan.longitude = saved.longitude;
			plan.rotation = saved.rotation;
			plan.scale = saved.scale;
		}
		public void compute() {
			double srcy, srcx, dsty, dstx;
			// The plan's scale is used as the Mercator zoom, so one image pixel is one Mercator
			// pixel at that zoom.
			srcy = OsmMercator.LatToY(plan.latitude, (float)plan.scale, 1.0f);
			srcx = OsmMercator.LonToX(plan.longitude, (float)plan.scale, 1.0f);

			// rotate extent and translate
			dsty = srcy+imw*Math.sin(plan.rotation)+imh*Math.cos(plan.rotation);
			dstx = srcx+imw*Math.cos(plan.rotation)-imh*Math.sin(plan.rotation);
			// remaining corners
			double c1y = srcy+imh*Math.cos(plan.rotation);
			double c1x = srcx-imh*Math.sin(plan.rotation);
			double c2y = srcy+imw*Math.sin(plan.rotation);
			double c2x = srcx+imw*Math.cos(plan.rotation);
			double mnx,mxx,mny,mxy;
			mnx = Math.min(Math.min(srcx,dstx),Math.min(c1x,c2x));
			mxx = Math.max(Math.max(srcx,dstx),Math.max(c1x,c2x));
			mny = Math.min(Math.min(srcy,dsty),Math.min(c1y,c2y));
			mxy = Math.max(Math.max(srcy,dsty),Math.max(c1y,c2y));
			
			// Bounds are truncated to long pixels before being converted back to lat/lon.
			tl[0]=OsmMercator.YToLat((long)mny, (float)plan.scale, 1.0f);
			tl[1]=OsmMercator.XToLon((long)mnx, (float)plan.scale, 1.0f);
			rb[0]=OsmMercator.YToLat((long)mxy, (float)plan.scale, 1.0f);
			rb[1]=OsmMercator.XToLon((long)mxx, (float)plan.scale, 1.0f);
			
			// Fractions of the bounding box span; if the origin is the leftmost corner, ratios[0]
			// is 0.
			ratios[0]=(srcx-mnx)/(mxx-mnx);
			ratios[1]=(srcy-mny)/(mxy-mny);
			ratios[2]=1d/(mxx-mnx);
			ratios[3]=1d/(mxy-mny);
			
			extLat = OsmMercator.YToLat((long)dsty, (float)plan.scale, 1.0f);
			extLon = OsmMercator.XToLon((long)dstx, (float)plan.scale, 1.0f);
		}
		public void setOrigin(double lat, double lon) {
			plan.latitude = lat;
			plan.longitude = lon;
			// Keeps the old far corner fixed, so moving the origin also changes rotation and
			// scale.
			setExtent(extLat,extLon);
		}
		public void setExtent(double lat, double lon) {
			double ry = OsmMercator.LatToY(plan.latitude, (float)plan.scale, 1.0f);
			double rx = OsmMercator.LonToX(plan.longitude, (float)plan.scale, 1.0f);
			double ny = OsmMercator.LatToY(lat, (float)plan.scale, 1.0f);
			double nx = OsmMercator.LonToX(lon, (float)plan.scale, 1.0f);
			// New rotation
			plan.rotation = Math.atan2(ny-ry,nx-rx)-Math.atan2(imh, imw);
			// The log2 of the ratio of the new diagonal, measured at the current zoom, to the
			// image diagonal; a diagonal twice as long gives d=1, so the zoom drops by one and
			// each image pixel covers twice the ground.
			double d = Math.log(Math.sqrt((nx-rx)*(nx-rx)+(ny-ry)*(ny-ry))/Math.sqrt(imw*imw+imh*imh))/Math.log(2.0);			
			plan.scale-=d;
			compute();
		}
		public void updateWith(TMapPlan plan2) {
			// Replace the TMapPlan descriptor and recompute the bounds
			this.plan=plan2;
			compute();
		}
	}
	
	private CacheSet<TMapPlan, PlanData> planCache = new CacheSet<TMapPlan, PlanData>() {

		@Override
		protected PlanData fetch(TMapPlan key) {			
			return new PlanData(key);
		}
	};
	
	public MapPlanRenderer() {
		super();
	}
	
	/**
	 * Recomputes on every call so edits to the plan fields appear at once.
	 */
	public PlanData getPlanData(MapSquare msq) {
		PlanData pd = planCache.get((TMapPlan) msq.getDesc());
		pd.compute();
		return pd;
	}

	public PlanData getPlanData(TMapPlan plan) {
		PlanData pd = planCache.get(plan);
		pd.compute();
		return pd;
	}
	
	@Override
	public double[] getTopLeft(MapSquare mapSquare) {
		PlanData pd = getPlanData(mapSquare);
		return pd.tl;
	}
	
	@Override
	public double[] getBottomRight(MapSquare mapSquare) {
		PlanData pd = getPlanData(mapSquare);
		return pd.rb;		
	}

	@Override
	public void render(Component panel, Graphics g, LongPoint px0,
			LongPoint pxw, MapSquare ms) {
		Graphics2D gc = (Graphics2D) g;
		PlanData pd = getPlanData(ms);
		double px,py;
		double wd;
		// The origin is placed inside the square's pixel rectangle by ratios, and wd converts
		// Mercator pixels to screen pixels; the same factor is used for both axes.
		px =  px0.getX()+pd.ratios[0]*(pxw.getX()-px0.getX());
		py =  px0.getY()+pd.ratios[1]*(pxw.getY()-px0.getY());
		wd =  pd.ratios[2]*(pxw.getX()-px0.getX());
		AffineTransform at = gc.getTransform();
		gc.translate(px,py);
		gc.scale(wd, wd);
		gc.rotate(pd.plan.rotation);
		pd.image.paintIcon(panel, gc, 0, 0);
		// Restores the saved transform so later drawing on this Graphics is not rotated or scaled.
		gc.setTransform(at);		
	}
}
