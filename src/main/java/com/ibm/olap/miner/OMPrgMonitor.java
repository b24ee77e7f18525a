/*
 * Shows a window that reports a remote run's status messages and lets the user stop the run or
 * close the window. StartMonitor runs on the caller's thread. It opens a client connection, logs
 * in and connects, then loops: on every hundredth 50 ms pass it re-reads the run's status list and
 * rewrites the text pane, and on each pass it acts on a stop request. The Swing buttons and window
 * listener only set the volatile quit and interrupt flags, which the loop reads. When quit is set
 * the loop ends, and close disconnects, logs out and disposes the window.
 */
package com.ibm.olap.miner;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class OMPrgMonitor extends JFrame {

  /**
   * Read-only log area; its document is cleared and refilled on each successful status fetch.
   */
  JTextPane text;
  /**
   * Shared style for every append; redHighlight changes its foreground before an append and
   * normalText restores black after each status entry.
   */
  SimpleAttributeSet text_attrib;
  JButton   close_button;
  JButton   interrupt_button;
  JButton   help_button;

  static ResourceBundle resource = null;

  /**
   * Set by StartMonitor and cleared by close, which disconnects it only when non-null.
   */
  OMCltApi client = null;

  /**
   * Cleared when message 4009 arrives or a status fetch fails; after that the loop only watches
   * for quit and interrupt.
   */
  public boolean monitor = true;
  /**
   * Written on the Swing event thread and read by the StartMonitor loop thread, hence volatile.
   */
  public volatile boolean quit = false;
  public volatile boolean interrupt = false;

  // Default constructor of the class

  OMPrgMonitor()
  {
    // Places the frame a quarter of the screen in from the top-left; the later setSize keeps that
    // position but replaces the half-screen size with 500 by 300, e.g. on a 1920x1080 screen the
    // frame sits at (480, 270).
    centerPosition();

    text = new JTextPane();
    text.setEditable( false );
    text_attrib = new SimpleAttributeSet();
    normalText();
    
    Container contentPane = getContentPane();
    JScrollPane scroller = new JScrollPane( text );
    Container buttonPane = new JPanel();

    // Closing the window only asks the loop to stop; teardown happens in close once the loop ends.
    addWindowListener(new WindowAdapter() 
      {
        public void windowClosing(WindowEvent e) 
          {
            OMPrgMonitor.this.quit = true;
          }     
      }
    );
    
    close_button = new JButton( OMComResource.getPanelText("OM_BTN_CLOSE") );
    close_button.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e ) 
          {
            OMPrgMonitor.this.quit = true;
          }
  
      }
    );

    // Keeps keyboard focus off the read-only text by handing it to the close button.
    text.addFocusListener( new FocusListener()
    {
      public void focusGained( FocusEvent e )
       {
        close_button.requestFocus();
       }

     public void focusLost( FocusEvent e ) { }

    });
    

    interrupt_button = new JButton(  OMComResource.getPanelText("OM_BTN_INTERRUPT_RUN") );
    interrupt_button.addActionListener( new ActionListener ()
    {
    public void actionPerformed( ActionEvent e )
      {
        OMPrgMonitor.this.interrupt = true;
        // This class never re-enables the button, so one window sends at most one stop request
        // through it.
        OMPrgMonitor.this.interrupt_button.setEnabled( false );
      }
    });

   // help button
   help_button = new JButton(  OMComResource.getPanelText("OM_BTN_HELP") );
   help_button.addActionListener( new ActionListener ()
   {
    public void actionPerformed( ActionEvent e )
    {
      OMWinWindow.help.dispalyHelp("OMPrg_HelpBtn");    
    }
   });
   
    buttonPane.add( close_button );
   // add some spacing
   buttonPane.add( Box.createRigidArea(new Dimension(0, 35)) );
    buttonPane.add( interrupt_button );
   buttonPane.add( Box.createRigidArea(new Dimension(0, 35)) );
    buttonPane.add( help_button );
    contentPane.add( scroller, "Center" );
    contentPane.add( buttonPane, "South" );

    setTitle( OMComResource.getPanelText("OM_TTL_PRG_MONITOR") );
    pack();
    setSize( 500, 300 );
    setIconImage( OMComSvrToolbox.getImageIcon("images/progMonitor.gif").getImage() );  // Progress Monitor icon
  }

  private void centerPosition()
  {
    Dimension screen =  this.getToolkit().getScreenSize();
    this.setBounds( screen.width / 4, screen.height / 4, screen.width / 2, screen.height / 2 );
  }

  private void blueHighlight()
  {
    StyleConstants.setForeground( text_attrib, Color.blue );
  }

   private void redHighlight()
   {
     StyleConstants.setForeground( text_attrib, Color.red );
   }

   private void normalText()
   {
     StyleConstants.setForeground( text_attrib, Color.black );
   }

   private void close()
   {
     // If Disconnect throws, Logout is skipped and the exception is ignored, so the window is
     // still hidden and disposed.
     if ( client != null ) 
      {
       try
       {
         client.Disconnect();
         client.Logout();
       }
       catch ( OMComSvrClientException e ) { }
      }
       
     client = null;
     this.setVisible( false );
    OMWinActionBar.olapMinerFrame.repaintWindow();
     this.dispose();
   }

  /**
   * Garbage collection may run close again after StartMonitor already did; client is then null, so
   * only the window steps repeat.
   */
  public void finalize()
  {
    close();
  }

  private void clearText()
  {
    Document d = text.getDocument();
    try
     {
       d.remove( 0, d.getLength() );
     }
     catch( Exception e ) { }
  }

  private void appendText( String aMessage )
  {
    Document d = text.getDocument();
    try
     {
       // Each message becomes one line in the current colour of text_attrib.
       d.insertString( d.getLength(), aMessage+"\n", text_attrib );
     }
     catch( Exception e ) { }
  }

  public void StartMonitor( String om_host, int port, String olap, String user, String password, String app, String db, String run )
  throws IOException
   {
     // Counts 50 ms passes modulo 100; status is fetched when it is 0, so about every 5 seconds
     // plus the time the fetch takes.
     int poll = 0;
     String msg = null;
     OMComSvrClientRC rc;

     setTitle( OMComResource.getPanelText("OM_TTL_PRG_MONITOR") + " - " + run );

     try
      {
        client = new OMCltApi( om_host, port );
        client.SetSilent( false );
      }
     catch ( IOException e )
      {
        OMComMessageDialog.showMessageDialog( this
                                            , OMComResource.getMessage("4000", new Object [] {om_host, e.getMessage()})
                                            , OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true );
        // Waits 5 seconds, then closes the window and returns without entering the loop.
        try { Thread.sleep( 5000 ); } catch( Exception sleep_e) { }
        close();
        return;
      }
    
     try
      {
       // A failed login only adds a line to the pane; connecting and polling still go ahead.
       client.Login( olap, user, password );
      }
     catch ( OMComSvrClientException e )
      {
       appendText ( OMComResource.getMessage( "4001", new Object [] { user } ) );
      }

     try 
      { 
       // A failed connect shows a dialog but the loop still starts; a later failed status fetch
       // turns polling off.
       client.Connect(); 
      }
     catch ( OMComSvrClientException e )
      { 
       OMComMessageDialog.showMessageDialog( this
                                           , OMComResource.getMessage( "4002" )
                                           , OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true );
      }
    
     while ( quit == false )
       {
         if ( (monitor == true) && (poll == 0) )
         {
          try
          {
            // The pane is cleared only after a successful read, so it always shows the last full
            // list.
            rc = client.GetRunFileContent( app, db, run, "sts" );
            clearText();
            // Reset on each fetch, so the 8116 suppression covers only later entries in the same
            // list.
            boolean ignoreMessage = false;
            for ( int i = 0; i < rc.message.length; i++ )
              {
                msg = (String) rc.message[i];

               if ( msg.equals("8114") ) // Abort.  Get Errors
                {
                 String output = null;
                 String [] messageTokens = null;

                 try
                 {
                   OMComSvrClientRC errorFileRc = client.GetErrorFile( app, db, run );
                   // the first entry is the message code, the rest are its tokens; without a
                   // code (an error file with no entries) the abort's own message is shown
                   String code = errorFileRc.message.length > 0 ? (String) errorFileRc.message[0] : "";
                   msg = OMComResource.getMessage( code.length() > 0 ? code : "8114" );

                   if ( msg != null )
                    {
                     if ( errorFileRc.message.length > 0)
                      {
                       // For example, entries {code, a, b} give tokens {a, b}; with no entries
                       // messageTokens stays null.
                       messageTokens = new String[ errorFileRc.message.length - 1 ];
                       for ( int j = 1; j < errorFileRc.message.length; j++ )
                        {
                         messageTokens[ j-1 ] = (String) errorFileRc.message[j];
                        }
                      }
                     output = OMComResource.insertTokens( msg, messageTokens );
                    }
                    else
                     {
                      // When the code has no message text, message 4003 reports the code itself.
                      output = OMComResource.getMessage( "4003", new Object [] { code } );
                     }
                  }
                  catch( OMComSvrClientException e2 )
                  {
                    output = e2.toString();
                  }
                  appendText( output );
                }
                else
                 {
                  if ( msg.equals( "4009" ) )
                   {
                    // Message 4009 stops further status fetches and disables the interrupt button;
                    // the window stays open until quit.
                    monitor = false;
                    interrupt_button.setEnabled( false );
                   }
                  else if ( msg.equals("8150") // Complete. Get Errors
                     || msg.equals("8160")  // Pause. Get Errors
                     || msg.equals("8118")  // Abort.
                     || msg.equals("8114") )// Abort. Get Errors
                   {
                     // Only this entry's line turns red, since normalText runs after each entry.
                     redHighlight();
                   }

                  if (msg.equals("8116") ) { ignoreMessage = true; }
                      
                 if ( ignoreMessage && msg.equals("8118") ) { // Abort after 8116 is not shown
                 } else {
                    appendText( OMComResource.getMessage( msg ) );
                  }
                   normalText();
                 }
              }
          } 
          catch ( OMComSvrClientException e1 ) 
          {
           OMComMessageDialog.showMessageDialog( this
                                               , OMComResource.getMessage( "4007" )
                                               , OMComResource.getPanelText("OM_TTL_ERROR"), JOptionPane.ERROR_MESSAGE, true );  
           // A failed fetch stops polling for good; interrupt and quit requests are still served.
           monitor = false;
          }
         }

         // Checked on every 50 ms pass, apart from the polling counter, so a stop request is acted
         // on within about one pass.
         if ( interrupt == true )
        {
         try
         {
           appendText( OMComResource.getMessage("4004") );
           client.StopRun( app, db, run );
           appendText( OMComResource.getMessage("4005") );
         }
         catch ( OMComSvrClientException e2 )
         {
          appendText( OMComResource.getMessage("4006", new Object [] { e2.toString() } ) );
         }
         // Cleared whether or not StopRun succeeded, so each request is sent only once.
         interrupt = false;
        }

       try { Thread.sleep( 50 ); } catch( Exception sleep_e) { }
       poll = (poll + 1) % 100;
     }

   // Reached only after quit is set; the early return above skips it because close has already run
   // there.
   close();
 }

}
