/*
 * Builds an AWT panel where the user picks a font face, size and bold or italic style for a line
 * of sample text, with an optional extra checkbox. Each constructor creates the controls and
 * listeners, then calls setup. setup fills the choices, sets them from the initial font and
 * optional figure through syncControls, registers the listeners and lays everything out. Any
 * change to face, size, bold or italic runs updateFont, which builds the new Font, shows it in the
 * sample field and tells the callback. Callers read the results through getText, getSelectedFont
 * and getExtraFlag.
 */
package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.text.Messages;
import belvoza.model.Figure;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Face names, labels and the small control font are static and shared by every panel; the rest of
 * the state belongs to each instance.
 */
public class FontColorPanel extends Panel {
    /**
     * Font set on the panel itself when setup receives a null initial font.
     */
    private static final Font defaultFont = new Font("Helvetica", Font.BOLD, 10);
    /**
     * These labels and face names are filled by the static initializer. The face names are both
     * the faceChoice items and the family names passed to new Font.
     */
    private static final String boldLabel;
    private static final String italicLabel;
    private static final String arialName;
    private static final String dialogName;
    private static final String helveticaName;
    private static final String sansSerifName;
    private static final String extraLabel;
    /**
     * Set in setup and used only there to look up the toolbar through the instanceof and cast.
     */
    Component owner = null;
    /**
     * Initial font handed to setup, possibly null; applyFont compares each newly built font with
     * it.
     */
    Font baseFont = null;
    UndoRecord callback = null;
    /**
     * Applied in setup to every label, choice and checkbox.
     */
    static final Font smallFont;
    /**
     * setup reads this to decide whether extraBox gets its listener and a grid cell, so it must be
     * set before setup runs.
     */
    private boolean showExtra = false;
    /**
     * offsetX and offsetY give the top-left corner of the rectangle BorderPanel draws; they are
     * read through the static accessors below.
     */
    private int offsetX = 1;
    private int offsetY = 1;
    private TextField sampleField;
    /**
     * In setup, fieldForeground is applied as the sample field's background and fieldBackground as
     * its foreground.
     */
    private Color fieldForeground;
    private Color fieldBackground;
    private Color currentColor;
    /**
     * Optional figure. It is null with the four-argument constructor, and syncControls then skips
     * reading colour and text style.
     */
    private Figure model;
    private Font currentFont;
    /**
     * Value returned by getSelectedFont. It starts as bold 10 in the configured Helvetica name, is
     * replaced by syncControls for a non-null font and by every applyFont.
     */
    private Font selectedFont;
    private Label sizeLabel;
    private Label faceLabel;
    private Color titleColor;
    private Color panelBackground;
    private Choice sizeChoice;
    private Choice faceChoice;
    private Checkbox boldBox;
    private Checkbox italicBox;
    private Checkbox extraBox;

    /**
     * Created in the constructors and attached to the controls in setup.
     */
    ItemListener styleListener;
    ItemListener sizeListener;
    ItemListener extraListener;

    /**
     * Only stores both values. A panel already laid out by setup is not rebuilt.
     */
    protected void configure(boolean showExtra, Figure model) {
        this.showExtra = showExtra;
        this.model = model;
    }

    public String getText() {
        return sampleField.getText();
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    /**
     * Maps the checkbox to 1 when checked, else 0.
     */
    public int getExtraFlag() {
        return extraBox.getState() ? 1 : 0;
    }

    /**
     * Item order fixes the indices syncControls selects: 0→8, 1→9, 2→10, 3→12, 4→14. Adding or
     * reordering sizes means updating both methods.
     */
    private void populateSizes() {
        sizeChoice.add("8");
        sizeChoice.add("9");
        sizeChoice.add("10");
        sizeChoice.add("12");
        sizeChoice.add("14");
    }

    /**
     * Index order 0 to 3 must match the name checks in syncControls.
     */
    private void populateFaces() {
        faceChoice.add(arialName);
        faceChoice.add(dialogName);
        faceChoice.add(helveticaName);
        faceChoice.add(sansSerifName);
    }

    /**
     * Font.equals(null) is false, so the callback is called on every change while baseFont is
     * null. Removing and re-adding the sample field at SOUTH invalidates the panel so it lays out
     * again.
     */
    private void applyFont(String name, int style, int size) {
        currentFont = new Font(name, style, size);
        if (!currentFont.equals(baseFont)) {
            callback.setFont(baseFont);
        }
        selectedFont = currentFont;
        sampleField.setFont(currentFont);
        remove(sampleField);
        add(sampleField, BorderLayout.SOUTH);
    }

    /**
     * Style is the sum of the flags, so bold and italic together give 1 + 2 = 3, which is
     * BOLD|ITALIC. parseInt cannot fail on the items because populateSizes adds only digit
     * strings.
     */
    public void updateFont() {
        applyFont(
            faceChoice.getSelectedItem(),
            (boldBox.getState() ? Font.BOLD : 0) + (italicBox.getState() ? Font.ITALIC : 0),
            Integer.parseInt(sizeChoice.getSelectedItem())
        );
    }

    /**
     * Selects controls by index, so populateFaces and populateSizes must run first. For example,
     * Dialog italic at size 11 selects face index 1, bold off and italic on, and size index 3 (12)
     * because 11 is not listed.
     */
    private void syncControls(Font font) {
        // The colour from ColorDefaults is written back only when the figure has none. Any text
        // style above zero checks extraBox.
        if (model != null) {
            currentColor = ColorDefaults.forFigure(model);
            if (model.getDefaultColor() == null) {
                model.setDefaultColor(currentColor);
            }
            if (model.getTextStyle() > 0) {
                extraBox.setState(true);
            } else {
                extraBox.setState(false);
            }
        }

        // With no font the controls reset to the first face, plain style and size 12. selectedFont
        // keeps its constructor value.
        if (font == null) {
            faceChoice.select(0);
            boldBox.setState(false);
            italicBox.setState(false);
            sizeChoice.select(3);
            return;
        }

        selectedFont = font;
        // A name matching none of the four configured names falls back to the first face.
        String name = font.getName();
        if (name.equals(arialName)) {
            faceChoice.select(0);
        } else if (name.equals(dialogName)) {
            faceChoice.select(1);
        } else if (name.equals(helveticaName)) {
            faceChoice.select(2);
        } else if (name.equals(sansSerifName)) {
            faceChoice.select(3);
        } else {
            faceChoice.select(0);
        }

        // BOLD + ITALIC equals 3, the combined style value. Any other value clears both boxes.
        switch (font.getStyle()) {
            case Font.ITALIC:
                boldBox.setState(false);
                italicBox.setState(true);
                break;
            case Font.PLAIN:
                boldBox.setState(false);
                italicBox.setState(false);
                break;
            case Font.BOLD + Font.ITALIC:
                boldBox.setState(true);
                italicBox.setState(true);
                break;
            case Font.BOLD:
                boldBox.setState(true);
                italicBox.setState(false);
                break;
            default:
                boldBox.setState(false);
                italicBox.setState(false);
        }

        // Sizes not in the list fall back to index 3, which is 12.
        switch (font.getSize()) {
            case 8:
                sizeChoice.select(0);
                break;
            case 9:
                sizeChoice.select(1);
                break;
            case 10:
                sizeChoice.select(2);
                break;
            case 12:
                sizeChoice.select(3);
                break;
            case 14:
                sizeChoice.select(4);
                break;
            default:
                sizeChoice.select(3);
        }
    }

    /**
     * Leaves model null and showExtra false, so the extra checkbox is neither listened to nor
     * placed in the grid.
     */
    public FontColorPanel(Component owner, UndoRecord callback, Font font, String labelText) {
        sampleField = new TextField(" ");
        fieldForeground = LabelEditDialog.darkColor;
        fieldBackground = LabelEditDialog.backgroundColor;
        currentFont = new Font(helveticaName, Font.BOLD, 10);
        selectedFont = currentFont;
        sizeLabel = new Label(Messages.get("msgCF_tamanho"));
        faceLabel = new Label(Messages.get("msgCF_tipo"));
        titleColor = new Color(60, 90, 150);
        panelBackground = Color.white;
        sizeChoice = new Choice();
        faceChoice = new Choice();
        boldBox = new Checkbox(boldLabel);
        italicBox = new Checkbox(italicLabel);
        extraBox = new Checkbox(extraLabel);

        // Handles face, bold and italic changes; sizeListener handles size. Both rebuild the font
        // through updateFont, and the passFlag result is discarded.
        styleListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                FontColorPanel.passFlag(FontColorPanel.this, false);
                FontColorPanel.this.updateFont();
            }
        };

        sizeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                FontColorPanel.passFlag(FontColorPanel.this, true);
                FontColorPanel.this.updateFont();
            }
        };

        extraListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                String selectedFace = FontColorPanel.getFaceChoice(FontColorPanel.this).getSelectedItem();
                int flag = FontColorPanel.getExtraBox(FontColorPanel.this).getState() ? 1 : 0;
            }
        };

        this.callback = callback;
        model = null;
        setup(owner, font, labelText);
    }

    /**
     * Stores model and showExtra before setup so that syncControls and the layout code see them.
     */
    public FontColorPanel(Component owner, UndoRecord callback, Font font, String labelText, Figure model, boolean showExtra) {
        sampleField = new TextField(" ");
        fieldForeground = LabelEditDialog.darkColor;
        fieldBackground = LabelEditDialog.backgroundColor;
        currentFont = new Font(helveticaName, Font.BOLD, 10);
        selectedFont = currentFont;
        sizeLabel = new Label(Messages.get("msgCF_tamanho"));
        faceLabel = new Label(Messages.get("msgCF_tipo"));
        titleColor = new Color(60, 90, 150);
        panelBackground = Color.white;
        sizeChoice = new Choice();
        faceChoice = new Choice();
        boldBox = new Checkbox(boldLabel);
        italicBox = new Checkbox(italicLabel);
        extraBox = new Checkbox(extraLabel);

        styleListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                FontColorPanel.passFlag(FontColorPanel.this, false);
                FontColorPanel.this.updateFont();
            }
        };

        sizeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                FontColorPanel.passFlag(FontColorPanel.this, true);
                FontColorPanel.this.updateFont();
            }
        };

        extraListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                String selectedFace = FontColorPanel.getFaceChoice(FontColorPanel.this).getSelectedItem();
                int flag = FontColorPanel.getExtraBox(FontColorPanel.this).getState() ? 1 : 0;
            }
        };

        this.callback = callback;
        this.model = model;
        this.showExtra = showExtra;
        setup(owner, font, labelText);
    }

    /**
     * The order matters here. Items are added before syncControls selects by index, and listeners
     * are attached only after those initial selections are made.
     */
    public void setup(Component owner, Font font, String labelText) {
        setBackground(panelBackground);
        setForeground(titleColor);

        baseFont = font;
        this.owner = owner;
        sampleField.setText(labelText);

        // The owner is expected to be an AppWindow or an BelvoZa; any other owner makes the cast
        // throw, and the error is printed while scriptState stays null.
        ScriptState scriptState = null;
        try {
            if (this.owner instanceof AppWindow) {
                scriptState = ((AppWindow) this.owner).getToolBar();
            } else {
                scriptState = ((BelvoZa) this.owner).getToolBar();
            }
        } catch (Exception error) {
            System.err.println("Erro: painel cor/fonte " + error + ": " + this.owner);
        }

        // Only the panel's own font is set here; the controls get smallFont below.
        if (font != null) {
            setFont(font);
        } else {
            setFont(defaultFont);
        }

        populateFaces();
        populateSizes();
        syncControls(font);

        sizeChoice.addItemListener(sizeListener);
        faceChoice.addItemListener(styleListener);
        boldBox.addItemListener(styleListener);
        italicBox.addItemListener(styleListener);
        if (showExtra) {
            extraBox.addItemListener(extraListener);
        }

        sizeLabel.setFont(smallFont);
        sizeChoice.setFont(smallFont);
        faceLabel.setFont(smallFont);
        faceChoice.setFont(smallFont);
        boldBox.setFont(smallFont);
        italicBox.setFont(smallFont);
        extraBox.setFont(smallFont);

        // One constraints object is reused, and addToGrid overwrites its cell each time. Columns 0
        // to 3 hold size, face, style and the extra box; rows 1 and 2 stack each label over its
        // control.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;

        Panel gridPanel = new Panel();
        gridPanel.setLayout(layout);
        addToGrid(gridPanel, sizeLabel, constraints, 0, 1, 1, 1);
        addToGrid(gridPanel, sizeChoice, constraints, 0, 2, 1, 1);
        addToGrid(gridPanel, faceLabel, constraints, 1, 1, 1, 1);
        addToGrid(gridPanel, faceChoice, constraints, 1, 2, 1, 1);
        addToGrid(gridPanel, boldBox, constraints, 2, 1, 1, 1);
        addToGrid(gridPanel, italicBox, constraints, 2, 2, 1, 1);
        if (showExtra) {
            addToGrid(gridPanel, extraBox, constraints, 3, 1, 1, 1);
        }

        // The bordered grid sits at NORTH and the sample field at SOUTH, which applyFont relies on
        // when it re-adds the field.
        setLayout(new BorderLayout());
        Container borderedPanel = new BorderPanel();
        borderedPanel.add(gridPanel);
        add(borderedPanel, BorderLayout.NORTH);
        add(sampleField, BorderLayout.SOUTH);

        // Outside label mode the message is logged through the toolbar state found above, and the
        // sample text becomes read-only.
        if (!LabelEditDialog.isLabelMode()) {
            if (Settings.isDebugEnabled()) {
                System.err.println("Erro: painel de cor/fonte: " + Messages.get("msgPCFnaoEdita"));
            }
            scriptState.log.report(Messages.get("msgPCFnaoEdita"));
            sampleField.setEditable(false);
        } else {
            sampleField.setEditable(true);
        }

        sampleField.setEnabled(true);
        sampleField.setBackground(fieldForeground);
        sampleField.setForeground(fieldBackground);
    }

    /**
     * Positions one component at the given cell and span.
     */
    public void addToGrid(Panel panel, Component component, GridBagConstraints constraints,
                          int gridX, int gridY, int gridWidth, int gridHeight) {
        constraints.gridx = gridX;
        constraints.gridy = gridY;
        constraints.gridwidth = gridWidth;
        constraints.gridheight = gridHeight;
        panel.add(component, constraints);
    }

    static {
        Messages.get("fonteCF_normal");
        // Runs once at class load, before any panel exists, so every instance shares these
        // strings.
        boldLabel = Messages.get("fonteCF_negrito");
        italicLabel = Messages.get("fonteCF_italico");
        arialName = Messages.get("fonteCF_arial");
        dialogName = Messages.get("fonteCF_dialog");
        helveticaName = Messages.get("fonteCF_helvetica");
        sansSerifName = Messages.get("fonteCF_sans-serif");
        extraLabel = Messages.get("fonteCF_lnh-grossa");
        smallFont = new Font("Helvetica", Font.PLAIN, 10);
    }

    /**
     * Returns its second argument unchanged and never reads the panel.
     */
    static boolean passFlag(FontColorPanel panel, boolean value) {
        return value;
    }

    /**
     * Static accessors through which the anonymous listeners and BorderPanel reach private fields.
     */
    static Choice getFaceChoice(FontColorPanel panel) {
        return panel.faceChoice;
    }

    static Checkbox getExtraBox(FontColorPanel panel) {
        return panel.extraBox;
    }

    static int getOffsetX(FontColorPanel panel) {
        return panel.offsetX;
    }

    static int getOffsetY(FontColorPanel panel) {
        return panel.offsetY;
    }

    /**
     * Draws a black outline around the grid panel. For a panel 200 pixels wide with the default
     * offsets, the call is drawRect(1, 1, 202, 62), a fixed-height box slightly wider than the
     * panel.
     */
    class BorderPanel extends Panel {
        BorderPanel() {
        }

        public void paint(Graphics g) {
            int width = getSize().width + 2;
            int height = 63;
            g.setColor(Color.black);
            g.drawRect(FontColorPanel.getOffsetX(FontColorPanel.this), FontColorPanel.getOffsetY(FontColorPanel.this), width, height - 1);
        }
    }
}
