package belvoza.ui;

import belvoza.text.Messages;

import java.awt.Component;

/**
 * Message frame listing the current objects; onOk does nothing.
 */
public class ObjectListDialog extends MessageFrame {
    public void onOk() { }

    /**
     * This constructor appends the label summary from the construction after the presence message; the
     * other appends the object summary instead.
     */
    public ObjectListDialog(Component owner, Construction construction, String title, int width, int height) {
        super(owner, width, height,
                new String(Messages.get("msgJOatuais")),
                new StringBuffer()
                        .append(new String(Messages.get("msgJOpresente"))).append(construction.describeObjects())
                        .toString());
    }

    public ObjectListDialog(Component owner, Construction construction, int width, int height) {
        super(owner, width, height,
                new String(Messages.get("msgJOatuais")),
                new StringBuffer()
                        .append(new String(Messages.get("msgJOpresente"))).append(construction.buildSummary())
                        .toString());
    }
}
