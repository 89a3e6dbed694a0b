/*
 * Builds the column header strip above the pin grid. recreate allocates a pool of PPSTablePin
 * slots sized to the device's maximum pin count, one label per slot at the same index, and one
 * PPSTablePort per port. rebuild clears all children and lays them out for the current order mode:
 * in pin order, a label above each pin, three cells high in total; in port order, port headers on
 * row 1 and the pins on row 0. The constructor only calls recreate, so nothing is shown until
 * rebuild runs.
 */
package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSPin;
import com.microchip.pinmanager.PPSPort;
import com.microchip.pinmanager.PPSState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

///////////////////////////////////////////////////////////////////////////////
public class PPSTableColumnHeader extends JPanel
{
    public PPSTableColumnHeader()
    {
        setOpaque(false);
        setLayout(null);
        recreate(); 
    }

    public void recreate()
    {
        // All three lists are replaced, so objects from an earlier recreate are dropped. Label i
        // is always paired with table pin i.
        _tpins = new ArrayList<PPSTablePin>();
        _pinLabels = new ArrayList<PPSTableColumnLabel>();
        for( int i = 0 ; i < PPSState.getMaxPinCount(); ++i )
        {
            PPSTablePin tpin = new PPSTablePin(); 
            _tpins.add(tpin); 
            _pinLabels.add( new PPSTableColumnLabel(tpin) );
        }
        
        _ports = new ArrayList<PPSTablePort>();
        Iterator<PPSPort> portItr = PPSState.getPorts().iterator();
        while ( portItr.hasNext() )
            _ports.add(new PPSTablePort( portItr.next() ));
    }
    
    private void rebuildPin()
    {
        List<PPSPin> pins = PPSState.getOrderedPins();

        // Ordered pins fill the pool slots by index, and slots beyond the list get null. Example:
        // 3 ordered pins with a maximum of 5 leaves slots 3 and 4 empty.
        for(int i = 0 ; i < _tpins.size() ; ++i )
        {
            PPSTablePin tpin = _tpins.get(i); 
            PPSPin pin = null; 
            if ( i < pins.size() )
                pin = pins.get(i); 

            if ( pin != null )
                tpin.setPin(pin); 
            else
                tpin.setPin(null); 
        }
        
        int x = 0;
        for(int i = 0 ; i < _tpins.size() ; ++i )
        {
            PPSTablePin pin = _tpins.get(i); 
            
            // Empty or hidden slots do not advance x, so the visible columns pack to the left with
            // no gaps.
            if ( pin.getPin() == null || pin.getPin().getHidden() )
                continue; 

            // The pin goes on row 2, below its label, which is two cells tall and starts at y 0.
            pin.setLocation(x, PPSTable.CellHeight * 2);
            add(pin);
            PPSTableColumnLabel lbl = _pinLabels.get(i);
            lbl.setLabelText( pin.getPin().getDisplayName(true) );
            lbl.setLocation(x,0);
            add(lbl);
            x += PPSTable.CellWidth; 

        }
        
        // Width is the visible column count times CellWidth, so 4 visible pins give 4 * CellWidth.
        setBounds( getX(), getY(), x, PPSTable.CellHeight * 3 );
    }
    
    private void rebuildPort()
    {
        List<PPSPin> pins = PPSState.getOrderedPins();

        for(int i = 0 ; i < _tpins.size() ; ++i )
        {
            PPSTablePin tpin = _tpins.get(i); 
            PPSPin pin = null; 
            if ( i < pins.size() )
                pin = pins.get(i); 

            if ( pin != null )
                tpin.setPin(pin); 
            else
                tpin.setPin(null); 
        }
        
        int x = 0;
        for(int i = 0 ; i < _tpins.size() ; ++i )
        {
            PPSTablePin pin = _tpins.get(i); 
            
            if ( pin.getPin() == null || pin.getPin().getHidden() )
                continue; 

            int y = 0;

            // In port mode, only pins with a port_pin other than -1 get a column, they sit on row
            // 0, and no labels are added.
            if ( pin.getPin().port_pin != -1 )
            {
                pin.setLocation(x, y);
                add(pin);
                
                x += PPSTable.CellWidth;
            }
        }
        
        int height = (PPSTable.CellHeight * 3); 

        int x2 = 0; 
        Iterator<PPSTablePort> portItr = _ports.iterator();
        while ( portItr.hasNext() )
        {
            PPSTablePort port = portItr.next();
            
            if ( port.getHidden() )
                continue; 
                
            port.rebuild();
            // Port headers sit on row 1 and advance by their own rebuilt widths. The header's
            // width still comes from the pin count x, not from x2.
            port.setLocation(x2, PPSTable.CellHeight);
            x2 += port.getWidth();
            add( port );
        }
        
        setBounds( getX(), getY(), x, height );
    }
    
    public void rebuild()
    {
        // All children are removed first, so repeated rebuilds do not stack components.
        removeAll();
        if ( PPSState.getPinOrderMode() == PPSState.PinOrderMode.PINS )
            rebuildPin();
        else
            rebuildPort();
    }

    public PPSTablePin getTablePin( int index )
    {
        // The index is a pool slot, including empty ones; an index outside the pool throws
        // IndexOutOfBoundsException.
        return _tpins.get(index); 
    }
    
    public PPSTablePin getTablePin( PPSPin pin )
    {
        // Linear search by equals over the assigned slots; returns null when the pin is not in any
        // slot.
        for ( int i = 0 ; i < _tpins.size() ; ++i )
        {
            PPSPin my_pin = _tpins.get(i).getPin(); 
            if ( my_pin != null && my_pin.equals(pin) )            
                return _tpins.get(i); 
        }
        
        return null;  
    }
    
    private List<PPSTablePin> _tpins; 
    private List<PPSTableColumnLabel> _pinLabels;
    private List<PPSTablePort>  _ports; 
}
