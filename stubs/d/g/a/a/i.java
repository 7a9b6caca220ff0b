// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.a): the worker kinds.
package d.g.a.a;

public enum i {
    Tracking
}
