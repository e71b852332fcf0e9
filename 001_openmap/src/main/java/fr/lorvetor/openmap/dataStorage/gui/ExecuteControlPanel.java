/*
 * Shows a progress bar, a cancel button and a validate button, which call the DataStorage's cancel
 * and validate. The panel registers itself with the storage, which can then drive it through
 * setProgressBarValue and validateSetEnabled. It moves between an idle state, where only validate
 * is shown, and a running state, where the bar and cancel are shown and validate is hidden.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ExecuteControlPanel extends JPanel 
{
	protected DataStorage dataStorage;
	protected JButton cancelButton ; 
	protected JButton validateButton ; 
	protected JProgressBar progressBar;

	
	public ExecuteControlPanel(DataStorage ds)
	{
		this(ds, BoxLayout.X_AXIS);
	}


	
	public ExecuteControlPanel(DataStorage ds, int axis)
	{
		
		dataStorage = ds;
		ds.setExecuteControlPanel(this);
		
		
		// Only a vertical axis installs a BoxLayout. Any other value, including X_AXIS, keeps
		// JPanel's default FlowLayout, which also places the components in a row.
		if(axis == BoxLayout.Y_AXIS || axis == BoxLayout.PAGE_AXIS)
			this.setLayout(new BoxLayout(this, axis));

		
		I18n i18n = Environment.getI18n();
		
		
		
		// The label is looked up under the storage first, then under this class, and falls back to
		// "Cancel".
		cancelButton = new JButton(
				i18n.get(ds, "cancel", i18n.get(ExecuteControlPanel.class, "cancel", "Cancel")));
        
		
		cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	cancelActionPerformed();
            }
        });
		
		cancelButton.setVisible(false);
		
		
		progressBar = new JProgressBar(0, 100);
		progressBar.setVisible(false);
		
		
		
		validateButton = new JButton(
				i18n.get(ds, "validate", i18n.get(ExecuteControlPanel.class, "validate", "Validate")));
        
		
		
		validateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                validateActionPerformed();
            }
        });
		
		validateButton.setEnabled(true);
		
		
		this.add(progressBar);
		this.add(cancelButton);
		this.add(validateButton);
		
		
		
		
	}
	
	
	

	public void cancelActionPerformed() 
	{
		this.setVisibleCancel(false);
		dataStorage.cancel();
		
	}





	public void validateActionPerformed()
	{
		this.setVisibleCancel(true);
		validateButton.setVisible(false);
		dataStorage.validate();		
	}

	
	public void validateSetEnabled(boolean b)
	{
		this.validateButton.setEnabled(b);
	}

	public void setVisibleCancel(boolean b)
	{
		progressBar.setVisible(b);
		cancelButton.setVisible(b);
		validateButton.setVisible(!b);
	}


	public void setProgressBarValue(int v)
	{
		// The first progress update switches to the running state if that state is not shown yet.
		if (!this.cancelButton.isVisible())
			setVisibleCancel(true);
		progressBar.setValue(v);
	}


	@Override
	public void setEnabled(boolean b)
	{
		// Only the validate button changes. super.setEnabled is not called, so the panel's own
		// enabled flag stays as it was.
		validateButton.setEnabled(b);
	}
	
	
}
