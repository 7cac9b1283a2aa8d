package belvoza.ui;

/**
 * A grade (rede) da área: quando ativa, a área desenha linhas a cada STEP unidades do plano,
 * passando pela origem.
 */
public class Grid {

	/** Distância entre as linhas da grade, em unidades do plano. */
	public static final double STEP = 20.0;

	private DrawingArea area;
	private boolean active = false;

	public Grid(DrawingArea area) {
		this.area = area;
	}

	public void setActive(boolean b) {
		// The area keeps its own copy in gridActive; change the state only here so both flags
		// agree.
		active = b;
		area.gridActive = b;
		area.repaint();
	}

	public boolean isActive() {
		return active;
	}
}
