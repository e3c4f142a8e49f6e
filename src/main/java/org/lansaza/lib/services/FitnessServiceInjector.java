/*
 * Declares the one injection method that fills a FitnessService's members.
 */
package org.lansaza.lib.services;

import a9.d_2;

import i9.a_2;

@dagger.hilt.e_2(d_2.class)
@k9.e_2
@a_2(topLevelClass = FitnessService.class)
public interface FitnessServiceInjector {
    void inject(FitnessService fitnessService);
}
