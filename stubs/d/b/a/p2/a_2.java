// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a.p2): the default region/URL config constant.
package d.b.a.p2;

public class a_2 {
    public static final String a = "default";
}
