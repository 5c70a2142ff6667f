/*
 * Implements Stroke by stamping shapes along a path instead of drawing a line. The constructor
 * recentres each shape on the origin. createStrokedShape flattens the path into line segments,
 * tracks the distance left to the next stamp, and places each shape at that point, rotated to the
 * segment direction. The one transform field is reused for both steps.
 */
package com.jhlabs.awt;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * The <code>ShapeStroke</code> object creates a stroke outline by repeatedly
 * stamping a shape along the path.
 */
public class ShapeStroke
implements Stroke
{
	private Shape[] shapes;
	private float advance;
	private float maxLength;
	private boolean repeat = true;
	private AffineTransform transform = new AffineTransform();

	public ShapeStroke( Shape shape, float width, float advance, float maxLength ) {
		this( new Shape[] { shape }, width, advance, maxLength );
	}

	public ShapeStroke( Shape[] shapes, float width, float advance, float maxLength ) {
		this.advance = advance;
		this.shapes = new Shape[shapes.length];
		this.maxLength = maxLength;
		for ( int i = 0; i < this.shapes.length; i++ ) {
			Rectangle2D b = shapes[i].getBounds2D();
			// Centring on the origin makes each stamp sit centred on its path point after the
			// later translate and rotate.
			transform.setToTranslation( -b.getCenterX(), -b.getCenterY() );
			this.shapes[i] = transform.createTransformedShape( shapes[i] );
		}
	}

    /**
     * Return a stroked version of the input shape.
     * @param p The shape to stroke
     * @return A filled version of the stroke outline
     */
	public Shape createStrokedShape( Shape p ) {
		GeneralPath segment = new GeneralPath();
		PathIterator iterator = new FlatteningPathIterator( p.getPathIterator(null), 1 );
		float points[] = new float[6];
		float moveX = 0, moveY = 0;
		float lastX = 0, lastY = 0;
		float thisX = 0, thisY = 0;
		float nextX = 0;
		int count = 0;
		int numShapes = shapes.length;

		while ( count < numShapes && !iterator.isDone() ) {
			int type = iterator.currentSegment( points );
			switch ( type ) {
				case PathIterator.SEG_MOVETO:
					moveX = lastX = points[0];
					moveY = lastY = points[1];
					segment.moveTo( moveX, moveY );
					// nextX is the distance still to travel along the current segment before the
					// next stamp, so each subpath starts with a stamp at its first point.
					nextX = 0;
					break;

				case PathIterator.SEG_CLOSE:
					points[0] = moveX;
					points[1] = moveY;
					// Fall into....

				case PathIterator.SEG_LINETO:
					thisX = points[0];
					thisY = points[1];
					float dx = thisX-lastX;
					float dy = thisY-lastY;
					float distance = (float)Math.sqrt( dx*dx + dy*dy );
					if ( distance >= nextX ) {
						// Segments longer than maxLength get no shapes
						if ( maxLength > 0 && distance > maxLength )
							distance = 0;
						else {
							float r = 1.0f/distance;
							float angle = (float)Math.atan2( dy, dx );
							while ( count < numShapes && distance >= nextX ) {
								// The factor r normalises (dx, dy), which puts the stamp nextX
								// units along the segment. With nextX 0 and advance 4 on a 10-unit
								// segment, stamps land at 0, 4 and 8.
								transform.setToTranslation( lastX + nextX*dx*r, lastY + nextX*dy*r );
								transform.rotate( angle );
								segment.append( transform.createTransformedShape( shapes[count] ), false );
								nextX += advance;
								count++;
								// repeat is initialised true and never changed, so count wraps and
								// stamping stops only when the path ends.
								if ( repeat )
									count %= numShapes;
							}
						}
					}
					// Leftover spacing carries into the next segment. In the example above nextX
					// ends at 12-10 = 2. When maxLength zeroed distance, nextX passes over the
					// skipped segment unchanged.
					nextX -= distance;
					lastX = thisX;
					lastY = thisY;
					break;
			}
			iterator.next();
		}

		return segment;
	}

}
