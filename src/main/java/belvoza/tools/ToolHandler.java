package belvoza.tools;

import belvoza.core.DocumentModel;
import belvoza.ui.Shape;

/**
 * Ouvinte de um grupo de botões (ButtonGroup.listener): avisado de cada botão primário pressionado,
 * antes da troca de ferramenta.
 */
public interface ToolHandler {

   /** O botão id do grupo foi pressionado. */
   void buttonPressed(DocumentModel document, Shape button, int id);
}
