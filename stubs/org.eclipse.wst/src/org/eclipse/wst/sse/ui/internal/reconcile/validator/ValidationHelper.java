/*
 * Stand-in for Eclipse Web Tools (not served by any registry): the source editors' view of which resources
 * are excluded from validation, answered from the same project preferences as the validation framework's helper.
 */
package org.eclipse.wst.sse.ui.internal.reconcile.validator;

public class ValidationHelper extends org.eclipse.wst.validation.internal.ValidationHelper {

	private static final ValidationHelper INSTANCE = new ValidationHelper();

	public static ValidationHelper getInstance() {
		return INSTANCE;
	}
}
