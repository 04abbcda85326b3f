/*
 * DataFlavor subclass holding one shared flavor constant, which ExcelAdapter checks to recognise
 * clipboard contents carrying a ResultSetDataHolder.
 */
package hiro.yoshioka.ui.multispan;

import java.awt.datatransfer.DataFlavor;

class RDHFlavor extends DataFlavor {

    public RDHFlavor(Class<?> representationClass, String humanPresentableName) {
        super(representationClass, humanPresentableName);
    }

    /**
     * If construction throws, createConstant yields null and rdhFlavor stays null.
     */
    static RDHFlavor rdhFlavor = createConstant(RDHFlavor.class, "hoge");

    private static RDHFlavor createConstant(Class rc, String prn) {
        try {
            return new RDHFlavor(rc, prn);
        } catch (Exception e) {
            return null;
        }
    }

}
