// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.b;

/** Legend; only its enabled flag is kept and it is never drawn. */
public class e extends b {
}
