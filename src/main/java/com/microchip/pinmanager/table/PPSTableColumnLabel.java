/*
 * Column header label for a pin, two cells tall with a raised bevel. It wraps an inner label that
 * draws the text rotated a quarter turn counter-clockwise and opens the pin's popup on a
 * right-click.
 */
package com.microchip.pinmanager.table;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

///////////////////////////////////////////////////////////////////////////////
public class PPSTableColumnLabel extends JLabel
{
    class ColumnLabel extends JLabel
    {
        /**
         * Holds the table pin only so that a right-click can ask it for a fresh PinPopup.
         */
        ColumnLabel( final PPSTablePin pin )
        {
            _pin = pin; 
            
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    if ( evt.getButton() == MouseEvent.BUTTON3 )
                    {
                        PPSTablePin.PinPopup menu = _pin.createPinPopup(); 
                        menu.show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });
        }
        
        public void setLabelText(String text )
        {
            setToolTipText(text);
            // The tooltip keeps the full text. Text longer than six characters is cut to six plus
            // "...", so "ABCDEFGH" is drawn as "ABCDEF...".
            if ( text != null && text.length() > 6 )
            {
                text = text.substring(0,6);
                text = text + "..."; 
            }

            _labelText = text; 
        }
        
        public String getLabelText()
        {
            return _labelText; 
        }
        
        @Override
        public void paintComponent(Graphics g) 
        {
            super.paintComponent(g);
            if ( _labelText != null )
            {
                Graphics2D gx = (Graphics2D) g; 
                // Rotating about the same point the text is drawn at makes the text run upward
                // from near the bottom of the two-cell label.
                gx.rotate(Math.toRadians(-90.0), ((PPSTable.CellWidth/2)+4), (PPSTable.CellHeight*2)-4 );
                gx.drawString(_labelText, (PPSTable.CellWidth/2)+4, (PPSTable.CellHeight*2)-4 );
            }
        }
        
        private String _labelText; 
        private PPSTablePin _pin; 

    }
    
    /**
     * Package-private, so only classes in this package create labels.
     */
    PPSTableColumnLabel( PPSTablePin pin )
    {
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setSize( PPSTable.CellWidth, PPSTable.CellHeight * 2);
        lbl = new ColumnLabel(pin);

        // The inner label fills the outer one; its bounds are taken from the size set just above.
        lbl.setBounds(0, 0, getSize().width, getSize().height );
        add(lbl); 
    }
    
    public void setLabelText(String text )
    {
        lbl.setLabelText(text);
    }
    
    public String getLabelText()
    {
        return lbl.getLabelText(); 
    }
    
    private ColumnLabel lbl; 
}
