/*
 * Shows an abstract top-level window with read-only text below an about-style header and an OK
 * button. The header holds a version label, an optional subtitle, a logo and a read-only site
 * field. A click or the Enter key on OK runs the subclass's onOk and then closes the window. Each
 * constructor sets the contrast color, stores the requested size in static fields, routes the
 * close button to closeWindow and calls build, which creates the header first. The header's
 * constructor can raise the static height before build sizes the frame. Because width, height and
 * lastHeight are static, every instance reads and overwrites the same values.
 */
package belvoza.ui;

import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class MessageFrame extends Frame implements KeyListener, FocusListener {

  private boolean ready = false;
  /**
   * Pixels added to the shared height when the header gets a HeaderBar.
   */
  private static int headerGrowth = 65;
  /**
   * -1 until the header first grows the height; afterwards it holds the grown height.
   */
  private static int lastHeight = -1;
  public abstract void onOk();
  /**
   * Only this constructor sets ready before build, so only its frames get a HeaderBar in the
   * header and can grow the shared height.
   */
  public MessageFrame(Component owner, int width, int height, String title, String message, int unused) {
    super(title);
    bgColor = Theme.contrastColor;
    ready = true;
    MessageFrame.width = width;
    MessageFrame.height = height;

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent arg0) {
        MessageFrame.this.closeWindow();
      }
    });
    build(message);
  }

  /**
   * Hides the frame and releases its native peer through removeNotify.
   */
  public void closeWindow() {
    setVisible(false);
    removeNotify();
  }

  /**
   * onOk runs before the window is hidden, so it still sees the frame and its components on
   * screen.
   */
  protected void confirm() {
    onOk();
    closeWindow();
  }

  private void build(String text) {
    // The header must be built before setSize below, because its constructor may add headerGrowth
    // to the shared height.
    header = new AboutPanel();
    bodyPanel = new Panel();
    buttonPanel = new Panel();
    setBackground(Theme.baseColor);
    messageArea = new TextArea(text, 25, 48);
    messageArea.setEditable(false);
    messageArea.setBackground(bgColor);
    messageArea.setForeground(Theme.baseColor);
    messageArea.setFont(Theme.textFont);
    setForeground(bgColor);
    okButton = new Button("OK");
    okButton.setSize(10, 20);
    okButton.setFont(Theme.textFont);
    okButton.setBackground(Theme.baseColor);
    okButton.addFocusListener(this);
    okButton.addKeyListener(this);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MessageFrame.this.confirm();
      }
    }
    );
    buttonPanel.add(okButton);
    bodyPanel.setLayout(new BorderLayout());
    bodyPanel.add(header, "North");
    bodyPanel.add(messageArea, "Center");
    bodyPanel.add(buttonPanel, "South");
    setLayout(new BorderLayout());
    // An AWT component has a single parent, so adding header here moves it out of bodyPanel. It
    // ends up in the frame's center, above bodyPanel in the south.
    add(header, "Center");
    add(bodyPanel, "South");
    // For example, width 400 and height 300, grown once by 65 and then padded by 20, give a frame
    // of 400 by 385.
    setSize(width, height + padding);
  }

  public synchronized void keyPressed(KeyEvent e) {
    // The cast holds because this listener is added only to okButton.
    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
      Button button = (Button)e.getSource();
      if(button == okButton) {
        confirm();
      }
    }
  }

  public void keyTyped(KeyEvent e) {
      }

	public final void keyReleased(KeyEvent e) {
	    // NO-OP
	  }

  public void focusGained(FocusEvent e) {
      }

  public void focusLost(FocusEvent e) {
      }

  
/**
 * Inner class, so it reads the enclosing frame's ready flag, subtitle and bgColor, which the
 * constructors set before build creates it.
 */
public class AboutPanel extends Panel {

    String internetText = new String(Messages.get("msgGeomInteratInternet"));
    String siteUrl = new String("http://www.geometry.example/");
    Panel topPanel;
    Panel infoPanel;
    Label versionLabel = new Label(Messages.get("msgiGeomVersao") + ": " + ToolBar.version);
    TextField urlField = new TextField(siteUrl, 31);

    AboutPanel() {
      Label label = new Label(internetText);
      label.setFont(Theme.labelFont);
      // Without the HeaderBar, the label sits to the West of topPanel and the shared height is
      // left unchanged.
      if(MessageFrame.isReady(MessageFrame.this)) {
        HeaderBar bar = new HeaderBar(this);
        // the frame grows by the header bar's height
        if(MessageFrame.getLastHeight() == -1 || bar.getHeader() != this) {
          // This runs only while lastHeight is -1 or the bar test holds. For example, height 300
          // grows by 65 to 365 and lastHeight becomes 365, so after that only the bar test can grow
          // it again.
          MessageFrame.addHeight(MessageFrame.getHeaderGrowth());
          MessageFrame.setLastHeight(MessageFrame.getContentHeight());
        }
        Panel panel1 = new Panel();
        panel1.add(label);
        topPanel = new Panel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add("North", panel1);
        topPanel.add("South", bar);
      } else {
        topPanel = new Panel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add("West", label);
      }
      setLayout(new BorderLayout());
      // The logo is fixed at 100 by 40 pixels and is placed East of topPanel in both branches.
      ImageCanvas logo = new ImageCanvas(ToolBar.icons[3], "logo3: jan. texto");
      logo.setImageHeight(40);
      logo.setImageWidth(100);
      setForeground(MessageFrame.this.bgColor);
      urlField.setEditable(false);
      urlField.setFont(Theme.labelFont);
      infoPanel = new Panel();
      infoPanel.setLayout(new BorderLayout());
      versionLabel.setFont(Theme.titleFont);
      infoPanel.add("North", versionLabel);
      // subtitle is non-null only when the subtitle constructor set it before build.
      if(MessageFrame.this.subtitle != null) {
        Label label1 = new Label(MessageFrame.this.subtitle);
        label1.setFont(Theme.subtitleFont);
        infoPanel.add("Center", label1);
      }
      logo.setSize(100, 40);
      setLayout(new BorderLayout());
      topPanel.add("East", logo);
      add("North", topPanel);
      add("Center", infoPanel);
      add("South", urlField);
    }
  }


  /**
   * Sets subtitle before build so the header shows it. ready stays false, so no HeaderBar is
   * added.
   */
  public MessageFrame(Component owner, int width, int height, String title, String subtitle, String message) {
    super(title);
    bgColor = Theme.contrastColor;
    this.subtitle=subtitle;
    MessageFrame.width = width;
    MessageFrame.height = height;

    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent arg0) {
        MessageFrame.this.closeWindow();
      }
    }
    );
    build(message);
  }

  public MessageFrame(Component owner, int width, int height, String title, String message) {
    super(title);
    bgColor = Theme.contrastColor;
    MessageFrame.width = width;
    MessageFrame.height = height;
    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent arg0) {
        MessageFrame.this.closeWindow();
      }
    }
    );
    build(message);
  }

  Panel bodyPanel;
  Panel buttonPanel;
  AboutPanel header;
  TextArea messageArea;
  String subtitle = null;
  Button okButton;
  Color bgColor;
  /**
   * Shared by all instances: each constructor overwrites width and height, and the header may grow
   * height, before build calls setSize.
   */
  private static int padding = 20;
  private static int width;
  private static int height;

  static boolean isReady(MessageFrame dialog) { return dialog.ready;}

  static int getLastHeight() {
    return MessageFrame.lastHeight;
  }

  /**
   * Adds t to the shared height and returns the new value.
   */
  static int addHeight(int t) {
    return MessageFrame.height+=t;
  }

  static int getHeaderGrowth() {
    return MessageFrame.headerGrowth;
  }

  static int setLastHeight(int t) {
    MessageFrame.lastHeight=t;
    return t;
  }

  static int getContentHeight() {
    return MessageFrame.height;
  }
}
