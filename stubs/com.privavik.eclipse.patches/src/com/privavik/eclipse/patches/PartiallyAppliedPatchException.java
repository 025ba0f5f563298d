// Stand-in for the vendor's patch framework: a class patch that could apply only part of its change.
package com.privavik.eclipse.patches;

public class PartiallyAppliedPatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public PartiallyAppliedPatchException(String message) {
		super(message);
	}
}
