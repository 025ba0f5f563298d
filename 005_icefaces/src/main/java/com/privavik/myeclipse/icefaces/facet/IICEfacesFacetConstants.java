package com.privavik.myeclipse.icefaces.facet;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The versions of the ICEfaces facet.
 */
public interface IICEfacesFacetConstants {

	IProjectFacetVersion ICE_FACES_1_6_1 = IFacetConstants.ICE_FACES_FACET.getVersion("1.6.1");
	IProjectFacetVersion ICE_FACES_1_6_2 = IFacetConstants.ICE_FACES_FACET.getVersion("1.6.2");
	IProjectFacetVersion ICE_FACES_1_7_0 = IFacetConstants.ICE_FACES_FACET.getVersion("1.7.0");
	IProjectFacetVersion ICE_FACES_1_7_1 = IFacetConstants.ICE_FACES_FACET.getVersion("1.7.1");
	IProjectFacetVersion ICE_FACES_1_7_2 = IFacetConstants.ICE_FACES_FACET.getVersion("1.7.2");
	IProjectFacetVersion ICE_FACES_1_8_0 = IFacetConstants.ICE_FACES_FACET.getVersion("1.8.0");
	IProjectFacetVersion ICE_FACES_1_8_2 = IFacetConstants.ICE_FACES_FACET.getVersion("1.8.2");
	IProjectFacetVersion ICE_FACES_2_0_2 = IFacetConstants.ICE_FACES_FACET.getVersion("2.0.2");
	IProjectFacetVersion ICE_FACES_3_0_0 = IFacetConstants.ICE_FACES_FACET.getVersion("3.0.0");
}
