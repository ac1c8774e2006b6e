/*
 * Shows one value read from a Modbus/TCP server in a single text field. init picks the host, reads
 * the Instance and TimerMsDelay parameters and connects. A java.util.Timer then calls
 * updateChnDisplay every dly milliseconds, while ConnectTask reconnects in the background; both
 * share comBas. destroy clears applet_running to end the reconnect loop. Read errors are written
 * into the field, and errors other than the four listed Modbus exceptions drop the connection so
 * ConnectTask reopens it.
 */
package pririBex;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import modbus.mod;

public class ChnView extends JApplet {
   private static final long serialVersionUID = 1L;
   private String hostAddress;
   
   // DEBUGING params
   static boolean dbug_on     = false;
   static String  dbug_ip     = "192.168.92.68";
   static int     dbug_obj    = 1;
   
   // Modbus communication device
   private mod.device comBas = new mod.device();
   // ModbusTCP Object instance
   private int obj_instance;
   private String obj_string; // applet "Instance" params
   // auto-refresh delay Timer/TimerTask
   private int dly = 1000;
   private String dly_string;     // applet "TimerMsDelay" params 
   private Timer tmr;
   private TimerTask tmr_task;
   
   private final JPanel panel = new JPanel();
   private final JTextField EbChnVal = new JTextField();

   private volatile boolean applet_running = true;
   private ConnectTask connect_task = new ConnectTask();
   
	/**
	 * Create the applet.
	 */
	public ChnView() {
		initComponents();
	}
	
	// Applet init()
	public void init() {
		// retrieve server IP/Port...
		hostAddress = this.getCodeBase().toString().toLowerCase();
		// Debug mode overrides the code base host; a file: code base falls back to localhost.
		if(dbug_on) {
		   hostAddress = dbug_ip;
		} else if(hostAddress.startsWith("file")) {
		   hostAddress = "localhost";
		} else {
		   hostAddress = this.getCodeBase().getHost();
		}
		
		if(!dbug_on) {
		   // get parameter Instance
		   obj_string = getParameter("Instance");
		   if(obj_string!=null) {
		      try {
		         // Integer.decode also accepts hex or octal, so "0x10" gives 16; a malformed value
		         // leaves obj_instance unchanged, 0 by default.
		         obj_instance = Integer.decode(obj_string);
		      } catch (NumberFormatException e) { }
		   }
		   
		   // get parameter TimerMsDelay
		   dly_string = getParameter("TimerMsDelay");
		   if(dly_string!=null) {
		      try {
		         // A missing or malformed value keeps the 1000 ms default.
		         dly = Integer.decode(dly_string);
		      } catch (NumberFormatException e) { }
		   }
		} else {
		   obj_instance = dbug_obj;
		}
		
		// connect to ModBus/TCP server
		comBas.Connect(hostAddress, 502, 3);
		
		// first display refresh..
		updateChnDisplay();
		
		//create timer
		tmr = new Timer();
		tmr_task = new TimerTask() {
         public void run() {
         // refresh display
         updateChnDisplay();
         }
		};
		// An initial delay of 0 makes the timer refresh at once, right after the refresh done
		// above.
		tmr.scheduleAtFixedRate(tmr_task, 0, dly);
		connect_task.execute();
	}
	
	@Override
	public void destroy() {
	   // Cleared before disconnecting so the worker loop exits within one 2 s sleep instead of
	   // reconnecting.
	   applet_running = false;
	   tmr.cancel();
	   // disconnect from ModbusTCP server
	   comBas.Disconnect();
	}
	
	// Add error message into EbChnVal
	private void ProcessError(String err_msg) {
	   mod.err e = mod.err.getObj(err_msg);
	   String eStr;
	   
      switch(e){
	      case ILLEGAL_FUNCTION :
	      case ILLEGAL_DATA_ADDRESS :
	      case ILLEGAL_DATA_VALUE :
	      case ILLEGAL_OBJECT_INSTANCE :
	         eStr = "ERR:" + e.getEnum();
	         break;
	      // Any other error clears the connection, so reads stop until ConnectTask reconnects.
	      default:
	         eStr="---";
	         comBas.Disconnect();
	         break;
	   }
      EbChnVal.setText(eStr);
	}
	
	// Refresh EbChnVal, Executed when Timer expired
	private void updateChnDisplay() {
	   // While disconnected the field keeps its last text, such as "---".
	   if(!comBas.IsConnected()) return;
	   
	   try {
	      EbChnVal.setText(comBas.ReadObjStr(obj_instance, 0x55));
	   } catch(IOException e) {
	      // display error message
	      ProcessError(e.getMessage());
	   }
	}
	
	// UI component setup
	private void initComponents() {
	   getContentPane().setLayout(null);
		getContentPane().add(panel);
		panel.setLayout(null);
		
		panel.setBounds(0, 0, 90, 20);
		panel.add(EbChnVal);
		EbChnVal.setText("0.0");
		EbChnVal.setBounds(0, 0, 90, 20);
	}
	
	// ConnectTask : background ThreadSwingWorker
	public class ConnectTask extends SwingWorker <Void,Void> {

	   @Override
	   public Void doInBackground() {
	      // volatile flag lets the write in destroy reach this thread; the connection is checked
	      // every 2 s.
	      while(applet_running) {
	         if(!comBas.IsConnected())
	            comBas.Connect(hostAddress,502,3);
	         try { Thread.sleep(2000); }
	         catch (InterruptedException ex) { } 
	      }
	      return null;
	   }
	   
	}
}
