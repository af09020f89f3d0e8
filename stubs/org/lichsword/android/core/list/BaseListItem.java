// Replaces BaseListItem of the outside utility library org.lichsword.
package org.lichsword.android.core.list;

/**
 * Base of the list records; keeps whether the record is selected.
 */
public class BaseListItem {

	private boolean mSelect;

	public void setSelect(boolean select) {
		mSelect = select;
	}
}
