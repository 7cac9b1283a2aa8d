/*
 * An AWT frame stacks an arrow panel of action components, one row per caller-supplied component,
 * and an OK/Cancel button row; its helpers also read a script batch file into a ScriptState and
 * turn that state back into file/label pairs for text fields. The script field is the shared
 * state: setScript, buildWindow (only when it is still null) and loadScript set it, and hasScript
 * and the end of loadScript read it. okButton is never constructed here, so it must be assigned
 * before buildWindow runs. Both the window-close box and Cancel reach closeWindow, which disposes
 * the frame.
 */
package belvoza.ui;

import belvoza.text.Messages;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Janela para botoes de script.
 */
public class ScriptWindow extends Frame {
 
    /**
     * Holds the OK and Cancel buttons; it is created in buildWindow and added as the last grid
     * row.
     */
    private Panel painelBotoes;

    /**
     * okButton is package-visible and only styled and added by buildWindow, so a caller must
     * create it (and any OK listener) beforehand; cancelButton is created inside buildWindow.
     */
    Button okButton, cancelButton;    // botoes ok cancelar

    /**
     * Read by hasScript through this field, not through any parameter, so collectScriptButtons
     * checks this state even when it is given a different ScriptState.
     */
    private ScriptState script;       // dados para chamada de scripts


    /**
     * These three colors are read from Palette once, at class initialization.
     */
    public static final Color buttonColor = Palette.buttonBackground;
    public static final Color panelColor  = Palette.panelBackground;
    public static final Color textColor   = Palette.foreground;


    /**
     *  Define o estado de script usado pela janela.
     */
    void setScript(ScriptState scr) {
        // Because buildWindow keeps a non-null script, calling this first makes its state win over
        // buildWindow's scr argument.
        this.script = scr;
    }


    void buildWindow( ScriptState scr,
                      String title,
                      java.awt.Component[] comps,
                      java.awt.Component[] acts)
    {
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    closeWindow(ScriptWindow.this);
                }
            });

        setTitle(title);
        setFont(Palette.windowFont);
        setForeground(Palette.foreground);
        setBackground(panelColor);

        // A script already set by setScript or loadScript is kept.
        if (script == null)
            script = scr;

        // Arrow panel
        add(new ArrowPanel(acts));

        // criar paineis dos componentes para fundos isolados
        final int NCOMPS = comps == null ? 0 : comps.length;
        // The grid has one column with one row for the arrow panel, one per component and one for
        // the button row; with 3 components that gives 5 rows. GridLayout places children in add
        // order, so the arrow panel added above is the top row.
        this.setLayout(new GridLayout( 2 + NCOMPS, 1));
        if (comps != null) {
            for (int i=0; i < NCOMPS; i++) {
              // A component that throws is logged with its index and skipped, and the loop
              // continues with the rest.
              try {
                comps[i].setFont(Palette.componentFont);
                comps[i].setForeground(Palette.foreground);
                this.add(comps[i]);
              }
              catch (Exception e) {
                System.out.println("[JS-ADD!initComponents(...)] i="+i+
                                   " "+e);
              }
            }
        }
        this.setVisible(true);

        // OK Cancel button.
        painelBotoes = new Panel();
        painelBotoes.setFont(Palette.buttonFont);
        painelBotoes.setBackground(buttonColor);
        painelBotoes.setForeground(Palette.foreground);
        // Throws NullPointerException if okButton was not assigned before this call.
        okButton.setFont(Palette.buttonFont);
        okButton.setLabel("   OK   ");
        okButton.setBackground(buttonColor);
        okButton.setForeground(Palette.foreground);
        painelBotoes.add(okButton);

        cancelButton = new Button();
        cancelButton.setFont(Palette.buttonFont);
        cancelButton.setLabel(Messages.get("msgCancelar"));
        cancelButton.setBackground(buttonColor);
        cancelButton.setForeground(Palette.foreground);
        // Only Cancel gets a listener here; it closes the window just as the close box does.
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeWindow(ScriptWindow.this);
                }
            });
        painelBotoes.add(cancelButton);

        add(painelBotoes);

        // pack resizes the already visible frame so the button row added after setVisible is laid
        // out too.
        pack();

        try {
          // Flushes pending drawing; a failure is only logged.
          getToolkit().sync();
        }
        catch (Exception w) {
          System.err.println("[JSADD] Erro janela script básico: "+w);
        }

    }


    // Close (x)
    private void close() {
        dispose();
    }


    /**
     *  Isola nome do arquivo descartando componentes de path (UNIX ou DOS).
     */
    public static String fileName(String s) {
        // ret starts empty, so an empty string or one made only of '/' returns "".
        String ret = "";
        int count = 0;
        // UNIX
        StringTokenizer allTokens = new StringTokenizer(s, "/");
        // The last '/' token wins: "/home/u/a.scr" gives tokens home, u, a.scr, so count is 3 and
        // ret is "a.scr".
        while (allTokens.hasMoreTokens()) {
            ret = allTokens.nextToken();
            count++;
        }
        // count stays 0 or 1 when s has no '/' between two names, for example "C:\scr\a.scr", whose
        // one token is then split at '\'.
        if (count <= 1) { // nao achou por "/": tenta por "\"
            StringTokenizer tc1 = new StringTokenizer(ret, "\\");
            while (tc1.hasMoreTokens()) {
            ret = tc1.nextToken();
         }
        } // fim count == 0
        return ret;
    }


    /**
     *  Carrega comandos do lote (loteScripts) para botoes.
     */
    public void loadScript(ScriptState scr, URL codebase, String loteScripts) {
        // The parameter replaces the field even when null; the label branch and the button setup
        // below then dereference it.
        this.script = scr;
        BufferedReader bufFile=null;
        try {
            FileInputStream is;
            // With no codebase the name is a local path; otherwise it is resolved against the
            // codebase URL and read through openStream.
            if (codebase == null) {
                is = new FileInputStream(loteScripts);
                bufFile = new BufferedReader(new InputStreamReader(is));
            } else {
              URL arq = new URL(codebase, loteScripts);
              bufFile = new BufferedReader(new InputStreamReader(arq.
                                                                 openStream()));
            }
            String line = "";
            String comment="", scrNome="";
            int tam = 0;
            int numline = 0;

            System.out.println("JanelaScriptADD: codebase="+codebase+
                               ", file="+loteScripts);
            while (( (line = bufFile.readLine()) != null)) {
                if (numline % 2 == 0) { // linhas pares: caminho do script
                    // The bracketed name, for example "[a.scr]" with tam 7, is kept to strip that
                    // same prefix from the following label line.
                    scrNome = fileName(line);
                    comment = "["+scrNome+"]";
                    tam = comment.length();//tam do [nomSCR]
                }
                else { // Obter apenas o nome do botao
                  // se tem "[nomeDoScr]" na frente, cortar
                  try {
                    // A label such as "[a.scr]Rotate" loses its prefix and becomes "Rotate"; then,
                    // if the text right after a leading space matches the "selecione" message plus
                    // ": ", tam characters are cut and the trim below removes what is left of the
                    // leading gap.
                    if (tam > 0 && line.length() >=tam &&
                        line.substring(0,tam).equals(comment)) {
                      line = line.substring(tam, line.length());
                      comment = Messages.get("msgJAselecione")+": ";
                      tam = comment.length();
                      if (tam > 0 && line.length() >= tam &&
                          line.substring(1,tam+1).equals(comment)) {
                          // ja tinha o "selecione" na frente
                          line = line.substring(tam,line.length());
                      }
                    }
                  }
                  catch (Exception w2) {
                    // Any failure while stripping is logged and the label line is used unchanged.
                    System.out.println("[JSADD] "+w2+" tam="+tam+
                                   " nomeScr="+comment+
                                   " linhaArq="+line);
                  }
                }

                String field = line.trim();
                if (numline % 2 == 0) {     // caminho do script
                    if (script != null) {
                        script.setScriptFile(numline / 2, field);
                    }
                }
                else {              // label
                  // Local batches append the script name, so "Rotate" becomes "Rotate (a.scr)";
                  // afterColon then keeps only the text after the first ':'.
                  if (codebase == null)
                    field = field+" ("+scrNome+")";
                  script.getButtonBar().setButtonLabel(numline / 2, afterColon(field));
                }
                numline++;
            }
            // On success the reader is closed here; on failure the catch closes it and returns, so
            // the button setup below is skipped.
            bufFile.close();

        } catch (Exception e) { // Comando arquivo invalido/nao existente
            System.err.println("Error: janela para botoes de script," +
                               " inicializa barra de macros: " + e);
            e.printStackTrace();
            try { if (bufFile != null) bufFile.close(); } catch (Exception w) { }
            return;
        }
        // Only entries 55 to 58 of the 59-slot array are created, one per script button, each with
        // its default label from ScriptState.buttonLabels.
        if (script.buttons == null) { // inicializar botoes se nulos
            script.buttons = new Shape[59];
            for (int i = 0; i < 4; i++)
                script.buttons[55 + i] = new Shape(null, 55 + i, ScriptState.buttonLabels[55 + i], "", null);
        }
        // Each successful load leaves these four buttons disabled, whether the array was just
        // created or already existed.
        for (int i = 0; i < 4; i++) {
            script.buttons[55 + i].setEnabled(false);
        }
    }


    /**
     * True only for a non-null, non-empty path that differs from the "not added" message with NUM
     * replaced by num + 1 (num 0 compares against the text with "1"); a null script or an
     * out-of-range num throws, which is printed and answered with false.
     */
    public boolean hasScript(int num) {
        ScriptState scr = script;
        try {
            if (scr.getScriptFile(num) != null &&
                scr.getScriptFile(num).length() > 0 &&
                !scr.getScriptFile(num).equals(
                    Messages.getReplacing("msgJANaoAdicionado",
                    "NUM", "" + (num + 1)))) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


    public Vector collectScriptButtons(ScriptState scr, String loteScripts) {
        // Returns a flat list of pairs, one per button: file, label, file, label, and so on, with
        // two empty entries for a button without a script, so button i starts at entry 2*i.
        int NUM = scr.getScriptFiles().length;
        // The capacity is only a starting size; the table ends with 2 * NUM entries.
        Vector<String> table = new Vector<String>(NUM);
        if (Settings.usesScriptFiles()) {
            String filenames[] = scr.getScriptFiles();
            for (int i=0; i<filenames.length; i++)
                if (hasScript(i)) {
                    table.addElement(filenames[i]);
                    // This branch stores the full button label, while the other branch stores only
                    // the text after its colon.
                    table.addElement(ScriptState.buttonLabels[55 + i]);
                } else {
                    table.addElement("");
                    table.addElement("");
                }
        } else
            for (int js=0;js<NUM;js++) {
               // Without script files, a slot is set only when its label differs from its
               // default message key, for example "msgBotaoScript1" for js=0.
               String scrBtn = afterColon(ScriptState.buttonLabels[55+js]);
               String msgBNum= "msgBotaoScript"+(js+1);
               if (scrBtn != null &&
                   !scrBtn.equals(Messages.get(msgBNum))) {
                  table.addElement(scr.getScriptFile(js));
                  table.addElement(scrBtn);
               } else {
                  table.addElement("");
                  table.addElement("");
               }
            }

        return table;
    }


    /**
     *  Busca texto apos ":"
     */
    public static String afterColon(String s) {
      // Scans up to the first ':' and returns the rest, keeping leading spaces: "Botao: Girar"
      // gives " Girar", "a:" gives "", and text with no colon comes back unchanged; a null s
      // throws NullPointerException.
      int i;
      int tam;
      String rotulo = "";
      for (i =0, tam = s.length(); i < tam &&
             s.charAt(i) != ':'; i++);
      if (i < tam) {
          rotulo = s.substring(i+1, tam);
      } else
          rotulo = s;
      return rotulo;
    }


    /**
     * index is the start of a pair, so for button i from collectScriptButtons it is 2 * i.
     */
    public static void fillFields(Vector table, TextField fileField,
                                  TextField descField, int index) {
        if (table != null) {
            // Element index goes to fileField and index+1 to descField. When the table is too
            // short, fileField is cleared and descField gets only the "selecione: " prefix.
            if (table.size() > index)
                fileField.setText( (String) table.elementAt(index));
            else
                fileField.setText("");

            // The description field always gets the "selecione: " prefix before the label text.
            if (table.size() > index+1) {
                String scrSel = (String) table.elementAt(index+1);
                // A null element at index+1 leaves descField untouched.
                if(scrSel != null)
                   descField.setText(Messages.get("msgJAselecione")+": "
                                 +afterColon(scrSel));
            }
            else
                descField.setText(Messages.get("msgJAselecione")+": ");
        } else {
            if (fileField != null && table != null)
                fileField.setText( (String) table.elementAt(index));
            // With no table, descField is cleared when present.
            if (descField != null)
                descField.setText("");
        }
    }



    /**
     *  Fecha a janela atual.
     */
    static void closeWindow(ScriptWindow me) {
        // The static entry point used by both the close-box listener and the Cancel listener.
        me.close();
    }


    /**
     * Painel com a seta indicativa (lateral).
     */
    class ArrowPanel extends Panel {

        /**
         *  Constroi novo painel com os componentes dados.
         */
        ArrowPanel(java.awt.Component[] acts) {
            // Action components are styled with the panel colors and added in array order; a null
            // array leaves the panel empty.
            setFont(Palette.componentFont);
            setBackground(panelColor);
            // Add action components
            if (acts != null) {
                for (int i = 0; i < acts.length; i++) {
                    acts[i].setFont(Palette.componentFont);
                    acts[i].setBackground(panelColor);
                    acts[i].setForeground(Palette.foreground);
                    this.add(acts[i]);
                }
            }
        }


        /**
         * Desenha a borda e a seta do painel.
         */
        public void update(Graphics g) {
            // The arrow box sits at the right edge: a 28 by 28 square from x w-36 to w-8, centred
            // vertically with r = 14 (for h = 60 it spans y 16 to 44). Darker lines on its top and
            // left and lighter ones on its bottom and right give it a raised look, and the lines
            // and circle drawn after form the arrow.
            Color c0 = new Color(30, 100, 180);
            Color c1 = new Color(60, 130, 200);
            Color c2 = new Color(60, 130, 150);
            Color c3 = new Color(20, 80, 180);
            Color c4 = new Color(80, 160, 240);
            int w = getSize().width;
            int h = getSize().height;

            g.setColor(Color.white);
            g.drawRect(0, 0, w-1, h-2);

            final int r = 14;

            g.setColor(c0);
            g.fillRect(w-36, h/2-r, 28, 28);
            g.setColor(c3);
            g.drawLine(w-36, (h-2*r)/2, w-36, (h+2*r)/2);
            g.drawLine(w-36, (h-2*r)/2, w-7, (h-2*r)/2);
            g.setColor(c4);
            g.drawLine(w-36, (h+2*r)/2, w-7, (h+2*r)/2);
            g.drawLine(w-7, (h-2*r)/2, w-7, (h+2*r)/2);
            g.setColor(c1);
            g.drawLine(w-35, h/2, w-10, h/2);
            g.drawLine(w-35, h/2, w-10, h/2-10);
            g.drawLine(w-10, h/2-10, w-10, h/2);
            g.drawOval(w-25, h/2-5, 11, 11);
            g.setColor(c2);
            g.fillOval(w-24, h/2-5, 10, 10);
        }


        /**
         * Both paint and update run the same drawing, and since update is overridden, AWT does not
         * clear the background before it draws.
         */
        public void paint(Graphics g) {
            update(g);
        }


    } // class ArrowPanel

}
