/*
 * Builds one PotentialAssignment per value in the ints array of the IntDataPoints result that
 * sig.g returns. It keeps the array order and names every assignment "ints".
 */
package app.theories;

import java.util.ArrayList;
import java.util.List;

import org.junit.experimental.theories.ParameterSignature;
import org.junit.experimental.theories.ParameterSupplier;
import org.junit.experimental.theories.PotentialAssignment;

/**
 * Supplies the values of {@link IntDataPoints}.
 */
public class IntsParameterSupplier extends ParameterSupplier {

    @Override
    public List<PotentialAssignment> getValueSources(ParameterSignature sig) {
        List<PotentialAssignment> ret = new ArrayList<>();
        for (int d : sig.g(IntDataPoints.class).ints()) {
            ret.add(PotentialAssignment.forValue("ints", d));
        }
        // An empty ints array yields an empty list.
        return ret;
    }

}
