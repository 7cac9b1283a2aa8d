package belvoza.core;

import belvoza.control.ActionController;
import belvoza.tools.Tool;
import belvoza.tools.ToolSlot;
import belvoza.ui.Shape;
import belvoza.ui.ToolBar;

import java.awt.Component;

/**
 * Modelo dos botões da barra de ferramentas: as ferramentas e posições de cada botão (índice = id
 * do botão) e os grupos de secundários de cada botão primário (0 a 12).
 */
public class DocumentModel {

  /**
   * Secundários de cada primário, na ordem mostrada. Os botões 27, 32, 33, 35, 41-43, 47-49, 51,
   * 52 e 62 não ficam em grupo nenhum (não são mostrados).
   */
  public static final int[][] GROUPS = {
    {17, 18, 19, 20, 21},              // 0 retas: reta, segmento, semirreta, paralela, perpendicular
    {15, 16, 26},                      // 1 circunferências e arco
    {},                                // 2 ponto
    {},                                // 3 interseção
    {13, 14, 34, 29},                  // 4 construções: ponto médio, reflexão, lugar geométrico
    {38, 39},                          // 5 seleção
    {30, 31},                          // 6 mover: rastro
    {28, 25, 44},                      // 7 edição: rótulos, desfazer, copiar
    {22, 24, 37},                      // 8 exibição: grade, reinício, animação
    {23, 40},                          // 9 medidas: distância ao eixo, polígono/área
    {50, 53, 54, 55, 56, 57, 58, 61},  // 10 scripts
    {45, 46, 36},                      // 11 exercício
    {59, 60}                           // 12 conteúdo da construção
  };

  /** Botões de estado (liga/desliga) que a troca de ferramenta não solta. */
  private static final int[] TOGGLES = {22, 28, 37, 53};

  /** Secundários que são ferramentas: o primário do grupo lembra o último escolhido. */
  private static final int[] SLOTS = {13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 26};

  /** Botões da barra (os mesmos de ToolBar.buttons). */
  public Shape[] buttons;

  /** Ferramenta de cada botão (os mesmos de ToolBar.tools). */
  public Tool[] tools;

  /** Ferramenta de cada secundário agrupado; null nos demais índices. */
  public Tool[] secondaryTools;

  /** Posição de cada botão. */
  public ToolSlot[] slots;

  private ToolBar bar;

  public DocumentModel() {
  }

  /** Monta ferramentas e posições para os botões da barra e as entrega à barra. */
  public void init(Component host, ToolBar bar, ActionController controller) {
    this.bar = bar;
    buttons = bar.buttons;
    // Every id in GROUPS (up to 62) and every primary from 0 to 12 must be below the button count,
    // or the arrays below are indexed out of range.
    int n = buttons.length;
    tools = new Tool[n];
    secondaryTools = new Tool[n];
    slots = new ToolSlot[n];
    // Each button starts in its own position, with its own tool as that position's secondary.
    for (int i = 0; i < n; i++) {
      slots[i] = new ToolSlot(buttons[i], new String[] {bar.labels[i]});
      tools[i] = new Tool(buttons[i], slots[i]);
      slots[i].secondary = tools[i];
    }
    for (int p = 0; p < GROUPS.length; p++) {
      for (int k = 0; k < GROUPS[p].length; k++) {
        int s = GROUPS[p][k];
        // A grouped secondary's position points back to its primary's tool.
        slots[s].secondary = tools[p];
        secondaryTools[s] = tools[s];
        // Only the first listed secondary that is a tool becomes the primary's default, and only
        // while tools[p].secondary is still null. Group 0 gets 17 and group 4 gets 13. Groups with
        // no tool secondary, such as 7, are left as the Tool constructor made them.
        if (tools[p].secondary == null && getSlotIndex(s) > -1) {
          tools[p].secondary = tools[s];
          tools[p].slot = slots[s];
        }
      }
    }
    // The bar receives this same array, not a copy.
    bar.tools = tools;
  }

  /** Pressiona o botão primário e o torna o botão corrente. */
  public void selectPrimary(Shape button) {
    button.press();
    bar.setCurrentButton(button.getId());
  }

  /** Faz do botão secundário (se for ferramenta) o escolhido do seu grupo. */
  public void selectSecondary(Shape button) {
    int id = button.getId();
    int p = getGroupOf(id);
    // Secondaries that are not tools, such as 22, leave the group's remembered choice unchanged.
    if (p > -1 && getSlotIndex(id) > -1) {
      tools[p].slot = slots[id];
      tools[p].secondary = tools[id];
    }
  }

  /** Primário do grupo de um botão de estado (que a troca de ferramenta não solta); -1 nos demais. */
  public static int getParentIndex(int id) {
    // For example, 22 gives 8, 28 gives 7 and 53 gives 10. A toggle outside every group would give
    // -1.
    for (int i = 0; i < TOGGLES.length; i++) {
      if (TOGGLES[i] == id) {
        return getGroupOf(id);
      }
    }
    return -1;
  }

  /** Posição de um secundário que é ferramenta (o próprio id); -1 nos demais botões. */
  public static int getSlotIndex(int id) {
    // Returns the id itself, not its position in SLOTS: 23 gives 23, not 9. The result therefore
    // indexes slots and tools directly.
    for (int i = 0; i < SLOTS.length; i++) {
      if (SLOTS[i] == id) {
        return id;
      }
    }
    return -1;
  }

  /** Primário em cujo grupo está o secundário id; -1 quando não está em grupo. */
  public static int getGroupOf(int id) {
    // A button listed in two groups would report the first one. Ungrouped buttons such as 27, and
    // the primaries 0 to 12, give -1.
    for (int p = 0; p < GROUPS.length; p++) {
      for (int k = 0; k < GROUPS[p].length; k++) {
        if (GROUPS[p][k] == id) {
          return p;
        }
      }
    }
    return -1;
  }
}
