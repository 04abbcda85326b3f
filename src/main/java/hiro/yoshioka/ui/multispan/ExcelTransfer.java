/*
 * Offers one clipboard content in two AWT flavors: the holder itself for readers that know the
 * holder flavor, and plain text for any other reader. It also acts as the clipboard owner and
 * ignores loss of ownership.
 */
package hiro.yoshioka.ui.multispan;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The holder for RDHFlavor.rdhFlavor, the text for DataFlavor.stringFlavor.
 */
public class ExcelTransfer implements Transferable, ClipboardOwner {
    private ResultSetDataHolder rdh;
    private String text;

    public ExcelTransfer(ResultSetDataHolder rdh, String text) {
        this.rdh = rdh;
        this.text = text;
    }

    public DataFlavor[] getTransferDataFlavors() {
        // The order gives preference, richest flavor first, as the Transferable contract expects.
        return new DataFlavor[] { RDHFlavor.rdhFlavor, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return RDHFlavor.rdhFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (RDHFlavor.rdhFlavor.equals(flavor)) {
            return rdh;
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return text;
        }
        // Any other flavor is refused, in line with isDataFlavorSupported.
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Nothing is held that needs releasing when other contents replace these.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
