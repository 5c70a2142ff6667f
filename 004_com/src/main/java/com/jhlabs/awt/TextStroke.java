/*
 * Implements Stroke by laying a string's glyphs along a path. createStrokedShape flattens the
 * path, walks its segments and places each glyph outline centred on a path point, rotated to the
 * segment angle. With stretchToPath, the glyph spacing (not the glyph size) is scaled to the
 * length from measurePathLength. With repeat, the glyph index wraps so the text recurs until the
 * path ends.
 */
package com.jhlabs.awt;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * The <code>TextStroke</code> object creates a stroke outline by arranging text along
 * the path.
 */
public class TextStroke
implements Stroke
{
	private String text;
	private Font font;
	private boolean stretchToPath = false;
	private boolean repeat = false;
	private AffineTransform transform = new AffineTransform();

	public TextStroke( String text, Font font ) {
		this( text, font, true, false );
	}

	public TextStroke( String text, Font font, boolean stretchToPath, boolean repeat ) {
		this.text = text;
		this.font = font;
		this.stretchToPath = stretchToPath;
		this.repeat = repeat;
	}

    /**
     * Return a stroked version of the input shape.
     * @param p The shape to stroke
     * @return A filled version of the stroke outline
     */
	public Shape createStrokedShape( Shape p ) {
		FontRenderContext frc = new FontRenderContext( null, true, true );
		GlyphVector glyphVector = font.createGlyphVector( frc, text );
		GeneralPath segment = new GeneralPath();
		PathIterator iterator = new FlatteningPathIterator( p.getPathIterator(null), 1 );
		float points[] = new float[6];
		float moveX = 0, moveY = 0;
		float lastX = 0, lastY = 0;
		float thisX = 0, thisY = 0;
		float nextX = 0;
		int count = 0;
		int numGlyphs = glyphVector.getNumGlyphs();

		// With no glyphs there is nothing to place, and the MOVETO case reads glyph 0's metrics,
		// so the empty path is returned at once.
		if ( numGlyphs == 0 )
			return segment;
		// For example, a 300-unit path with text 100 units wide gives scale 3, so glyph centres
		// sit three times as far apart.
		float scale = stretchToPath ? measurePathLength(p)/(float)glyphVector.getLogicalBounds().getWidth() : 1; 
		float lastAdvance = 0;

		while ( count < numGlyphs && !iterator.isDone() ) {
			int type = iterator.currentSegment( points );
			switch ( type ) {
				case PathIterator.SEG_MOVETO:
					moveX = lastX = points[0];
					moveY = lastY = points[1];
					segment.moveTo( moveX, moveY );
					// The first centre lies half that glyph's advance from the subpath start, so
					// the glyph's origin lands on the start point.
					nextX = 0.5f*glyphVector.getGlyphMetrics(count).getAdvance();
					lastAdvance = nextX;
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
						float r = 1.0f/distance;
						float angle = (float)Math.atan2( dy, dx );
						while ( count < numGlyphs && distance >= nextX ) {
							Shape glyph = glyphVector.getGlyphOutline( count );
							Point2D point = glyphVector.getGlyphPosition( count );
							float px = (float)point.getX();
							float py = (float)point.getY();
							float x = lastX + nextX*dx*r;
							float y = lastY + nextX*dy*r;
							// advance is half of this glyph's own advance, used below to shift its
							// outline so its horizontal centre sits on (x, y).
							float advance = lastAdvance;
							// Now holds half the next glyph's advance, or 0 after the last glyph when not repeating.
							lastAdvance = count < numGlyphs-1 || repeat ? 0.5f*glyphVector.getGlyphMetrics((count+1)%numGlyphs).getAdvance() : 0;
							transform.setToTranslation( x, y );
							transform.rotate( angle );
							// Subtracting the GlyphVector's layout position and the half advance
							// draws the outline relative to (x, y) rather than where the layout
							// placed it.
							transform.translate( -px-advance, -py );
							segment.append( transform.createTransformedShape( glyph ), false );
							// Centre-to-centre spacing is half this advance plus half the next,
							// times scale. For example, advances 8 and 6 at scale 1 put the
							// centres 7 units apart.
							nextX += (advance+lastAdvance)*scale;
							count++;
							if ( repeat )
								count %= numGlyphs;
						}
					}
					// The remaining spacing carries into the next flattened segment, so glyphs
					// continue across corners.
					nextX -= distance;
					lastX = thisX;
					lastY = thisY;
					break;
			}
			iterator.next();
		}
		return segment;
	}

	/**
	 * Sums the flattened segment lengths, treating MOVETO and CLOSE as createStrokedShape does.
	 * Jumps between subpaths add nothing.
	 */
	public float measurePathLength( Shape p ) {
		PathIterator iterator = new FlatteningPathIterator( p.getPathIterator(null), 1 );
		float points[] = new float[6];
		float moveX = 0, moveY = 0;
		float lastX = 0, lastY = 0;
		float thisX = 0, thisY = 0;
		int type = 0;
		float total = 0;
		
		while ( !iterator.isDone() ) {
			type = iterator.currentSegment( points );
			switch ( type ) {
				case PathIterator.SEG_MOVETO:
					moveX = lastX = points[0];
					moveY = lastY = points[1];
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
					total += (float)Math.sqrt( dx*dx + dy*dy );
					lastX = thisX;
					lastY = thisY;
					break;
			}
			iterator.next();
		}
		return total;
	}
}
