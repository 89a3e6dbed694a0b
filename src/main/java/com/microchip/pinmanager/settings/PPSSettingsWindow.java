/*
 * Shows a scrollable pin settings table and keeps it in step with the shared PPSState. The
 * constructor picks a PPS or non-PPS table from PPSState.isPPSDevice and puts it in the scroll
 * pane. While the window is shown, the "Order" strip (a combo box and a "Table View" button) is
 * lent to the context toolbar under the category "pps", and it is taken back when the window is
 * hidden. State changes and onShow both go through PPSStateChanged, which rebuilds the table and
 * then resyncs the combo. The orderEventsEnabled flag keeps that resync from being sent back into
 * PPSState as a user choice.
 */
package com.microchip.pinmanager.settings;

import com.microchip.mhc.ui.ContextToolBar;
import com.microchip.mhc.utils.Utils;
import com.microchip.mhc.window.CloseableWindow;
import com.microchip.pinmanager.PPSManager;
import com.microchip.pinmanager.PPSState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

final public class PPSSettingsWindow extends CloseableWindow implements PPSState.StateChangeListener
{
    public static String Name = "pinsettings"; 
    
    /**
     * Static, so every instance shares it: each new window replaces the table built by the one
     * before, and onHide and PPSStateChanged act on whichever table was assigned last.
     */
    static private PinSettingsTable table; 
    
    public PPSSettingsWindow()
    {
        super(Name, "Pin Settings");
        
        initComponents(); 
        // The cast depends on initComponents having installed a GroupLayout on this panel; the
        // groups are then redefined below with a preferred height of 300 instead of 306.
        GroupLayout layout = (GroupLayout) getLayout();

        // Both variants are assigned to the PinSettingsTable field, so the rest of the window only
        // uses the shared destroy and rebuild calls.
        if ( PPSState.isPPSDevice() )
            table = new PPSSettingsTable();
        else
            table = new NonPPSSettingsTable();
        tableScroll.setViewportView(table);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)        
        );

        // Add ContextToolbar over table
        this.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {   
                // Exceptions from the help call are swallowed, so the toolbar item is still added
                // when help cannot be shown.
                try {
                    Utils.showHelp("IDH_HTML_CONFIGURATOR_MPLAB_Harmony_Graphical_Pin_Manager");
                } catch ( Exception ex ) {}            
                
                // orderPanel is never added to this panel's own layout, so the toolbar item is the
                // only place the order controls appear.
                ContextToolBar.Item cti = new ContextToolBar.Item();

                cti.category = "pps";
                cti.id = "order";
                cti.component = orderPanel;
                // When no toolbar instance exists, nothing is added and the order controls stay
                // out of view for this showing.
                if (ContextToolBar.getInstance() != null)
                    ContextToolBar.getInstance().addItem(cti);
            }
            // Removes the whole "pps" category, which covers the single item added in
            // componentShown.
            public void componentHidden(ComponentEvent e) {
                if (ContextToolBar.getInstance() != null)
                    ContextToolBar.getInstance().removeCategory("pps");
            }
        });        
        // Combo actions are ignored until construction has finished; from here on, user selections
        // reach PPSState.
        orderEventsEnabled = true;
        PPSState.addListener(this);
    }

    private void initComponents() {

        orderPanel = new JPanel();
        orderCombo = new JComboBox();
        orderLabel = new JLabel();
        tableViewButton = new JButton();
        tableScroll = new JScrollPane();

        // Indices map by ordinal to PinOrderMode values in both directions, so the item order here
        // must match the enum's declaration order: index 0 is "Pins", index 1 is "Ports".
        orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Pins", "Ports" }));
        orderCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                orderComboActionPerformed(evt);
            }
        });

        orderLabel.setText("Order:");

        tableViewButton.setText("Table View");
        // A mouse listener rather than an action listener is used because the click coordinates
        // are needed to place the popup.
        tableViewButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tableViewButtonMouseClicked(evt);
            }
        });

        GroupLayout orderPanelLayout = new GroupLayout(orderPanel);
        orderPanel.setLayout(orderPanelLayout);
        orderPanelLayout.setHorizontalGroup(
            orderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(orderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(orderLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(orderCombo, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(tableViewButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Zero gaps above and below and baseline alignment keep the strip one row high so it fits
        // the toolbar.
        orderPanelLayout.setVerticalGroup(
            orderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(orderPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(orderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(orderCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(orderLabel)
                    .addComponent(tableViewButton))
                .addGap(0, 0, 0))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
        );

    }

    /**
     * Example: choosing "Ports" gives index 1, which becomes PinOrderMode.values()[1]. While
     * PPSStateChanged is setting the combo, the flag is false and the event is dropped, so no
     * second state change is triggered.
     */
    private void orderComboActionPerformed(ActionEvent evt) {                                           
        if ( orderEventsEnabled )
            PPSState.setPinOrderMode(PPSState.PinOrderMode.values()[orderCombo.getSelectedIndex()]);
    }                                          

    /**
     * A fresh popup is built on every click from the table held by PPSState rather than the field;
     * a null hide or show menu is simply left out, and the popup opens at the click point relative
     * to the button.
     */
    private void tableViewButtonMouseClicked(MouseEvent evt) {                                      
        JPopupMenu tableVisMenu = new JPopupMenu();
        JMenu hide = PPSState.getTable().buildHideMenu();
        if ( hide != null )
            tableVisMenu.add(hide);
        JMenu show = PPSState.getTable().buildShowMenu();
        if ( show != null )
            tableVisMenu.add(show);
        tableVisMenu.show(tableViewButton, evt.getX(), evt.getY());
    }                                     
    
    public void onShow()
    {
        // Showing the window reuses the state-change path, so the table and the combo are current
        // before the user sees them.
        PPSStateChanged(); 
    }
    
    public void onHide()
    {
        if ( ContextToolBar.getInstance() != null )
            ContextToolBar.getInstance().removeCategory("pps");
        
        // The table is destroyed, but the field is not cleared.
        if (table != null)
            table.destroy(); 
    }
    
    public void onCloseAction()
    {
        // Closing is delegated to PPSManager.hide, not handled here.
        PPSManager.hide(); 
    }

    // Inherited from PPSState.StateChangeListener
    
    public void PPSStateChanged()
    {
        // The table is rebuilt first, then the combo is moved to match the current order mode.
        if (table != null)
            table.rebuild();
        
        // JComboBox fires actionPerformed when its selection is set in code, so the flag is
        // dropped around the call; without it, orderComboActionPerformed would call
        // setPinOrderMode again from inside a state change.
        orderEventsEnabled = false;
        orderCombo.setSelectedIndex(PPSState.getPinOrderMode().ordinal()); 
        orderEventsEnabled = true;
    }
    
    // Variables declaration - do not modify                     
    private JButton tableViewButton;
    private JComboBox orderCombo;
    private JLabel orderLabel;
    private JPanel orderPanel;
    private JScrollPane tableScroll;
    // End of variables declaration    
    private static boolean orderEventsEnabled = false; 

}
