// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.d;

/** Turns an X axis value into its label text. */
public interface e {

    String a(float value);
}
