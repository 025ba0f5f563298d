// Stand-in for the MyEclipse J2EE tools (not served by any registry): the Java EE specification levels.
package com.privavik.eclipse.j2eedt.core.version;

public enum JEE {
	J2EE_1_3("J2EE 1.3", "2.3", "1.3"), J2EE_1_4("J2EE 1.4", "2.4", "1.4"), JEE_5("Java EE 5", "2.5", "5.0"),
	JEE_6("Java EE 6", "3.0", "6.0"), JEE_7("Java EE 7", "3.1", "7.0"), JEE_8("Java EE 8", "4.0", "8.0");

	private final String label;

	/** The version of the jst.web facet of this level. */
	public final String webVersion;

	/** The version of the jst.ear facet of this level. */
	public final String earVersion;

	JEE(String label, String webVersion, String earVersion) {
		this.label = label;
		this.webVersion = webVersion;
		this.earVersion = earVersion;
	}

	@Override
	public String toString() {
		return label;
	}
}
