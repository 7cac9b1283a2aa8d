package belvoza.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Botão da barra de ferramentas: desenha o seu ícone e o nome curto; pressionado aparece afundado.
 * Um clique vai para a barra (ToolBar), que o passa a ActionController.handleClick.
 */
public class Shape extends Canvas implements MouseListener {
	/**
	 * Fixed button size; ToolBar.getBarHeight adds 4 to HEIGHT for each of its two rows.
	 */
	static final int WIDTH = 56;
	static final int HEIGHT = 44;
	private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 9);

	private final ToolBar bar;
	private final int id;
	private String label;
	private String text;
	private Image icon;
	private boolean pressed = false;
	private boolean open = false;

	/**
	 * @param label nome curto desenhado no botão
	 * @param text dica mostrada na barra de estado
	 */
	Shape(ToolBar bar, int id, String label, String text, Image icon) {
		this.bar = bar;
		this.id = id;
		this.label = label;
		this.text = text;
		this.icon = icon;
		setFont(LABEL_FONT);
		addMouseListener(this);
	}

	/** Pressiona (afunda) o botão. */
	public void press() {
		pressed = true;
		repaint();
	}

	/** Solta o botão. */
	public void release() {
		pressed = false;
		repaint();
	}

	public boolean isPressed() {
		return pressed;
	}

	/** Escolhe este botão como se o usuário o tivesse clicado. */
	public void select() {
		bar.click(this);
	}

	public int getId() {
		return id;
	}

	/** Nome curto do botão. */
	public String getLabel() {
		return label;
	}

	void setLabel(String s) {
		label = s == null ? "" : s;
		repaint();
	}

	/** Dica da barra de estado. */
	String getText() {
		return text;
	}

	void setText(String s) {
		text = s == null ? "" : s;
	}

	/** Marca o primário cujo grupo de secundários está à vista. */
	void setOpen(boolean b) {
		open = b;
		repaint();
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(WIDTH, HEIGHT);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(pressed ? new Color(170, 195, 225) : new Color(235, 240, 248));
		g.fillRect(0, 0, d.width, d.height);
		if (icon != null) {
			// The icon is always drawn 24x24, centred across the button and 3 pixels from the top,
			// whatever its own size.
			g.drawImage(icon, (d.width - 24) / 2, 3, 24, 24, this);
		}
		g.setFont(LABEL_FONT);
		FontMetrics fm = g.getFontMetrics();
		String s = label;
		// Drops trailing characters until the label fits with 2 pixels each side, keeping at least
		// one. E.g. on the 56-wide button a label wider than 52 pixels is cut down.
		while (s.length() > 1 && fm.stringWidth(s) > d.width - 4) {
			s = s.substring(0, s.length() - 1);
		}
		g.setColor(isEnabled() ? Color.black : Color.gray);
		g.drawString(s, (d.width - fm.stringWidth(s)) / 2, d.height - 5);
		// Light top and left edges with dark bottom and right edges look raised; pressing swaps
		// the colours so the button looks sunk.
		g.setColor(pressed ? Color.darkGray : Color.white);
		g.drawLine(0, 0, d.width - 1, 0);
		g.drawLine(0, 0, 0, d.height - 1);
		g.setColor(pressed ? Color.white : Color.darkGray);
		g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
		g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
		// An accent bar along the bottom marks the primary whose group of secondaries is shown.
		if (open) {
			g.setColor(Theme.accentColor);
			g.fillRect(2, d.height - 3, d.width - 4, 2);
		}
	}

	/**
	 * Acts on press, not on click, and only while enabled, so disabled script buttons ignore the
	 * mouse.
	 */
	public void mousePressed(MouseEvent e) {
		if (isEnabled()) {
			bar.click(this);
		}
	}

	public void mouseEntered(MouseEvent e) {
		// An empty tip leaves the status bar message as it was.
		if (text != null && text.length() > 0 && bar.statusBar != null) {
			bar.statusBar.setMessage(text);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
