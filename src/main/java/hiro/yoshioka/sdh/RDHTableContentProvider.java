/*
 * Supplies a StringRecordDataHolder's record arrays as table elements; any runtime failure is
 * printed and yields null.
 */
package hiro.yoshioka.sdh;

public class RDHTableContentProvider extends SDHTableContentProvider{
	@Override
	public Object[] getElements(Object element) {
		try{
			return ((StringRecordDataHolder)element).getStringRecordData();
		}catch(RuntimeException e){
			e.printStackTrace();
			return null;
		}
	}
}
