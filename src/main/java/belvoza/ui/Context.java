package belvoza.ui;

import belvoza.model.GeoObject;
import belvoza.model.LabelObject;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;

/**
 * O contexto de edição que a área de desenho oferece aos diálogos de rótulo e às descrições:
 * registros de desfazer, nomes padrão e aplicação da edição de um rótulo.
 * It is a class (not an interface) because the callers read the field labelFormatter.
 */
public abstract class Context extends Canvas {

	/** Dá o nome padrão de uma figura (A, B, ... para pontos; a, b, ... para as outras). */
	public LabelFormatter labelFormatter;

	/** Cria um registro de desfazer para o objeto; kind: 'i' inserção, 'r' remoção, 'e' edição, 'h' esconder. */
	public abstract UndoRecord createUndoRecord(String source, GeoObject obj, char kind);

	/** Aplica a edição de rótulo/texto/fonte/cor ao objeto e empilha o registro de desfazer. */
	public abstract void applyLabelEdit(GeoObject subject, LabelObject label, String text, UndoRecord rec,
			Font font, Color color);
}
