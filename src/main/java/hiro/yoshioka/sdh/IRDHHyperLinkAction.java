package hiro.yoshioka.sdh;

/**
 * Handed in by the caller through RDHTableViewer.setSupportHyperLink.
 */
public interface IRDHHyperLinkAction {
    boolean isHyperLinkColumn(int col);

    void activateHyperLink(ResultSetDataHolder rdh, int col, int row);
}
