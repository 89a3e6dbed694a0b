package com.microchip.pinmanager.diagram;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPinColor;
import com.microchip.pinmanager.PPSState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Drawing of the current package: the body and a box per pin at its number, coloured by the
 * pin's state and labelled with its number and display name. Hovering a box hovers the pin.
 */
public class PPSDiagram extends JPanel {
	private static final int PITCH = 20, LEN = 110, MARGIN = 10, DUAL_WIDTH = 140;

	private PPSPin _hovered;

	public PPSDiagram() {
		setBackground(PPSPinColor.none);
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				hover(pinAt(e.getX(), e.getY()));
			}
			public void mouseExited(MouseEvent e) {
				hover(null);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/** Sizes the drawing to the current package and redraws it. */
	public void rebuild() {
		Rectangle b = body();
		// The pins around the body take as much room on the far sides as on the near ones.
		setPreferredSize(new Dimension(2 * b.x + b.width, 2 * b.y + b.height));
		revalidate();
		repaint();
	}

	/** The package body; quad packages have pins on four sides, dual ones on left and right. */
	Rectangle body() {
		PPSDiagramLayout lay = PPSState.getDiagramLayout();
		if (lay.getKind().equals("quad")) {
			int len = (PPSState.getPinCount() / 4 + 1) * PITCH;
			return new Rectangle(MARGIN + LEN, MARGIN + LEN, len, len);
		}
		return new Rectangle(MARGIN + LEN, MARGIN, DUAL_WIDTH, (PPSState.getPinCount() / 2 + 1) * PITCH);
	}

	/** The box of pin number n: sides counter-clockwise from pin 1 at the top of the left side. */
	Rectangle pinBox(int n) {
		PPSDiagramLayout lay = PPSState.getDiagramLayout();
		boolean quad = lay.getKind().equals("quad");
		int perSide = PPSState.getPinCount() / (quad ? 4 : 2);
		int side = (n - 1) / perSide;
		if (!quad && side == 1) {
			side = 2;
		}
		Rectangle b = body();
		int along = ((n - 1) % perSide + 1) * PITCH - (PITCH - 2) / 2;
		switch (side) {
		case 0:
			return new Rectangle(b.x - LEN, b.y + along, LEN, PITCH - 2);
		case 1:
			return new Rectangle(b.x + along, b.y + b.height, PITCH - 2, LEN);
		case 2:
			return new Rectangle(b.x + b.width, b.y + b.height - along - (PITCH - 2), LEN, PITCH - 2);
		default:
			return new Rectangle(b.x + b.width - along - (PITCH - 2), b.y - LEN, PITCH - 2, LEN);
		}
	}

	/** The colour a pin is drawn in. */
	Color pinColor(PPSPin pin) {
		if (pin.hovering()) {
			return PPSPinColor.hover;
		}
		switch (pin.getState()) {
		case LOCKED:
			return PPSPinColor.locked;
		case UNAVAILABLE:
			return PPSPinColor.unavailable;
		default:
			return PPSPinColor.unlocked;
		}
	}

	private PPSPin pinAt(int x, int y) {
		for (PPSPin pin : PPSState.getOrderedPins()) {
			if (pinBox(Integer.parseInt(pin.number())).contains(x, y)) {
				return pin;
			}
		}
		return null;
	}

	private void hover(PPSPin pin) {
		if (pin == _hovered) {
			return;
		}
		if (_hovered != null) {
			_hovered.hover(false);
		}
		_hovered = pin;
		if (pin != null) {
			pin.hover(true);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		Rectangle b = body();
		g2.setColor(Color.BLACK);
		g2.drawRect(b.x, b.y, b.width, b.height);
		g2.drawString(PPSState.getPackage(), b.x + b.width / 2 - g2.getFontMetrics().stringWidth(PPSState.getPackage()) / 2,
				b.y + b.height / 2);
		for (PPSPin pin : PPSState.getOrderedPins()) {
			Rectangle r = pinBox(Integer.parseInt(pin.number()));
			g2.setColor(pinColor(pin));
			g2.fill(r);
			g2.setColor(Color.BLACK);
			g2.draw(r);
			String label = pin.number() + " " + pin.getDisplayName(true);
			if (r.width > r.height) {
				g2.drawString(label, r.x + 3, r.y + r.height - 5);
			} else {
				// Top and bottom sides read upwards.
				Graphics2D gr = (Graphics2D) g2.create();
				gr.translate(r.x + r.width - 5, r.y + r.height - 3);
				gr.rotate(-Math.PI / 2);
				gr.drawString(label, 0, 0);
				gr.dispose();
			}
		}
	}
}
