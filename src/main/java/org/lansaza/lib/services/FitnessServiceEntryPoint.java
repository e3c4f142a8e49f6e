/*
 * Declares the Hilt entry point, installed in the service component, whose inject method fills
 * FitnessService's members.
 */
package org.lansaza.lib.services;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
@OriginatingElement(
    topLevelClass = FitnessService.class
)
public interface FitnessServiceEntryPoint {
  void inject(FitnessService service);
}
