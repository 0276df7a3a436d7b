/*
 * Builds and shows the settings window for a HIDCom instance: one Settings tab with UDP port,
 * BLE112 dongle and pattern-folder sections, whose controls write straight through to HIDCom, its
 * bridge's BLE manager or the patternHolder singleton. HIDCom's dialog-running flag limits this to
 * one open window; the flag is set before the window is built and cleared when the user closes it.
 * The BLE112 Connect button runs the dongle connect, device scan, device pick and device connect
 * in a SwingWorker while a modal progress dialog stays up until the worker ends.
 */
package nl.selledor.hidcom.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.tactile.TactileDeviceStats;
import nl.selledor.hidcom.tactile.patternHolder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Selledor_Communicator_Dialog {


	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	private JFrame frame;

	private HIDCom selledorCommunicator;

	boolean ADMIN = false;
	boolean LOGTAB = false;
	boolean FILETAB = false;
	/**
	 * Kept as a field so the checkbox's own action listener can read its selection state.
	 */
	private JCheckBox btEnable;

	/**
	 * Create the application.
	 */
	public Selledor_Communicator_Dialog(HIDCom selledor_Communicator) {

		selledorCommunicator = selledor_Communicator;

		// With a dialog already open this returns before initialize, so frame stays null and this
		// object shows nothing.
		if (selledorCommunicator.getDialogRunning()) {
			return; // dialog is already running, return instant
		}
		selledorCommunicator.setDialogRunning(true);
		initialize();

		// Only the showing is deferred to the event thread; initialize has already built the frame
		// on the calling thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					frame.setVisible(true);
					frame.toFront();
					frame.repaint();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {

		frame = new JFrame();

		frame.setBounds(100, 100, 471, 420);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Clearing the flag here lets the next Settings request open a fresh window; it is reset
		// only when the window is closed through its close control.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {

				selledorCommunicator.setDialogRunning(false);

			}
		});

		// The chooser starts in the current pattern folder and only accepts directories, which
		// matches updatePath taking a folder.
		final JFileChooser fc = new JFileChooser(patternHolder.getInstance().getXMLPathName());
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBackground(SystemColor.window);
		frame.getContentPane().add(tabbedPane, BorderLayout.NORTH);

		final JPanel panel = new JPanel();
		tabbedPane.addTab("Settings", null, panel, null);
		tabbedPane.setEnabledAt(0, true);

		panel.setLayout(new BorderLayout(0, 0));

		JPanel panel_UDP = new JPanel();
		panel.add(panel_UDP, BorderLayout.NORTH);
		panel_UDP.setBorder(new TitledBorder(null, "UDP Settings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_UDP.setLayout(new MigLayout("", "[30%][40%][30]", "[grow]"));

		JTextPane txtpnPort = new JTextPane();
		txtpnPort.setBackground(UIManager.getColor("CheckBox.background"));
		txtpnPort.setText("Port:");
		

		panel_UDP.add(txtpnPort, "cell 0 0,alignx left,aligny center");

		final JSpinner spinner = new JSpinner();
		// No minimum or maximum is set, so any integer the spinner reaches is passed on; the step
		// is 1 and the start value is HIDCom's current port.
		spinner.setModel(new SpinnerNumberModel(new Integer(selledorCommunicator.getUDPPort()), null, null,
				new Integer(1)));
		panel_UDP.add(spinner, "cell 1 0,alignx left,aligny center");
		spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {

				// Each change is applied at once, so two up-clicks from 5000 call setUDPPort(5001)
				// and then setUDPPort(5002).
				selledorCommunicator.setUDPPort(Integer.parseInt(spinner.getValue().toString()));
			}
		});


		JButton btnRestart = new JButton("Restart");
		btnRestart.setEnabled(true);
		panel_UDP.add(btnRestart, "cell 2 0,alignx center,aligny center");

		JPanel panel_BLE = new JPanel();
		panel.add(panel_BLE, BorderLayout.SOUTH);
		panel_BLE.setBorder(new TitledBorder(null, "BLE112 Settings", TitledBorder.LEADING, TitledBorder.TOP, null,	null));
		panel_BLE.setLayout(new MigLayout("", "[100%]", "[grow][grow][grow]"));

		btEnable = new JCheckBox("Enable Bluetooth");
		// The field and the Connect button below start enabled or disabled to match this initial
		// state.
		btEnable.setSelected(selledorCommunicator.getBluetoothEnabled());
		
		panel_BLE.add(btEnable, "cell 0 0,growx");
		
		JTextPane txtpnSerial = new JTextPane();
		txtpnSerial.setBackground(UIManager.getColor("CheckBox.background"));
		txtpnSerial.setText(" Give the serial port of the BLE112 USB dongle");
		txtpnSerial.setEditable(false);
		panel_BLE.add(txtpnSerial, "cell 0 1,alignx left, span");

		// Prefilled with the port stored by the properties loader, 20 columns wide.
		final JTextField textField = new JTextField(selledorCommunicator.getPropperties().loadBLE112Port(), 20);
		panel_BLE.add(textField, "cell 0 2,growx");
		textField.setEnabled(btEnable.isSelected());

		final JButton ble112Connect = new JButton("BLE112 Connect");
		ble112Connect.setEnabled(btEnable.isSelected());
		panel_BLE.add(ble112Connect, "cell 1 2,alignx left,growx");

		final JTextPane BLEStatus = new JTextPane();
		BLEStatus.setEditable(false);
		BLEStatus.setBackground(UIManager.getColor("ComboBox.background"));
		// Read once when the window is built; afterwards only a successful connect in the worker
		// updates it.
		BLEStatus.setText(" BLE device: " + TactileDeviceStats.getInstance().getSerial());
		panel_BLE.add(BLEStatus, "cell 0 3,alignx left,growx");
		

		// Toggling keeps the port field and Connect button in step with the box and passes the
		// same state to the BLE manager.
		btEnable.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {

				textField.setEnabled(btEnable.isSelected());
				ble112Connect.setEnabled(btEnable.isSelected());
				selledorCommunicator.getComBridge().getBLEManager().setEnabled(btEnable.isSelected());
			}
		});
		

		
		ble112Connect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {

				// All blocking BLE calls run off the event thread; each early return ends the
				// worker, which closes the progress dialog.
				final SwingWorker<Void, Void> mySwingWorker = new SwingWorker<Void, Void>() {
					// The dialogs and the status text are shown on the event thread; the worker
					// waits for each.
					@Override
					protected Void doInBackground() throws Exception {

						ArrayList<String> possibilities = new ArrayList<String>();

						// First connect with the BLE112
						if (!selledorCommunicator.getComBridge().getBLEManager().connectBLE112(textField.getText())) {
							// invokeAndWait holds the worker until the message is dismissed, so
							// the progress dialog stays open underneath until then.
							SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame, "No BLED112 Donlge / invalid COM port",
									"BLE message", JOptionPane.WARNING_MESSAGE));
							return null;
						}

						// search for devices
						possibilities = selledorCommunicator.getComBridge().getBLEManager().getBLEDevices();

						// A null list and an empty list end the same way, and this check
						// guarantees that choices[0] below exists.
						if (possibilities == null || possibilities.size() == 0) {
							SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame, "Could not find any BLE devices", "BLE message",
									JOptionPane.WARNING_MESSAGE));
							return null;
						}

						// Pick a device
						final Object[] choices = possibilities.toArray();
						// A FutureTask wraps the input dialog so it runs on the event thread and
						// its return value can be read back with get once invokeAndWait returns.
						FutureTask<Object> pick = new FutureTask<Object>(() -> JOptionPane.showInputDialog(null, " BLED112",
								"Select Selledor CM device", JOptionPane.CLOSED_OPTION, null, choices,
								choices[0]));
						SwingUtilities.invokeAndWait(pick);
						// The cast holds because every choice came from an ArrayList of String.
						String answer = (String) pick.get();

						// showInputDialog returns null when the user cancels, which ends the
						// worker without connecting.
						if (answer == null) {
							return null;
						}

						// Try to connect and report the result
						String conResult = selledorCommunicator.getComBridge().getBLEManager()
								.connectSelledorCM(answer.split(" ")[0]);

						// Only the exact string "Connected" counts as success; any other result is
						// shown to the user as the error text.
						if (conResult.equals("Connected")) {
							SwingUtilities.invokeAndWait(() -> {
								BLEStatus.setText(" BLE device: " + answer.split(" ")[0]);
								JOptionPane.showMessageDialog(frame, "Connected with Selledor BLE device "
										+ answer.split(" ")[0], "BLE message", JOptionPane.PLAIN_MESSAGE);
							});
						} else {
							SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame, "Connection failed with: " + answer.split(" ")[0]
									+ "\nError: " + conResult, "BLE message", JOptionPane.WARNING_MESSAGE));

						}
						return null;
					}

					// An exception of the worker is logged, not lost.
					@Override
					protected void done() {
						// get rethrows any exception from doInBackground, wrapped in an
						// ExecutionException, so it reaches the log here.
						try {
							get();
						} catch (Exception e) {
							LOG.log(Level.ERROR, "BLE112 Connect failed", e);
						}
					}
				};

				// The window holding the button is used only to centre the progress dialog.
				Window win = SwingUtilities.getWindowAncestor((AbstractButton) evt.getSource());
				final JDialog dialog = new JDialog(frame, "Connecting",
						Dialog.ModalityType.APPLICATION_MODAL);
				// Property changes from a SwingWorker arrive on the event thread, so the DONE
				// event cannot be handled before the modal setVisible below has begun; the dispose
				// then ends that modal wait.
				mySwingWorker.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (evt.getPropertyName().equals("state")) {
							if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
								dialog.dispose();
							}
						}
					}
				});
				// execute must come before setVisible, because setVisible on a modal dialog does
				// not return until the dialog is disposed.
				mySwingWorker.execute();
				
				JProgressBar progressBar = new JProgressBar();
				progressBar.setIndeterminate(true);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(progressBar, BorderLayout.CENTER);
				panel.add(new JLabel("Connecting with BLE device..."), BorderLayout.PAGE_START);
				dialog.add(panel);
				dialog.pack();
				dialog.setLocationRelativeTo(win);
				dialog.setVisible(true);	
			}
		});

		final JPanel panel_dir = new JPanel();
		panel.add(panel_dir, BorderLayout.CENTER);
		panel_dir.setLayout(new MigLayout("", "[grow][]", "[][][grow][grow]"));

		final JTextPane textPane_Dir = new JTextPane();
		panel_dir.add(textPane_Dir, "cell 0 0,growx,aligny center");
		textPane_Dir.setText(patternHolder.getInstance().getXMLPathName());
		panel_dir.setBorder(new TitledBorder(null, "Pattern Folder", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));

		JButton btnOpen = new JButton("Open");
		panel_dir.add(btnOpen, "cell 1 0,alignx center,aligny center");

		final JTextPane fileStatus = new JTextPane();
		btnOpen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// showOpenDialog blocks until the user approves or cancels.
				int returnVal = fc.showOpenDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String newPath = fc.getSelectedFile().getAbsolutePath();
					textPane_Dir.setText(newPath);
					// updatePath reloads patterns from the chosen folder and returns how many it
					// loaded, which is shown below.
					int numberOfLoadedPatterns = patternHolder.getInstance().updatePath(newPath);
					
					fileStatus.setText(" # of patterns loaded: " + numberOfLoadedPatterns);
				} else {
					// On cancel the path and count shown stay as they were.
					LOG.log(Level.INFO, "Canceled by user");
				}
			}
		});

		fileStatus.setBackground(UIManager.getColor("ComboBox.background"));
		// Shows the count loaded before this window opened.
		fileStatus.setText(" # of patterns loaded: " + patternHolder.getInstance().getNumberOfPatterns());
		panel_dir.add(fileStatus, "cell 0 1,alignx left,growy");

		
		
		// Action for restart button...
		btnRestart.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				LOG.log(Level.INFO, "restart udp");
				
				// Restart sends the spinner's current value again, which is the same call the
				// spinner listener makes on every change.
				selledorCommunicator.setUDPPort(Integer.parseInt(spinner.getValue().toString()));
			}
		});
		
	}
}
