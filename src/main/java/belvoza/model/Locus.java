package belvoza.model;

import belvoza.ui.ColorDefaults;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;
import java.util.Vector;

/**
 * Locus: the curve traced by a point while a driver point runs along its path. It is sampled and
 * drawn as a polyline.
 */
public class Locus extends Figure {
	/** Number of steps the driver takes along its path. */
	private static final int STEPS = 160;
	/** True while some locus moves its driver, so that loci do not resample meanwhile. */
	private static boolean sampling = false;

	private PointRef driver;
	private Figure path;
	private Point traced;
	/** The sampled positions of the traced point (belvoza.model.Point). */
	public Vector samples = new Vector();
	/** For each sample, true when the curve is broken just before it. */
	private Vector<Boolean> breaks = new Vector<Boolean>();

	public Locus(DrawingArea area, PointRef driver, Figure path, Point traced) {
		this.driver = driver;
		this.path = path;
		this.traced = traced;
		setParents(new GeoObject[] { driver, traced });
	}

	public PointRef getDriver() {
		return driver;
	}

	public Point getTraced() {
		return traced;
	}

	/**
	 * Runs the driver along its path, records where the traced point goes, then puts the driver
	 * back where it was (with everything that depends on it).
	 */
	public void compute() {
		Vector newSamples = new Vector();
		Vector<Boolean> newBreaks = new Vector<Boolean>();
		if (driver == null || traced == null) {
			samples = newSamples;
			breaks = newBreaks;
			return;
		}
		double saved = driver.getParameter();
		// This locus is taken out of the order so that moving the driver does not update it again
		// in the middle of its own sampling.
		List<GeoObject> order = dependentsOrder(driver);
		order.remove(this);
		// The old flag is restored rather than cleared, so an outer sampling stays in force when
		// loci are nested.
		boolean old = sampling;
		sampling = true;
		try {
			boolean gap = false;
			// On a circle the last step comes back to the first place and closes the curve.
			for (int i = 0; i <= STEPS; i++) {
				// With STEPS 160 this gives 161 positions, t = 0, 1/160, ..., 1.
				driver.putAt((double) i / STEPS);
				updateAll(order);
				if (driver.isDefined() && traced.isDefined()) {
					newSamples.addElement(new Point(traced.getX(), traced.getY()));
					// The flag is true when one or more undefined positions were skipped just
					// before this sample.
					newBreaks.addElement(Boolean.valueOf(gap));
					gap = false;
				} else {
					gap = true;
				}
			}
		} finally {
			// The driver is put back even when an update throws, so the drawing never stays at the
			// last sampled position.
			driver.putAt(saved);
			updateAll(order);
			sampling = old;
		}
		// The new lists replace the old ones only at the end, so readers never see a half-built
		// curve.
		samples = newSamples;
		breaks = newBreaks;
		// Defined follows the driver only. A locus with no samples can still be defined.
		setDefined(driver.isDefined());
	}

	/** Resamples unless a locus is being sampled. */
	protected void recompute() {
		if (!sampling)
			compute();
	}

	/** Tells if m is within the hit distance (3 units) of the sampled curve. */
	public boolean contains(Point m) {
		if (m == null)
			return false;
		for (int i = 0; i < samples.size(); i++) {
			Point p = (Point) samples.elementAt(i);
			// The first sample, and any sample after a break, is tested as a lone point.
			if (i > 0 && !breaks.elementAt(i).booleanValue()) {
				Point q = (Point) samples.elementAt(i - 1);
				if (distanceToPiece(m, q, p) <= 3)
					return true;
			} else if (p.distance(m) <= 3) {
				return true;
			}
		}
		return false;
	}

	private static double distanceToPiece(Point m, Point a, Point b) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
		double d2 = dx * dx + dy * dy;
		// For a piece of zero length s is 0, so the distance is measured to a.
		double s = d2 == 0 ? 0 : ((m.getX() - a.getX()) * dx + (m.getY() - a.getY()) * dy) / d2;
		// Limited to the piece, so points beyond its ends are measured to the nearer end.
		s = Math.max(0, Math.min(1, s));
		return Math.hypot(a.getX() + s * dx - m.getX(), a.getY() + s * dy - m.getY());
	}

	protected Color drawColor() {
		if (isSelected() || isHighlighted() || getColor() != null)
			return super.drawColor();
		return ColorDefaults.locusColor;
	}

	public void draw(Graphics g, DrawingArea area) {
		if (isHidden() || isRemoved() || samples.size() == 0)
			return;
		prepare(g);
		PixelPoint prev = null;
		for (int i = 0; i < samples.size(); i++) {
			PixelPoint p = DrawingArea.pixelOf((Point) samples.elementAt(i));
			if (prev != null && !breaks.elementAt(i).booleanValue())
				g.drawLine((int) prev.getX(), (int) prev.getY(), (int) p.getX(), (int) p.getY());
			else
				g.drawLine((int) p.getX(), (int) p.getY(), (int) p.getX(), (int) p.getY());
			prev = p;
		}
	}

	/** The first sample. */
	protected PixelPoint labelAnchor() {
		// With no samples the label sits at the traced point.
		if (samples.size() == 0)
			return DrawingArea.pixelOf(traced);
		return DrawingArea.pixelOf((Point) samples.elementAt(0));
	}
}
