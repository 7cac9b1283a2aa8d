/*
 * Shows a modal dialog that asks for a URL and, inside an applet, fills it in with the directory
 * of the applet's page. The constructor records the owning tool bar and creates the label and text
 * field. It then calls buildUi, which lays out the panels and buttons and makes the dialog
 * visible. Because the dialog is modal, that call returns only after confirm, cancel or the
 * window's close button disposes it. Callers then read the entered text through getUrl, and
 * confirm and cancel set different titles before disposing, so the title shows how the dialog was
 * closed.
 */
package belvoza.ui;

import belvoza.core.FileUtils;
import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InputDialog extends Dialog implements KeyListener, FocusListener {

  public InputDialog(Frame frame, ToolBar toolBar, String title, String message) {
    super(frame, true);
    // owner must be set before buildUi runs, because buildUi reads owner.host to decide whether to
    // fill in the field.
    owner = toolBar;
    messageLabel = new Label(message);
    urlField = new TextField(80);
    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        InputDialog.this.dispose();
      }
    });
    buildUi();
  }

  /**
   * Reads the field directly, so it still returns the text after the dialog has been disposed.
   */
  public String getUrl() {
    return urlField.getText();
  }

  private void buildUi() {
    Panel panel = new Panel();
    Label label1 = new Label(Messages.get("msgJURLformApplet"));
    panel.setLayout(new BorderLayout());
    panel.add(BorderLayout.NORTH, messageLabel);
    panel.add(BorderLayout.CENTER, label1);
    panel.add(BorderLayout.SOUTH, urlField);
    if(owner.host.applet != null) {
      try {
        String documentBase = owner.host.applet.getDocumentBase().toString();
        String fileName = FileUtils.getFileName(documentBase);
        String directory = documentBase.substring(0, documentBase.length() - fileName.length());
        urlField.setText(directory);
      } catch(Exception _ex) { }
    }
    setLayout(new BorderLayout());
    setBackground(ToolBar.backgroundColor);
    setFont(font);
    messageLabel.setBackground(ToolBar.backgroundColor);
    messageLabel.setForeground(Color.white);
    messageLabel.setFont(font);
    label1.setBackground(ToolBar.backgroundColor);
    label1.setForeground(Color.white);
    label1.setFont(font);
    urlField.setForeground(Color.black);
    okButton = new Button("Ok");
    cancelButton = new Button("Cancelar");
    okButton.addFocusListener(this);
    okButton.addKeyListener(this);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        InputDialog.this.confirm();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        InputDialog.this.cancel();
      }
    }
    );
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    add(BorderLayout.NORTH, panel);
    add(BorderLayout.SOUTH, buttonPanel);
    setSize(500, 170);
    // Every component must be added before this point, since showing the modal dialog blocks here.
    // A SecurityException from showing it is only printed.
    try {
      setVisible(true);
    } catch(SecurityException securityexception) {
      System.out.println("[JanelaURL] Erro: " + securityexception);
    }
  }

  public void confirm() {
    setTitle("OK");
    dispose();
  }

  public void cancel() {
    setTitle(Messages.get("msgCancelar"));
    dispose();
  }

  public synchronized void keyPressed(KeyEvent e) {
    // Enter on OK acts like a click.
    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
      // The cast holds because this listener is added only to okButton.
      Button button = (Button)e.getSource();
      if(button == okButton) {
        confirm();
      }
    }
  }

  public void keyTyped(KeyEvent e) {
    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
      Button button = (Button)e.getSource();
      if(button != cancelButton) {
        confirm();
      }
    }
  }

  public final void keyReleased(KeyEvent e) {
   // NO-OP
  }

  public void focusGained(FocusEvent e) {
      }

  public void focusLost(FocusEvent e) {
      }

  /**
   * Null until the constructor assigns it, and buildUi relies on it being set by then.
   */
  private ToolBar owner = null;
  TextField urlField;
  Label messageLabel;
  protected Button okButton;
  protected Button cancelButton;
  Panel buttonPanel = new Panel(new FlowLayout());
  private static Font font = new Font("Arial", Font.BOLD, 10);

}
