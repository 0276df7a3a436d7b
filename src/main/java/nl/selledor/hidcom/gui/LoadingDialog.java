/*
 * Shows a borderless, fixed-size window with one wait message, laid out at absolute positions;
 * building the object also displays it.
 */
package nl.selledor.hidcom.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class LoadingDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	/*
	 * Constructor.
	 */
	public LoadingDialog() {

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		int screenHeight = screenSize.height;
		int screenWidth = screenSize.width;

		// On a 1920x1080 screen this puts the 350x80 window's corner at (760, 440).
		setBounds((screenWidth - 400) / 2, (screenHeight - 200) / 2, 350, 80);
		getContentPane().setLayout(null);
		setResizable(false);
		setUndecorated(true);
				
		JLabel lblPleaseWaitWhile = new JLabel("Please wait while starting the services.");
		lblPleaseWaitWhile.setBounds(85, 22, 313, 14);
		getContentPane().add(lblPleaseWaitWhile);

		setVisible(true);

	}

}
