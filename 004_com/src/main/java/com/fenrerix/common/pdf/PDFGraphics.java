package com.fenrerix.common.pdf;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.AttributedCharacterIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Graphics2D that writes PDF operators into the content stream of a PDFGenerator page. The page
 * is flipped once by init so that the content uses Java's coordinates (origin top left, y down).
 * Each primitive is written as one self-contained block: save, clip, transform, colour, operator,
 * restore. So graphics created from this one may be used and disposed in any order. Text uses
 * the generator's only font, /F1 (Helvetica, WinAnsi encoding); images become XObjects, stored
 * once per content through the generator's resource cache.
 */
public class PDFGraphics extends Graphics2D {
  private static final Charset WIN_ANSI = Charset.forName("windows-1252");

  private final PDFGenerator gen;
  private final PDFWriter writer;
  private int width;
  private int height;

  private AffineTransform transform = new AffineTransform();
  /** In page coordinates; null when nothing is clipped */
  private Area clip;
  private Color color = Color.black;
  private Paint paint = Color.black;
  private Color background = Color.white;
  private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
  private Stroke stroke = new BasicStroke();
  private Composite composite = AlphaComposite.SrcOver;
  private RenderingHints hints = new RenderingHints(null);

  /** Measures text as the screen would; Helvetica is close to the default sans serif */
  private static final Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

  public PDFGraphics(PDFGenerator gen) {
    this.gen = gen;
    this.writer = gen.contentWriter;
  }

  private PDFGraphics(PDFGraphics g) {
    this.gen = g.gen;
    this.writer = g.writer;
    this.width = g.width;
    this.height = g.height;
    this.transform = new AffineTransform(g.transform);
    this.clip = g.clip == null ? null : new Area(g.clip);
    this.color = g.color;
    this.paint = g.paint;
    this.background = g.background;
    this.font = g.font;
    this.stroke = g.stroke;
    this.composite = g.composite;
    this.hints = (RenderingHints) g.hints.clone();
  }

  /**
   * Sets the page size and turns the page so that y grows downwards from its top.
   */
  public void init(int width, int height) {
    this.width = width;
    this.height = height;
    writer.write("1 0 0 -1 0 " + height + " cm\n");
  }

  // ------------------------------------------------------------ output

  private static String n(double v) {
    if (v == Math.rint(v) && Math.abs(v) < 1e15)
      return Long.toString((long) v);
    String s = String.format(Locale.ROOT, "%.3f", v);
    int end = s.length();
    while (s.charAt(end - 1) == '0')
      end--;
    if (s.charAt(end - 1) == '.')
      end--;
    return s.substring(0, end);
  }

  private static void path(Shape s, StringBuilder b) {
    PathIterator it = s.getPathIterator(null);
    double[] c = new double[6];
    double lx = 0, ly = 0;
    for (; !it.isDone(); it.next()) {
      switch (it.currentSegment(c)) {
      case PathIterator.SEG_MOVETO:
        b.append(n(c[0])).append(' ').append(n(c[1])).append(" m\n");
        lx = c[0];
        ly = c[1];
        break;
      case PathIterator.SEG_LINETO:
        b.append(n(c[0])).append(' ').append(n(c[1])).append(" l\n");
        lx = c[0];
        ly = c[1];
        break;
      case PathIterator.SEG_QUADTO:
        // A quadratic curve is the cubic whose control points lie 2/3 of the way to its own
        b.append(n(lx + 2 * (c[0] - lx) / 3)).append(' ').append(n(ly + 2 * (c[1] - ly) / 3)).append(' ')
            .append(n(c[2] + 2 * (c[0] - c[2]) / 3)).append(' ').append(n(c[3] + 2 * (c[1] - c[3]) / 3)).append(' ')
            .append(n(c[2])).append(' ').append(n(c[3])).append(" c\n");
        lx = c[2];
        ly = c[3];
        break;
      case PathIterator.SEG_CUBICTO:
        for (int i = 0; i < 6; i++)
          b.append(n(c[i])).append(' ');
        b.append("c\n");
        lx = c[4];
        ly = c[5];
        break;
      case PathIterator.SEG_CLOSE:
        b.append("h\n");
        break;
      }
    }
  }

  private static boolean evenOdd(Shape s) {
    return s.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD;
  }

  private String rgb(Color c) {
    String s = gen.colorCache.get(c);
    if (s == null) {
      s = n(c.getRed() / 255.0) + " " + n(c.getGreen() / 255.0) + " " + n(c.getBlue() / 255.0);
      gen.colorCache.put(c, s);
    }
    return s;
  }

  /** The colour painted: the paint when it is a colour, else the current colour */
  private Color paintColor() {
    return paint instanceof Color ? (Color) paint : color;
  }

  /**
   * Writes one block: the clip, the transform, then body, between q and Q.
   */
  private void emit(String body) {
    StringBuilder b = new StringBuilder("q\n");
    if (clip != null) {
      path(clip, b);
      b.append(evenOdd(clip) ? "W* n\n" : "W n\n");
    }
    double[] m = new double[6];
    transform.getMatrix(m);
    for (double v : m)
      b.append(n(v)).append(' ');
    b.append("cm\n").append(body).append("Q\n");
    writer.write(b.toString());
  }

  @Override
  public void fill(Shape s) {
    StringBuilder b = new StringBuilder(rgb(paintColor())).append(" rg\n");
    path(s, b);
    b.append(evenOdd(s) ? "f*\n" : "f\n");
    emit(b.toString());
  }

  @Override
  public void draw(Shape s) {
    if (!(stroke instanceof BasicStroke)) {
      fill(stroke.createStrokedShape(s));
      return;
    }
    BasicStroke bs = (BasicStroke) stroke;
    // Java's caps and joins are numbered as PDF's
    StringBuilder b = new StringBuilder();
    b.append(n(bs.getLineWidth())).append(" w ").append(bs.getEndCap()).append(" J ").append(bs.getLineJoin())
        .append(" j ").append(n(bs.getMiterLimit())).append(" M\n");
    float[] dash = bs.getDashArray();
    if (dash != null) {
      b.append('[');
      for (float d : dash)
        b.append(n(d)).append(' ');
      b.append("] ").append(n(bs.getDashPhase())).append(" d\n");
    }
    b.append(rgb(paintColor())).append(" RG\n");
    path(s, b);
    b.append("S\n");
    emit(b.toString());
  }

  /**
   * Writes the text in Helvetica at the font's size, its baseline starting at (x, y).
   */
  @Override
  public void drawString(String str, float x, float y) {
    if (str == null || str.isEmpty())
      return;
    StringBuilder b = new StringBuilder(rgb(paintColor())).append(" rg\nBT /F1 ").append(n(font.getSize2D()))
        .append(" Tf 1 0 0 -1 ").append(n(x)).append(' ').append(n(y)).append(" Tm (");
    // WinAnsi bytes, the ones outside printable ASCII as octal escapes: the content writer
    // encodes characters with the platform charset
    for (byte c : str.getBytes(WIN_ANSI)) {
      int v = c & 0xff;
      if (v < 32 || v > 126 || v == '(' || v == ')' || v == '\\')
        b.append('\\').append((char) ('0' + (v >> 6))).append((char) ('0' + ((v >> 3) & 7))).append((char) ('0' + (v & 7)));
      else
        b.append((char) v);
    }
    b.append(") Tj ET\n");
    emit(b.toString());
  }

  @Override
  public void drawString(String str, int x, int y) {
    drawString(str, (float) x, (float) y);
  }

  @Override
  public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    StringBuilder s = new StringBuilder();
    for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next())
      s.append(c);
    drawString(s.toString(), x, y);
  }

  @Override
  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    drawString(iterator, (float) x, (float) y);
  }

  @Override
  public void drawGlyphVector(GlyphVector g, float x, float y) {
    fill(g.getOutline(x, y));
  }

  // ------------------------------------------------------------ images

  /**
   * Draws the image, over the background colour when given, into the rectangle (x, y, w, h).
   */
  private boolean image(Image img, double x, double y, double w, double h, Color bgcolor) {
    int iw = img.getWidth(null), ih = img.getHeight(null);
    if (iw <= 0 || ih <= 0)
      return false;
    BufferedImage rgb = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = rgb.createGraphics();
    g.setColor(bgcolor == null ? Color.white : bgcolor);
    g.fillRect(0, 0, iw, ih);
    g.drawImage(img, 0, 0, null);
    g.dispose();
    byte[] data = new byte[iw * ih * 3];
    int[] px = rgb.getRGB(0, 0, iw, ih, null, 0, iw);
    for (int i = 0; i < px.length; i++) {
      data[3 * i] = (byte) (px[i] >> 16);
      data[3 * i + 1] = (byte) (px[i] >> 8);
      data[3 * i + 2] = (byte) px[i];
    }
    String hash = gen.getHash(data) + iw;
    Integer id = gen.rcache.get(hash);
    if (id == null) {
      PDFStream xobj = new PDFStream(gen.getContainer(), true);
      xobj.put("/Type", "/XObject");
      xobj.put("/Subtype", "/Image");
      xobj.put("/Width", "" + iw);
      xobj.put("/Height", "" + ih);
      xobj.put("/ColorSpace", "/DeviceRGB");
      xobj.put("/BitsPerComponent", "8");
      try {
        OutputStream out = xobj.getOutputStream();
        out.write(data);
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      id = xobj.getId();
      gen.resources.addResource("/Im" + id, xobj);
      gen.rcache.put(hash, id);
    }
    // The image fills the unit square with its first row at the top (y 1), here at y
    emit(n(w) + " 0 0 " + n(-h) + " " + n(x) + " " + n(y + h) + " cm\n/Im" + id + " Do\n");
    return true;
  }

  @Override
  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    return image(img, x, y, img.getWidth(null), img.getHeight(null), null);
  }

  @Override
  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
    return image(img, x, y, img.getWidth(null), img.getHeight(null), bgcolor);
  }

  @Override
  public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
    return image(img, x, y, width, height, null);
  }

  @Override
  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
    return image(img, x, y, width, height, bgcolor);
  }

  @Override
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
      ImageObserver observer) {
    return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
  }

  /**
   * Draws the part (sx1, sy1)-(sx2, sy2) of the image into (dx1, dy1)-(dx2, dy2).
   */
  @Override
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
      Color bgcolor, ImageObserver observer) {
    int sw = Math.abs(sx2 - sx1), sh = Math.abs(sy2 - sy1);
    if (sw == 0 || sh == 0)
      return false;
    BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = part.createGraphics();
    g.drawImage(img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, null);
    g.dispose();
    return image(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bgcolor);
  }

  @Override
  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
    AffineTransform saved = transform;
    transform = new AffineTransform(transform);
    transform.concatenate(xform);
    boolean res = drawImage(img, 0, 0, obs);
    transform = saved;
    return res;
  }

  @Override
  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    drawImage(op == null ? img : op.filter(img, null), x, y, null);
  }

  @Override
  public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    BufferedImage bi;
    if (img instanceof BufferedImage)
      bi = (BufferedImage) img;
    else {
      ColorModel cm = img.getColorModel();
      bi = new BufferedImage(cm, img.copyData(null), cm.isAlphaPremultiplied(), null);
    }
    drawImage(bi, xform, null);
  }

  @Override
  public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    drawRenderedImage(img.createDefaultRendering(), xform);
  }

  // ------------------------------------------------------------ shapes

  @Override
  public void drawLine(int x1, int y1, int x2, int y2) {
    draw(new Line2D.Float(x1, y1, x2, y2));
  }

  @Override
  public void fillRect(int x, int y, int width, int height) {
    fill(new Rectangle(x, y, width, height));
  }

  @Override
  public void drawRect(int x, int y, int width, int height) {
    draw(new Rectangle(x, y, width, height));
  }

  @Override
  public void clearRect(int x, int y, int width, int height) {
    Paint p = paint;
    paint = background;
    fillRect(x, y, width, height);
    paint = p;
  }

  @Override
  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
  }

  @Override
  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
  }

  @Override
  public void drawOval(int x, int y, int width, int height) {
    draw(new Ellipse2D.Float(x, y, width, height));
  }

  @Override
  public void fillOval(int x, int y, int width, int height) {
    fill(new Ellipse2D.Float(x, y, width, height));
  }

  @Override
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
  }

  @Override
  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
  }

  @Override
  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    if (nPoints < 2)
      return;
    Path2D.Float p = new Path2D.Float();
    p.moveTo(xPoints[0], yPoints[0]);
    for (int i = 1; i < nPoints; i++)
      p.lineTo(xPoints[i], yPoints[i]);
    draw(p);
  }

  @Override
  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    draw(new Polygon(xPoints, yPoints, nPoints));
  }

  @Override
  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    fill(new Polygon(xPoints, yPoints, nPoints));
  }

  @Override
  public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
    Shape device = transform.createTransformedShape(onStroke ? stroke.createStrokedShape(s) : s);
    if (clip != null) {
      Area a = new Area(device);
      a.intersect(clip);
      device = a;
    }
    return device.intersects(rect);
  }

  /** A page cannot be read back */
  @Override
  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
  }

  // ------------------------------------------------------------ clip

  @Override
  public void clip(Shape s) {
    if (s == null) {
      clip = null;
      return;
    }
    Area a = new Area(transform.createTransformedShape(s));
    if (clip != null)
      a.intersect(clip);
    clip = a;
  }

  @Override
  public void clipRect(int x, int y, int width, int height) {
    clip(new Rectangle(x, y, width, height));
  }

  @Override
  public void setClip(Shape clip) {
    this.clip = clip == null ? null : new Area(transform.createTransformedShape(clip));
  }

  @Override
  public void setClip(int x, int y, int width, int height) {
    setClip(new Rectangle(x, y, width, height));
  }

  @Override
  public Shape getClip() {
    if (clip == null)
      return null;
    try {
      return transform.createInverse().createTransformedShape(clip);
    } catch (NoninvertibleTransformException e) {
      return null;
    }
  }

  @Override
  public Rectangle getClipBounds() {
    Shape c = getClip();
    return c == null ? null : c.getBounds();
  }

  // ------------------------------------------------------------ transform

  @Override
  public void translate(int x, int y) {
    transform.translate(x, y);
  }

  @Override
  public void translate(double tx, double ty) {
    transform.translate(tx, ty);
  }

  @Override
  public void rotate(double theta) {
    transform.rotate(theta);
  }

  @Override
  public void rotate(double theta, double x, double y) {
    transform.rotate(theta, x, y);
  }

  @Override
  public void scale(double sx, double sy) {
    transform.scale(sx, sy);
  }

  @Override
  public void shear(double shx, double shy) {
    transform.shear(shx, shy);
  }

  @Override
  public void transform(AffineTransform tx) {
    transform.concatenate(tx);
  }

  @Override
  public void setTransform(AffineTransform tx) {
    transform = new AffineTransform(tx);
  }

  @Override
  public AffineTransform getTransform() {
    return new AffineTransform(transform);
  }

  // ------------------------------------------------------------ state

  @Override
  public Graphics create() {
    return new PDFGraphics(this);
  }

  @Override
  public void dispose() {
  }

  @Override
  public Color getColor() {
    return color;
  }

  @Override
  public void setColor(Color c) {
    if (c == null)
      return;
    color = c;
    paint = c;
  }

  @Override
  public void setPaint(Paint paint) {
    if (paint == null)
      return;
    this.paint = paint;
    if (paint instanceof Color)
      color = (Color) paint;
  }

  @Override
  public Paint getPaint() {
    return paint;
  }

  @Override
  public void setBackground(Color color) {
    background = color;
  }

  @Override
  public Color getBackground() {
    return background;
  }

  @Override
  public void setPaintMode() {
  }

  /** Pages are written, not combined: drawing stays in paint mode */
  @Override
  public void setXORMode(Color c1) {
  }

  @Override
  public Font getFont() {
    return font;
  }

  @Override
  public void setFont(Font font) {
    if (font != null)
      this.font = font;
  }

  @Override
  public FontMetrics getFontMetrics(Font f) {
    return scratch.getFontMetrics(f);
  }

  @Override
  public FontRenderContext getFontRenderContext() {
    return scratch.getFontRenderContext();
  }

  @Override
  public void setStroke(Stroke s) {
    stroke = s;
  }

  @Override
  public Stroke getStroke() {
    return stroke;
  }

  @Override
  public void setComposite(Composite comp) {
    composite = comp;
  }

  @Override
  public Composite getComposite() {
    return composite;
  }

  @Override
  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
    hints.put(hintKey, hintValue);
  }

  @Override
  public Object getRenderingHint(RenderingHints.Key hintKey) {
    return hints.get(hintKey);
  }

  @Override
  public void setRenderingHints(Map<?, ?> hints) {
    this.hints = new RenderingHints(null);
    this.hints.putAll(hints);
  }

  @Override
  public void addRenderingHints(Map<?, ?> hints) {
    this.hints.putAll(hints);
  }

  @Override
  public RenderingHints getRenderingHints() {
    return (RenderingHints) hints.clone();
  }

  /**
   * @return A configuration whose bounds are the page
   */
  @Override
  public GraphicsConfiguration getDeviceConfiguration() {
    return new GraphicsConfiguration() {
      @Override
      public GraphicsDevice getDevice() {
        return null;
      }

      @Override
      public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
      }

      @Override
      public ColorModel getColorModel(int transparency) {
        return ColorModel.getRGBdefault();
      }

      @Override
      public AffineTransform getDefaultTransform() {
        return new AffineTransform();
      }

      @Override
      public AffineTransform getNormalizingTransform() {
        return new AffineTransform();
      }

      @Override
      public Rectangle getBounds() {
        return new Rectangle(0, 0, width, height);
      }
    };
  }
}
