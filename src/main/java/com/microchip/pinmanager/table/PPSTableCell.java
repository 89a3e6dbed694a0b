/*
 * Draws and handles one grid cell where a function row meets a pin column. rebuild binds the cell
 * to a PPSTableFunction and a PPSTablePin and places it at the pin's x and the function's total y.
 * Painting and exportPPSTableCellState both ask the pin for its state for the bound function and
 * map that state to a color and a tooltip. A press followed by a release on the same cell locks
 * the function onto the pin or unlocks it. rebuild must be called with both objects before any
 * mouse event or paint, because those handlers dereference _pin and _func directly.
 */
package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPinColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

///////////////////////////////////////////////////////////////////////////////
public class PPSTableCell extends JPanel
{
    /**
     * Snapshot of what a cell shows: its color, whether the debug mark is drawn, and the header
     * objects it is bound to. All fields are final.
     */
    public static class PPSTableCellState
    {
        public PPSTableCellState( Color bgColor, boolean drawDebug, PPSTableFunction func, PPSTablePin pin )
        {
            this.bgColor = bgColor;
            this.drawDebug = drawDebug;
            this.tableFunction = func;
            this.tablePin = pin;
        }
        public final Color bgColor; 
        public final boolean drawDebug;
        public final PPSTablePin      tablePin; 
        public final PPSTableFunction tableFunction; 
    }
    public PPSTableCell()
    {
        setOpaque(false);
        // With no layout manager, the cell is sized here and positioned only through rebuild.
        setLayout(null);
        setSize(PPSTable.CellWidth, PPSTable.CellHeight);
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                // Hover is recorded on the shared pin object as well as in the cell's own
                // _hovering flag.
                _pin.getPin().hover(true);
                _hovering = true; 
                repaint(); 
            }
            public void mouseExited(MouseEvent e) {
                // Leaving only resets state if the pin reports hovering. Clearing _down cancels a
                // pending press, so releasing outside the cell does not lock anything.
                if (_pin.getPin().hovering()) {
                    _pin.getPin().hover(false);
                    _down = false;
                    _hovering = false;
                    repaint();
                }
            }
            public void mousePressed(MouseEvent evt) {
                // A press on a function the pin cannot take is ignored; _down stays false, so the
                // matching release only clears the border and repaints.
                if ( !_pin.getPin().canSelect( _func.getFunction() ) )
                    return; 
                
                _down = true;
                setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
                repaint();
            }
            public void mouseReleased(MouseEvent evt) {
                if (_down) {
                    // Example: a pin locked to A is released on B's cell. If B is not locked, A is
                    // unlocked and then B is locked. Releasing on B's cell again takes the else
                    // branch and unlocks B. If B is locked and the pin is not locked to B, nothing
                    // changes.
                    if ( !_func.getFunction().getLocked() && 
                         _pin.getPin().getLockFunction() != _func.getFunction() )
                    {
                        // unlock if already locked
                        if ( _pin.getPin().getLockFunction() != null )
                            _pin.getPin().unlock(true);

                        // PPSPin.UNUSED_INSTANCE is passed as the instance argument for a lock
                        // made from the table.
                        _pin.getPin().lock(_func.getFunction(), false, PPSPin.UNUSED_INSTANCE);
                    }
                    // else unlock if the cell is currently locked
                    else if ( _pin.getPin().getLockFunction() == _func.getFunction() )
                    {
                        _pin.getPin().unlock(false);
                    }
                    
                    _down = false;
                }
                // The press border is cleared on every release, even when no press was accepted.
                setBorder(null);
                repaint();
            }
        });
    }
    
    public void rebuild( PPSTableFunction func, PPSTablePin pin )
    {
        _func = func;
        _pin  = pin; 
        // The location is updated only when both are bound. The y comes from getYTotal, which adds
        // the function label's parent offset.
        if ( _pin != null && _func != null )
        {
            int x = _pin.getX();
            int y = _func.getYTotal();
            setLocation(x,y);
        }
    }

    private Color stateColor( PPSPin.State state )
    {
        // Hover color wins only when the pin can take this function. Otherwise the state picks
        // both the color and the tooltip, and the default case returns none without changing the
        // tooltip.
        if ( _hovering && _pin.getPin().canSelect( _func.getFunction() ) )
            return PPSPinColor.hover;
        else
            switch ( state )
            {
                case UNAVAILABLE:
                    setToolTipText("Unavailable");
                    return PPSPinColor.unavailable; 
                case AVAILABLE:
                    setToolTipText("Available");
                    return PPSPinColor.unlocked;
                case LOCKED:
                    setToolTipText("Assigned");
                    return PPSPinColor.locked;
                // Debug locks share the locked color; paintComponent tells them apart by drawing a
                // "D".
                case LOCKED_DEBUG:
                    setToolTipText("Debug (change through device configuration bits)");
                    return PPSPinColor.locked;
                default:
                    return PPSPinColor.none;
            }        
    }

    private Color bgColor()
    {
        // Checks in order: no pin gives none; a debug function gives locked; a function locked
        // elsewhere gives unavailable; otherwise the pin's overall state decides, with hover
        // overriding available and self-locked.
        if ( _pin == null || _pin.getPin() == null )
            return PPSPinColor.none;
        else if ( _func != null && _func.getFunction() != null && _func.getFunction().getDebug() )
            return PPSPinColor.locked; 
        if ( _func != null && _func.getFunction().getLocked() && 
             !_func.getFunction().equals( _pin.getPin().getLockFunction() ) )
            return PPSPinColor.unavailable; 
        else if ( _pin != null )
            switch ( _pin.getPin().getState() ) 
            {
                case UNAVAILABLE:
                    return PPSPinColor.unavailable;
                case AVAILABLE:
                    // If available, but the mouse is hovering, use the hover color
                    if ( _pin.getPin().getState() == PPSPin.State.AVAILABLE && _hovering )
                        return PPSPinColor.hover;
                    else
                        return PPSPinColor.unlocked;
                case LOCKED:
                    // If locked, check if the locked function is this cell's function.  
                    // If so, use locked color.  If no the function for another cell
                    // show the unavailable color.               
                    if ( _func.getFunction().equals( _pin.getPin().getLockFunction() ) )
                        if ( _hovering )
                            return PPSPinColor.hover;                    
                        else
                            return PPSPinColor.locked;
                    else
                        return PPSPinColor.unavailable;
                default:
                    return PPSPinColor.none; 
            }
        else
            return PPSPinColor.none; 
    }
    
    /**
     * Needs a bound function and pin. A missing pin or function reports UNAVAILABLE. This also
     * updates the tooltip through stateColor.
     */
    public PPSTableCellState exportPPSTableCellState()
    {
        // Starts as UNAVAILABLE and only asks the pin when both the pin and the function resolve.
        PPSPin.State state = PPSPin.State.UNAVAILABLE;
        if ( _pin.getPin() != null && _func.getFunction() != null )
            state = _pin.getPin().getFunctionState( _func.getFunction() );

        // The debug flag is true only for LOCKED_DEBUG, the same case in which paintComponent
        // draws the "D".
        return new PPSTableCellState( stateColor(state), state == PPSPin.State.LOCKED_DEBUG,
                                      _func, _pin ); 
    }
    
    @Override
    public void paintComponent(Graphics g) 
    {
        super.paintComponent(g); 
                
        // Uses the same state derivation as exportPPSTableCellState, so the painted color matches
        // the exported one.
        PPSPin.State state = PPSPin.State.UNAVAILABLE; 
        if ( _pin.getPin() != null && _func.getFunction() != null ) 
            state = _pin.getPin().getFunctionState( _func.getFunction() );
        
        Dimension sz = getSize(); 
        g.setColor(stateColor(state));         
        // Filling one pixel short leaves the last column and row unpainted; since the cell is not
        // opaque, whatever lies behind shows through there.
        g.fillRect(0,0,sz.width-1,sz.height-1);
        if ( state == PPSPin.State.LOCKED_DEBUG )
            drawDebug(g); 
    }
    
    /**
     * Open lock: a 14x14 filled body at (8,9) and a 2-pixel shackle drawn as the top half, 0 to
     * 180 degrees, of an 11x11 oval at (0,3), offset to the left of the body.
     */
    private void drawOpenLock(Graphics g)
    {
        g.setColor(Color.BLACK); 

        // Get the 2D graphics context.
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(2.0f ));
        int x = 8;
        int y = 9;
        int w = 14; 
        int h = 14; 
        g2.fillRect(x, y, w, h);
        x = 0;
        y = 3;
        w = 11;
        h = 11;
        int a = 0;
        g2.drawArc(x, y, w, h, a, 180);
    }
    
    /**
     * Closed lock: a 9x9 body at (14,5) with the top half of a 7x6 oval at (15,1) sitting directly
     * above it.
     */
    private void drawClosedLock(Graphics g)
    {
        g.setColor(Color.BLACK); 

        // Get the 2D graphics context.
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(2.0f ));
        int x = 14;
        int y = 5;
        int w = 9; 
        int h = 9;
        g2.fillRect(x, y, w, h);
        x = 15;
        y = 1;
        w = 7;
        h = 6;
        int a = 0;
        g2.drawArc(x, y, w, h, a, 180);
    }
    
    private void drawDebug(Graphics g)
    {        
        g.setColor(Color.BLACK); 
        // The baseline at y=10 puts the letter in the top-left corner of the cell.
        g.drawString("D", 2, 10);
    }
    
    public boolean getHidden()
    {
        // An unbound cell counts as visible; once bound, it is hidden if its module, its function
        // or its pin is hidden.
        if ( _func == null || _pin == null )
            return false; 
        else
            return _func.getFunction().getModule().getHidden() || 
                   _func.getFunction().getHidden() || _pin.getPin().getHidden(); 
    }

    private PPSTableFunction _func;
    private PPSTablePin      _pin;
    private boolean          _hovering = false; 
    private boolean          _down     = false;
    private Color            _bgColor;
}
