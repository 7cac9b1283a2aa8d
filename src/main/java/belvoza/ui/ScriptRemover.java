/*
 * Lets the user pick one of four script slots and remove it. Building the layout loads the stored
 * script info, and picking a slot shows its file and description in two read-only fields.
 * Confirming clears the slot on the owning tool bar, disables its button, rewrites the script file
 * with the slots still set, then closes the dialog.
 */
package belvoza.ui;

import belvoza.text.Messages;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/** Dialog box para a remo&ccedil;&atilde;o de um script.
 */
public class ScriptRemover extends ScriptWindow implements ItemListener {
	
	private Label removeLabel;
	private Choice scriptChoice;
	private Panel filePanel;
	private Label fileLabel;
	private TextField fileField;
	private Panel descPanel;
	private Label descLabel;
	private TextField descField;

	private ToolBar owner;
	/** Lista de informa&ccedil;&otilde;es (nomes de arquivos + descri&ccedil;&otilde;es) dos scripts armazenados. */
	private Vector infoList;
	
	/** Cria janela de remo&ccedil;&atilde;o de script.*/
	public ScriptRemover(ToolBar pai){
		// Stored first because buildLayout, called below, reads owner to load the script list and
		// build the window.
		owner = pai;
		setScript(pai);
		buildLayout();
		}
		
	/** Monta os componentes da janela. */
	private void buildLayout(){
		Component[] fils = new Component[2];
		// Loaded before the fields are filled, since fillFields reads this list.
		infoList = super.collectScriptButtons(owner,ToolBar.scriptFilePath); 
		
		removeLabel = new Label();
		scriptChoice = new Choice();
    	scriptChoice.addItemListener(this);
    	scriptChoice.setForeground(Theme.foreground);	// Theme
		scriptChoice.setBackground(panelColor);
		// Four entries, one per script slot; the selected index later serves as the slot number
		// for removal.
		for (int i=1;i<=4;i++) {
			scriptChoice.add(Messages.get("msgJASbotao")+ " " + i );
		}
    	filePanel = new Panel();
		fileLabel = new Label();
	    fileField = new TextField();
	    descPanel = new Panel();
	    descLabel = new Label();
	    descField = new TextField();
	    filePanel.setFont(Theme.font);	// Theme
		filePanel.setBackground(buttonColor);
		filePanel.setForeground(Theme.foreground);	// Theme
	    
		fileLabel.setFont(Theme.font);	// Theme
		fileLabel.setName("label1");
		fileLabel.setBackground(buttonColor);
		fileLabel.setForeground(Theme.foreground);	// Theme		
	    fileLabel.setText(Messages.get("msgJAarquivo"));
	    filePanel.add(fileLabel);
	    
	    fileField.setBackground(Color.white);
	    fileField.setEditable(false);
	    fileField.setFont(Theme.font);	// Theme
	    fileField.setColumns(80);
	    fileField.setForeground(Theme.fieldForeground);	// Theme
  
	    // Offset 0 shows the first slot, matching the first Choice entry that AWT selects by
	    // default.
	    fillFields(infoList,fileField,descField,0);
    
		filePanel.add(fileField);
		fils[0] = filePanel;
  
	    descPanel.setFont(Theme.font);	// Theme
		descPanel.setBackground(buttonColor);
		descPanel.setForeground(Theme.foreground);	// Theme

	    descLabel.setFont(Theme.font);	// Theme
		descLabel.setName("label2");
		descLabel.setBackground(buttonColor);
		descLabel.setForeground(Theme.foreground); // Theme	    
	    descLabel.setText(Messages.get("msgJAdescricao"));			  
	    descPanel.add(descLabel);
	  
	    descField.setBackground(Color.white);
	    descField.setName("");
	    descField.setFont(Theme.font);	// Theme
	    descField.setColumns(80);
	    descField.setForeground(Theme.fieldForeground);	// Theme
	    descField.setEditable(false);
   
	    descPanel.add(descField);
  		fils[1] = descPanel;
  
	    removeLabel.setFont(Theme.font);	// Theme
		removeLabel.setName("label3");
		removeLabel.setBackground(panelColor);
		removeLabel.setForeground(Theme.foreground);	// Theme	    
	    removeLabel.setText(Messages.get("msgJRremover"));

	    // The listener removes whichever slot the choice shows when the button is pressed.
	    super.okButton = new Button();
	    okButton.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent event) {
	    		removeSelectedScript(event);
	    	}
        });
	  
	  Component[] comps = new Component[2];
	  comps[0]=removeLabel;
	  comps[1]=scriptChoice;
	  // The file and description panels go in fils, the prompt label and slot choice in comps.
	  super.buildWindow(owner, Messages.get("msgJRRemover"), fils, comps);
	    pack();
	  }

	/** Chamado quando um item &eacute; selecionado. */
	public void itemStateChanged(ItemEvent event){
		if (event.getStateChange()==ItemEvent.SELECTED){
			// The list is read at offset 2*index, so choosing the third slot (index 2) shows
			// entries from position 4.
			int index = scriptChoice.getSelectedIndex();
			// exibir arquivo selecionado
			fillFields(infoList,fileField,descField,2*index);
		}
	}

	private void removeSelectedScript(ActionEvent evt) {
		// recuperar indice
		int index = scriptChoice.getSelectedIndex();
		// Index 0 gets the caption Script 1.
		owner.getButtonBar().setButtonLabel(index, "Script" + " " + (index+1));
	    owner.setScript(index, null);
	    // Slot index maps to button 55+index, so slot 0 disables buttons[55]; the same offset
	    // picks the label when writing the file below.
	    owner.buttons[55+index].setEnabled(false);
		// Declared outside the try so the catch block can close it if a write fails.
		BufferedWriter outbuffer = null;
		try {
			// FileWriter truncates the file, and only the remaining scripts are written back, so
			// the removed one is dropped. Each record is the script path and the title after its
			// colon, each on its own line.
			FileWriter fwriter = new FileWriter (ToolBar.scriptFilePath, StandardCharsets.UTF_8);
			outbuffer = new BufferedWriter (fwriter);
			// All four slots are scanned; the one just cleared is null and skipped, as is any
			// other empty slot.
			for ( int i=0; i<4; i++ )
				if (owner.getScript(i)!=null) {
					String szTitle = ScriptWindow.afterColon(ToolBar.buttonLabels[55+i]);
					outbuffer.write(owner.getScript(i)+"\n");
					outbuffer.write(szTitle+"\n");
				}
			outbuffer.close();
		} catch (IOException err) {
			try { if (outbuffer != null) outbuffer.close(); } catch (IOException x) { }
			new ConfirmDialog(Messages.get("msgJRSerroGravar"));
		}
		// Reached even after a failed write, so the slot stays cleared in memory when the file was
		// not updated.
		setVisible(false);
	    dispose();
	}

}
