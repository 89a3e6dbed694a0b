/*
 * Row header label for one function, FunctionHeaderWidth wide and one cell high, showing the
 * function's name. A right-click builds a new popup with "Hide" and "Isolate" entries for that
 * function, followed by whatever items the table held by PPSState adds.
 */
package com.microchip.pinmanager.table;

import com.microchip.pinmanager.PPSFunction;
import com.microchip.pinmanager.PPSState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;

///////////////////////////////////////////////////////////////////////////////
public class PPSTableFunction extends JLabel
{
        class FunctionPopup extends JPopupMenu
        {
            public FunctionPopup( PPSFunction func )
            { 
                _function = func; 
                JMenuItem hide = new JMenuItem("Hide"); 
                hide.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Hide and Isolate both act on the table held by PPSState, not on this
                        // label.
                        PPSState.getTable().show(_function, false);
                    }
                });
                add(hide); 
                
                JMenuItem isolate = new JMenuItem("Isolate"); 
                isolate.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        PPSState.getTable().isolate(_function);
                    }
                });
                add(isolate);
                
                // The table's own items are added after Hide and Isolate, so those two always come
                // first.
                PPSState.getTable().fillMenu(this, true);                
            }
            
            PPSFunction _function; 
        }
    
    public PPSTableFunction( PPSFunction func )
    {
        _func = func; 
        setHorizontalAlignment(CENTER);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setSize( PPSTable.FunctionHeaderWidth, PPSTable.CellHeight );
        setText(_func.getName());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if ( evt.getButton() == MouseEvent.BUTTON3 )
                {
                    // A new popup is built on every right-click, so its items reflect the current
                    // table state.
                    FunctionPopup menu = new FunctionPopup(_func);
                    menu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });        
    }
    
    public PPSFunction getFunction()
    {
        return _func; 
    }

    public int getYTotal()
    {
        // Adds the parent's offset so cells can be placed in the coordinates one level up; the
        // label must already be added to a parent.
        return getY() + getParent().getY(); 
    }
    
    private PPSFunction _func; 
}
