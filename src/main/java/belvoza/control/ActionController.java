/*
 * Turns clicks on toolbar buttons into tool changes and geometric constructions on a drawing area.
 * handleClick sorts each clicked Shape by its parent. Buttons inside a SecondaryGroup go to
 * secondaryClicked, which branches on the button id to build midpoints, circles, lines, distances,
 * arcs, loci, traces and polygons, run scripts or send exercise answers; other buttons go to their
 * group listener and then to primaryClicked. The fields primaryIndex, secondaryIndex and
 * activeButton remember which buttons are pressed, so selectTool, selectSecondary and
 * releaseActive can release the old ones before pressing new ones. Static counters tally objects
 * built straight from a selection, and getStatistics sets them against what the construction
 * holds.
 */
package belvoza.control;

import belvoza.BelvoZa;
import belvoza.AppWindow;
import belvoza.core.ObjectList;
import belvoza.core.FrameHelper;
import belvoza.core.DocumentModel;
import belvoza.core.Exercise;
import belvoza.text.Messages;
import belvoza.model.TextObject;
import belvoza.model.Constraint;
import belvoza.model.Circle;
import belvoza.model.GeoObject;
import belvoza.model.Segment;
import belvoza.model.Point;
import belvoza.model.CircleArc;
import belvoza.model.ParallelLine;
import belvoza.model.MidPoint;
import belvoza.model.Line;
import belvoza.model.LabelObject;
import belvoza.model.PerpendicularLine;
import belvoza.model.Locus;
import belvoza.model.Circle3;
import belvoza.model.IntersectionPoint;
import belvoza.model.Figure;
import belvoza.ui.LabelEditDialog;
import belvoza.ui.DrawingArea;
import belvoza.ui.DrawingState;
import belvoza.ui.ButtonChooserDialog;
import belvoza.ui.UndoRecord;
import belvoza.ui.Shape;
import belvoza.ui.ConfirmDialog;
import belvoza.ui.ToolBar;
import belvoza.ui.TabbedArea;
import belvoza.ui.ContentDialog;
import belvoza.tools.ButtonGroup;
import belvoza.tools.ToolSlot;
import belvoza.tools.SecondaryGroup;
import belvoza.tools.Tool;
import belvoza.io.GeometryIO;
import belvoza.util.Describer;
import belvoza.script.ScriptAssociator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;

// ActionController trata eventos do mouse relativos aos botoes
public class ActionController {

   /**
    * Returns the BelvoZa or AppWindow given to the constructor; getDrawingArea and getDocument
    * cast this same value on every call.
    */
   public Component getComponent() { return component; }

   // ---- construcao

   private Component component = null; // a componente (BelvoZa ou AppWindow) deste gerente de botoes
      
   /**
    * Returns the model stored by init, so it is null until init has run; most handlers use
    * getDocument instead, which asks the component.
    */
   public DocumentModel getDocumentModel() {
      return document;
   }
   
   /**
    * Replaces the toolbar whose buttons, labels and status bar the handlers here write to.
    */
   public void setToolBar(ToolBar b) {
      panel = b;
   }
   
   public ToolBar getToolBar() {
      return panel;
   }

   private ToolBar panel = null; // referencia ao painel com os botoes
   
   /**
    * Only the component and toolbar are kept here; document and scriptNames stay null until init,
    * so init must run before handleClick or the script buttons are used.
    */
   public ActionController(Component c, ToolBar b) {
      component = c;
      panel = b;
   }

   // --------------------------------- atributos globais -----------------------------------

   private ButtonChooserDialog scriptWindow = null;
   /**
    * Assigned only inside getDrawingArea, when the component is not a BelvoZa; until that method
    * has run it stays null, and sendAnswer and buttons 45 and 59 then behave as if there were no
    * AppWindow.
    */
   private AppWindow host = null; // a janela contendo este programa, se houver
   
   /**
    * Filled by init from the toolbar; entries 0 to 3 hold the scripts run by buttons 55 to 58.
    */
   public String[] scriptNames = null;

   /** Associa o script ao botao de script indicado (1 a 4). */
   public void setButtonScript(int slot, String script) {
      // Slot numbers start at 1, so slot 1 writes index 0, which button 55 reads; scriptNames must
      // already be filled by init, or this throws a NullPointerException.
      scriptNames[slot - 1] = script;
   }
   /**
    * Static, so shared by all controllers: button 50 stores label 53 here before swapping it, and
    * button 54 puts it back.
    */
   static String savedLabel;
   /**
    * Prefix written before some error messages on the console.
    */
   static String logPrefix = "[TM]";
   
   // os atributos abaixo sao para controlar a selecao do botoes de menu:

   // o botao 'primario' (o de menu) correntemente selecionado
   private int primaryIndex = 2;
   /**
    * Starts at 2, with the secondary index starting at 17; selectTool overwrites it with the
    * chosen button except when that button is 5 or 6, and setPrimaryIndex overwrites it directly.
    */
   public int getPrimaryIndex() { return primaryIndex; }

   // indice 'secundario' (de sub-botao) que esta selecionado agora
   private int secondaryIndex = 17;

   // qual botao esta 'selecionado'
   private Shape activeButton;
   /**
    * May be null after clearActive or releaseActive; when set it is not always
    * panel.buttons[primaryIndex], since selectSecondary stores the tool's slot button.
    */
   public Shape getActiveButton() {
      return activeButton;
   }

   // o botao indicado passa a ser o 'ativo'
   public void setActiveButton(int primId) {
  	   // Only records the button; unlike setActive it neither releases the previous active button
  	   // nor presses the new one.
  	   activeButton = panel.buttons[primId];
   }
   
   // a ferramenta escolhida corrente
   private Tool tool;
   /**
    * Sets the tool without touching any button; selectTool and selectSecondary set it together
    * with the button state.
    */
   public void setTool(Tool t) { tool = t; }
   public Tool getTool() {
      return tool;
   }

   // ligado por newAnswer(): o proximo clique no botao 24 efetiva o reinicio
   private static boolean resetPending = false;
   
   /**
    * Set by init; handleClick reads it when marking a secondary button as selected.
    */
   private DocumentModel document = null;

   // inicializa os botoes
   public void init(DocumentModel document, ToolBar toolBar) {
      // Keeps the model and toolbar passed in; the toolbar replaces the one given to the
      // constructor.
      this.document = document;
      panel = toolBar;

      try {
         // todos os scripts inicialmente desligados
         int i = 0;
         // Each script name is cleared in its own try, so one failing slot is logged and the loop
         // still clears the following ones.
         while (i < toolBar.getScriptNames().length) {
            try {
               toolBar.setScriptName(i, null);
            } catch (Exception ex) {
               System.err.println("Erro: em tratamento de clique em botões: laço=" + i + ": " + ex);
               ex.printStackTrace();
            }
            i++;
         }
         // Button 28 toggles labels; it starts pressed, matching toggleState, which starts as
         // true.
         document.buttons[28].press();
         // primaryIndex still holds its initial 2 here, so the active button starts as document
         // button 2.
         activeButton = document.buttons[primaryIndex];
      } catch (Exception e) {
         System.err.println("Erro: em tratamento de clique em botões... ("+primaryIndex+")");
         e.printStackTrace();
      }

      // ativa o botao de selecao
      try {
         // Read after the loop above has set every slot to null; buttons 55 to 58 index this
         // array.
         scriptNames = toolBar.getScriptNames(); // memoriza os nomes de script definidos neste documento
         // Makes button 5 the document's selected primary button; it has its own try, so a failure
         // here is logged without undoing the earlier steps.
         document.selectPrimary(document.buttons[5]);
      } catch (Exception e) {
         System.err.println("Erro: em tratamento de clique em botões, tentando pegar botão primário de seleção: " + e);
      }
   }
  
   // contagem dos objetos construidos diretamente por botoes secundarios
   private static int lineCount = 0;
   /**
    * Static counters, shared by all controllers and never reset by this class; lineCount covers
    * buttons 17 to 19, and the circle count covers only button 15, so circles from button 16 are
    * not counted.
    */
   private static int perpendicularCount = 0;
   private static int parallelCount = 0;
   private static int circleCount = 0;
   private static int midpointCount = 0;
   private static int intersectionCount = 0;

   // conta os objetos da construcao (exceto os do exercicio) e os compara com as contagens por botao
   public String getStatistics() {

      // Lists read below: s holds the construction's other objects, m, e and n the exercise's
      // required, teacher and hidden objects, and p the construction's points.
      ObjectList s = null;
      ObjectList m;
      ObjectList e;
      ObjectList n;
      ObjectList p;
      GeoObject ob = null;

      // Running totals per kind: cr circles, sg plain segments, ll parallels, pl perpendiculars,
      // pm midpoints, is intersection points.
      int cr = 0; 
      int sg = 0; 
      int ll = 0; 
      int pl = 0;
      int pm = 0;
      int is = 0;

      // os segmentos:
      s = panel.area.getConstruction().getOthers();
      // Objects found in any of these three exercise lists are skipped in both loops, so only
      // objects the user built are counted.
      m = panel.area.getExercise().getRequired();
      e = panel.area.getExercise().getTeacherObjects();
      n = panel.area.getExercise().getHiddenObjects();

      // percorre os segmentos
      ob = s.first();
      // first() and next() walk the list until next returns null.
      while (ob != null) {
         if (m.contains(ob) || e.contains(ob) || n.contains(ob)) {
            // o objeto pertence ao exercicio: despreza
         } else {
            if (ob instanceof Circle) cr++;
            // Within segments, Line and Circle3 objects are left out; PerpendicularLine and
            // ParallelLine are tested first, so only the remaining segments fall into the plain
            // count sg.
            if (ob instanceof Segment) {
               if (ob instanceof Line || ob instanceof Circle3) {
                  // nao e' para contar
               } else {
                  
                  if (ob instanceof PerpendicularLine) {
                     pl++;
                  } else if (ob instanceof ParallelLine) {
                     ll++;
                  } else {
                     sg++;
                  }
               }
            }
         }
         ob = s.next();
      }

      // pontos medios e intersecoes
      p = panel.area.getConstruction().getPoints();
      ob = p.first();
      while (ob != null) {
         if (m.contains(ob) || e.contains(ob) || n.contains(ob)) {
            // o objeto pertence ao exercicio: despreza
         } else {
            if (ob instanceof MidPoint) {
               pm++;
            }
            if (ob instanceof IntersectionPoint) {
               is++;
            }
         }
         ob = p.next();
      }

      // Each total becomes the number of objects made other than by the direct button path. For
      // example, 5 counted segments of which 3 came from buttons 17 to 19 give sg = 2, shown as
      // (2,3).
      cr = cr - circleCount;
      sg = sg - lineCount;
      ll = ll - parallelCount;
      pl = pl - perpendicularCount;
      pm = pm - midpointCount;
      is = is - intersectionCount;

      String msg = "";

      // Each row shows the remaining total first and the button counter second, matching the
      // heading pair (AS,SA).
      msg = msg + " Ação x Seleção   (AS,SA): \n" + " - reta           (" + sg + "," + lineCount + ")\n" + " - perpendicular  (" + pl + "," + perpendicularCount + ")\n" + " - paralela       (" + ll + "," + parallelCount + ")\n" + " - circunferencia (" + cr + "," + circleCount + ")\n" + " - PM             (" + pm + "," + midpointCount + ")\n" + " - intersecao     (" + is + "," + intersectionCount + ")\n";
      return msg;
   }

   // guarda o indice do botao primario indicado (nenhum botao muda de estado)
   public void setPrimaryIndex(int c) {
      // Unlike selectTool, this changes no button and no tool.
      primaryIndex = c;
   }
   /*****************************************************************************************************************************
   ***************  ---- T r a t a m e n t o   de    b o t o e s   ---- ************************************************************
   ******************************************************************************************************************************/

   // reconhece o botao tocado (ou pressionado) e trata o evento adequadamente
   public void handleClick(Object objeto) {

      // Collects a trail of what was decided; it is printed only in the primary-button error
      // message.
      String glog = "";

      // The result is discarded; a null argument throws here, before any other step.
      objeto.toString();
      // A non-Shape argument fails the cast and is only logged; the instanceof test below then
      // skips all button handling, and only the focus step runs.
      try {
         ((Shape) objeto).getLabel();
      } catch (Exception ebl) {
         System.err.println("Erro: tratamento botoes: " + ebl.toString()); // o objeto obtido nao e' um botao
      }
      if (objeto instanceof Shape) {
         int sx = ((Shape) objeto).getLocation().x;
         int sy = ((Shape) objeto).getLocation().y;
         // The parent is cast to ButtonGroup for both kinds of button; the primary branch reads it
         // again before using its listener.
         ButtonGroup p = (ButtonGroup) ((Shape) objeto).getParent();

         // se era um botao secundario (classe)
         if (((Shape) objeto).getParent() instanceof SecondaryGroup) {
            try {
               int tipo = ((Shape) objeto).getId();
               glog = glog + " [é secundário] clique no botão " + tipo;
               // The secondary handler runs first. Only afterwards, when nothing or more than one
               // object is selected, may the button be marked in the document.
               secondaryClicked((Shape) objeto, tipo);
               if (panel.area.getSelection() == null || panel.area.getSelection().size() > 1) {
                  // Only buttons that have no parent index but do have a slot index are marked as
                  // the document's selected secondary button.
                  if (DocumentModel.getParentIndex(tipo) == -1 && DocumentModel.getSlotIndex(tipo) > -1) {
                     document.selectSecondary((Shape) objeto);
                  }
               }
            } catch (Exception ex) {
               System.err.println("[TM!trataClique] secundario: ERRO: nao entrou em obj=" + objeto);
               ex.printStackTrace();
            }
         } else {
            // botoes de menu

            // desliga a selecao de objetos, a menos que seja o botao 3
            if (((Shape) objeto).getId() != 3) {
               // Button 3 keeps the selection because primaryClicked may build an intersection
               // from the two selected figures.
               panel.area.deselectAll();
            }
            int tipo = ((Shape) objeto).getId();
            glog = glog + " [é primário: inicio=" + tipo + "] ";
            try {
               p = (ButtonGroup) ((Shape) objeto).getParent();

               // The group's listener sees the click before primaryClicked changes any tool or
               // button.
               if (p != null && p.listener != null) {
                  p.listener.buttonPressed(document, (Shape) objeto, tipo);
               }
               primaryClicked((Shape) objeto, tipo);
            } catch (Exception e) {
               System.err.println("Erro: núcleo: trat. menu primário com " + glog + ": " + objeto);
               e.printStackTrace();
            }
         } // MENU PRINCIPAL

         glog = glog + "--| (" + sx + "," + sy + ") |--";

      }

      // Focus moves to the drawing area after every click, even when the object was not a button,
      // so key input returns to the drawing.
      Component focusTarget = null;
      try {
         focusTarget = getDrawingArea();
         if (focusTarget != null) {
            focusTarget.requestFocus(); // move foco para a area de desenho
         }
      } catch (Exception ex) {
         System.err.println("Erro: foco para ADD " + focusTarget + ": " + ex.toString());
      }
   }

   // area de desenho
   public DrawingArea getDrawingArea() {

      // Besides returning the area, this stores the component in host whenever it is not a
      // BelvoZa; any failure, including a component of neither type, shows an error in the status
      // bar and returns null.
      DrawingArea area;
      try {
         if (component instanceof BelvoZa) {
            area = ((BelvoZa) component).getArea();
         } else {
            host = (AppWindow) component;
            area =  host.getArea();
         }
      } catch (Exception e) {
         System.err.println(logPrefix+": ADD: " + Messages.get("msgErrBelvoZaVazio") + ": " + e);
         panel.statusBar.setMessage(Messages.get("msgErrBelvoZaVazio"));
         return null;
      }
      return area;
   }
 
   /**
    * Uses the same dispatch as getDrawingArea but leaves host alone; a failure is reported in the
    * status bar and yields null.
    */
   private DocumentModel getDocument() {

      try {
         if (component instanceof BelvoZa) {
            BelvoZa frame = (BelvoZa) component;
            return frame.getDocument();
         }
         AppWindow window = (AppWindow) component; // assume ser uma AppWindow
         return window.getDocument();
      } catch (Exception ex) {
         System.err.println("[TM]: " + Messages.get("msgErrBelvoZaVazio") + ": " + ex);
         panel.statusBar.setMessage(Messages.get("msgErrBelvoZaVazio"));
         return null;
      }
   }

   // estado do botao 28
   private static boolean toggleState = true;
   
   /**
    * Makes botao the current tool button. It releases buttons 5 and 6, the previous primary and
    * secondary buttons, the previous tool's slot button and button 29, then presses either the new
    * tool's slot button or botao itself; m.tools[botao] must be non-null. Example: choosing button
    * 2 and then 6 leaves primaryIndex at 2, so the next call treats button 2 as the previous
    * primary.
    */
   public void selectTool(Tool t, int botao) {
      DocumentModel m = getDocument();

      panel.buttons[5].release();
      panel.buttons[6].release();
      Shape objeto = panel.buttons[botao];

      // desliga o ultimo botao primario e o secundario em vigor, se houver:
      if (DocumentModel.getParentIndex(primaryIndex) == -1) {
         // A parent index of -1 marks a top-level button; only such buttons are released here.
         panel.buttons[primaryIndex].release();
      }
      if (DocumentModel.getParentIndex(secondaryIndex) == -1) {
         panel.buttons[secondaryIndex].release();
      }
      // Button 29 is released only when the previous primary index had a tool.
      if (m.tools[primaryIndex] != null) {
         ToolSlot ss = m.tools[primaryIndex].slot;
         if (ss != null && DocumentModel.getParentIndex(ss.button.getId()) == -1) {
            ss.button.release();
         }
         panel.buttons[29].release();
      }
      
      // Buttons 5 and 6 act as modes on top of a tool, so they leave primaryIndex pointing at the
      // tool chosen before them.
      if (botao != 5 && botao != 6) {
         primaryIndex = botao;
      }

      // A tool with a secondary keeps its slot button pressed and makes that button current;
      // activeButton is not changed in that case.
      if (m.tools[botao].secondary != null) {
         m.tools[botao].slot.button.press();
         secondaryIndex = m.tools[botao].slot.button.getId();

         TabbedArea.refresh();
         panel.setCurrentButton(secondaryIndex);
      } else {
         panel.buttons[botao].press(); // se nao houver secundario, ele mesmo ficara 'ativo'
         panel.setCurrentButton(botao);
         activeButton = panel.buttons[botao];
      }
      // Stored last, so a null t, as passed by restoreMove, leaves no current tool.
      tool = t;
   }

   // desliga o botao secundario associado ao primario indicado, se houver
   private void releaseSecondary(int primario) {
      // Unlike selectTool, this releases only the slot button of primario's tool, and clears
      // activeButton when that was the button released.
      DocumentModel m = getDocument();
      if (m.tools[primario] != null) {
         ToolSlot ss = m.tools[primario].slot;
         if (ss != null && DocumentModel.getParentIndex(ss.button.getId()) == -1) {
            ss.button.release();
            if (activeButton == ss.button) {
               activeButton = null;
            }
         }
      } 
   }

   // seleciona o botao secundario indicado e a sua ferramenta
   private void selectSecondary(Tool t, int alvo) {
      // t must be non-null and have a slot, because t.slot.button is read below; the tool for alvo
      // itself comes from secondaryTools and is rebound to slot alvo.
      DocumentModel m = getDocument();
      
      Tool secund = m.secondaryTools[alvo];
      
      panel.setButtonLabel(alvo, alvo);
      // The previous slot button is released only when it is a different button, so clicking the
      // same secondary again keeps it pressed.
      if (t.slot.button.getId() != alvo) {
         t.slot.button.release();
      }
      m.selectSecondary(panel.buttons[alvo]);

      panel.buttons[alvo].press();
      if (secund != null) {
         secund.slot = m.slots[alvo];
      }
      
      panel.setCurrentButton(alvo);
      secondaryIndex = alvo;
      tool = t;
      // The active button becomes the tool's slot button, not necessarily panel.buttons[alvo].
      activeButton = t.slot.button;
   }

   // ativa a ferramenta associada ao botao primario alvo
   public void primaryClicked(Shape botao, int alvo) {

      // Activates the tool registered for primary button alvo; a missing tools array or an id
      // beyond its end is ignored. The area's pending action is reset before any branch runs.
      DrawingArea area = getDrawingArea();
      DocumentModel m = getDocument();

      if (m.tools == null) {
         return;
      }
      if (alvo >= m.tools.length) {
         return;
      }

      Tool t = m.tools[alvo];
      area.resetAction();
      if (alvo == 0) {
         selectTool(t, alvo);
      } else if (alvo == 1) {
         // Button 1 only relabels the last secondary button, using the same labels 72 and 70 that
         // buttons 15 and 16 use.
         selectTool(t, alvo);

         // troca apenas o rotulo do botao 
         int lastSecondary = panel.getLastSecondary();
         if (lastSecondary == 15) {
            panel.setButtonLabel(lastSecondary, 72);
         } else {
            panel.setButtonLabel(lastSecondary, 70);
         }  
      } else if (alvo == 2) {
         selectTool(t, alvo);
         panel.setButtonLabel(2, panel.getPointLabel());
      } else if (alvo == 3) {
         // With two or more objects selected, two points just select the tool and two non-point
         // Figures are intersected at once and counted; any other pair, such as a point and a
         // circle, changes nothing.
         if (area.getSelection() != null && area.getSelection().size() > 1) {
            // 2 ou mais objetos selecionados
            GeoObject f1 = area.getSelection().first();
            GeoObject f2 = area.getSelection().next();

            if (f1 instanceof Point && f2 instanceof Point) {
               selectTool(t, alvo);
               panel.setCurrentButton(alvo);
            } else {
               // duas figuras: constroi a intersecao
               if (f1 != null && f2 != null) {
                  if (!(f1 instanceof Point) && !(f2 instanceof Point)) {
                     if (f1 instanceof Figure && f2 instanceof Figure) {
                        Figure c1 = (Figure) f1;
                        Figure c2 = (Figure) f2;
                        area.intersect(c1, c2);
                        area.repaint();
                        area.finishOperation();

                        // The counter rises only on this direct path, not when the intersection is
                        // built later through the tool.
                        intersectionCount++;
                        return;
                     }
                  }
               }
            }
         } else {
            // With fewer than two objects selected, the tool is chosen and waits for clicks on the
            // drawing.
            selectTool(t, alvo);
            panel.setCurrentButton(alvo);
         }
      } else if (alvo == 5) { // selecao
         // Selection tool; its label is reset to its own text.
         selectTool(t, alvo);
         noSecondary(t);
         panel.setButtonLabel(alvo, alvo);
      } else if (alvo == 6) { // movimento
         selectTool(t, alvo);
      } else if (alvo == 7) {
         // Button 7 keeps its own tool but shows button 5 as pressed, then releases the secondary
         // button of its own slot; because botao is 5, primaryIndex keeps its old value.
         selectTool(t, 5);
         noSecondary(t);

         releaseSecondary(alvo);

         panel.setButtonLabel(5,5);
       
      } else if (alvo == 4) {
         // Button 4 shows the first text of its slot in the status bar; any failure while reading
         // it is ignored silently.
         selectTool(t, alvo);
         try {
            String ic = m.tools[alvo].slot.texts[0];
            m.tools[alvo].slot.button.getId();
            panel.statusBar.setMessage(ic);
         } catch (Exception e_icone) {}
      } else if (alvo >= 8 && alvo <= 12) {

         // Buttons 8 to 12 drop the active button and run their tool under the selection button 5,
         // again without changing primaryIndex.
         clearActive();

         selectTool(t,5);
         noSecondary(t);

      }
   }

   // desseleciona o botao corrente
   private void releaseActive() {
      // Nothing happens when no button is active or primaryIndex is negative. Otherwise the
      // primary button is released, and the active button is released too when it is a different
      // button, which then stays referenced.
      if (activeButton == null) {
         return;
      }
      if (primaryIndex > -1) {
         panel.buttons[primaryIndex].release();
         if (activeButton == panel.buttons[primaryIndex]) {
            activeButton = null;
         } else {
            activeButton.release();
         }
      }
   }
   
   // desseleciona o botao ativo para este tratador de botoes
   private void clearActive() {
      // Does nothing when no button is active.
      if (activeButton != null) {
         activeButton.release();
         activeButton = null;
      }
   }
   // seleciona o botao ativo para este tratador de botoes, desligando o anterior
   private void setActive(Shape b) {
      // Only the previous button is released; b is stored without being pressed, so callers press
      // it themselves when needed.
      if (activeButton != null) {
         if (activeButton == b) {
            return; // nao muda
         } else {
            activeButton.release();
         }
      }
      activeButton = b;
   }
      
   // neste caso nao ha um botao secundario
   public static void noSecondary(Tool t) {
   }

   /**
    * Has an empty body, so calls to it change no button state.
    */
   private static void noActive(Shape b) {
   }
   
   /*****************************************************************************************************************************
   ***************  ---- T r a t a m e n t o    e s p e c i f i c o    d e   b o t o e s   ---- *********************************
   ******************************************************************************************************************************/

   /* Este metodo, relacionado com o botao 'enviar', processa uma resposta de exercicio conforme o contexto.
    * Sem selecao, envia resposta vazia e devolve 'result'; com objetos a menos ou a mais que o exigido
    * devolve 1 ou 2; nos demais casos devolve 0.
    */
   public int sendAnswer(int result, String commands) {

      // Calling getDrawingArea first also sets host when the component is an AppWindow, and the
      // exercise-mode test below depends on it.
      DrawingArea area = getDrawingArea();

      // area de desenho nula?
      if (area == null) {
         panel.statusBar.setMessage(Messages.get("msgADDVazia"));
         System.err.println("Erro: ao tentar enviar resposta de exercicio: area de desenho vazia?");
         return result;
      }

      // With nothing selected, an empty partial answer is sent and result is returned unchanged.
      if (area.getSelection() == null || area.getSelection().size() == 0) {
         panel.statusBar.setMessage(Messages.get("msgTMEnviaExerc"));
        
         // envia resposta parcial vazia
         area.getExercise().sendEmpty(true);
         return result;
      } else {
         if (area.getSelection() !=null && (area.getSelection().size()>0)) {
            
            area.getExercise();
            // Static flag: in build mode the selection is assembled into the exercise instead of
            // being checked against the required count.
            boolean buildMode = Exercise.buildMode;
            
            if (buildMode) {
               area.getExercise().assemble(area);
            } else {
               // o numero de objetos da selecao deve ser igual ao numero exigido:
               boolean hasRequired = (area.getConstruction().hasExercise() && area.getExercise().getRequired()!=null);
               // The counts are compared only when the construction has an exercise with a
               // required list.
               if (hasRequired) {
                  String[] sub = new String[2];
                  int selectedCount = area.getSelection().size();
                  int requiredCount = area.getExercise().getRequired().size();
                  sub[0] = ""+requiredCount;
                  sub[1] = ""+selectedCount;
   
                  // Example: 3 required and 2 selected put "3" and "2" into sub, show the first
                  // message in the status bar and in a dialog, and return 1; 4 selected return 2
                  // with only a status message.
                  if (selectedCount < requiredCount) {
                     panel.statusBar.setMessage(Messages.format("msgTMErroExerc1", "OBJ", sub));
                     new ConfirmDialog(Messages.get("msgExerciciosJan"), Messages.format("msgTMErroExerc1", "OBJ", sub));
                     return 1;
                  }
                  if (selectedCount > requiredCount) {
                     panel.statusBar.setMessage(Messages.format("msgTMErroExerc2", "OBJ", sub));
                     return 2;
                  }
               }
               
               // remarca a selecao como objetos do usuario
               GeoObject o1 = area.getSelection().first();
               // Each selected object is marked available, added to the responses and deselected
               // before the next one is read.
               while (o1 != null) {
                  o1.setState(DrawingState.AVAILABLE);
                  
                  area.getConstruction().getResponses().add(o1);
                  area.deselect(o1);
                  
                  o1 = area.getSelection().next();
               }
            }
            
            // The stored result is cleared before any new result is set below.
            Exercise.setResult(-1, null);
     
            area.repaint();
            
            if (host != null) {
              // Exercise mode "1" needs a positive result and a commands string other than the
              // empty one; this test does not reject a null commands string.
              if( (host.exerciseMode!= null && host.exerciseMode.equals("1")) ){
                 if (result > 0 && !"".equals(commands)) {
                     Exercise.setResult(result, commands);
                 } else {
                    // erro: faltou comando
                    panel.statusBar.setMessage(Messages.get("msgErComm_ScrVazio"));
                    new ConfirmDialog(Messages.get("msgExerciciosJan"), Messages.get("msgErComm_ScrVazio"));
                 }
                 // The recorder, when present, is flushed after the result step.
                 if (area.recorder!=null)
                    area.recorder.flush();

              } 
            }
            
            // Without an exercise or a required list, the answer stops here with 0, after the
            // responses have already been recorded.
            if (!area.getConstruction().hasExercise() || area.getExercise().getRequired()==null)
               return 0;
            if (!area.getExercise().buildMode) {
               panel.statusBar.setMessage(Messages.get("msgTMEnviaExerc"));
               // Outside build mode, the collected responses and the commands are sent with the
               // construction.
               area.getExercise().sendAnswer(area, area.getConstruction(), area.getConstruction().getResponses(), commands);
            }
            
         } else {
            if (area != null && area.getExercise() != null && area.getExercise().getTeacherObjects() != null ) {

               // obtem informacao sobre a aba atual
               TabbedArea tab = null;
               String sinfo = "<>";
               
               try {
                  if (host!= null)
                     tab = host.getTabs();
                  else {
                     tab = area.getApplication().getTabs();
                  }
                  sinfo =  "aba atual=" + tab.getTitle();
               } catch (Exception ee) { sinfo = "<>";
               }
               System.err.println("Erro: em tratamento de mouse, resposta não selecionada! ("+sinfo+"; área de desenho=" + area.getAreaTitle());
               
               panel.statusBar.setMessage(panel.labels[109]);
               new ConfirmDialog(Messages.get("msgExerciciosJan"), panel.labels[109]);
            } else {
               panel.statusBar.setMessage(Messages.get("msgExercErNao"));
            }
         }
         // Every path that reaches here returns 0, whatever result was passed in.
         result = 0;
      }
      return result;
   }

   // botao 'nova resposta': o proximo clique no botao 24 efetiva o reinicio
   public void newAnswer() {

      // Clears the drawing and sets resetPending; secondaryClicked clears that flag for any button
      // other than 24, so only an immediately following click on 24 uses it.
      DrawingArea area = getDrawingArea();
      resetPending = true;

      area.newDrawing();

      panel.statusBar.setMessage(Messages.get("msgTMnovaADD"));

   }

   // trata o clique em botao secundario
   public void secondaryClicked(Shape objeto, int alvo) {
      
      // Dispatches on alvo, the button id. Most branches either act at once on a matching
      // selection or, failing that, select the button's tool so the user can pick objects on the
      // drawing.
      DrawingArea area = getDrawingArea();
      DocumentModel m = getDocument();

      // Captured before it is cleared below, so button 28 can still tell whether a selection
      // rectangle existed when the click arrived.
      Rectangle selectionRect = area.selectionRect;

      Tool objsel = null;

      try {
         // The button's secondary tool; if the lookup fails, the error is logged and objsel stays
         // null, and the branches below pass it on as is.
         objsel = m.slots[objeto.getId()].secondary;
      } catch (Exception ex6) {
         String ides = "<botao vazio>";
         if (objeto != null) {
            ides = objeto.getLabel();
         }
         System.err.println("Erro: em trat. botões secundários: em "+ides+": "+ex6);
      }

      // cancela uma operacao de selecao em andamento
      area.setCandidate((GeoObject) null);
      // A selection rectangle in progress is dropped and the area repainted.
      if (area.selectionRect != null) {
         area.repaint();
         area.selectionRect = null;
      }
      if (alvo != 24) {
         resetPending = false;
      }

      // Midpoint buttons always select their tool first; button 14 then builds and counts a
      // midpoint when the first two selected objects are points.
      if (alvo >= 13 && alvo <= 14) {  
      // ---- ponto medio

         releaseActive();

         if (area.getSelection() == null || area.getSelection().size() == 0) { // sem selecao
            selectSecondary(objsel, alvo);
         } else {
            selectSecondary(objsel, alvo);
         }
                  
         if (area.getSelection() != null && alvo==14) {
            GeoObject ob = area.getSelection().first();
            if (ob instanceof Point) {
               GeoObject second = area.getSelection().next();
               if (second instanceof Point) {
                  area.createMidpoint((Point) ob, (Point) second);
                  area.repaint();
                  area.finishOperation(); // operacao completada (em sucesso)
                  midpointCount++;
                  return;
               }
            }
         }
        
         // Button 13 shows its own label text, button 14 text 66.
         if (alvo == 13) {
            panel.setButtonLabel(alvo, 13);
         } else {
            panel.setButtonLabel(alvo, 66);
         }
      } else if (alvo >= 15 && alvo <= 16) {
// ---- circunferencia

         releaseActive();
         // Circle buttons select their tool only when nothing is selected; a matching selection is
         // then built at once.
         if (area.getSelection() == null || area.getSelection().size() == 0) { // sem selecao
            selectSecondary(objsel, alvo);
         }

         // Button 15 takes two points and is the only circle path counted in circleCount.
         if (area.getSelection() != null) {
            if (alvo == 15) {
               GeoObject ob = area.getSelection().first();

               if (ob instanceof Point) {
                  GeoObject second = area.getSelection().next();
                  if (second instanceof Point) {
                     area.createCircle((Point) ob, (Point) second);
                     area.repaint();
                     area.finishOperation(); // operacao completada (em sucesso)
                     circleCount++;
                     return;
                  }
               }
            } else if (alvo == 16) {
               // The pair may be point then segment or segment then point; a swap puts the point
               // first before createCircleWithRadius is called.
               GeoObject ob = area.getSelection().first();
               GeoObject second = area.getSelection().next();

               // Button 16 accepts the point and the segment (or line) in either order. They are
               // swapped so the point is passed first.
               if (second instanceof Point && ob instanceof Segment) {
                  // troca os elementos de lugar, para o primeiro ser o ponto
                  GeoObject aux = ob;
                  ob = second;
                  second = aux;
               }
               if (ob instanceof Point && second instanceof Segment) {
                  area.createCircleWithRadius((Point) ob, (Segment) second);
                  area.repaint();
                  area.finishOperation(); // operacao completada (em sucesso)
                  return;
               }
            }

         }

         // Reached when no circle was built: the button's label and status text are shown.
         if (alvo == 15) {
            panel.setButtonLabel(alvo, 72);
         } else {
            panel.setButtonLabel(alvo, 70);
         }
         panel.statusBar.setMessage(panel.labels[alvo]);

      }
      else if (alvo >= 17 && alvo <= 21) {
         // ---- retas

         try {
            // Line buttons: a null selection selects the tool; otherwise buttons 17, 18 and 19
            // build a line, segment or ray from two selected points, and each adds to lineCount.
            releaseActive();
            if (area.getSelection() == null) { // sem selecao
               selectSecondary(objsel, alvo);
               return;
            }

            if (alvo == 17) {
               GeoObject ob = area.getSelection().first();

               if (ob instanceof Point) {
                  GeoObject second = area.getSelection().next();
                  if (second instanceof Point) {
                     area.createLine((Point) ob, (Point) second);
                     area.repaint();
                     area.finishOperation(); // operacao completada (em sucesso)
                     lineCount++;
                     return;
                  }
               }
            } else if (alvo == 18) {
               GeoObject ob = area.getSelection().first();

               if (ob instanceof Point) {
                  GeoObject second = area.getSelection().next();
                  if (second instanceof Point) {
                     area.createSegment((Point) ob, (Point) second);
                     area.repaint();
                     area.finishOperation(); // operacao completada (em sucesso)
                     lineCount++;
                     return;
                  }
               }
            } else if (alvo == 19) {
               GeoObject ob = area.getSelection().first();

               if (ob instanceof Point) {
                  GeoObject second = area.getSelection().next();
                  if (second instanceof Point) {
                     area.createRay((Point) ob, (Point) second);
                     area.repaint();
                     area.finishOperation(); // operacao completada (em sucesso)
                     lineCount++;
                     return;
                  }
               }
            } else if (alvo == 20) { // ponto, reta
               GeoObject ob = area.getSelection().first();
               GeoObject second = area.getSelection().next();

               // Parallel (20) and perpendicular (21) take a Segment, as circle 16 does. The point
               // may come first or second.
               if (second instanceof Point && ob instanceof Segment) {
                  // troca os elementos de lugar, para o primeiro ser o ponto
                  GeoObject aux = ob;
                  ob = second;
                  second = aux;
               }
               // For a parallel, the point may come before or after the segment, as for button 16.
               if (ob instanceof Point && second instanceof Segment) {
                  area.createParallel((Point) ob, (Segment) second);
                  area.repaint();
                  area.finishOperation(); // operacao completada (em sucesso)
                  parallelCount++;
                  return;
               }
            } else if (alvo == 21) { // perpendicular: ponto e reta
               GeoObject ob = area.getSelection().first();
               GeoObject second = null;
               if (area.getSelection() != null) {
                  second = area.getSelection().next();
               }
               // With a single selected object, the hint message is shown and no tool is selected.
               if (second == null) {
                  panel.statusBar.setMessage(Messages.get("msgTMperp1"));
                  return;
               }
               if (second instanceof Point && ob instanceof Segment) {
                  // troca os elementos de lugar, para o primeiro ser o ponto
                  GeoObject aux = ob;
                  ob = second;
                  second = aux;
               }
               if (ob instanceof Point && second instanceof Segment) {
                  area.createPerpendicular((Point) ob, (Segment) second);
                  area.repaint();
                  area.finishOperation(); // operacao completada (em sucesso)
                  perpendicularCount++;
                  return;
               }
            }
            // A selection that fits none of the line cases falls through to selecting the tool.
            selectSecondary(objsel, alvo);
            return;

         } catch (Exception ex) {
            // Errors in this branch are logged and the click ends.
            System.err.println("Erro: tratamento de mouse/botões, ao processar botão de retas com " + alvo + ": " + ex);
            return;
         }
      } else if (alvo == 22) { // botao da 'rede'
         // Turning the grid on or off also sets the menu item, except in applet mode.
         if (!area.gridActive) {
            // Grid off: the button is pressed and the construction activates the grid; the menu
            // checkbox is updated only outside applet mode.
            panel.statusBar.setMessage(panel.labels[alvo]);
            panel.buttons[22].press();
            area.getConstruction().activateGrid();
            if (!panel.appletMode)
               area.getMainMenu().cbmiGrade.setState(true);
                
            if (area.isRecording()) {
            }
         } else {
            // Grid on: the flag and the grid are turned off and the button released.
            panel.statusBar.setMessage(panel.labels[64]);
            panel.buttons[22].release();
            area.gridActive = false;
            area.getGrid().setActive(false);
            if (!panel.appletMode)
               area.getMainMenu().cbmiGrade.setState(false);
         } 
      } else if (alvo == 23) { // eixo de distancia
         // Without the grid a hint is shown and the active button kept; with the grid on, the
         // active button is released.
         if (!area.gridActive) {
            panel.statusBar.setMessage(panel.labels[104]);
         } else {
            releaseActive();
         }
         if (area.getSelection() == null || area.getSelection().size() == 0) { // sem selecao
            selectSecondary(objsel, alvo);
         }

         // The loop below keeps at most one axis and one constraint that is not a TextObject,
         // deselecting everything else. Example: axis, second axis and constraint selected in that
         // order keep the first axis and the constraint, and the second axis is deselected.
         GeoObject axis = null; // eixo escolhido na selecao
         GeoObject constraint = null; // restricao escolhida na selecao

         Segment yAxis = area.getConstructionSet().getYAxis(); // o eixo y
         Segment xAxis = area.getConstructionSet().getXAxis(); // o eixo x

         if (area.getSelection() != null) {
            GeoObject ob = area.getSelection().first();

            while (ob != null) {
               if (!(ob instanceof Constraint) && ob != yAxis && ob != xAxis) {
                  area.deselect(ob);
               } else if (ob instanceof Constraint && !(ob instanceof TextObject) && constraint == null) {
                  constraint = ob;
               } else if (axis == null && (ob == yAxis || ob == xAxis)) {
                  axis = ob;
               } else {
                  area.deselect(ob);
               }
               ob = area.getSelection().next();
            }
         }
         // With both missing, the tool is selected again when nothing is left selected; with only
         // one missing, a message for that case is shown.
         if (axis == null && constraint == null) {
            panel.statusBar.setMessage(Messages.get("msgErroEixoDistExMD"));
            releaseActive();
            if (area.getSelection() == null || area.getSelection().size() == 0) {
               selectSecondary(objsel, alvo);
            }
         } else if (axis == null) {
            panel.statusBar.setMessage(Messages.get("msgErroEixoDistSoMD"));
         } else if (constraint == null) {
            panel.statusBar.setMessage(Messages.get("msgErroEixoDistSoEx"));
         } else {
            // Both found: the distance is built from the chosen axis and constraint.
            area.createDistance(axis, constraint);
         }
      } else if (alvo == 32) {
         if (area!=null && area.getSelection() != null) {
            // Only the first selected object is tested; checkObject receives the AppWindow when
            // the area has a frame, and the application otherwise.
            GeoObject D1 = area.getSelection().first();
            boolean canUse = false;
            Container container;
            if (area.frame != null)
               container = area.getAppWindow();
            else
               container = area.getApplication();
            
            if (D1 != null)
               canUse = area.checkObject(D1, container)[0];
            // A usable object switches to the move tool (6), is deselected, and button 32 is
            // released.
            if (canUse) {
               Shape boto = panel.buttons[32];
               if (boto!=null) {
                  noSecondary(objsel);
                  selectTool(objsel, 6); // ativa a ferramenta mover
                  area.deselect(D1);
                  boto.release();
                  return;
               }
            }
         }
         
         // Otherwise button 32 becomes the current tool with label 92.
         releaseActive();
         noSecondary(objsel);
         selectSecondary(objsel, alvo);
         panel.setButtonLabel(32, 92);
      } else if (alvo == 33) {
         // Button 33 is selected as a tool with label 93.
         releaseActive();
         noSecondary(objsel);
         selectSecondary(objsel, alvo);
         panel.setButtonLabel(33, 93);
      } else if (alvo == 26) { // arco de circunferencia

         // With no selection, the arc button becomes the pressed, current tool labelled 81. With a
         // selection it is relabelled 80, button 5 becomes the active button without being
         // pressed, and the area creates the arc.
         if (area.getSelection() == null) {
            releaseActive();
            noSecondary(objsel);
            selectSecondary(objsel, alvo);
            panel.setButtonLabel(26, 81);
            panel.buttons[26].press();
            panel.setCurrentButton(26);
         } else {
            panel.setButtonLabel(26, 80);
            setActive(panel.buttons[5]);
            
            panel.statusBar.setMessage(panel.labels[alvo]);

            area.createArc();
         }
      } else if (alvo == 27) {
         area.onButton27();
         noSecondary(objsel);
      }
      else if (alvo == 28) {
         // A selection rectangle that existed on entry, with nothing selected, is only cleared.
         if (selectionRect != null && (area.getSelection() == null || area.getSelection().size() == 0)) {
            DrawingArea.setSelectionRect(area, null);
            return;
         }
         if (area.getSelection() != null && area.getSelection().size() > 0) {
            panel.statusBar.setMessage(panel.labels[75]);

            // procura a primeira legenda da selecao, desmarcando os objetos anteriores
            GeoObject pz = area.getSelection().first();
            // Non-label objects at the front are deselected and first() is read again, so the loop
            // advances only as deselect takes objects out of the selection; it stops at the first
            // LabelObject or an empty selection.
            while (pz != null && !(pz instanceof LabelObject)) {
               area.deselect(pz);
               area.getSelection().next();
               pz = area.getSelection().first();
            }

            // The label found is edited in a dialog; afterwards it is deselected, and an emptied
            // selection is replaced by null.
            if (pz != null && pz instanceof LabelObject) {
               LabelObject obj = (LabelObject) pz;
               new LabelEditDialog(component, area, panel.captions[3], obj);
            }
            area.deselect(pz);
            if (area.getSelection().first() == null) {
               area.setSelection((ObjectList) null);
            }
            area.repaint();
         } else {
            // With nothing selected, button 28 toggles label display; toggleState is static and
            // starts true, so the first such click releases the button.
            if (!toggleState) {
               toggleState = true;
               panel.buttons[28].press();
            } else {
               toggleState = false;
               panel.buttons[28].release();
            }
            area.toggleLabels();
         }
      } else if (alvo == 29) { // lugar geometrico
         
         Shape boto = panel.buttons[alvo];
         // Locus button with nothing selected: a pressed button is switched back to move and the
         // click ends, while an unpressed one becomes pressed.
         if (area.getSelection() == null || area.getSelection().size() == 0) { // nada selecionado
            if (boto.isPressed()) {
               // desliga e restaura o movimento
               panel.switchButton(29, 6);
               setActive(panel.buttons[6]);
               noSecondary(objsel);
               return;
            }
            clearActive();
            noActive(boto);
            boto.press();
         }
         Locus locus = null;
         try {
            // The locus is built from the current construction. While recording, a null locus logs
            // the status message and ends the click; otherwise it is recorded with code 17.
            locus = area.getConstruction().createLocus();
            if (area.isRecording()) {
               if (locus == null) {
                  String message = panel.statusBar.getMessage();
                  System.err.println("Erro: em tratamento de mouse: objetos errôneos para construir Locus: " + message);
                  panel.statusBar.setMessage(message);
                  return;
               }
               area.recorder.record(17, locus);
            }
         } catch (Exception e) {
            System.err.println("Erro: em tratamento de mouse: Locus: veio " + Describer.describe(locus, null) + ": ADD=" + area + ": " + e);
         }

         // With no locus, the button becomes current and label entry 29 is replaced by a message
         // text that stays in place for later clicks.
         if (locus == null) {
            // muda o nome do botao 
            panel.setCurrentButton(29);
            panel.labels[29] = Messages.get("msgADDLocusPonto1");
            panel.setButtonLabel(29, 29);
            panel.statusBar.setMessage(Messages.get("botaoLocus"));
            return;
         }
      } else if (alvo == 30 ) { // rastro de ponto
         // Number of selected objects, or 0 when there is no selection, taken before the loop
         // below empties the selection.
         int codesel = area.getSelection()!=null ? area.getSelection().size() : 0;
         Shape boto = panel.buttons[30];
         // A pressed trace button is turned off: move is restored with its label, tracing stops,
         // and the button is released.
         if (boto.isPressed()) {
            // desliga, reativando o movimento
            panel.switchButton(30, 6);
            panel.setButtonLabel(6, 6);
            setActive(panel.buttons[6]);
            noSecondary(objsel);
            area.setTracing(false);
            panel.statusBar.setMessage(panel.labels[63]);
            boto.release();
            return;
         }
         clearActive();
         noActive(boto);
         boto.press();

         if (codesel > 0 && boto.isPressed()) {
            // cada ponto selecionado recebe um rastro
            int traceIndex = (area.getTraceCount() > -1 ? area.getTraceCount() : 0);
            noActive(boto);
            // Each pass takes the first selected object. A point gets a new empty Polygon trace
            // starting at it, other objects are reported in the status bar, and the object is
            // removed from the selection.
            for (int g = 0; g < codesel; g++) {   
               if (area.getSelection() != null) {
                  GeoObject o2 = area.getSelection().first();
                  if (o2 instanceof Point) {
                     area.setTrace(traceIndex, new Polygon());
                     area.addTracePoint((Point) o2);
                     traceIndex++;
                  } else {
                     panel.statusBar.setMessage(Messages.get("msgTMlocusErro2"));
                  }
                  area.getSelection().remove(o2);
                  o2.setSelected(false);
               }
            }
            // With traces set up, tracing turns on, buttons 30 and 6 are shown pressed, and move
            // is labelled 68.
            area.setTracing(true);

            panel.setCurrentButton(6);
            panel.switchButton(30, alvo);
            panel.buttons[30].press();
            panel.buttons[6].press();
            panel.buttons[6].setEnabled(true);
            
            panel.setButtonLabel(6, 68);
            panel.statusBar.setMessage(Messages.get("msgTracoMovaPonto"));
         } else {
            // Nothing selected: all traces are hidden; tracing then stops if the last trace
            // exists, or starts with label 62 otherwise.
            for (int g=0; g<area.getTraceCount(); g++) {
               area.setTraceVisible(g, false);
            }
            if (area.getTrace(area.getTraceCount()-1)!=null)  {
               panel.setButtonLabel(6, 6);
               area.setTracing(false);
               panel.setCurrentButton(6);
               panel.buttons[alvo].press();
               panel.statusBar.setMessage(panel.labels[63]);
            }  else {
               panel.setButtonLabel(62, 62);
               area.setTracing(true);
               area.releaseObject();
               panel.statusBar.setMessage(panel.labels[62]);
               panel.buttons[30].press();
               panel.setCurrentButton(62);
            }
            area.repaint();
         }
      } else if (alvo == 31) {
         
         // Every trace is hidden, a pressed trace button is released, the traces are removed, and
         // the move tool is selected.
         for (int gul=0; gul<area.getTraceCount(); gul++) {
            area.setTraceVisible(gul, false);
         }
         
         Shape boto = panel.buttons[30];
         if (boto.isPressed()) {
            noSecondary(objsel);
            selectTool(objsel, 6);
            boto.release();
         }
         area.clearTraces();
         selectTool(objsel,6);
         noSecondary(objsel);

         area.repaint();
      } else if (alvo == 34) {// reflexao
         Shape boto = panel.buttons[34];
         // With a selection, reflection runs at once under the selection tool. Without one, a
         // pressed button returns to move and an unpressed one becomes the current pressed tool.
         if (area.getSelection() != null) {
            selectTool(objsel, 5);
            noSecondary(objsel);
            area.getConstruction().reflect();
            area.finishOperation();
         } else {
            if (boto.isPressed()) {
               panel.switchButton(34, 6);
               setActive(panel.buttons[6]);
               noSecondary(objsel);
               return;
            }
            selectSecondary(objsel, alvo);
            clearActive();
            noActive(boto);
            boto.press();
            panel.setButtonLabel(34, 34);
            boto.press();
            panel.setCurrentButton(34);
         }
      } else if (alvo == 24) { // reinicio
         // resetPending is set only by newAnswer in this class. When it is set, a reset is refused
         // with message 113 while the construction holds exercise entries, and the flag is cleared
         // either way.
         if (resetPending) {
            if (area.getConstruction() != null && area.getConstruction().getExerciseEntryCount() > 0) {
               panel.statusBar.setMessage(panel.labels[113]);
            } else {
               area.reset();
            }
            resetPending = false;
         } else {
            // a primeira pressionada pede confirmacao
            area.requestReset();
         }
      } else if (alvo == 25) { // desfaz
         // When recording and the undone record has kind 'R', a second undo follows, so one click
         // removes two records.
         UndoRecord nrec = area.undo();
         
         if (area.isRecording() && (nrec!=null) && nrec.getKind() == 'R') {
            area.undo();
         }
         
      } else if (alvo==35) {
         
      } else if (alvo == 36) {
         newAnswer();
      } else if (alvo == 37) {
         // The tool is selected first. A running animation is stopped and the click ends;
         // otherwise the animating flag is set before the animation starts under the selection
         // tool.
         selectSecondary(objsel,alvo);
         if (area.animating) {// se ja' estiver ativado...
            area.getAnimator().setStopped(true);
            panel.statusBar.setMessage(panel.labels[112]);
            panel.setButtonLabel(alvo, 74);
            return;
         }  else {
            panel.setButtonLabel(alvo, 74);

            panel.statusBar.setMessage(panel.labels[74]);
            area.animating = true;

            selectTool(objsel, 5);
            panel.buttons[37].press();

            area.startAnimation();
         }
      } else if (alvo == 38) {// deseleciona
         // Deselect-all and select-all both switch to the selection tool first.
         selectTool(objsel, 5);
         panel.setButtonLabel(5, 5);
         area.deselectAll(area.getSelection());
      } else if (alvo == 39) {// seleciona
         selectTool(objsel, 5);
         area.selectAll(area.getSelection());
      } else if (alvo == 40) {// cria arco ou poligono
         // A null selection shows message 107, and a first object that is an arc is only
         // deselected. A circle becomes an arc whose interior is created and, while recording,
         // stored with codes 21 and 8.
         selectTool(objsel, 5);
         if (area.getSelection() == null) {
            panel.statusBar.setMessage(panel.labels[107]);
            new ConfirmDialog(panel.labels[107]);
            return;
         } else {
            GeoObject u_obj = area.getSelection().first();
            if (u_obj instanceof CircleArc) {
               area.deselect(u_obj);
               area.finishOperation();
               return;
            } else if (u_obj instanceof Circle) {
               CircleArc arc = new CircleArc((Circle) u_obj, area);
               area.getConstruction().createCircleInterior(arc);
               area.finishOperation();

               area.repaint();
               if (area.isRecording()) {
                  area.recorder.record(21, arc);
                  area.recorder.record(8, arc.getBoundary());
               }
               return;
            }
            
            // Other selections need at least three vertices as counted by countVertices; fewer
            // show message 107.
            if (belvoza.geom.Polygon.countVertices(area.getSelection()) < 3 ) {
               panel.statusBar.setMessage(panel.labels[107]);
               new ConfirmDialog(panel.labels[107]);
               return;
            }
            // The polygon is built from the area, the operation is closed, its measure is added,
            // and while recording the polygon and its boundary are recorded.
            belvoza.geom.Polygon polygon = new belvoza.geom.Polygon(area);
            area.finishOperation(); // atualiza operacao concluida
            area.getConstruction().createPolygonMeasure(polygon);
            area.repaint();          
            
            if (area.isRecording()) {
               area.recorder.record(15, polygon);
               area.recorder.record(8, polygon.getBoundary());
            }
         }  
      } else if (alvo == 41) {
         // Buttons 41 to 43 pass the selection to the area's own handlers.
         area.onButton41(area.getSelection());
      } else if (alvo == 42) {
         area.onButton42(area.getSelection());
      } else if (alvo == 43) {
         area.onButton43(area.getSelection());
      } else if (alvo == 44) {
         // The selection is copied before the selection tool is chosen.
         area.copySelection();
         selectTool(objsel, 5);
      } else if (alvo == 46) {// subproblema
         area.getExercise().openSubproblem(area);
      }
      else if (alvo == (45)) { // envio de resposta
         // In exercise mode "1" of an AppWindow the answer is not sent here. The script chooser is
         // created once and shown again on later clicks, then a dialog or status message is shown
         // depending on the exercise and the recording state.
         if (host!= null && host.exerciseMode!= null && host.exerciseMode.equals("1")) {
            if (scriptWindow == null) {
               scriptWindow = new ButtonChooserDialog(component, panel);
            } else {
               if (!scriptWindow.isShowing()) {
                  scriptWindow.setVisible(true);
               } else {
                  System.out.println("[TM] Problemas para abrir janela para envia script!");
               }
            }

            if (area.getExercise()!=null && area.getExercise().getTeacherObjects()!=null) {
               if (area.isRecording()) {
                  new ConfirmDialog(Messages.get("msgExercErScrGrave"));
                  return;
               }
               new ConfirmDialog(Messages.get("msgExercErScrComm"));
            } else {
               panel.statusBar.setMessage(Messages.get("msgExercErNao"));
            }
            return;
         }
         // Otherwise the answer is sent with result 0 and no commands; the returned code is not
         // used.
         sendAnswer(0, null);
         return;
      } else if (alvo == (49)) {
         area.onButton49();
      } else if (alvo == (50)) { // associa script a botao
         // Scripts are prepared before either branch.
         area.getScripts().prepare(area);
         if (area.isRecording() && area.getAppWindow()!= null) {
            String target = area.recorder.getScript();
            // procura o primeiro botao de script livre
            int v = 0;
            // Finds the first script slot from 0 to 3 without a script; with all four taken, v
            // ends at 4 and is set to 3, so the last slot is reused. Example: slots 0 and 1 taken
            // give v = 2, shown to the user as 3.
            while (v<4) {
               if (panel.getScript(v) != null) {
                  v++;
               } else {
                  break;
               }  
            }
            if (v == 4)
               v = 3;
            ScriptAssociator.associate(v, target, area.getAppWindow());
            
            area.updateScriptButtons();
            
            String[] sub = new String[1];
            
            sub[0] = (v+1)+""; // o usuario conta a partir de 1
            new ConfirmDialog(Messages.format("msgBotaoScriptAssoc", "NUM", sub));
            panel.statusBar.setMessage(Messages.format("msgBotaoScriptAssoc", "NUM", sub));
         } else {
            // Outside recording in an AppWindow, label 53 is stored in savedLabel and replaced by
            // label 76 until button 54 restores it.
            savedLabel = panel.labels[53]; // guarda original
            panel.labels[53] = panel.labels[76];
            if (!area.isRecording()) {
               area.openScriptDialog();
            } else {
               area.openScript(panel.getCodeBase());
            }
         }
      } else if (alvo == 51) {
         area.onButton51();
      } else if (alvo == 53) {
         // While recording, button 53 records a step; otherwise it toggles the window's busy state
         // together with button 53 and the step menu checkbox.
         if (area.isRecording()) {
            area.recordStep();
         } else if (area.getAppWindow()!= null) {
            AppWindow window = area.getAppWindow();
            // When idle, the button is pressed, the checkbox checked and the window marked busy;
            // when busy, both are undone and busy cleared. A failure in the button step is logged,
            // and the busy flag still changes.
            if (!window.isBusy()) {
               try {
                  window.getToolBar().buttons[53].press();
                  window.getMainMenu().cbmiExecPasso.setState(true);
               } catch (Exception ex) {
                  String ui = "";
                  if ((window != null) && (window.getMainMenu() != null)) {
                     ui = "" + window.getMainMenu().cbmiExecPasso;
                  } else {
                     ui = "null";
                  } 
                  System.out.println("2: Falha em botoes (53) ou \"script_passo\" (" + ui + ")");
                  ex.printStackTrace();
               }
               window.setBusy(true);
            } else {
               try {
                  window.getToolBar().buttons[53].release();
                  window.getMainMenu().cbmiExecPasso.setState(false);
               } catch (Exception ex) {
                  String ui = "";
                  if ((window != null) && (window.getMainMenu() != null)) {
                     ui = "" + window.getMainMenu().cbmiExecPasso;
                  } else {
                     ui = "null";
                  }
                  System.out.println("1: " + "Falha em botoes (53) ou \"script_passo\" (" + ui + ")");
                  ex.printStackTrace();
               }
               window.setBusy(false);
            }
         } else {
            // Without an AppWindow, the same toggle runs on the application frame, with its two
            // cases written in the opposite order.
            BelvoZa frame = area.getApplication();
            if (frame.isBusy()) {
               try {
                  frame.getToolBar().buttons[53].release();
                  frame.getMainMenu().cbmiExecPasso.setState(false);
               } catch (Exception ex) {
                  String ui = "";
                  if ((frame != null) && (frame.getMainMenu() != null)) {
                     ui = "" + frame.getMainMenu().cbmiExecPasso;
                  } else {
                     ui = "null";
                  }
                  System.out.println("3: " + "Falha em botoes (53) ou \"script_passo\" (" + ui + ")");
                  ex.printStackTrace();
               }
               
               frame.setBusy(false);
            } else {
               try {
                  frame.getToolBar().buttons[53].press();
                  frame.getMainMenu().cbmiExecPasso.setState(true);
               } catch (Exception ex) {
                  String ui = "";
                  if ((frame != null) && (frame.getMainMenu() != null)) {
                     ui = "" + frame.getMainMenu().cbmiExecPasso;
                  } else {
                     ui = "null";
                  }
                  System.out.println("4: " + "Falha em botoes (53) ou \"script_passo\" (" + ui + ")");
                  ex.printStackTrace();
               }
               
               frame.setBusy(true);
            }
         }
      } else if (alvo == 54) {
         // Restores the label saved by button 50; if button 50 never saved one, savedLabel is
         // still null.
         panel.labels[53] = savedLabel; // restaura
         area.updateScriptButtons();
         
      }  else if (55<= alvo && alvo < 59) {
         // Buttons 55 to 58 map to entries 0 to 3; for example, button 57 reads scriptNames[2].
         String scriptName = scriptNames[alvo-55];
         // In applet mode, a name GeometryIO accepts as a script is run directly and the button
         // released.
         if (panel.appletMode && GeometryIO.isScript(scriptName)) {
            getDrawingArea().runScript(scriptName);
            panel.buttons[alvo].release();
         } else {
            if (scriptName == null) {
               // botao sem script associado
               panel.buttons[alvo].release();
               panel.statusBar.setMessage(Messages.get("msgBotaoSemScr")); 
               return;
            }
                       
            panel.buttons[alvo].release();
            
            BufferedReader in = null;
            
            try {
               // Without a code base the name is opened as a local file; with one it is resolved
               // as a URL against the code base.
               if( (panel.getCodeBase()== null) ) {
                  FileInputStream fstream = new FileInputStream (scriptName);
                  in = new BufferedReader(new InputStreamReader(fstream));
               } else {
                  URL u = new URL (panel.getCodeBase(),scriptName);
                  in = new BufferedReader(new InputStreamReader(u.openStream()));
               }
            } catch (Exception ef3) {
               // no caso de erro, o botao fica desabilitado
               panel.buttons[alvo].setEnabled(false);
               // A file that cannot be opened leaves the button disabled, and the click ends.
               panel.statusBar.setMessage(Messages.get("msgErroArqScr")+": " + scriptName);
               System.out.println(logPrefix+Messages.get("msgErroArqScr")+" | " + ef3);
               return;
            }
            // The reader is handed to the area, which executes the script from it.
            area.executeScript(in);
            
         }
      } else if (alvo == 59){
         String acom = "";

         // Both content views are refused while an exercise is in course.
         if (area != null && area.getExercise()!= null && area.getExercise().inCourse()) {
            panel.statusBar.setMessage(Messages.get("msgErroCurso"));
            new ConfirmDialog(Messages.get("msgErroCurso"));
            return;
         }

         GeometryIO io;
         boolean isApp = false;
         
         // The helper comes from whichever host component is in use; only an AppWindow sets isApp.
         if (component instanceof AppWindow) {
            AppWindow window =  (AppWindow) component;
            io = window.getHelper();
            isApp = true;
         } else {
            io = ((BelvoZa) component).getHelper();
         }
         
         acom = io.describe(null, area.getConstruction());
         
         ContentDialog dialog = null;
         // An AppWindow with a non-empty content target gets a 490-wide dialog tied to host, and
         // both windows are placed; otherwise the dialog is 400 wide.
         if (isApp && host!= null && host.contentTarget!= null && !"".equals(host.contentTarget)) {
            dialog = new ContentDialog (490, 550, Messages.get("msgTituloConteudoGEO"), acom, -1, host);
            FrameHelper.place(area);
            FrameHelper.place(dialog);
         } else {
            dialog = new ContentDialog (400, 550, Messages.get("msgTituloConteudoGEO"), acom, null);
         }
         dialog.setVisible(true);
      } else if (alvo == 60) {      
         if (area != null && area.getExercise()!= null && area.getExercise().inCourse()) {
            panel.statusBar.setMessage(Messages.get("msgErroCurso"));
            new ConfirmDialog(Messages.get("msgErroCurso"));
            return;
         }
         
         GeometryIO io;
         boolean isApp = false;
         
         if (component instanceof AppWindow) {
            AppWindow window =  (AppWindow) component;
            io = window.getHelper();
            isApp = true;
         } else {
            io = ((BelvoZa) component).getHelper();
         }
         
         // Sets the static special flag before the full description; this method does not reset
         // it.
         GeometryIO.setSpecial(true);

         String str = io.describeFull(null, area.getConstruction(), "");
         
         ContentDialog dialog = new ContentDialog (400, 550, Messages.get("msgTituloConteudoGEO"), str, host);
         dialog.setVisible(true);
      } else if (alvo == (61 )) {
         // The script chooser is created on first use and shown again on later clicks; when it is
         // already showing, only a console message is printed.
         if (scriptWindow == null) {
            scriptWindow = new ButtonChooserDialog(component, panel);
         } else {
            if (!scriptWindow.isShowing()) {
               scriptWindow.setVisible(true);
            } else {
               System.out.println("[TM] Problemas para abrir janela para envia script!");
            }
         }
      }
   }

   // restaura a ferramenta de selecao (botao 5)
   public void restoreMove() {
      // The result is discarded. selectTool then gets a null tool, so afterwards no tool is set
      // and button 5 is pressed; this requires a tool entry at index 5.
      getDocument();
      selectTool((Tool) null, 5);
   }

}
