package belvoza.ui;

import belvoza.core.Formatter;
import belvoza.core.ObjectList;
import belvoza.util.Describer;
import belvoza.model.Constraint;
import belvoza.model.GeoObject;
import belvoza.model.LabelObject;
import belvoza.model.TextObject;

import java.awt.Color;
import java.awt.Font;

/**
 * Records undo/redo operations. It can hold a GeoObject (undoing edit
 * in its label, destroying/recreating it, color editing, etc) or an
 * ObjectList (undoing grouping).
 */
public class UndoRecord {

    /**
     * Stores next available ID.
     */
    private static int nextId = 0;

    /**
     * This edition unique id.
     */
    private int id = -1;

    /**
     * Returns the id of this UndoRecord.
     * @return id of this UndoRecord.
     */
    public int getEditId()
    {
        // Never -1 after construction, since every constructor path runs initialize. Ids are 0, 1,
        // 2, ... in creation order across all records.
        return id;    
    }

    /**
     * Edited geometrical object.
     */
    private GeoObject target = null;

    /**
     * When undoing/redoing grouping it keeps the list of grouped elements.
     */
    private Object value = null;

    /**
     * Useful for storing the edition kind (edit, recurrence, etc).
     */
    private char kind = ' ';

    /**
     * Current/redo color (undoing color edition): current color
     * (before undo) or redo color (after undo).
     */
    private Color cor = null;

    /**
     * Current/redo font (undoing comment/func. text edition).
     */
    private Font font = null;

    /**
     * Redo font (undoing comment edition).
     */
    private Font fonte = null;

    /**
     * Redo text (undoing edition, replacing variables in comments).
     */
    private String editValor = null;

    /**
     * Original color (before color change) (undoing color edition).
     */
    private Color ogCor = null;

    /**
     * New color (after undo color changes) (undoing color edition).
     */
    private Color rotCor = null;

    /**
     * New AND original color (undoing graphic edit: menu items which
     * change color mode like "Colored Objects", "Color Pairs", etc).
     */
    private Color corOriginal = null;

    /**
     * Original thickness (undoing graphic edit: "thicker" or "outline").
     */
    private int ogEspessura = -1;

    /**
     * Modified thickness (undoing graphic edit: "thicker" or "outline").
     */
    private int rotEspessura = -1;

    /**
     * Modified visibility ("hidden") (undoing graphic edit: "Hide").
     */
    private boolean rotEscondido = false;

    /**
     * Color warning flag (user has edited color).
     */
    private boolean dirty = false;



    /**
     * Sets the dirty flag, meaning edited color.
     */
    public void markDirty()
    {
        // This class only ever sets the flag. Undo and redo copy it from the source record to the
        // record that receives the current data, so it follows the edit through undo/redo cycles.
        dirty = true;
    }


    /**
     * Get current dirty flag value: true (edited color) or false
     * (color not edited).
     * @return current (true/false) dirty flag value.
     */
    public boolean isDirty()
    {
        return dirty;
    }


    /**
     * Creates an undo/redo record.
     * @param value Object which stores information necessary for undo/redo.
     * @param kind Action kind (edit, remove, etc).
     */
    public UndoRecord(Object value, char kind) {
        // The color is always null here, so a GeoObject's new color starts as its ColorDefaults
        // default.
        initialize(value, kind, null);
    }

    /**
     * Get geometric element whose color (or label) has been edited.
     * @return Edited GeoObject.
     */
    public GeoObject getTarget() {
        return target;
    }


    /**
     * Define element to be undone/redone (a label or its geometric
     * object).
     * @param alvo Object to be undone/redone.
     */
    public void setTarget(GeoObject alvo) {
        target = alvo;
    }


    /**
     * Get information needed to undo a piece of work (grouping):
     * list of grouped elements.
     * @return Object list of grouped elements.
     */
    public Object getValue() {
        return value;
    }


    /**
     * Get record kind (edit, remove, etc).
     * @return Record kind (edit, remove, etc.).
     */
    public char getKind() {
        return kind;
    }


    /**
     * Get current/redo color.
     * @return Current (unchanged for editions) color when undoing
     * edition. Redo color after undoing edition.
     */
    public Color getColor() {
        return cor;
    }


    /**
     * Set current color (or redo color).
     * @param _cor current (for edition), or redo color (after undo editing).
     */
    public void setColor(Color _cor) {
        cor = _cor;
    }


    /**
     * Get current/redo font.
     * @return Current (unchanged for editions) font when undoing edit.
     * Redo font after undoing edition.
     */
    public Font getFont() {
        return font;
    }


    /**
     * Set current font (or redo font).
     * @param _font current (for edition), or redo font (after undo editing).
     */
    public void setFont(Font _font) {
        font = _font;
    }


    /**
     * Get current edit text.
     * @return Current edit text (to be undone).
     */
    public String getText() {
        return editValor;
    }


    /**
     * Set current edit text.
     * @param nome Inserted text for edit.
     */
    public void setText(String nome) {
        editValor = nome;
    }


    /**
     * Get font for text record. "Original font": before editing (comment
     * or function text edit).
     * @return Original (stored text) font.
     */
    public Font getOriginalFont() {
        return fonte;
    }


    /**
     * Get "original color": before OBJECT color change.
     * @return Original OBJECT color.
     */
    public Color getOriginalColor() {
        return ogCor;
    }


    /**
     * Set original color when undoing color changes.
     * @param c new (after undoing) (OBJECT, label, etc) color.
     */
    public void setOriginalColor(Color c) {
        ogCor = c;
    }


    /**
     * Get thickness (or default) to undo "thicker" menu item option.
     * @return Corrent thickness (default) if menu item
     * is being undone. Original (thicker) line width.
     */
    public int getOriginalThickness() {
        return ogEspessura;
    }


    /**
     * Set thickness (or default) to undo "thicker" menu item option.
     * @param spess Redo line width.
     */
    public void setOriginalThickness(int spess) {
        ogEspessura = spess;
    }


    /**
     * Get thickness (or default) to undo "thicker" menu item option.
     * @return Corrent thickness (default) if menu item
     * is being undone. Original (thicker) line width.
     */
    public int getNewThickness() {
        return rotEspessura;
    }


    /**
     * Set new thickness (or default) to be edited.
     * @param spess Redo line width.
     */
    public void setNewThickness(int spess) {
        rotEspessura = spess;
    }


    /**
     * Return saved (original) visibility of figure / ellipse / arc;
     * to undo/redo "hide" menu item.
     * @return Stored (original) visibility of a geometric object.
     */
    public boolean isHidden() {
        return rotEscondido;
    }


    /**
     * Return saved (original) visibility of figure / ellipse / arc;
     * to undo/redo "hide" menu item.
     * @param estado Stored (original) visibility of a geometric object.
     */
    public void setHidden(boolean estado) {
        rotEscondido = estado;
    }


    /**
     * Set new color (used when undoing/redoing graphic edits).
     * @param c new color.
     */
    public void setNewColor(Color c) {
        rotCor = c;
    }


    /**
     * Get new color (for undoing geometric objects which can change
     * fill, outline, etc.).
     * @return New geometric figure color (after undoing).
     */
    public Color getNewColor() {
        return rotCor;
    }


    /**
     * Convert information to a string (for simple "edit" undo/redo).
     * @param r UndoRecord with information to be transformed in a string.
     * @param si Simbols (references map).
     * @return Description of the record.
     */
    public static String describe(UndoRecord r, Context si) {
        // Output shape: " <id> - <kind name>(<value>): change: [...]". The kind name comes from
        // kindName, for example "edicao" for 'e'.
        String valor = "<empty>";
        String alvo = "<>";
        if (r != null) {
            alvo = r.getValue() != null ? Formatter.format(r.getValue(), si) :
                "<>";
            // rotCor in the text shows the cor field (getColor), not the rotCor field.
            String nomeRot = Formatter.colorName(r.getColor());
            String nomeOg = Formatter.colorName(r.ogCor) ;
            String nomeOgEsp = Formatter.colorName(r.corOriginal);
            String nomeFonte = Formatter.fontName(r.font);
            valor = "change: "+
                "[rotCor='"+nomeRot+"'" +
                ", rotFonte=" +nomeFonte+
                ", rotValor='"+r.editValor+"'"+
                ", ogCor=" + (nomeOg) +
                ", ogEspessura=" +r.ogEspessura+
                ", ogRotEscondido=" +r.rotEscondido+
                "]";
        }
        return " " + (r != null ? r.id : -1) + " - " + UndoRecord.kindName(r) + "(" +
               alvo +"): " + valor;
    }


    /**
     * Gets object or list to be undone/redone.
     * @param r Record stored in undo stack (containing undo/redo info).
     * @return The object or list stored in the record, or null if there
     * is no record.
     */
    public static Object valueOf(UndoRecord r) {
        if (r == null) {
            return null;
        } else {
            return r.getValue();
        }
    }


    /**
     * Get name describing this undo/redo record action.
     * @param r record which describes an undo/redo action.
     * type ("insertion", "deletion", etc).
     */
    public static String kindName(UndoRecord r) {
        String nome = "";
        if (r == null) {
            System.out.println("Erro: edicao vazia, sem nome portanto");
            return "<>";
        }
        switch (r.getKind()) {
        case 'e':
            nome = "edicao"; break;
        case 'r':
            nome = "remocao"; break;
        case 'i':
            nome = "insercao"; break;
        case 'R':
            nome = "recorrencia"; break;
        case 'h':
            nome = "esconder"; break;
        default:
            nome = "<nao definido>";
        }
        return nome;
    }

    /**
     * Initialize values (to be undone / redone).
     * @param val object (element or list) to be undone/redone.
     * @param _kind edit kind (edit, insert, etc).
     * @param newColor background measure stored temporarily for
     * undoing it. Null for anything else than graphic edit.
     */
    private void initialize(Object val, char _kind, Color newColor) {
        // Post-increment, so the first record gets id 0.
        id = nextId++;
        this.value = val;
        // Expected kinds are 'e', 'r', 'i', 'R' and 'h'; any other value gets the name "<nao
        // definido>".
        this.kind = _kind; // tipo
        if (val instanceof GeoObject) {
            target = (GeoObject) val;
            // ogCor snapshots the color the object has when the record is created.
            ogCor = target.getColor();
            if (newColor == null)
                newColor = ColorDefaults.defaultColor(target);
            rotCor = newColor;
            // Verifies if its label is hidden BEFORE undo
            if (target instanceof belvoza.model.Figure) {
                // A figure without a label is recorded as having a hidden label.
                if (((belvoza.model.Figure) target).getLabel() == null) {
                    rotEscondido = true;
                } else {
                    rotEscondido = ( (belvoza.model.Figure) target).getLabel().isHidden();
                }
            }
        }
        else if (!(val instanceof ObjectList)) {
            System.err.println("Erro: na preparacao para desfaz/refaz," +
                               " nao eh OD nem Lista: " +
                               belvoza.util.Describer.describe(val, null));
        }
    } // end initialize


    /**
     * Undo graphic edit: will invert color changes, if
     * object current color is different than the undo color.
     * @param od Object to be undone/redone.
     * @param rot Undo/redo record with the data to be restored.
     * @param r Undo/redo record receiving the current data (for redo).
     */
    public static void undoGraphicEdit(belvoza.model.Figure od,
                                       UndoRecord rot, UndoRecord r) {
        try {
            // cor pode ser nula: usa a cor padrao do objeto
            Color cor = rot.getNewColor();
            // Reference comparison, so an equal but distinct Color counts as a change. A null new
            // color is replaced by the object's default before it is applied.
            if (cor != od.getColor()) { // edit color
                cor = cor == null ? ColorDefaults.defaultColor(od): cor;
                // The current color goes into r's original color, which is where redoGraphicEdit
                // reads it back.
                r.setOriginalColor(od.getColor());
                od.setColor(cor);
            }
            // Thicknesses are copied unconditionally so r can restore them in the opposite
            // direction.
            r.setOriginalThickness(rot.getOriginalThickness());
            r.setNewThickness(rot.getNewThickness());

            if (rot.isDirty())
                r.markDirty();

            // Undo applies the new thickness; redoGraphicEdit applies the original one.
            od.setThickness(rot.getNewThickness());

            boolean b = rot.isHidden();
            // Visibility is touched only when a label exists and its state differs from the stored
            // one.
            if ( (od.getLabel() != null) && (b != od.getLabel().isHidden())) { // edit label visibility
                r.setHidden(od.getLabel().isHidden());
                // keep metadata state
                od.getLabel().setHidden(b);
            }
        } catch (Exception e) {
            System.err.println("Erro: em desfaz anotando alteracao de OG " +
                               belvoza.util.Describer.describe(od, null) + ": " + e);
            e.printStackTrace();
        }
    }//end undoGraphicEdit


    /**
     * Undo label edit.
     *
     * @param lbo Label to be undone.
     * @param rot Undo/redo record with the data to be restored.
     * @param r Undo/redo record receiving the current data (for redo).
     */
    public static void undoLabelEdit(LabelObject lbo, UndoRecord rot, UndoRecord r) {
        String ns = null, s = null;
        try {
            // The color-edited flag moves from the source record to the record receiving the
            // current state.
            if (rot.isDirty())
                r.markDirty();
            ns = rot.getText();
            s = lbo.getText();
            // Text is swapped only when the stored text is non-null and differs by equals(); the
            // replaced text goes to r for redo.
            if (ns != null && !ns.equals(s)) { // edit text
                r.setText(s);
                lbo.setText(ns);
            }
            Font fonte = rot.getFont();
            Font of = lbo.getFont();
            // Fonts are compared by reference. A null stored font means "not recorded" and leaves
            // the label's font alone.
            if (fonte != null && fonte != of) { // edit font
                r.setFont( of);
                lbo.setFont(fonte);
            }
        } catch (Exception e) {
            System.err.println("Erro: em edição anotando alteração de " +
                    "rótulo " + Describer.describe(lbo, null) + ": " + e);
        }
    }


    /**
     * Undo function/comment edit (text, color and font).
     *
     * @param edt Text object to be restored.
     * @param rot Undo/redo record with the data to be restored.
     * @param r Undo/redo record receiving the current data (for redo).
     */
    public static void undoTextEdit(TextObject edt, UndoRecord rot, UndoRecord r) {
        String ns = null, s = null;
        try {
            if (rot.isDirty())
                r.markDirty();
            ns = rot.getText();
            s = edt.getText();
            if (ns != null && !ns.equals(s)) { // edit text
                r.setText(s);
                edt.setText(ns);
            }
            Color cor = rot.getColor();
            Color oc = edt.getColor();
            // There is no null check on the color here, so a null stored color is applied as well.
            if (cor != oc) // edit color
            {
                r.setColor(oc);
                edt.setColor(cor);
            }
            Font fonte = rot.getFont();
            Font of = edt.getFont();
            if (fonte != null && fonte != of) { // edit font
                r.setFont( of);
                edt.setFont(fonte);
            }
        } catch (Exception e) {
            System.err.println("Erro: em edição anotando alteração de " +
                    "texto " + Describer.describe(edt, null) + ": " + e);
        }
    } // undo function/comment text edit


    /**
     * Undo measure edit (color and font).
     *
     * @param cons Measure to be restored.
     * @param rot Undo/redo record with the data to be restored.
     * @param r Undo/redo record receiving the current data (for redo).
     */
    public static void undoMeasureEdit(Constraint cons, UndoRecord rot, UndoRecord r) {
        try {
            if (rot.isDirty())
                r.markDirty();
            Color cor = rot.getColor();
            Color oc = cons.getColor();
            // Measures skip a null stored color or font and keep their current values.
            if (cor != null && cor != oc) // edit color
            {
                r.setColor(oc);
                cons.setColor(cor);
            }
            Font fonte = rot.getFont();
            Font of = cons.getFont();
            if (fonte != null && fonte != of) { // edit font
                r.setFont( of);
                cons.setFont(fonte);
            }
        } catch (Exception e) {
            System.err.println("Erro: em edição anotando alteração de " +
                    "medida " + Describer.describe(cons, null) + ": " + e);
        }
    } // undo measure edit

    /**
     * Undo color edit.
     *
     * @param gObj Object whose color is restored.
     * @param rot Undo/redo record with the data to be restored.
     * @param r Undo/redo record receiving the current data (for redo).
     */
    public static void undoColorEdit(GeoObject gObj, UndoRecord rot, UndoRecord r) {
        Color cor = null;
        try {
            if (rot.isDirty())
                r.markDirty();
            // Labels keep their undo color in cor (getColor); other objects use ogCor
            // (getOriginalColor). redoColorEdit reads the same fields back.
            if (gObj instanceof LabelObject) {
                cor = rot.getColor();
                if (cor != null && cor != gObj.getColor()) {
                    r.setColor(gObj.getColor());
                    gObj.setColor(cor);
                }
            } else {
                cor = rot.getOriginalColor();
                if (cor != null && cor != gObj.getColor()) {
                    r.setOriginalColor(gObj.getColor());
                    gObj.setColor(cor);
                }
            }
        } catch (Exception e) {
            System.err.println(
                "Erro: em edição anotando alteração de cor de OD " +
                Describer.describe(gObj, null) + ": " + e);
        }

    }


    /**
     * Redo graphic edit: will invert color changes, if
     * object current color is different than the redo color.
     * @param od Object to be undone/redone.
     * @param rot Undo/redo record receiving the current data.
     * @param r Undo/redo record with the redo data.
     */
    public static void redoGraphicEdit(belvoza.model.Figure od,
                                       UndoRecord rot, UndoRecord r) {
        try {
            // This reads the color undoGraphicEdit stored through setOriginalColor.
            Color cor = r.getOriginalColor();
            if (cor != od.getColor()) { // edit color
                cor= cor == null ? ColorDefaults.defaultColor(od): cor;
                rot.setOriginalColor(od.getColor());
                od.setColor(cor);
            }
            int oe = r.getOriginalThickness();
            rot.setOriginalThickness(oe);
            rot.setNewThickness(r.getNewThickness());

            if (r.isDirty())
                rot.markDirty();

            od.setThickness(oe);

            boolean b = r.isHidden();
            if ( (od.getLabel() != null) && (b != od.getLabel().isHidden())) { // edit label visibility
                // The stored value here is the label's own visibility before the change.
                rot.setHidden(od.getLabel().isHidden());
               // keep metadata state
                od.getLabel().setHidden(b);
            }
        } catch (Exception e) {
            System.err.println("Erro: em refaz anotando alteração de OG " +
                               belvoza.util.Describer.describe(od, null) + ": " + e);
        }
    }//end redoGraphicEdit

    /**
     * Redo label edit.
     *
     * @param lbo Label to be redone.
     * @param rot Undo/redo record to be modified (storing current data).
     * @param r Undo/redo record to be inverted (getting redo data).
     */
    public static void redoLabelEdit(LabelObject lbo, UndoRecord rot, UndoRecord r) {
        String s = null, ns = null;
        try {
            if (r.isDirty())
                rot.markDirty();
            ns = r.getText();
            s = lbo.getText();
            if (ns != null && !ns.equals(s)) { // edit text
                rot.setText(s);
                lbo.setText(ns);
            }
            Font fonte = r.getFont();
            Font of = lbo.getFont();
            if (fonte != null && fonte != of) { // edit font
                rot.setFont( of);
                lbo.setFont(fonte);
            }
        } catch (Exception e) {
            System.err.println("Erro: em refaz anotando " +
                               "alteração de rótulo " + Describer.describe(lbo, null) + ": " +
                               e);
        }
    } // redo label edit

    /**
     * Redo function/comment edit (text, color and font).
     *
     * @param edt Text object to be restored.
     * @param rot Undo/redo record to be modified (storing current data).
     * @param r Undo/redo record to be inverted (getting redo data).
     */
    public static void redoTextEdit(TextObject edt, UndoRecord rot, UndoRecord r) {
        String s = null, ns = null;
        try {
            if (r.isDirty())
                rot.markDirty();
            ns = r.getText();
            s = edt.getText();
            if (ns != null && !ns.equals(s)) { // edit text
                rot.setText(s);
                edt.setText(ns);
            }
            Color cor = r.getColor();
            Color oc = edt.getColor();
            // As in undoTextEdit, a null color is applied too.
            if (cor != oc) // edit color
            {
                rot.setColor(oc);
                edt.setColor(cor);
            }
            Font fonte = r.getFont();
            Font of = edt.getFont();
            if (fonte != null && fonte != of) { // edit font
                rot.setFont( of);
                edt.setFont(fonte);
            }
        } catch (Exception e) {
            System.err.println("Erro: em refaz anotando " +
                               "alteracao de texto " + Describer.describe(edt, null) + ": " +
                               e);
        }
    } // redo function/comment text edit


    public static void redoMeasureEdit(Constraint cons, UndoRecord rot, UndoRecord r) {
        try {
            if (r.isDirty())
                rot.markDirty();
            Color cor = r.getColor();
            Color oc = cons.getColor();
            if (cor != null && cor != oc) // edit color
            {
                rot.setColor(oc);
                cons.setColor(cor);
            }
            Font fonte = r.getFont();
            Font of = cons.getFont();
            if (fonte != null && fonte != of) { // edit font
                rot.setFont( of);
                cons.setFont(fonte);
            }
        } catch (Exception e) {
            System.err.println("Erro: em refaz anotando alteração de " +
                    "medida " + Describer.describe(cons, null) + ": " + e);
        }
    } // redo measure edit

    public static void redoColorEdit(GeoObject gObj, UndoRecord rot, UndoRecord r) {
        Color cor = null;
        try {
            if (r.isDirty())
                rot.markDirty();
            // Labels redo from r's cor and other objects from r's ogCor, matching where
            // undoColorEdit saved the replaced color.
            if (gObj instanceof LabelObject) {
                cor = r.getColor();
                if (cor != null && cor != gObj.getColor()) {
                    rot.setColor(gObj.getColor());
                    gObj.setColor(cor);
                }
            } else {
                cor = r.getOriginalColor();
                if (cor != null && cor != gObj.getColor()) {
                    rot.setOriginalColor(gObj.getColor());
                    gObj.setColor(cor);
                }
            }
        } catch (Exception e) {
            System.err.println(
                "Erro: em edição anotando alteração de cor de OD " +
                Describer.describe(gObj, null) + ": " + e);
        }

    }

} //endclass
