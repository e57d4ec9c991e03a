// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.c;

import java.util.Arrays;
import java.util.List;

/** Line data: the data sets shown together in a chart. */
public class j {

    private final List<k> dataSets;

    public j(k... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<k> getDataSets() {
        return dataSets;
    }
}
