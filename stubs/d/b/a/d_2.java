// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the init listener interface.
package d.b.a;

public interface d_2 {
}
