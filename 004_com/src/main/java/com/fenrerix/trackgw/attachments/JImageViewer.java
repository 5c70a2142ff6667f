/*
 * Paints one image inside a component with panning by mouse drag and zooming by wheel, keeping two
 * pieces of state: zoom, the scale factor, and offX/offY, the position of the view's top-left
 * corner in the zoomed image, in scaled pixels. Every change to the image, size, zoom or offset
 * goes through compute, which clamps both and repaints. paintComponent then draws with
 * translate(-off) after scale(zoom), inside any global transform set via transform. setImage needs
 * a non-null image.
 */
package com.fenrerix.trackgw.attachments;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A component for viewing images that support zooming/scrolling
 */
public class JImageViewer extends JComponent implements ComponentListener, MouseListener, MouseMotionListener, MouseWheelListener {
	private static final long serialVersionUID = 1L;
	protected static final float ZOOM_MAX = 4;
	/**
	 * Recomputed by compute as the zoom at which the whole image fits in the component.
	 */
	float ZOOM_MIN = 1.0f;
	float offX;
	float offY;
	float zoom = 0; 
	
    public JImageViewer() {
        addComponentListener(this);
        addMouseListener(this);
        addMouseWheelListener(this);
        addMouseMotionListener(this);    	
    }
    
    public JImageViewer(ImageIcon image) {
    	this();
        setImage(image);
    }
    
    AffineTransform gtransform = new AffineTransform();
	private ImageIcon image;
	private int imageW;
	private int imageH;
    
    public void transform(AffineTransform gtransform) {
    	this.gtransform.setTransform(gtransform);
    	repaint();
    }
    
    @Override
    protected synchronized void paintComponent(Graphics g) {    	
    	super.paintComponent(g);     	 
    	int w = getWidth();
    	int h = getHeight();
    
    	g.setColor(Color.GRAY);
    	g.fillRect(0, 0, w, h);
    	
    	if (image == null)
    		return;
    	    	
        Graphics2D g2d = (Graphics2D)g;
        
        // first apply the global transform
        AffineTransform localTransform = new AffineTransform();        
        localTransform.concatenate(gtransform);

        localTransform.translate(-offX, -offY);
        localTransform.scale(zoom, zoom);
        
        AffineTransform oldTranfs = g2d.getTransform();
        g2d.transform(localTransform);
        image.paintIcon(this, g2d, 0, 0);
        g2d.setTransform(oldTranfs);
    }
    
    public void setImage(ImageIcon image) {
    	this.image = image;
    	imageW = image.getIconWidth();
    	imageH = image.getIconHeight();
    	compute();
    }
    
    private void moveDiff(int dx, int dy) {
    	offX += dx;
    	offY += dy;
    	compute();
    }
    
    private void zoomAt(float newZoom, Point zoomPos) {
    	// compute image position of zoom point (the fractional position !)
    	float imageX = (zoomPos.x+offX) / ( zoom);
    	float imageY = (zoomPos.y+offY) / ( zoom);
		
    	// clip zoom
    	zoom = Math.max(Math.min(newZoom,ZOOM_MAX), ZOOM_MIN);
    	
    	offX = imageX * zoom - zoomPos.x;
    	offY = imageY * zoom - zoomPos.y;
    	
    	compute();
    }

	private void compute() {
		int w,h;
		w=getWidth();
		h=getHeight();
    	
    	ZOOM_MIN = Math.min(w/(float)imageW, h/(float)imageH);
		
		zoom = Math.max(Math.min(zoom,ZOOM_MAX), ZOOM_MIN);

		// Offsets are limited to 0..dx so no gray shows past the image edges; when the scaled
		// image is smaller than the view, dx is negative and halved, which centers it. Example: a
		// 1600x600 image in an 800x600 view fits at zoom 0.5, dy is -300 and offY becomes -150,
		// shifting the image 150 pixels down.
		float dx = imageW * zoom - w;
		float dy = imageH * zoom - h;

		if (dx<0) dx /= 2;
		if (dy<0) dy /= 2;
		
		offX = Math.min(dx, Math.max(0, offX));
		offY = Math.min(dy, Math.max(0, offY));
		repaint();
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		compute();
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {}

	@Override
	public void componentShown(ComponentEvent arg0) {}

	@Override
	public void componentHidden(ComponentEvent arg0) {}

	private int movementMouseButton = MouseEvent.BUTTON1;
	private int movementMouseButtonMask = MouseEvent.BUTTON1_DOWN_MASK;
	private Point lastDragPoint;
	private boolean isMoving=false;
	
	@Override
	public void mouseDragged(MouseEvent evt) {
		if (!isMoving)
			return;
		
		// Pans only when the movement button is the only one of the three buttons held; the first
		// drag after a press just records the point. Subtracting the new point from the old one
		// moves the image along with the mouse.
		if ((evt.getModifiersEx() & MOUSE_BUTTONS_MASK) == movementMouseButtonMask) {	
			Point pos = evt.getPoint();
			if (lastDragPoint != null)
				moveDiff(lastDragPoint.x - pos.x, lastDragPoint.y - pos.y);
			lastDragPoint = pos;			
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() == movementMouseButton ||
				(isPlatformOsx() && e.getModifiersEx()==MAC_MOUSE_BUTTON3_MASK)) {
			lastDragPoint = null;
			isMoving = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == movementMouseButton ||
				(isPlatformOsx() && e.getButton() == MouseEvent.BUTTON1)) {
			lastDragPoint = null;
			isMoving=false;
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {		
		// Each wheel notch away from the user multiplies zoom by 2^0.3, about 1.23, and each notch
		// toward the user divides it by the same factor.
		double z = Math.pow(2, 0.3*(-evt.getWheelRotation()));
		zoomAt((float) (zoom*z), evt.getPoint());


	}

	@Override
	public void mouseClicked(MouseEvent arg0) {}

	@Override
	public void mouseEntered(MouseEvent arg0) {}

	@Override
	public void mouseExited(MouseEvent arg0) {}

	@Override
	public void mouseMoved(MouseEvent arg0) {}
	
	private static final int MOUSE_BUTTONS_MASK = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK; 
	private static final int MAC_MOUSE_BUTTON3_MASK = 0x480;
	public static boolean isPlatformOsx() {
		String osName = System.getProperty("os.name");
		if (osName != null && osName.toLowerCase().startsWith("mac os x"))
			return true;
		return false;
	}

}
