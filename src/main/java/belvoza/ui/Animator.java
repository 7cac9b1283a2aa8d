package belvoza.ui;

import belvoza.model.PointRef;

import java.awt.EventQueue;

/**
 * Anima um ponto sobre objeto: uma linha de execução avança o parâmetro do ponto ao longo do seu
 * caminho (uma volta a cada 200 passos de 40 ms) até setStopped(true). Cada passo é aplicado na
 * fila de eventos do AWT, para não concorrer com a pintura e o mouse.
 */
public class Animator implements Runnable {

	/** Avanço do parâmetro (0 a 1) a cada passo. */
	private static final double STEP = 0.005;
	/**
	 * A step of 0.005 every 40 ms gives 200 steps per loop, about 8 seconds.
	 */
	private static final long DELAY = 40;

	private DrawingArea area;
	/**
	 * Both fields are volatile because they are written on the event thread and read by the worker
	 * thread.
	 */
	private volatile boolean stopped = true;
	private volatile Thread thread = null;
	private PointRef point = null;

	public Animator(DrawingArea area) {
		this.area = area;
	}

	/** Para (true) a animação em curso; a área deixa de estar animando. */
	public void setStopped(boolean b) {
		stopped = b;
		if (b) {
			// Clearing thread makes an old worker's check thread == me fail. The old worker then
			// exits even though start() sets stopped back to false right after.
			thread = null;
			area.animating = false;
		}
	}

	/** Começa a animar o ponto, parando antes uma animação anterior. */
	public void start(PointRef p) {
		setStopped(true);
		point = p;
		stopped = false;
		area.animating = true;
		thread = new Thread(this, "belvoZa-animacao");
		// Daemon, so the animation thread never keeps the program running on exit.
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		Thread me = Thread.currentThread();
		// The point is captured once. A later start() with another point cannot change what this
		// worker moves.
		final PointRef p = point;
		double t = p.getParameter();
		while (!stopped && thread == me) {
			t = t + STEP;
			// The parameter wraps around: 0.998 + 0.005 = 1.003 becomes 0.003.
			if (t >= 1.0) {
				t = t - 1.0;
			}
			final double value = t;
			try {
				// invokeAndWait waits until the step has finished on the event thread, so steps
				// never pile up in the event queue.
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						area.animationStep(p, value);
					}
				});
				Thread.sleep(DELAY);
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				// Any other failure is logged and ends the animation loop.
				System.err.println("Erro: na animação: " + e);
				break;
			}
		}
	}
}
