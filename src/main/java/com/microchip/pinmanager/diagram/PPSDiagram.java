package com.microchip.pinmanager.diagram;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPinColor;
import com.microchip.pinmanager.PPSState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Drawing of the current package: the body and a box per pin at its number, coloured by the
 * pin's state (a pin hovered in the pin table in the hover colour) and labelled with its number
 * and display name.
 */
public class PPSDiagram extends JPanel {
	private static final int Pitch = 20, PinLength = 110, Margin = 10, DualWidth = 140;

	public PPSDiagram() {
		setBackground(PPSPinColor.none);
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
			int len = (PPSState.getPinCount() / 4 + 1) * Pitch;
			return new Rectangle(Margin + PinLength, Margin + PinLength, len, len);
		}
		return new Rectangle(Margin + PinLength, Margin, DualWidth, (PPSState.getPinCount() / 2 + 1) * Pitch);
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
		int along = ((n - 1) % perSide + 1) * Pitch - (Pitch - 2) / 2;
		switch (side) {
		case 0:
			return new Rectangle(b.x - PinLength, b.y + along, PinLength, Pitch - 2);
		case 1:
			return new Rectangle(b.x + along, b.y + b.height, Pitch - 2, PinLength);
		case 2:
			return new Rectangle(b.x + b.width, b.y + b.height - along - (Pitch - 2), PinLength, Pitch - 2);
		default:
			return new Rectangle(b.x + b.width - along - (Pitch - 2), b.y - PinLength, Pitch - 2, PinLength);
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
