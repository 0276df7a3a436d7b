/*
 * Puts an application icon in the system tray with a popup menu: About shows connection and device
 * details from TactileDeviceStats and HIDCom, Settings opens the settings dialog, and Exit removes
 * the icon and asks HIDCom to stop through setKeepRunning(false). The constructor stores the
 * HIDCom in a static field shared by the static builder and its listeners, then builds the icon on
 * the event thread; without tray support it only logs a warning. Other code can call showInfoMsg
 * to show a balloon message once the icon exists.
 */
package nl.selledor.hidcom.gui;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.tactile.TactileDeviceStats;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TrayIconHandler {

	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	private static final String ICON_FILENAME = "/nl/selledor/hidcom/images/CommunicatorIcon-01.png";
	/**
	 * Starts true and is set to false only by the Exit item.
	 */
	private static boolean running = true;
	private static TrayIcon trayIcon;

	/**
	 * Static so the static builder and its listeners can reach it; each new handler replaces the
	 * previous value.
	 */
	private static HIDCom selledorCommunicator;

	public TrayIconHandler(HIDCom selledor_Communicator_main) {

		selledorCommunicator = selledor_Communicator_main;

		// Returning here skips scheduling the builder, so trayIcon stays null and showInfoMsg
		// shows nothing.
		if (!SystemTray.isSupported()) {
			LOG.log(Level.WARN, "SystemTray is not supported");
			return;
		}
		// Makes the Metal look and feel use plain rather than bold fonts in the dialogs this class
		// opens.
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				createAndShowGUI();

				if (!running) {
					LOG.log(Level.WARN, "SystemTray is not supported");
				}
			}
		});
	}

	private static void createAndShowGUI() {
		final PopupMenu popup = new PopupMenu();

		trayIcon = new TrayIcon(createImage(ICON_FILENAME, "tray icon"));

		final SystemTray tray = SystemTray.getSystemTray();
		// A 100x100 smooth-scaled copy of the same image is used as the icon in the About dialog.
		Image img = createImageIcon(ICON_FILENAME).getImage();
		ImageIcon icon = new ImageIcon(img
				.getScaledInstance(100, 100, Image.SCALE_SMOOTH));

		// Auto-size scales the image to fit whatever tray slot the platform gives.
		trayIcon.setImageAutoSize(true);
		trayIcon.setToolTip("Selledor Tactile Display  " + HIDCom.hidcomVersion);

		// this is what happens when you press the right mouse button on the
		// Tray icon

		MenuItem aboutItem = new MenuItem("About");
		MenuItem settingsItem = new MenuItem("Settings");
		MenuItem warningItem = new MenuItem("Warning");
		MenuItem infoItem = new MenuItem("Info");
		MenuItem exitItem = new MenuItem("Exit");

		popup.add(aboutItem);
		popup.add(settingsItem);
		popup.addSeparator();

		popup.add(exitItem);
		trayIcon.setPopupMenu(popup);

		// If the tray refuses the icon, the method returns before any menu listener is attached.
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			LOG.log(Level.ERROR, "TrayIcon could not be added.");
			return;
		}

		// What happens when we enter the about item..
		aboutItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The text is built at click time, so it shows the device and port values current
				// at that moment.
				JOptionPane.showMessageDialog(
						null,
						"Selledor HIDCOM "
								+ HIDCom.hidcomVersion
								+ "\n"
								+ "www.vendor.example\n-------------------------------\n"
								+ "Connected: "
								+ TactileDeviceStats.getInstance().getSerial()
								+ "\nUPD port number: "
								+ selledorCommunicator.getUDPPort()
								+ "\nHardware Version: "
								+ TactileDeviceStats.getInstance()
								.getConnectedHardwareVersion()
								+ "\n" + "Firmware Version: "
								+ TactileDeviceStats.getInstance()
								.getConnectedFirmwareVersion()
								+ "\n" + "Battery: "
								+ TactileDeviceStats.getInstance().getBatterySOC()
								+ "%   "
								+ TactileDeviceStats.getInstance().getBatteryVoltage() + "V",
								"About", JOptionPane.INFORMATION_MESSAGE, icon);
			}
		});

		settingsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new dialog object is made on every click; its constructor itself returns early
				// if a settings window is already open.
				new Selledor_Communicator_Dialog(selledorCommunicator);
			}
		});

		// Shows a demo balloon message matching the item's label
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				MenuItem item = (MenuItem) e.getSource();
				LOG.log(Level.DEBUG, item.getLabel());

				if ("Error".equals(item.getLabel())) {

					trayIcon.displayMessage("Sun TrayIcon Demo",
							"This is an error message",
							TrayIcon.MessageType.ERROR);
				} else if ("Warning".equals(item.getLabel())) {
					trayIcon.displayMessage("Sun TrayIcon Demo",
							"This is a warning message",
							TrayIcon.MessageType.WARNING);
				} else if ("Info".equals(item.getLabel())) {
					trayIcon.displayMessage("Sun TrayIcon Demo",
							"This is an info message",
							TrayIcon.MessageType.INFO);
				} else if ("None".equals(item.getLabel())) {

					trayIcon.displayMessage("Sun TrayIcon Demo",
							"This is an ordinary message",
							TrayIcon.MessageType.NONE);
				}
			}

		};

		warningItem.addActionListener(listener);
		infoItem.addActionListener(listener);

		// Exit the program...
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LOG.log(Level.INFO, "Stopping Tray Icon");
				// The icon is removed before HIDCom is told to stop, so the menu cannot be used
				// again while shutdown runs.
				running = false;
				tray.remove(trayIcon);
				LOG.log(Level.INFO, "Tray Icon stopped");

				LOG.log(Level.INFO,
						"Sending exit signal to Main");

				selledorCommunicator.setKeepRunning(false);

			}
		});

		LOG.log(Level.INFO, "System tray icon added");
	}

	/**
	 * Shows nothing until createAndShowGUI has run, or where there is no system tray: trayIcon is
	 * null then.
	 */
	public void showInfoMsg(String info) {
		if (trayIcon != null) trayIcon.displayMessage("Event:", info, TrayIcon.MessageType.NONE);
	}

	// Obtain the image URL
	private static Image createImage(String path, String description) {
		// The leading slash makes the path resolve from the classpath root; a missing resource is
		// logged and gives null.
		URL imageURL = TrayIconHandler.class.getResource(path);

		if (imageURL == null) {
			LOG.log(Level.ERROR, "Resource not found: " + path);
			return null;
		} else {
			return (new ImageIcon(imageURL, description)).getImage();
		}
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 */
	private static ImageIcon createImageIcon(String path) {
		URL imgURL = TrayIconHandler.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			LOG.log(Level.ERROR, "Couldn't find file: " + path);
			return null;
		}
	}

}
