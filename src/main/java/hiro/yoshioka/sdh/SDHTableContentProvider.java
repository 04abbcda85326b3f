package hiro.yoshioka.sdh;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Elements are the rows of a StringRecordDataHolder.
 */
public class SDHTableContentProvider implements IStructuredContentProvider {

    public Object[] getElements(Object element) {
        return ((StringRecordDataHolder) element).getStringRecordData();
    }
}
